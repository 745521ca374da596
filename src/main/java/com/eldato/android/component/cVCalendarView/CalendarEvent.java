/*
 * Holds one calendar entry: colours, description, start and end Calendars, an all-day flag and an
 * external object ID, and is Serializable so the whole entry, dates included, can be written out.
 * Each instance gets its own random UUID, so two events built from the same values still have
 * different ids.
 */
package com.eldato.android.component.cVCalendarView;

import java.io.Serializable;
import java.util.Calendar;
import java.util.UUID;

public class CalendarEvent implements Serializable {
	private static final long serialVersionUID = -1858690263996464215L;
	private int backgroundColor;
	private int textColor;
	private String eventDescription;
	private Calendar startDate;
	private Calendar endDate;
	private boolean allDay;
	private String objectID;
	private UUID id;
	
	public CalendarEvent(int _backgroundColor, int _textColor, String _eventDescription, Calendar _startDate, Calendar _endDate, boolean _allDay, String _objectID){
		this.backgroundColor = _backgroundColor;
		this.textColor = _textColor;
		this.eventDescription = _eventDescription;
		this.id = UUID.randomUUID();
		this.startDate = _startDate;
		this.endDate = _endDate;
		this.allDay = _allDay;
		this.objectID = _objectID;
	}
	
	/**
	 * Leaves both dates and objectID null, textColor 0 and allDay false, so code that reads the
	 * start date, such as the height calculation, needs one set another way.
	 */
	public CalendarEvent(){
		this.backgroundColor = 0;
		this.eventDescription = new String("");
		this.id = UUID.randomUUID();
	}
	
	public int getBackgroundColor(){
		return this.backgroundColor;
	}
	
	public int getTextColor(){
		return this.textColor;
	}
	
	public String getEventDescription(){
		return this.eventDescription;
	}
	
	public Calendar getStartDate(){
		return this.startDate;
	}
	
	public Calendar getEndDate(){
		return this.endDate;
	}
	
	public UUID getId(){
		return this.id;
	}
	
	public boolean getAllDay(){
		return this.allDay;
	}
	
	public String getObjectID(){
		return this.objectID;
	}
}
