/*
 * Mutable title and description pair for a menu entry; the no-argument constructor starts both as
 * empty strings rather than null.
 */
package com.eldato.android.component.cVCalendarView;

public class CalendarMenuItem {
	private String title;
	private String desc;
	
	public CalendarMenuItem(){
		title="";
		desc = "";
	}
	
	public CalendarMenuItem(String _title, String _desc){
		title=_title;
		desc=_desc;
	}
	
	public void setTitle(String _title){
		title=_title;
	}
	
	public void setDesc(String _desc){
		desc=_desc;
	}
	
	public String getTitle(){
		return title;
	}
	
	public String getDesc(){
		return desc;
	}
}
