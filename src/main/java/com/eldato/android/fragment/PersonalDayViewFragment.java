/*
 * Shows one day as a list of 24 hour rows through DayViewArrayAdapter, along with a single fixed
 * event built in init. On every scroll, CalendarUtils recomputes the event list from the list
 * view's size, and each visible row's AM/PM label is shown or hidden depending on where the list
 * sits. Scroll callbacks are only wired up in onViewCreated, once the list view exists.
 */
package com.eldato.android.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldato.android.component.cVCalendarView.CalendarEvent;
import com.eldato.android.component.cVCalendarView.CalendarUtils;
import com.eldato.android.component.cVCalendarView.DayViewArrayAdapter;
import com.eldato.android.library.v2.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class PersonalDayViewFragment extends ListFragment implements
		AbsListView.OnScrollListener {

	DayViewArrayAdapter dayAdapter;
	List<Object> hourList;
	ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();
	int aptBottom = 0;
	RelativeLayout eventLayout;
	TextView appointment;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.panel_day_view_list, container, false);
		// Runs before the list exists, so the events list is never empty when scroll callbacks
		// arrive; onScroll reads its first element.
		init();
		eventLayout=(RelativeLayout)view.findViewById(R.id.eventView);
		hourList = new ArrayList<Object>();
		// Add 24 views (AM/PM are solely logical)
		for (int i = 0; i < 24; i++) {
			hourList.add(i);
		}
		dayAdapter = new DayViewArrayAdapter(getActivity(),
				R.layout.hour_list_item, hourList);
		
		setListAdapter(dayAdapter);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		/*
		 * Need to set any listeners up in viewCreated because the listview
		 * isn't created until then.
		 */
		getListView().setOnScrollListener(this);
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// The events are recalculated from the list view's current width and height on every
		// scroll callback, and the result replaces the list.
		events = CalendarUtils.translateTimeToView(view.getWidth(), view.getHeight(), events, getActivity());
		if( eventLayout.findViewWithTag(events.get(0).getId()) == null){
		}
		if (view != null && isAdded()) {
			for (int i = firstVisibleItem; i < firstVisibleItem
					+ visibleItemCount; i++) {
				// Child views are indexed from the first visible row, so adapter position i maps
				// to child i − firstVisibleItem.
				View c = getListView().getChildAt(i - firstVisibleItem);
				TextView t = (TextView) c.findViewById(R.id.am_pm_textView);
				if (listIsAtTop()) {
					/*
					 * First view is expected in this state.
					 */
					if (i == firstVisibleItem) {
						t.setVisibility(View.VISIBLE);
					} else {
						/*
						 * All non-first views hidden while at top
						 */
						t.setVisibility(View.INVISIBLE);
					}
				} else {
					/*
					 * Only the row after the first visible one and hour 12 are shown.
					 */
					if (i == firstVisibleItem + 1 || ( i == 12 && firstVisibleItem != 12)) {
						t.setVisibility(View.VISIBLE);
					} else {
						t.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	private boolean listIsAtTop() {
		// Counts as the top when there are no rows, or the first child starts exactly at 0; a
		// partly scrolled first row does not count.
		return getListView().getChildCount() == 0
				|| getListView().getChildAt(0).getTop() == 0;
	}
	
	private void init(){
		Calendar startDate = new GregorianCalendar(2014, 4, 7, 0, 0,0);
		Calendar endDate = new GregorianCalendar(2014, 4, 7, 5, 0, 0);
		CalendarEvent event1 = new CalendarEvent(getResources().getColor(android.R.color.holo_orange_dark),-1, "Event 1", startDate, endDate, false, null);
		// The list is cleared before adding, so building the view again does not duplicate the
		// event.
		events.clear();
		events.add(event1);
	}

}
