/*
 * Shows each CalendarEvent as one row, with the row text set to its description and the row
 * background to its background colour; rows are recycled through a ViewHolder kept in the view
 * tag.
 */
package com.eldato.android.component.cVCalendarView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldato.android.library.v2.R;

import java.util.List;

public class EventArrayAdapter extends ArrayAdapter<Object>{

	public EventArrayAdapter(Context context, int resource, List<Object> objects) {
		super(context, resource, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		
		LayoutInflater inflator = (LayoutInflater) this.getContext()
			      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    
			   ViewHolder vh;
			    // A fresh row is inflated only when no recycled view is offered; the layout root
			    // must be a LinearLayout for the cast to succeed.
			    if (convertView == null) {
			     vh = new ViewHolder();
			     convertView = (LinearLayout) inflator.inflate(R.layout.event_item, null);
			        
			        vh.eventDescription = (TextView) convertView.findViewById(R.id.event_textView);

			     convertView.setTag(vh);
			    }
			    else {
			     vh = (ViewHolder) convertView.getTag();
			    }
			    // Every item must be a CalendarEvent, or this cast throws.
			    CalendarEvent event = (CalendarEvent)getItem(position);
			    vh.eventDescription.setText(event.getEventDescription());
			    vh.eventDescription.setBackgroundColor(event.getBackgroundColor());
		
		return convertView;
	}
	
	static class ViewHolder {
		  TextView eventDescription;

		 }
}
