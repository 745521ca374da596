/*
 * Adapts SpinnerWrapper items for a spinner and hides every item from the first special value
 * onward, as judged by SpinnerUtil. The closed spinner uses the layout resource passed to the
 * constructor. Drop-down rows use the platform's checked text item, with a single- or
 * multiple-choice check mark depending on fMultiSelect. Both views cache their text view in a
 * holder stored as the view's tag.
 */
package com.eldato.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.eldato.android.component.SpinnerWrapper;
import com.eldato.android.field.controller.SpinnerUtil;

public class SpinnerArrayAdapter extends ArrayAdapter<Object> {

    private boolean fMultiSelect;
    private int fResource;

    public SpinnerArrayAdapter(Context context, int resource) {
        super(context, resource);
        fResource = resource;
    }

    public boolean getMultiSelect() {
        return fMultiSelect;
    }

    public void setMultiSelect(boolean pMode) {
        fMultiSelect = pMode;
    }

    /**
     * Every item must be a SpinnerWrapper. For [A, B, special, C] the count is 2, so C is never
     * shown, while getOriginalCount still reports 4.
     */
    @Override
    public int getCount() {
        // Omit the first special value and everything else after it
        for (int i = 0; i < super.getCount(); i++) {
            SpinnerWrapper wSpinnerWrapper = (SpinnerWrapper) getItem(i);
            if (SpinnerUtil.isSpecialValue(wSpinnerWrapper)) {
                return i;
            }
        }
        return super.getCount();
    }

    public int getOriginalCount() {
        return super.getCount();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        Log.d("s", "got here!!!");

        ViewHolder wHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    android.R.layout.simple_spinner_dropdown_item, null);

            wHolder = new ViewHolder();
            wHolder.fText = (CheckedTextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(wHolder);
        } else {
            wHolder = (ViewHolder) convertView.getTag();
        }

        // The check mark comes from the current theme's list choice indicator attribute; the
        // TypedArray is recycled once the drawable has been read.
        if (fMultiSelect) {
            int[] attrs = new int[] { android.R.attr.listChoiceIndicatorMultiple };
            TypedArray ta = this.getContext().getTheme().obtainStyledAttributes(attrs);
            Drawable indicator = ta.getDrawable(0);
            wHolder.fText.setCheckMarkDrawable(indicator);
            ta.recycle();
        } else {
            int[] attrs = new int[] { android.R.attr.listChoiceIndicatorSingle };
            TypedArray ta = this.getContext().getTheme().obtainStyledAttributes(attrs);
            Drawable indicator = ta.getDrawable(0);
            wHolder.fText.setCheckMarkDrawable(indicator);
            ta.recycle();
        }

        SpinnerWrapper wSpinnerWrapper = (SpinnerWrapper) this.getItem(position);
        // A null item gives an empty row rather than failing.
        if (wSpinnerWrapper != null) {
            wHolder.fText.setText(wSpinnerWrapper.toString());
        } else {
            wHolder.fText.setText("");
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater wInflater = LayoutInflater.from(parent.getContext());

        TextViewHolder wHolder;

        if (convertView == null) {
            // Inflated against the parent without attaching, so the parent's layout params apply;
            // the layout must contain a view with id text1.
            convertView = wInflater.inflate(fResource, parent, false);

            wHolder = new TextViewHolder();
            wHolder.fText = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(wHolder);
        } else {
            wHolder = (TextViewHolder) convertView.getTag();
        }

        SpinnerWrapper wSpinnerWrapper = (SpinnerWrapper) this.getItem(position);
        // An item with no description shows empty text; otherwise its toString is shown.
        if (wSpinnerWrapper.getDescription() != null) {
            wHolder.fText.setText(wSpinnerWrapper.toString());
        } else {
            wHolder.fText.setText("");
        }
        return convertView;
    }

    private class ViewHolder {
        public CheckedTextView fText;
    }

    private class TextViewHolder {
        public TextView fText;
    }
}
