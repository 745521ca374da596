/*
 * Shared base for text components. resize places the subclass's TextView inside its RelativeLayout
 * using the spec rectangle converted by the page metrics. It then sizes the font so that
 * getNumberOfLines lines fill the height. The static helpers turn spec colors and alignment into
 * Android values.
 */
package com.eldato.cnf.gui;

import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldato.android.util.DisplayUtil;
import com.eldato.cnf.spec.Color;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Rect;
import com.eldato.cnf.spec.TextAlignment;

abstract public class GUIAbstractText extends GUIComponent {

    public GUIAbstractText(Component pComponent, GUIViewDelegate pController) {

        super(pComponent, pController);

    }

    public abstract TextView getRealView();

    /**
     * The font size is divided by this count, so it must be positive to give a finite size.
     */
    protected abstract int getNumberOfLines();

    /*
      * (non-Javadoc)
      *
      * @see com.eldato.cnf.gui.GUIComponent#resize()
      */
    @Override
    protected final void resize() {

        Rect wSizeRect = component.rectWithInsets();

        GUIPageMetrics wPageMetrics = pageMetrics();

        double x = wPageMetrics.xInGUIUnits(wSizeRect.left());
        double y = wPageMetrics.yInGUIUnits(wSizeRect.top());

        double w = wPageMetrics.widthInGUIUnits(wSizeRect.width);
        double h = wPageMetrics.heightInGUIUnits(wSizeRect.height);

        // The cast requires that the view already has RelativeLayout parameters, which means it
        // was added to a RelativeLayout.
        RelativeLayout.LayoutParams wLP = (RelativeLayout.LayoutParams) getRealView()
                .getLayoutParams();

        // The int casts truncate, so 12.7 GUI units becomes 12 pixels.
        wLP.leftMargin = (int) x;
        wLP.topMargin = (int) y;
        wLP.width = (int) w;
        wLP.height = (int) h;

        getRealView().setLayoutParams(wLP);

        // The size is split evenly across the lines: if GUIGraphics.fontScale(h) gives 30, two
        // lines get 15 px each.
        float wFontSize = (float) (GUIGraphics.fontScale(h) / (double) getNumberOfLines());

        getRealView().setTextSize(TypedValue.COMPLEX_UNIT_PX, wFontSize);

    }

    protected static void setBackgroundColor(TextView pView, Color pColor,
                                             boolean pHideControlFraming) {

        // A value of 0 is fully transparent. It remains only in the framed path, where it is
        // replaced by white below.
        int wColor = 0;

        if (pColor != null) {

            // Alpha is forced to opaque; each spec channel is cast to int and is expected in
            // 0-255.
            wColor = android.graphics.Color.argb(0xff, (int) pColor.red,
                    (int) pColor.green, (int) pColor.blue);

        }

        if (pHideControlFraming) {

            if (pColor == null) {

                // With framing hidden and no color, the background drawable is removed entirely.
                pView.setBackgroundDrawable(null);

            } else {

                // We can simply assign the background always.

                pView.setBackgroundColor(wColor);

            }

        } else {

            // We need to clear the default background with pure white.

            if (pColor == null) {

                wColor = android.graphics.Color.argb(0xff, 0xff, 0xff, 0xff);

            }

            DisplayUtil.assignBackgroundColor(pView, wColor);

        }

    }

    protected static void setTextColor(TextView pView, Color pColor,
                                       int pDefaultColor) {

        int wAnswer = pDefaultColor;

        if (pColor != null) {

            wAnswer = android.graphics.Color.argb(0xff, (int) pColor.red,
                    (int) pColor.green, (int) pColor.blue);

        }

        pView.setTextColor(wAnswer);

    }

    protected static void setTextAlignment(TextView pTextView,
                                           TextAlignment pSpecAlignment) {

        // Left,Center,Right

        int wAlign = Gravity.LEFT;

        // Any other value, null included, stays left-aligned.
        if (pSpecAlignment == TextAlignment.Right) {

            wAlign = Gravity.RIGHT;

        } else if (pSpecAlignment == TextAlignment.Center) {

            wAlign = Gravity.CENTER;

        }

        pTextView.setGravity(wAlign);

    }

}
