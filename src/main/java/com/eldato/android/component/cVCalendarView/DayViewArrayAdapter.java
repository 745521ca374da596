package com.eldato.android.component.cVCalendarView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eldato.android.library.v2.R;

import java.util.List;

/**
 * One row per hour of the day. Items are the hours 0 to 23 as Integers; each row shows the
 * 12-hour clock number and AM or PM. Which AM/PM labels are visible is left to the list's scroll
 * handling.
 */
public class DayViewArrayAdapter extends ArrayAdapter<Object> {

	private int resource;

	public DayViewArrayAdapter(Context context, int resource, List<Object> objects) {
		super(context, resource, objects);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		int hour = (Integer) getItem(position);
		// 0 and 12 show as 12.
		((TextView) convertView.findViewById(R.id.hour_textView)).setText(Integer.toString(hour % 12 == 0 ? 12 : hour % 12));
		((TextView) convertView.findViewById(R.id.am_pm_textView)).setText(hour < 12 ? "AM" : "PM");
		return convertView;
	}
}
