/*
 * Builds a horizontal title bar in code, with a menu button and a bold, large title that both
 * start hidden. setMenuHost reveals the button and supplies the fragment its clicks are forwarded
 * to. setTitle reveals the title once non-blank text arrives.
 */
package com.eldato.android.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldato.android.fragment.CvDialogFragment;
import com.eldato.android.library.v2.R;
import com.eldato.android.util.DisplayUtil;
import com.eldato.gml.GlobalGML;

/**
 * The View that appears at the top of a dialog fragment, holding an optional menu button and a title.
 */
public class FragmentTitleView extends LinearLayout {

    /**
     * Receives menu clicks; null until setMenuHost is called, which is also the only point where
     * the button becomes visible.
     */
    private CvDialogFragment fMenuHost;
    private ImageButton cMenu;
    private TextView cTitle;

    public FragmentTitleView(final Context pContext) {
        super(pContext);
        initPanel(pContext);
    }

    public FragmentTitleView(final Context pContext, final AttributeSet pAttributeSet) {
        super(pContext, pAttributeSet);
        initPanel(pContext);
    }

    public void setMenuHost(final CvDialogFragment pMenuHost) {
        fMenuHost = pMenuHost;
        cMenu.setVisibility(VISIBLE);
    }

    public void setTitle(final String pText) {
        // Null, empty or whitespace-only text is ignored, leaving any earlier title and its
        // visibility unchanged.
        if (pText != null && pText.trim().length() > 0) {
            cTitle.setText(pText);
            cTitle.setVisibility(VISIBLE);
        }
    }

    /*
        Private methods
     */

    private void initPanel(final Context pContext) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        cMenu = new ImageButton(pContext);
        // A null background removes the default button frame, so only the icon shows.
        cMenu.setBackgroundDrawable(null);
        cMenu.setImageResource(R.drawable.ic_menu_menu_20);
        cMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View pView) {
                fMenuHost.titleMenuRequested();
            }
        });
        cMenu.setVisibility(GONE);
        // Fixed 30 dp height for the button, converted to pixels for this screen.
        int wH = DisplayUtil.dpToPixels(30);
        LayoutParams wLP = new LayoutParams(LayoutParams.WRAP_CONTENT, wH);
        addView(cMenu, wLP);
        cTitle = new TextView(pContext);
        cTitle.setTextAppearance(pContext, android.R.style.TextAppearance_Large);
        cTitle.setTextColor(GlobalGML.getSectionTitleTextColor());
        cTitle.setTypeface(null, Typeface.BOLD);
        cTitle.setVisibility(GONE);
        addView(cTitle);
    }

}
