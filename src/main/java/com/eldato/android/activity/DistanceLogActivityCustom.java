/*
 * Shows the custom entries of the shared DistanceLog singleton as a list of three-line rows, and
 * lets the user delete one entry or all of them. initPanel rebuilds the whole adapter from the
 * log's custom iterator. It runs at creation and again after every removal, whether that comes
 * from the long-press dialog or the options menu. The two menu items are kept in fields so that
 * onMenuItemClick can tell them apart.
 */
package com.eldato.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.eldato.android.library.v2.R;
import com.eldato.android.maps.DistanceEntry;
import com.eldato.android.maps.DistanceLog;
import com.eldato.android.v2.activity.DistanceLogActivityCustomV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Displays the complete custom distance log to the end user.</p>
 * 
 */
public class DistanceLogActivityCustom extends ListActivity
implements AdapterView.OnItemLongClickListener,
MenuItem.OnMenuItemClickListener {
	
	public static Class<?> intentClass() {
		return DistanceLogActivityCustomV2.class;
	}

	// -------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        // The theme is applied before super.onCreate, the same order CvTabActivity uses, so it is
        // in place before initPanel's setListAdapter creates the list view.
        CvActivityUtil.applyTheme(this);
        
        super.onCreate(savedInstanceState);
        initPanel();
        getListView().setOnItemLongClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu pMenu) {
    	super.onCreateOptionsMenu(pMenu);
        // Each item is stored because onMenuItemClick matches the clicked item by reference; these
        // add calls give no id to match on.
        cMenuClear = pMenu.add("Remove All");
        cMenuClear.setIcon(getResources().getDrawable(R.drawable.ic_menu_refresh));
        cMenuClear.setOnMenuItemClickListener(this);
        cMenuContext = pMenu.add("Information");
        cMenuContext.setIcon(getResources().getDrawable(R.drawable.ic_menu_info_details));
        cMenuContext.setOnMenuItemClickListener(this);
        return true;
    }

    // -------------------------------------------------------------------------------------------
    
    @Override
    public boolean onItemLongClick(AdapterView<?> pListView, View pView,
        final int pPositionInList, long pRowId) {
    	
    	// pPositionInList is final so the dialog listener can capture it. It is the row index in
    	// the adapter, which initPanel filled in the custom iterator's order, so row n holds the
    	// nth entry yielded.
    	Dialog wD = new AlertDialog.Builder(this)
    	.setTitle("Select an option")
    	.setItems(new String[] {"Remove", "Remove All"}, new DialogInterface.OnClickListener() {
            /* (non-Javadoc)
             * @see android.content.DialogInterface.OnClickListener#onClick
             * (android.content.DialogInterface, int)
             */
            public void onClick(DialogInterface pDialog, int pWhich) {
            	// pWhich indexes the items array: 0 is Remove, 1 is Remove All.
            	if (pWhich == 0) {
            		DistanceLog.getInstance().removeCustomEntryAt(pPositionInList);
            	}
            	else if (pWhich == 1) {
            		DistanceLog.getInstance().resetCustom();
            	}
            	// The adapter holds a snapshot built by initPanel, so it must be rebuilt after
            	// either change to show the log's new contents.
            	initPanel();
            }
        }).create(); 
    	wD.show();
    	
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem pMenuItem) {
        boolean wHandled = false;
        // Any item other than these two falls through, and false is returned so other handlers may
        // take it.
        if (pMenuItem == cMenuClear) {
        	DistanceLog.getInstance().resetCustom();
            initPanel();
            wHandled = true;
        }
        else if (pMenuItem == cMenuContext) {
            AlertDialog.Builder wAB = new AlertDialog.Builder(this)
            .setTitle("Information")
            .setIcon(getResources().getDrawable(R.drawable.ic_dialog_info))
            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                // Continue only dismisses the dialog.
                public void onClick(DialogInterface dialog, int whichButton) {}
            });
            wAB.setMessage("This list supports a context menu " +
                "which may be opened by long tapping on the list item.");
            wAB.create().show();
            wHandled = true;
        }
        return wHandled;
    }

    private void initPanel() {
        // Each entry becomes one row, and an empty log gives an empty list. An entry with distance
        // D and duration T gets line1 "D  Drive time: T".
        List<ThreeLines> wEntries = new ArrayList<ThreeLines>();
        Iterator<DistanceEntry> wIter = DistanceLog.getInstance().getCustomLogIterator();
        while (wIter.hasNext()) {
            DistanceEntry wDE = wIter.next();
            wEntries.add(new ThreeLines(
                wDE.getDistance() + "  Drive time: " + wDE.getDuration(),
                "From:  " + wDE.getSource().getTitle(),
                "To:  " + wDE.getDestination().getTitle()
            ));
        }
        // Keys and view ids pair by position: line1 fills cDistance, line2 cFrom and line3 cTo.
        setListAdapter(new SimpleAdapter(this, wEntries, R.layout.distance_entry_custom, 
            new String[] {"line1", "line2", "line3"}, 
            new int[] {R.id.cDistance, R.id.cFrom, R.id.cTo} ));
    }

    // -------------------------------------------------------------------------------------------

    class ThreeLines extends HashMap<String, String> {
        /**
         * One row's data, keyed by the names initPanel passes to SimpleAdapter.
         */
        ThreeLines(String pL1, String pL2, String pL3) {
            put("line1", pL1);
            put("line2", pL2);
            put("line3", pL3);
        }
    };

    // ------------------------------------------------------------------------------------------------

    private MenuItem cMenuClear;
    private MenuItem cMenuContext;
}
