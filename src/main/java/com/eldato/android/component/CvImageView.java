/*
 * An ImageView that remembers the size of each image it is given and can later show a light grey
 * rectangle of that size while a new image loads. Each non-null drawable passed to
 * setImageDrawable records a placeholder in the PlaceholderCache set by the caller, keyed by this
 * view's id. setPlaceholderDrawable reuses that entry, or falls back to the layout size or a 100
 * dp square. onMeasure keeps the image's aspect ratio when a fixed width is paired with
 * wrap_content height.
 */
package com.eldato.android.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eldato.android.util.DisplayUtil;
import com.selnero.java.client.model.DataAnnotation;

/**
 * Customized ImageView that can take into account the placeholder image that was used during
 * actual image loading.
 */
public class CvImageView extends ImageView {

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean fIsMarkedAsRes;

    public boolean isMarkedAsRes() {
        return fIsMarkedAsRes;
    }

    public void setIsMarkedAsRes(final boolean pIsRes) {
        fIsMarkedAsRes = pIsRes;
    }

    public static class PlaceholderCache {

        /**
         * Keyed by view id; views without an id all report View.NO_ID and so share one entry.
         */
        private SparseArray<Drawable> placeholders = new SparseArray<Drawable>();

        public static Drawable newPlaceholderDrawable(final int pWidth, final int pHeight) {

            final Drawable wD = new CvColorDrawable(DataAnnotation.toColorNumber("#e0e0e0").intValue());
            wD.setBounds(0, 0, pWidth, pHeight);
            return wD;
        }

        public void addPlaceholder(final Integer pViewID, final int pWidth, final int pHeight) {

            placeholders.put(pViewID, newPlaceholderDrawable(pWidth, pHeight));
        }

        public Drawable getPlaceholder(final Integer pViewID) {

            // Returns null when no image has been recorded for this id.
            return placeholders.get(pViewID.intValue());
        }

    }

    private PlaceholderCache fPlaceholderCache;

    public PlaceholderCache getPlaceholderCache() {
        return fPlaceholderCache;
    }

    public void setPlaceholderCache(final PlaceholderCache pPlaceholderCache) {
        fPlaceholderCache = pPlaceholderCache;
    }

    public CvImageView(Context context) {
        super(context);
    }

    public CvImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return super.getLayoutParams();
    }

    @Override
    public void setImageDrawable(final Drawable pDrawable) {
        super.setImageDrawable(pDrawable);
        if (pDrawable != null && fPlaceholderCache != null) {
            // Each new image overwrites the earlier entry for this id, so the placeholder follows
            // the latest image's size.
            fPlaceholderCache.addPlaceholder(getId(), pDrawable.getIntrinsicWidth(), pDrawable.getIntrinsicHeight());
        }
    }

    public void setPlaceholderDrawable() {
        Drawable wPH = null;
        if (fPlaceholderCache != null) {
            wPH = fPlaceholderCache.getPlaceholder(getId());
        }
        if (wPH != null) {
            // Calls super to bypass the recording override, so showing the placeholder does not
            // write itself back into the cache.
            super.setImageDrawable(wPH);
        } else {
            // Positive layout sizes override this default, while MATCH_PARENT and WRAP_CONTENT are
            // negative and ignored. For example, width 200 with WRAP_CONTENT height gives a
            // placeholder 200 pixels wide and 100 dp high.
            int wWidth = DisplayUtil.dpToPixels(100);
            int wHeight = wWidth;
            if (getLayoutParams() != null) {
                if (getLayoutParams().width > 0) {
                    wWidth = getLayoutParams().width;
                }
                if (getLayoutParams().height > 0) {
                    wHeight = getLayoutParams().height;
                }
            }
            super.setImageDrawable(PlaceholderCache.newPlaceholderDrawable(wWidth, wHeight));
        }
    }

    /*
        If the layout specifies a width and wrap_content for height, then the height should be adjusted
        to match the width (using the image's aspect ratio)
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        if (getLayoutParams().width > 0 && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT &&
                getDrawable() != null && getDrawable().getIntrinsicWidth() > 0) { //avoid /0 issues
            final int wWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            // Scales the intrinsic height by the measured width: a 200 x 100 image in a width of
            // 300 gets height 100 * 300 / 200 = 150, with integer division truncating.
            final int wHeight = (getDrawable().getIntrinsicHeight() * wWidth) / getDrawable().getIntrinsicWidth();
            setMeasuredDimension(wWidth, wHeight);
        } else { //apply no tampering
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

}
