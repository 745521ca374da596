/*
 * Helpers that give check boxes, labels and radio buttons white text, set the caption where one is
 * passed, and return the same widget so calls can be chained.
 */
package com.eldato.android;

import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

public class StyleUtils {

    public static CheckBox styleCheckbox(CheckBox pCheckbox, String pText) {
        pCheckbox.setTextColor(Color.WHITE);
        pCheckbox.setText(pText);
        return pCheckbox;
    }

    public static TextView styleLabel(TextView pLabel, String pText) {
        pLabel.setTextColor(Color.WHITE);
        pLabel.setText(pText);
        return pLabel;
    }

    public static RadioButton styleLabel(RadioButton pLabel) {
        pLabel.setTextColor(Color.WHITE);
        return pLabel;
    }
}
