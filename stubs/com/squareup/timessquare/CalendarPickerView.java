/* Stand-in for times-square (com.squareup.timessquare) CalendarPickerView: hands the month display and date picking on to the platform's android.widget.CalendarView, and shows the shown month's highlighted days in a line beneath it. */
package com.squareup.timessquare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

public class CalendarPickerView extends LinearLayout {

	public enum SelectionMode {
		SINGLE
	}

	public interface OnDateSelectedListener {
		void onDateSelected(Date pDate);

		void onDateUnselected(Date pDate);
	}

	public interface OnMonthDisplayedListener {
		/** pMonth counts from 0, as in java.util.Calendar. */
		void onMonthDisplayed(int pMonth, int pYear);
	}

	public class FluentInitializer {

		public FluentInitializer inMode(SelectionMode pMode) {
			// The platform calendar picks one date at a time, which is SINGLE, the only mode here.
			return this;
		}

		public FluentInitializer withSelectedDate(Date pDate) {
			show(pDate);
			return this;
		}
	}

	private final CalendarView fCalendarView;
	private final TextView fEventDays;
	private final List<Date> fHighlightedDates = new ArrayList<Date>();
	private OnDateSelectedListener fDateSelectedListener;
	private OnMonthDisplayedListener fMonthDisplayedListener;
	private int fShownMonth = -1;
	private int fShownYear;
	/** True while the date is set from code; only a date the user picks is told to the listener. */
	private boolean fSettingDate;
	private Date fPickedDate;

	public CalendarPickerView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		setOrientation(VERTICAL);
		fCalendarView = new CalendarView(pContext);
		addView(fCalendarView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		fEventDays = new TextView(pContext);
		addView(fEventDays);
		fCalendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			@Override
			public void onSelectedDayChange(CalendarView pView, int pYear, int pMonth, int pDayOfMonth) {
				// The picked day at local midnight.
				Calendar wC = Calendar.getInstance();
				wC.clear();
				wC.set(pYear, pMonth, pDayOfMonth);
				// The platform calendar tells its picked day again whenever its list changes; only a new one is news.
				if (wC.getTime().equals(fPickedDate)) {
					return;
				}
				fPickedDate = wC.getTime();
				reportMonth(wC);
				if (fDateSelectedListener != null && !fSettingDate) {
					fDateSelectedListener.onDateSelected(wC.getTime());
				}
			}
		});
	}

	/**
	 * Sets the range that can be picked and shows its first month. The earlier highlights are
	 * dropped.
	 */
	public FluentInitializer init(Date pMinDate, Date pMaxDate) {
		fHighlightedDates.clear();
		fSettingDate = true;
		// Set in the order that keeps min <= max at every step.
		if (pMinDate.getTime() > fCalendarView.getMaxDate()) {
			fCalendarView.setMaxDate(pMaxDate.getTime());
			fCalendarView.setMinDate(pMinDate.getTime());
		} else {
			fCalendarView.setMinDate(pMinDate.getTime());
			fCalendarView.setMaxDate(pMaxDate.getTime());
		}
		fSettingDate = false;
		show(pMinDate);
		return new FluentInitializer();
	}

	public void highlightDates(Collection<Date> pDates) {
		fHighlightedDates.addAll(pDates);
		showEventDays();
	}

	public void setOnDateSelectedListener(OnDateSelectedListener pListener) {
		fDateSelectedListener = pListener;
	}

	/**
	 * Told when the calendar is set to a date of another month; a month scrolled to by hand is not
	 * reported, as the platform calendar does not say.
	 */
	public void setOnMonthDisplayedListener(OnMonthDisplayedListener pListener) {
		fMonthDisplayedListener = pListener;
	}

	private void show(Date pDate) {
		fSettingDate = true;
		fCalendarView.setDate(pDate.getTime());
		fSettingDate = false;
		Calendar wC = Calendar.getInstance();
		wC.setTime(pDate);
		reportMonth(wC);
	}

	private void reportMonth(Calendar pDate) {
		int wMonth = pDate.get(Calendar.MONTH);
		int wYear = pDate.get(Calendar.YEAR);
		if (wMonth != fShownMonth || wYear != fShownYear) {
			fShownMonth = wMonth;
			fShownYear = wYear;
			showEventDays();
			if (fMonthDisplayedListener != null) {
				fMonthDisplayedListener.onMonthDisplayed(wMonth, wYear);
			}
		}
	}

	/** The platform calendar cannot mark single days: the shown month's highlighted days are listed beneath it. */
	private void showEventDays() {
		TreeSet<Integer> wDays = new TreeSet<Integer>();
		Calendar wC = Calendar.getInstance();
		for (Date wDate : fHighlightedDates) {
			wC.setTime(wDate);
			if (wC.get(Calendar.MONTH) == fShownMonth && wC.get(Calendar.YEAR) == fShownYear) {
				wDays.add(wC.get(Calendar.DAY_OF_MONTH));
			}
		}
		fEventDays.setText("Days with events: " + wDays.toString().replaceAll("[\\[\\]]", ""));
	}
}
