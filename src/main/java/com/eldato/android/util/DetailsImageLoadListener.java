/*
 * Refreshes a list or a field once an image that had to be fetched asynchronously arrives. The
 * imageIsLoadingAsync callback sets a flag. The next imageLoaded call clears the flag and either
 * notifies the adapter or reloads the controller's value. The bitmap itself is never used, and
 * failures are ignored.
 */
package com.eldato.android.util;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import com.eldato.android.field.controller.AbstractFieldController;
import com.selnero.java.client.model.QueryRecord;

public class DetailsImageLoadListener implements ImageLoadListener {

	// PROPS //
	
	private Object fHolder;
	private AbstractFieldController fController;
	private QueryRecord fQueryRecord;
	private BaseAdapter fResponsibleAdapter;
	
	private boolean fIsLoadingAsync;
	
	// CONSTRUCTOR //
	
	public DetailsImageLoadListener(AbstractFieldController pController, QueryRecord pQueryRecord, Object pHolder, BaseAdapter pResponsibleAdapter)
	{
		fController = pController;
		fQueryRecord = pQueryRecord;
		fHolder = pHolder;
		fResponsibleAdapter = pResponsibleAdapter;
	}
	
	// METHODS //
	
	public void imageLoaded(Bitmap pBitmap) {
		
		// Without a preceding async notice, imageLoaded does nothing, and the flag limits each
		// async load to one refresh.
		if(fIsLoadingAsync)
		{
			fIsLoadingAsync = false;
			
			if(null != fResponsibleAdapter)
			{
				fResponsibleAdapter.notifyDataSetChanged();
			}
			else
			{
				// With no adapter, the controller reloads from the record if one was given, and
				// otherwise through its no-argument form.
				if(null != fQueryRecord)
				{
					fController.loadValue(fQueryRecord);
				}
				else
				{
					fController.loadValue();
				}
			}
		}
	}

	public void imageLoadFailed() { }

	public void imageIsLoadingAsync(Bitmap pPlaceholderBitmap) {
		
		fIsLoadingAsync = true;
	}

	public Object getHolder() { return (fHolder); }
}
