/*
 * Shows the point-to-point entries of the shared DistanceLog singleton as a read-only list of
 * two-line rows. The title comes from the TITLE intent extra. The list is built once, in onCreate,
 * from the log's point iterator.
 */
package com.eldato.android.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.eldato.android.library.v2.R;
import com.eldato.android.maps.DistanceEntry;
import com.eldato.android.maps.DistanceLog;
import com.eldato.android.v2.activity.DistanceLogActivityPointV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Displays the complete point to point distance log to the end user.</p>
 * 
 */
public class DistanceLogActivityPoint extends ListActivity {
	
	public static Class<?> intentClass() {
		return DistanceLogActivityPointV2.class;
	}

	// -------------------------------------------------------------------------------------------

	public static String TITLE = "com.eldato.android.activity.DistanceLogActivityPoint.title";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        // The theme is applied before super.onCreate so that it is set before initPanel creates
        // the list view.
        CvActivityUtil.applyTheme(this);
        
        super.onCreate(savedInstanceState);
        initPanel();
    }

    // -------------------------------------------------------------------------------------------

    private void initPanel() {
        // When TITLE is absent, getString returns null and the activity keeps its default title.
        String wTitle = getIntent().getExtras().getString(TITLE);
        if (wTitle != null) {
            setTitle("Distances From: " + wTitle);
        }
        List<ThreeLines> wEntries = new ArrayList<ThreeLines>();
        Iterator<DistanceEntry> wIter = DistanceLog.getInstance().getPointLogIterator();
        while (wIter.hasNext()) {
            DistanceEntry wDE = wIter.next();
            wEntries.add(new ThreeLines(
                wDE.getDistance() + "  Drive time: " + wDE.getDuration(),
                "To:  " + wDE.getDestination().getTitle()
            ));
        }
        // Keys and view ids pair by position: line1 fills cDistance and line2 fills cTo. No From
        // line is shown here.
        setListAdapter(new SimpleAdapter(this, wEntries, R.layout.distance_entry_point, 
            new String[] {"line1", "line2"}, 
            new int[] {R.id.cDistance, R.id.cTo} ));
    }

    // -------------------------------------------------------------------------------------------

    class ThreeLines extends HashMap<String, String> {
        /**
         * Holds only the line1 and line2 keys, matching the two keys initPanel passes to
         * SimpleAdapter.
         */
        ThreeLines(String pL1, String pL2) {
            put("line1", pL1);
            put("line2", pL2);
        }
    };

}
