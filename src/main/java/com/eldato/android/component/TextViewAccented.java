/*
 * A TextView coloured once at construction: the global detail label colour if one is set,
 * otherwise the app's accent colour from resources. Each constructor applies the colour after
 * super, so it overrides any textColor given in XML attributes.
 */
package com.eldato.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.eldato.android.activity.CvActivityUtil;
import com.eldato.gml.GlobalGML;

public class TextViewAccented extends TextView {

	//TODO find more intelligent way to determine if a TextView is "accented"
	
	public TextViewAccented(Context context) {
		super(context);
		setAccentColor();
	}

	public TextViewAccented(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAccentColor();
	}

	public TextViewAccented(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAccentColor();
	}
	
	private void setAccentColor() {
		// The global colour is read only at construction, so changing it later does not recolour
		// existing views.
		if (GlobalGML.getDetailLabelTextColor() != null) {
			setTextColor(GlobalGML.getDetailLabelTextColor());
		} else {
			setTextColor(CvActivityUtil.getAccentColor(getResources()));
		}
	}

}
