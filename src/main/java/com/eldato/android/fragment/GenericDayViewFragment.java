/*
 * Builds a one-day calendar screen: all-day events become stacked colored text views in a top
 * strip, and the other events are placed into 24 hour rows of a grid, each by the hour of its
 * start time. The event list comes from newInstance or addEvents and is rebuilt into views only by
 * init, which onCreateView calls after looking up the layout's views. The list and the top hour
 * are saved to the bundle and read back on recreation. Scroll events on the hour list work out
 * which rows are visible and switch the AM/PM labels so only the row below the first visible one
 * and the noon row show theirs. Tapping any event runs the query model's default open action for
 * that event's object ID.
 */
package com.eldato.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldato.android.AndroidHelper;
import com.eldato.android.CvLog;
import com.eldato.android.component.cVCalendarView.CalendarEvent;
import com.eldato.android.component.cVCalendarView.CalendarUtils;
import com.eldato.android.component.cVCalendarView.ObservableScrollView;
import com.eldato.android.component.cVCalendarView.ScrollViewListener;
import com.eldato.android.library.v2.R;
import com.eldato.android.util.DisplayUtil;
import com.eldato.android.view.controller.AndControllerUtil;
import com.eldato.soi.v02.connector.json.WSMenuDef;
import com.selnero.java.client.controller.view.AbstractDialogViewController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class GenericDayViewFragment extends CvDialogFragment 
implements ScrollViewListener, View.OnClickListener {

	/**
	 * Indexed by hour of day 0 to 23, giving the 12-hour clock label; for example index 0 gives 12
	 * and index 13 gives 1.
	 */
	private static final int[] hours = { 12, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 1, 2, 3, 4, 5, 6,
		7, 8, 9, 10, 11 };

	private static CvLog.Tracer mTracer = new CvLog.Tracer(GenericDayViewFragment.class, true);
	private static final String KEY_FILE = "file";
	private ViewGroup view;
	private int hourAtTop;
	private ArrayList<CalendarEvent> calendarEvents = new ArrayList<CalendarEvent>();
	private GridLayout list;
	private ViewGroup allDayItems;
	private ObservableScrollView scrollView;
	private ObservableScrollView allDayView;
	/**
	 * Formats event start times for the hour rows, such as "9:05 AM".
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
	private static final String DATE_FORMAT = "h:mm a";
	private AndControllerUtil fControllerUtil;
	
	public GenericDayViewFragment() {
		super();
	}

	/**
	 * Sets the events and top hour straight on the new instance instead of through arguments, so
	 * they last across recreation only through onSaveInstanceState.
	 */
	public static GenericDayViewFragment newInstance(ArrayList<CalendarEvent> _events) {
		GenericDayViewFragment f = new GenericDayViewFragment();
		f.calendarEvents = _events;
		f.hourAtTop = 0;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = (ViewGroup) inflater.inflate(R.layout.panel_generic_day_view_list, container, false);
		list = (GridLayout) view.findViewById(R.id.list);
		allDayItems = (ViewGroup) view.findViewById(R.id.allDayView);

		scrollView = (ObservableScrollView) view.findViewById(R.id.scrollView);
		allDayView = (ObservableScrollView) view.findViewById(R.id.allDayScrollView);
		// Only the hour list reports scrolling; the all-day strip has no listener.
		scrollView.setScrollViewListener(this);

		// Restore the state saved in onSaveInstanceState
		if (savedInstanceState != null && savedInstanceState.getSerializable(KEY_FILE) != null) {
			calendarEvents = (ArrayList<CalendarEvent>) savedInstanceState.getSerializable(KEY_FILE);
			hourAtTop = savedInstanceState.getInt("topHour");
			Log.d("scroll", "hourAtTop:" + Integer.toString(hourAtTop));
		}

		// Must run after the view lookups above, since init fills those views.
		init();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.v("scroll", "In frag's on save instance state ");
        outState.putSerializable(KEY_FILE, calendarEvents);
        // Read back in onCreateView under the same "topHour" key; it is updated by onScroll.
        outState.putInt("topHour", hourAtTop);
    }

	@SuppressLint("NewApi")
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Clears only the all-day strip before refilling it.
		allDayItems.removeAllViews();

		int wEventCount = 0;
		for (CalendarEvent event : calendarEvents) {
			if (event.getAllDay()) {
				TextView allDayEventTextView = new TextView(getActivity());
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPixels(40));
				llp.setMargins(1, 1, 1, 1);
				allDayEventTextView.setLayoutParams(llp);
				allDayEventTextView.setText(event.getEventDescription());
				
				// A text color of -1 means the event has none, so the platform's dark-theme
				// primary text color is used.
				if(event.getTextColor() != -1) {
					allDayEventTextView.setTextColor(event.getTextColor());	
				} else {
					allDayEventTextView.setTextColor(getResources().getColor(android.R.color.primary_text_dark));
				}
				
				allDayEventTextView.setBackgroundColor(event.getBackgroundColor());
				allDayEventTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				allDayEventTextView.setPadding(5, 5, 0, 0);
				// The object ID stored as the tag is what onClick reads to open the event.
				allDayEventTextView.setTag(event.getObjectID());
				allDayEventTextView.setOnClickListener(this);
				allDayItems.addView(allDayEventTextView);
				wEventCount++;
			}
		}
		// With four or more all-day events the strip is fixed at 130dp so it scrolls; with fewer
		// it keeps the height from the layout.
		if(wEventCount >=4) {
			allDayView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPixels(130)));
		}

		for (int i = 0; i < hours.length; i++) {
			LinearLayout hourLayout = (LinearLayout) inflater.inflate(R.layout.generic_hour_list_item,
					null);
			LinearLayout appointmentItems = (LinearLayout) hourLayout
					.findViewById(R.id.generic_appointment_items);
			TextView hourTextView = (TextView) hourLayout.findViewById(R.id.hour_textView);
			TextView amPmTextView = (TextView) hourLayout.findViewById(R.id.generic_am_pm_textView);

			hourTextView.setText(Integer.toString(hours[i]));

			// Rows 0 to 11 are morning and rows 12 to 23 afternoon, matching the hours array.
			if (i < 12)
				amPmTextView.setText("AM");
			else
				amPmTextView.setText("PM");

			// Only the saved top row and the noon row get a visible label here; the rest keep the
			// layout's visibility until onScroll changes them.
			if (i == hourAtTop || i == 12)
				amPmTextView.setVisibility(View.VISIBLE);
			
			Log.d("calendar", "Events :" + Integer.toString(calendarEvents.size()));

			for (CalendarEvent event : calendarEvents) {

				if (!event.getAllDay()) {	
					// HOUR_OF_DAY runs 0 to 23 like the row index, so an event starting at 14:30
					// lands in row 14, labeled 2 PM.
					if (event.getStartDate().get(Calendar.HOUR_OF_DAY) == i) {
						TextView textView = new TextView(getActivity());
						// The height from the event's times is treated as dp when converted below.
						int wViewHeight = CalendarUtils.calculateHeightFromTime(event, getActivity());
						LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPixels(wViewHeight));
						llp.setMargins(1, 1, 1, 1);
						textView.setLayoutParams(llp);
						textView.setText(sdf.format(event.getStartDate().getTime()) + ": "
								+ event.getEventDescription());
						textView.setBackgroundColor(event.getBackgroundColor());
						textView.setTextColor(getResources().getColor(android.R.color.primary_text_dark));
						textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						textView.setPadding(5, 5, 0, 0);
						textView.setTag(event.getObjectID());
						textView.setOnClickListener(this);
						appointmentItems.addView(textView);
					}
				} else {
					// Any all-day event in the list resets this row's item container to 65dp,
					// whichever hour row is being built.
					LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPixels(65));
					appointmentItems.setLayoutParams(llp);				
				}
			}

			// Every hour row goes in grid column 2, with row index i.
			GridLayout.Spec column = GridLayout.spec(2);
			GridLayout.Spec rowSpec = GridLayout.spec(i);
			list.addView(hourLayout, new GridLayout.LayoutParams(rowSpec, column));
		}
	}

	/**
	 * Replaces the events shown by this view.
	 * 
	 * @param _events
	 */
	public void addEvents(ArrayList<CalendarEvent> _events) {
		
		calendarEvents = _events;
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {

		Log.d("scroll", "x:" + Integer.toString(x) + " y:" + Integer.toString(y) + " oldX:"
				+ Integer.toString(oldX) + " oldY:" + Integer.toString(oldY) + " View Height:"
				+ Integer.toString(scrollView.getHeight()) + " Number of Child Views:"
				+ Integer.toString(list.getChildCount()));

		// Get the scrollY value
		int scrollY = y;

		// Passes the scroll offset and the visible height so the helpers can test each row's
		// bounds; offset 0 counts as the top.
		this.onScroll(scrollView, findFirstVisibleItem(scrollY, scrollView.getHeight()),
				findVisibleItemCount(scrollY, scrollView.getHeight()), findTotalItemCount(),
				listIsAtTop(scrollY));
	}

	/**
	 * Handles AM/PM indicator text views
	 * 
	 * @param view
	 * @param firstVisibleItem
	 *            It's the index of the first visible view of the view group. If the list is at the
	 *            top, then the index for the top is 0, then incrementing for each item below.
	 * @param visibleItemCount
	 *            When the list is at the top and all views are visible, visibleItemCount = 24
	 * @param totalItemCount
	 * @param isListAtTop
	 */
	@SuppressLint("NewApi")
	public void onScroll(ObservableScrollView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount, boolean isListAtTop) {
		if (view != null && isAdded()) {

			Log.d("scroll", "firstVisibleItem: " + Integer.toString(firstVisibleItem)
					+ " visibleItemCount: " + Integer.toString(visibleItemCount) + " ListAtTop:"
					+ Boolean.toString(isListAtTop));

			// Only the rows in the visible range are visited; rows outside it keep their current
			// label state.
			for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
				View c = list.getChildAt(i);
				TextView t = (TextView) c.findViewById(R.id.generic_am_pm_textView);

				if (isListAtTop) {
					// At the very top, row 0 alone shows its label and the top hour returns to 0.
					if (i == 0) {
						this.hourAtTop = 0;
						t.setVisibility(View.VISIBLE);
					} else
						t.setVisibility(View.INVISIBLE);
				} else {
					// Once scrolled, the row right after the first visible one shows its label, as
					// does noon unless noon is the first visible row. For example with
					// firstVisibleItem 5, row 6 shows AM and becomes hourAtTop, and row 12 shows
					// PM if it is in range. Noon never becomes hourAtTop.
					if (i == firstVisibleItem + 1 || ((i == 12) && (firstVisibleItem != 12))) {
						if (i != 12)
							this.hourAtTop = i;
						t.setVisibility(View.VISIBLE);
					} else {
						t.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	private boolean listIsAtTop(int y) {
		boolean result = false;
		// Only an offset of exactly 0 counts as the top.
		if (y == 0)
			result = true;

		return result;
	}

	@SuppressLint("NewApi")
	private int findFirstVisibleItem(int y, int screenHeight) {

		int result = 0;
		// The visible band runs from the scroll offset to the offset plus the view height.
		int totalHeight = screenHeight + y;

		for (int i = 0; i < list.getChildCount(); i++) {
			// A row counts as visible when its top or its bottom falls inside the band; with
			// offset 300 and height 800, a row spanning 250 to 350 counts because its bottom is at
			// 350.
			if ((list.getChildAt(i).getTop() >= y && list.getChildAt(i).getTop() <= totalHeight)
					|| (list.getChildAt(i).getBottom() >= y && list.getChildAt(i).getBottom() <= totalHeight)) {
				result = i;
				return result;
			}
		}

		// Returns 0 when no row falls inside the band.
		return result;
	}

	@SuppressLint("NewApi")
	private int findVisibleItemCount(int y, int screenHeight) {
		int result = 0;

		int totalHeight = screenHeight + y;

		// Uses the same visibility test as findFirstVisibleItem but counts every match instead of
		// stopping at the first.
		for (int i = 0; i < list.getChildCount(); i++) {
			if ((list.getChildAt(i).getTop() >= y && list.getChildAt(i).getTop() <= totalHeight)
					|| (list.getChildAt(i).getBottom() >= y && list.getChildAt(i).getBottom() <= totalHeight))
				result++;
		}

		return result;
	}

	@SuppressLint("NewApi")
	private int findTotalItemCount() {
		// Returns the grid's column count.
		return list.getColumnCount();
	}

	@Override
	public String getDefTitle() {
		// Gives null when no calendar definition is present.
		return getCalendarDef() == null ? null : getCalendarDef().getTitle();
	}

	@Override
	public void cvOnCreateOptionsMenu(Menu menu, boolean pIncludeFormActions) {

	}
	@Override
	public void refreshData(String pModelHandle) throws Exception {
		// Returns early once destroyed and otherwise does nothing.
		if (isDestroyed())
			return;	
	}

	@Override
	public void refreshUi(String pModelHandle) throws Exception {
	
	}
	private void performDefaultOpen(final ArrayList<String> pObjectids) {

		// The action name comes from the query record definition; if no name is set, or no action
		// matches it, nothing happens.
		final String wDefaultOpenActionName = getQueryModel().getQueryRecordDef()
				.getDefaultOpenAction();
		if (wDefaultOpenActionName != null) {
			final WSMenuDef wDefaultOpenAction = getQueryModel().getActionById(
					wDefaultOpenActionName);
			mTracer.trace("performDefaultOpen(final ArrayList<String> pObjectids)", wDefaultOpenActionName);
			if (wDefaultOpenAction != null) {
				// The action runs inside doWithStatus, labeled with the action's label; any
				// failure is printed and shown to the user instead of being thrown.
				Runnable wRunnable = new Runnable() {									
					@Override
					public void run() {
							try {
								((AbstractDialogViewController) getUtil().getViewController()).performAction(
										getDialogModelController().getDialogHandle(),
										wDefaultOpenActionName, pObjectids);
								} catch (Throwable wT) {
								wT.printStackTrace();
								AndroidHelper.displayError(wT);
								}
						}
				};
				AndroidHelper.doWithStatus(wRunnable, wDefaultOpenAction.getLabel(), AndroidHelper.BUILDING_PAGE);
			}
		}
	}
	@Override
	public void onClick(View v) {
		String wObjectID;
		// The tag holds the object ID set on each event view in init.
		wObjectID = (String) v.getTag();
    	ArrayList<String> wList = new ArrayList<String>();
    	wList.add(wObjectID);
		mTracer.trace("onClick(View v)", wObjectID);
		performDefaultOpen(wList);		
	}
}
