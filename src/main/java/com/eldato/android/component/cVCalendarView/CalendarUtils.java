/*
 * Converts event times into pixel positions on a day column where each hour is
 * DisplayUtil.dpToPixels(65) tall and each minute is that height divided by 60, truncated.
 * calculateHeightFromTime returns one event's block height. translateTimeToView runs the same
 * arithmetic over a list whose events must all have end dates, and returns them in their original
 * order.
 */
package com.eldato.android.component.cVCalendarView;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.eldato.android.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarUtils {
	public static int calculateHeightFromTime(CalendarEvent pEvent, Context pContext){
		int hourHeight;
		
		hourHeight = DisplayUtil.dpToPixels(65);
		// Integer division: if an hour is 130 px, a minute is 2 px, so 60 minutes give 120 px, not
		// a full hour.
		int minuteHeight = hourHeight/60;
		
		int tmpStartHours = pEvent.getStartDate().get(Calendar.HOUR_OF_DAY);
		int tmpStartMinutes = pEvent.getStartDate().get(Calendar.MINUTE);
		
		int tmpEndHours;
		int tmpEndMinutes;
		
		if(pEvent.getEndDate()!=null){
			tmpEndHours = pEvent.getEndDate().get(Calendar.HOUR_OF_DAY);
			tmpEndMinutes = pEvent.getEndDate().get(Calendar.MINUTE);
		}
		else {
			tmpEndHours = pEvent.getStartDate().get(Calendar.HOUR_OF_DAY);
			tmpEndMinutes = pEvent.getStartDate().get(Calendar.MINUTE);
		}
		
		int viewStartHeight = (tmpStartHours*hourHeight)+(tmpStartMinutes*minuteHeight);
		int viewEndHeight = (tmpEndHours*hourHeight)+(tmpEndMinutes*minuteHeight);
		int finalViewHeight = viewEndHeight-viewStartHeight;
		// Example with 130 px hours: 9:30 to 10:00 gives 1300 - 1230 = 70 px; a span under 32 px,
		// including an end earlier in the day than the start, is raised to 32.
		if(finalViewHeight<hourHeight/4)
			finalViewHeight = hourHeight/4;

		return finalViewHeight;
		
	}
	
	public static ArrayList<CalendarEvent> translateTimeToView(int _initialViewWidth, int _viewHeight, ArrayList<CalendarEvent> _events, Context _context){
		Log.d("apt", "Initial Width: "+Integer.toString(_initialViewWidth)+" Initial Height: "+Integer.toString(_viewHeight));
		ArrayList<CalendarEvent> result = new ArrayList<CalendarEvent>();
		int hourHeight;
		
		hourHeight = DisplayUtil.dpToPixels(65);
		int minuteHeight = hourHeight/60;
		
		for(int i=0; i<_events.size(); i++){
			int tmpStartHours = _events.get(i).getStartDate().get(Calendar.HOUR_OF_DAY);
			int tmpStartMinutes = _events.get(i).getStartDate().get(Calendar.MINUTE);
			
			int tmpEndHours = _events.get(i).getEndDate().get(Calendar.HOUR_OF_DAY);
			int tmpEndMinutes = _events.get(i).getEndDate().get(Calendar.MINUTE);
			
			int viewStartHeight = (tmpStartHours*hourHeight)+(tmpStartMinutes*minuteHeight);
			int viewEndHeight = (tmpEndHours*hourHeight)+(tmpEndMinutes*minuteHeight);
			int finalViewHeight = viewEndHeight-viewStartHeight;

			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					_initialViewWidth-DisplayUtil.dpToPixels(32),
					finalViewHeight);

			rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			
			rlp.leftMargin = DisplayUtil.dpToPixels(32);
			rlp.topMargin = viewStartHeight;

			result.add(_events.get(i));
		}
		
		return result;
	}
}
