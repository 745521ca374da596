/*
 * A TextView given the app's warning colour from resources in each constructor, after super runs,
 * so it overrides any textColor from XML attributes.
 */
package com.eldato.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.eldato.android.activity.CvActivityUtil;

public class TextViewWarning extends TextView {

	public TextViewWarning(Context context) {
		super(context);
		setWarningColor();
	}

	public TextViewWarning(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWarningColor();
	}

	public TextViewWarning(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWarningColor();
	}
	
	private void setWarningColor() {
		setTextColor(CvActivityUtil.getWarningColor(getResources()));
	}

}
