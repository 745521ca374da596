/*
 * Shows a property value in a TextView for both editor and query records. Values are written as
 * text, with strings line-ending-normalized and spannables kept with their spans, and they are
 * read back by converting the shown text through PropertyConverter with the property definition.
 * After a bind, the text is linkified as email addresses, web URLs or phone numbers according to
 * the property's kind; editor binds do this only the first time, and query binds do it every time.
 * Image loads go through a DetailsImageLoadListener that is given this controller, the text view
 * and the hosting adapter.
 */
package com.eldato.android.field.controller;

import android.graphics.Point;
import android.text.Spannable;
import android.text.util.Linkify;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldato.android.HtmlImageGetter;
import com.eldato.android.PropertyConverter;
import com.eldato.android.component.MaintenanceHost;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.BitmapUtil;
import com.eldato.android.util.DetailsImageLoadListener;
import com.eldato.android.util.ImageLoadListener;
import com.eldato.soi.v02.connector.json.WSAttributeCellValueDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.eldato.soi.v02.connector.util.StringUtil;
import com.selnero.java.client.model.DialogModel;
import com.selnero.java.client.model.EditorModel;
import com.selnero.java.client.model.QueryModel;
import com.selnero.java.client.model.QueryRecord;

/**
  * Controls updating the UI and model changes.
 */
public class TextViewController
extends AbstractFieldController
implements ImageProvider, SingleViewController
{
    protected TextView fTextView;
    /**
     * Passed to each image load listener; it stays null until setHostingAdapter is called.
     */
    protected BaseAdapter fHostingAdapter;
    /**
     * Created on first request and then reused.
     */
    private HtmlImageGetter fImageGetter;

    public TextViewController(DialogModel pDialogModel, WSPropertyDef pPropertyDef,
            boolean pMaintainable, WSAttributeCellValueDef pAttributeCellDef,
            AsyncImageLoader pImageLoader,
            MaintenanceHost pMaintenanceHost,
            LinearLayout pFieldActionList, TextView pTextView)
    {
        super(pDialogModel, pPropertyDef, pMaintainable, pAttributeCellDef,
            pImageLoader, pMaintenanceHost, pFieldActionList);

        fTextView = pTextView;
    }

    @Override
    protected HtmlImageGetter getHTMLImageGetter() {
        if (fImageGetter == null) {
            fImageGetter = new HtmlImageGetter(this.getTextView());
        }
        return fImageGetter;
    }

    public void setHostingAdapter(BaseAdapter pAdapter) {
        fHostingAdapter = pAdapter;
    }

    @Override
    public void setImageAnnotate(boolean pEnable) {
    }

    @Override
    public void setImageBorderColor(Integer pColor) {
    }

    @Override
    public void setImageBorderThickness(Integer pThickness) {
    }

    @Override
    public void setImageMask(String pMask) {
    }

    @Override
    public void setImageNinePatchInsets(BitmapUtil.NinePatchInsets pInsets) {
    }

    @Override
    public void setImagePreviewOnClick(boolean pEnable) {
    }

    @Override
    public void setIsSignature(boolean pEnable) {
    }

    public TextView getTextView() {
        return fTextView;
    }

    @Override
    public Object getValue()
    {
        // Without a property definition the text cannot be converted, so the value is null.
        Object wAnswer = null;
        WSPropertyDef wPropertyDef = getPropertyDef();
        if (wPropertyDef != null) {
            // Whatever is displayed, links included, is converted back from its plain text.
            String wStringValue = getTextView().getText().toString();
            wAnswer = PropertyConverter.convertFromUi(wStringValue, wPropertyDef);
        }
        return wAnswer;
    }

    @Override
    public void setValue(Object pValue)
    {
        // Strings have their line endings normalized, spannables keep their spans, and null shows
        // an empty field.
        if (pValue instanceof String) {
            getTextView().setText(StringUtil.normalizeCRLF((String) pValue));
        } else if (pValue instanceof Spannable) {
            getTextView().setText((Spannable) pValue);
        } else if (pValue == null) {
            getTextView().setText("");
        } else {
            getTextView().setText("Don't know how to set: " + pValue.getClass().toString());
        }
    }

    @Override
    public View getView()
    {
        return getTextView();
    }

    @Override
    public void bind(EditorModel pEditorWrapper)
    {
        // Read before super.bind runs, so the linkify choice reflects the state before this call.
        boolean wIsBoundComplete = isBoundComplete();
        super.bind(pEditorWrapper);
        if (!wIsBoundComplete) {
            // The kinds are checked in this order, and only the first match is applied.
            if (isEmail()) {
                Linkify.addLinks(getTextView(), Linkify.EMAIL_ADDRESSES);
            } else if (isUrl()) {
                Linkify.addLinks(getTextView(), Linkify.WEB_URLS);
            } else if (isPhone()) {
                Linkify.addLinks(getTextView(), Linkify.PHONE_NUMBERS);
            }
        }
    }

    @Override
    public void bind(QueryModel pQueryWrapper, QueryRecord pQueryRecord)
    {
        // Unlike the editor bind, this one linkifies on every call.
        super.bind(pQueryWrapper, pQueryRecord);
        if (isEmail()) {
            Linkify.addLinks(getTextView(), Linkify.EMAIL_ADDRESSES);
        } else if (isUrl()) {
            Linkify.addLinks(getTextView(), Linkify.WEB_URLS);
        } else if (isPhone()) {
            Linkify.addLinks(getTextView(), Linkify.PHONE_NUMBERS);
        }
    }

    @Override
    protected ImageLoadListener newImageLoadListener(QueryRecord pQueryRecord, Point pSize) {
        // The listener gets the hosting adapter along with this controller, the record and the
        // text view.
        return new DetailsImageLoadListener(this, pQueryRecord, getTextView(), fHostingAdapter);
    }

}
