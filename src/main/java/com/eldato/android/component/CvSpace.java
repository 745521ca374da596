package com.eldato.android.component;

import android.content.Context;
import android.view.View;

/**
 * Empty spacer view: takes the room its layout params give it and draws nothing.
 */
public class CvSpace extends View {

	public CvSpace(Context pContext) {
		super(pContext);
	}
}
