/*
 * Shows a binary value in an editable text field. When a BinaryRef is set, the field text becomes
 * a run of padding spaces followed by the file name, and the file's image, scaled to a fixed
 * height, is drawn as a span over one of those spaces. The same BinaryRef is recorded as the
 * editor model's pending value and returned by getValue. Any other value is written to the field
 * as plain text. The EditText is styled only by a bind that starts while binding is not yet
 * complete.
 */
package com.eldato.android.field.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.ComponentFactory;
import com.eldato.android.component.MaintenanceHost;
import com.eldato.android.component.cvTableView.CvImageSpan;
import com.eldato.android.library.v2.R;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.DisplayUtil;
import com.eldato.soi.v02.connector.json.BinaryRef;
import com.eldato.soi.v02.connector.json.WSAttributeCellValueDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.controller.model.CvBitmapUtil;
import com.selnero.java.client.model.DialogModel;
import com.selnero.java.client.model.EditorModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class FileUploadController extends AbstractFieldController implements SingleViewController {

    /**
     * Thumbnail height in pixels (100 dp converted for the display); applyImage scales the width
     * against it by the bitmap's aspect ratio.
     */
    public static int MAX_IMAGE_SIZE=DisplayUtil.dpToPixels(100);
    /**
     * Last BinaryRef passed to setValue; getValue returns it only while a property definition is
     * present, and null otherwise.
     */
    protected BinaryRef fBinaryRef;

    protected EditText fEditText;
    protected boolean fTextBlock=false;
    protected CharSequence fHoldText;

    public FileUploadController(DialogModel pDialogModel, WSPropertyDef pPropertyDef, boolean pMaintainable, WSAttributeCellValueDef pAttributeCellDef, AsyncImageLoader pImageLoader, MaintenanceHost pMaintenanceHost, LinearLayout pFieldActionList, EditText pEditText) {
        super(pDialogModel, pPropertyDef, pMaintainable, pAttributeCellDef, pImageLoader, pMaintenanceHost, pFieldActionList);
        fEditText = pEditText;
    }

    public EditText getEditText() {
        return fEditText;
    }

    @Override
    public Object getValue() {
        Object wAnswer=null;
        if (getPropertyDef()!=null) {
            wAnswer=fBinaryRef;
        }
        return wAnswer;
    }

    @Override
    public void setValue(Object pValue) {
        if (pValue instanceof BinaryRef) {
            fBinaryRef=(BinaryRef)pValue;
            getEditorModel().setPendingValue(fPropertyName, pValue);
            SpannableStringBuilder wSSB = new SpannableStringBuilder();
            wSSB.append("          "); // 10 spaces for image filler then the text
            wSSB.append(fBinaryRef.getFilename());
            // applyImage puts its image span over index 1 to 2, which is the second of the leading
            // spaces, so the filler has to be appended before the file name or the span would
            // cover part of the name.
            applyImage(fBinaryRef.getPath(), wSSB);
            getEditText().setText(wSSB);
        } else {
            // Text is replaced only when it differs, so setting the same value again leaves the
            // field's content and selection alone and does not fire its text watchers again.
            if (!pValue.toString().equals(getEditText().getText().toString())) {
                getEditText().setText((String) pValue, TextView.BufferType.SPANNABLE);
            }
        }

    }

    @Override
    public View getView() {
        return getEditText();
    }

    public static void applyImage(String pImageName, SpannableStringBuilder pSSB) {
        if (pImageName != null) {

            Bitmap wB=null;
            // The image name is opened as a URL; a malformed URL, a read error or undecodable data
            // all leave the bitmap null, which selects the placeholder below.
            try {
                InputStream wIS= CvBitmapUtil.asInputStream(new URL(pImageName));
                wB=BitmapFactory.decodeStream(wIS);
                wIS.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (wB != null) {
                BitmapDrawable wD = new BitmapDrawable(wB);
                // Example: a 200x100 bitmap gives a ratio of 2.0, so with a MAX_IMAGE_SIZE of 300
                // pixels the drawable bounds are 600 wide by 300 high.
                float ratio=(float)wB.getWidth()/(float)wB.getHeight();
                wD.setBounds(0, 0, (int)(MAX_IMAGE_SIZE*ratio), MAX_IMAGE_SIZE);
                pSSB.setSpan(new CvImageSpan(wD, DynamicDrawableSpan.ALIGN_BOTTOM), 1, 2, 0); // only the character
            } else {
                // Fallback when no bitmap could be decoded: the greystar resource at a fixed 16x16
                // pixels, spanning the same character.
                Drawable wD=AndroidApplicationProvider.getInstance().getContext().getResources().getDrawable(R.drawable.greystar);
                wD.setBounds(0,0,16,16);
                pSSB.setSpan(new CvImageSpan(wD, DynamicDrawableSpan.ALIGN_BOTTOM), 1, 2, 0);
            }
        }
    }

    @Override
    public void bind(EditorModel pEditorModel) {
        // Read before super.bind so the check reflects the state from before this bind.
        boolean wIsBoundComplete=isBoundComplete();
        super.bind(pEditorModel);
        if (wIsBoundComplete==false) {
            ComponentFactory.styleComponentEditText(getEditText(), getPropertyDef(), getAttributeCellDef());
        }
    }

}
