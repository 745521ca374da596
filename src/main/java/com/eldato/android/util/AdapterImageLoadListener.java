/*
 * Tells a list adapter to redraw once an image it asked for has arrived. The adapter is refreshed
 * only if imageIsLoadingAsync was called before imageLoaded.
 */
package com.eldato.android.util;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class AdapterImageLoadListener implements ImageLoadListener {

    private BaseAdapter fAdapter;
    private boolean fIsLoadingAsync;
    /**
     * Set from the TextView given to the constructor and returned unchanged by getHolder.
     */
    private Object fHolder;

    public AdapterImageLoadListener(BaseAdapter pAdapter, TextView pHolder) {
        this.fAdapter = pAdapter;
        this.fHolder = pHolder;
    }

    @Override
    public Object getHolder() {
        return fHolder;
    }

    @Override
    public void imageIsLoadingAsync(Bitmap pPlaceholderBitmap) {
        this.fIsLoadingAsync = true;
    }

    @Override
    public void imageLoaded(Bitmap pBitmap) {
        // An image delivered without the async notice gets no adapter refresh.
        if( fIsLoadingAsync ) {
            fAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void imageLoadFailed() {
        // Not handled
    }

}
