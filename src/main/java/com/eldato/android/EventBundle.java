/*
 * Reads the date and time columns named by a calendar definition from one query record. Only Joda
 * LocalDate, LocalTime or LocalDateTime values are kept, and any other value leaves its field
 * null. The record-level annotation, when present, supplies text and background colors. The
 * resolved getters fall back from start values to occurrence values.
 */
package com.eldato.android;

import com.eldato.soi.v02.connector.json.WSCalendarDef;
import com.selnero.java.client.model.DataAnnotation;
import com.selnero.java.client.model.QueryRecord;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

/** 
 * Wraps the data of a specified entity record to support the display of that 
 * data in the context of a calendar.
 *
 */
public class EventBundle {
	
	public String objectID;
	public LocalDate occurDate;
	public LocalTime occurTime;
	
	public LocalDate startDate;
	public LocalDate endDate;
	public LocalTime startTime;
	public LocalTime endTime;
	public boolean allDay;
	
	public String desc;
	
	// Style
	public int textColor = -1;
	/**
	 * Like textColor, this stays -1 unless the record annotation returns a background color, so -1
	 * means no color was annotated.
	 */
	public int backgroundColor = -1;
	
	public EventBundle(QueryRecord pEntityRec, WSCalendarDef pCalendarDef) {
		occurDate = toLocalDate(pEntityRec.getValueByName(pCalendarDef.getOccurDateProperty()));
		startDate = toLocalDate(pEntityRec.getValueByName(pCalendarDef.getStartDateProperty()));
		endDate = toLocalDate(pEntityRec.getValueByName(pCalendarDef.getEndDateProperty()));
		occurTime = toLocalTime(pEntityRec.getValueByName(pCalendarDef.getOccurTimeProperty()));
		startTime = toLocalTime(pEntityRec.getValueByName(pCalendarDef.getStartTimeProperty()));
		endTime = toLocalTime(pEntityRec.getValueByName(pCalendarDef.getEndTimeProperty()));
		objectID = pEntityRec.getObjectId();
		
		DataAnnotation wDataAnnotation = pEntityRec.getRecordAnnotation();
		if (wDataAnnotation!=null) {
			// A null property name asks for the record-level colors; a color is copied only when
			// non-null, so an unset color keeps its -1 default.
			if (DataAnnotation.getForegroundColor(wDataAnnotation, null)!=null) {
				textColor = DataAnnotation.getForegroundColor(wDataAnnotation, null);
			}
			
			if (DataAnnotation.getBackgroundColor(wDataAnnotation, null)!=null) {
				backgroundColor = DataAnnotation.getBackgroundColor(wDataAnnotation, null);
			}
		}
	}
	
	public LocalDate getResolvedStartDate() {
		// An event that has only an occurrence date resolves to that date as its start; the same
		// fallback applies to time below.
		return startDate!=null ? startDate : occurDate;
	}

	public LocalTime getResolvedStartTime() {
		return startTime!=null ? startTime : occurTime;
	}

	/**
	 * A LocalDateTime is reduced to its date part; a LocalTime, any other type or null gives null.
	 */
	private LocalDate toLocalDate (Object pProperty) {
		LocalDate wAnswer = null;
		if (pProperty instanceof LocalDateTime) {
			wAnswer = ((LocalDateTime) pProperty).toLocalDate();
		} else if (pProperty instanceof LocalDate) {
			wAnswer = (LocalDate) pProperty;
		}
		return wAnswer;
	}
	
	/**
	 * A LocalDateTime is reduced to its time part; a LocalDate, any other type or null gives null.
	 */
	private LocalTime toLocalTime (Object pProperty) {
		LocalTime wAnswer = null;
		if (pProperty instanceof LocalDateTime) {
			wAnswer = ((LocalDateTime) pProperty).toLocalTime();
		} else if (pProperty instanceof LocalTime) {
			wAnswer = (LocalTime)pProperty;
		}
		return wAnswer;
	}

}
