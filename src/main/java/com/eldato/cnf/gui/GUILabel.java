/*
 * Wraps a label spec around a RealLabel text view. setupReal sets the text, font, lines, alignment
 * and colours from the spec, and it is static and takes any TextView, so it can style views other
 * than this class's own.
 */
package com.eldato.cnf.gui;

import android.graphics.Color;
import android.text.Html;
import android.widget.TextView;

import com.eldato.cnf.real.RealLabel;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Label;
import com.eldato.cnf.spec.Logger;
import com.eldato.cnf.spec.Spec;

public class GUILabel extends GUIAbstractText {

    private final TextView realText;

    public GUILabel(Component pLabel, GUIViewDelegate pController, RealLabel pRealLabel) {
        super(pLabel, pController);
        realText = pRealLabel;
        pRealLabel.setGUILabel(this);
    }

    public static GUILabel make(Spec pSpec, GUIViewDelegate pController) {
        RealLabel wRealLabel = new RealLabel(topForm((Component) pSpec, pController).getViewDelegate().getContext());
        setupReal(pSpec, wRealLabel);
        GUILabel wAnswer = new GUILabel((Label) pSpec, pController, wRealLabel);
        wAnswer.topForm().getViewDelegate().addView(wRealLabel);
        return wAnswer;
    }

    public static void setupReal(Spec pSpec, TextView pReal){
        Label wLabel = (Label)pSpec;
        // Multi-line labels are rendered as HTML, so "a\nb" becomes "<html><p>a<br/>b</p></html>".
        // Single-line text is set as plain text, with any line breaks left as they are.
        if (wLabel.numberOfLines > 1) {
            String wHTML = "<html><p>" + wLabel.text.replace("\n", "<br/>") + "</p></html>";
            Logger.info("HTML: " + wHTML);
            pReal.setText(Html.fromHtml(wHTML));
        } else {
            pReal.setText(wLabel.text);
        }
        GUIUtil.setupFont(pReal, wLabel.bold, wLabel.italic, wLabel.underline);

        // Padding is cleared before the line count is set, so the text fills the whole bounds of
        // the view.
        pReal.setPadding(0, 0, 0, 0);
        pReal.setLines(wLabel.numberOfLines);
        setTextAlignment(pReal, wLabel.textAlignment);
        // Black is the fallback when the spec gives no text colour.
        setTextColor(pReal, wLabel.textColor, Color.BLACK);
        setBackgroundColor(pReal, wLabel.backgroundColor, true);
    }

    @Override
    public TextView getRealView() {
        return realText;
    }

    public final Label label() {
        return (Label) component;
    }

    public final TextView realLabel() {
        return realText;
    }

    /**
     * The line count comes from the spec, not from the view.
     */
    @Override
    protected int getNumberOfLines() {
        return label().numberOfLines;
    }

}
