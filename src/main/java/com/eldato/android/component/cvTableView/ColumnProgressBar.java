/*
 * Holds a single ProgressBar spinner centred in a RelativeLayout; both constructors share init,
 * which also gives the container LinearLayout params that wrap its content.
 */
package com.eldato.android.component.cvTableView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class ColumnProgressBar extends RelativeLayout {
	
    public ColumnProgressBar(final Context pContext){
    	super(pContext);
    	init();
    }
    
    public ColumnProgressBar(final Context pContext, final AttributeSet pAttributeSet){
    	super(pContext, pAttributeSet);
    	init();
    }

    private void init(){
        // The child-count check keeps init from adding a second spinner if children already exist.
        if (getChildCount() == 0){
	    	LinearLayout.LayoutParams wLLP = new LinearLayout.LayoutParams(
	    		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);		    		
	    	setLayoutParams(wLLP);
	    	// 24 dp converted to pixels for the current density and truncated to int, giving a
	    	// square spinner.
	    	float wPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
	    	RelativeLayout.LayoutParams wRLP = new RelativeLayout.LayoutParams((int)wPx, (int)wPx);
	    	wRLP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		    ProgressBar wPB = new ProgressBar(getContext());
	    	wPB.setLayoutParams(wRLP);
	    	addView(wPB);
        }
    }
	
}
