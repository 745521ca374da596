/*
 * Abstract base that ties one property of a dialog model to a widget. A call to bind(EditorModel)
 * or bind(QueryModel, QueryRecord) stores the model and record, builds the image metrics, formats
 * the value and pushes it through loadValue into the subclass's setValue. The first bind also runs
 * performOneTimeBinding, which adds action icons to the field action list. Values are read from
 * the query record if one is bound, then from the editor's pending writes, then from the editor
 * record. User edits go back through setPendingValue, which notifies the maintenance host only
 * when the value actually changes.
 */
package com.eldato.android.field.controller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.DataAnnotater;
import com.eldato.android.HtmlImageGetter;
import com.eldato.android.component.MaintenanceHost;
import com.eldato.android.library.v2.R;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.AsyncImageMetrics;
import com.eldato.android.util.DetailsImageLoadListener;
import com.eldato.android.util.DisplayUtil;
import com.eldato.android.util.ImageLoadListener;
import com.eldato.gml.SizeProperty;
import com.eldato.soi.v02.connector.json.BinaryRef;
import com.eldato.soi.v02.connector.json.WSAttributeCellValueDef;
import com.eldato.soi.v02.connector.json.WSMenuDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.PropertyComparitor;
import com.selnero.java.client.PropertyFormatter;
import com.selnero.java.client.model.DataAnnotationSource;
import com.selnero.java.client.model.DataDictionary;
import com.selnero.java.client.model.DialogModel;
import com.selnero.java.client.model.EditorModel;
import com.selnero.java.client.model.QueryModel;
import com.selnero.java.client.model.QueryRecord;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A value holder of a gui.
 *
 */
public abstract class AbstractFieldController implements ValueHolder {

    /**
     * A 100dp square used when setImageSize gets null; every controller on the default shares this
     * one array, so changing an element changes all of them.
     */
    public static final Integer[] DEFAULT_IMAGE_SIZE = new Integer[]{DisplayUtil.dpToPixels(100), DisplayUtil.dpToPixels(100)};
    /**
     * Left margin in dp given only to the first action icon that performOneTimeBinding adds, to
     * separate the icons from the field.
     */
    private static final int TOOL_SEPARATOR_MARGIN = 20; // Dp
    /**
     * Keyed by icon view so the shared click listener can find the action for the view that was
     * clicked; a view with no entry falls back to the email, URL and phone type checks.
     */
    protected Map<ImageView, WSMenuDef> fFieldActionMap = new HashMap<ImageView, WSMenuDef>();
    /**
     * Replaced on every bind, so getEditorModel and getQueryModel reflect the most recent bind
     * only.
     */
    protected DialogModel fDialogModel;
    // View Related Attribs
    protected WSPropertyDef fPropertyDef;
    /**
     * Stays null when no property def is given, and loadValue then leaves the widget untouched.
     */
    protected String fPropertyName;
    /**
     * Chooses between editable and read-only behaviour: the plain formatted value or an annotated
     * span in loadValue, write or read actions in performOneTimeBinding, and the mode passed to
     * the formatter.
     */
    protected boolean fMaintainable;
    protected WSAttributeCellValueDef fAttributeCellDef;
    protected AsyncImageLoader fImageLoader;
    /**
     * Rebuilt on each bind; the loadValue overloads reuse whatever the last bind built.
     */
    protected AsyncImageMetrics fImageLoadMetrics;
    /**
     * setImageSize never leaves this null, because it substitutes DEFAULT_IMAGE_SIZE.
     */
    protected Integer[] fImageSize;
    protected MaintenanceHost fMaintenanceHost;
    /**
     * Null means the data-dictionary check has not run yet; after the first call the cached answer
     * is returned.
     */
    protected Boolean fIsPassword;
    protected Boolean fIsUrl;
    protected Boolean fIsEmail;
    protected Boolean fIsPhone;
    protected Boolean fIsFileUpload;
    protected LinearLayout fFieldActionList;
    /**
     * False until the first bind has run performOneTimeBinding, so the icons are added once per
     * controller.
     */
    private boolean fBoundComplete;
    /**
     * Set only by a query bind and cleared by an editor bind; while null, action values come from
     * the editor model.
     */
    private QueryRecord fQueryRecord;

    public AbstractFieldController(DialogModel pDialogModel, WSPropertyDef pPropertyDef, boolean pMaintainable, WSAttributeCellValueDef pAttributeCellDef, AsyncImageLoader pImageLoader, MaintenanceHost pMaintenanceHost, LinearLayout pFieldActionList) {
        fDialogModel = pDialogModel;
        fPropertyDef = pPropertyDef;
        if (fPropertyDef != null)
            fPropertyName = pPropertyDef.getName();
        fMaintainable = pMaintainable;
        fAttributeCellDef = pAttributeCellDef;
        fImageLoader = pImageLoader;
        fMaintenanceHost = pMaintenanceHost;
        fFieldActionList = pFieldActionList;
        // Installs the default size so the bind methods always find a size and create image
        // metrics.
        setImageSize(null);
    }

    public WSAttributeCellValueDef getAttributeCellDef() {
        return fAttributeCellDef;
    }

    protected Context getContext() {
        return AndroidApplicationProvider.getInstance().getContext();
    }

    protected LinearLayout getFieldActionList() {
        return fFieldActionList;
    }

    /**
     * Returns null when the model is a QueryModel, so callers that dereference it, such as
     * loadValue(), need an editor bind first.
     */
    public EditorModel getEditorModel() {
        EditorModel wAnswer = null;
        if (fDialogModel instanceof EditorModel) {
            wAnswer = ((EditorModel) fDialogModel);
        }
        return wAnswer;
    }

    public Object getEditorModelValue() {
        return getEditorModelValue(getPropertyName(), null);
    }

    public Object getEditorModelValue(QueryRecord pQueryRecord) {
        return getEditorModelValue(getPropertyName(), pQueryRecord);
    }


    /**
     * The default returns null, so DataAnnotater gets no image getter unless a subclass supplies
     * one.
     */
    protected HtmlImageGetter getHTMLImageGetter() {
        return null;
    } // Subclasses override

    public AsyncImageLoader getImageLoader() {
        return fImageLoader;
    }

    public AsyncImageMetrics getImageLoadMetrics() {
        return fImageLoadMetrics;
    }

    public Integer[] getImageSize() {
        return fImageSize;
    }

    public void setImageSize(Integer[] pSize) {
        if (pSize == null) {
            fImageSize = DEFAULT_IMAGE_SIZE;
        } else {
            fImageSize = pSize;
        }
    }

    public MaintenanceHost getMaintenanceHost() {
        return fMaintenanceHost;
    }

    public boolean getMaintenanceView() {
        return fMaintainable;
    }

    /**
     * @return the propertyDef
     */
    public WSPropertyDef getPropertyDef() {
        return fPropertyDef;
    }

    /**
     * @return the propertyName
     */
    public String getPropertyName() {
        return fPropertyName;
    }

    public QueryModel getQueryModel() {
        QueryModel wAnswer = null;
        if (fDialogModel instanceof QueryModel) {
            wAnswer = ((QueryModel) fDialogModel);
        }
        return wAnswer;
    }

    protected Resources getResources() {
        return getContext().getResources();
    }

    /**
     * performOneTimeBinding may already have set this to true from an email action, in which case
     * the dictionary is not consulted.
     */
    public boolean isEmail() {
        if (fIsEmail == null) {
            fIsEmail = this.fPropertyDef != null && this.fPropertyDef.isDataDictType(DataDictionary.KEY_EMAIL);
        }
        return fIsEmail;
    }

    /**
     * Unlike the other type checks, this one is not cached and is evaluated on every call.
     */
    public boolean isUploadFile() {
        return this.fPropertyDef != null && this.fPropertyDef.isDataDictType(DataDictionary.KEY_UPLOAD_FILE);
    }

    public boolean isHtmlFormatting() {
        return this.fPropertyDef != null && this.fPropertyDef.isDataDictType(DataDictionary.KEY_HTML);
    }

    protected boolean isBoundComplete() {
        return fBoundComplete;
    }

    public boolean isPhone() {
        if (fIsPhone == null) {
            fIsPhone = this.fPropertyDef != null && this.fPropertyDef.isDataDictType(DataDictionary.KEY_TELEPHONE);
        }
        return fIsPhone;
    }

    public boolean isUrl() {
        if (fIsUrl == null) {
            fIsUrl = this.fPropertyDef != null && this.fPropertyDef.isDataDictType(DataDictionary.KEY_URL);
        }
        return fIsUrl;
    }

    /**
     * The order matters: the model and the cleared record must be in place before the metrics and
     * the formatted value are read, because both go through getEditorModel.
     */
    public void bind(EditorModel pEditorModel) {
        this.fDialogModel = pEditorModel;
        this.fQueryRecord = null;
        if (getImageSize() != null) {
            // The listener comes from newImageLoadListener, which returns null unless a subclass
            // overrides it.
            fImageLoadMetrics = new AsyncImageMetrics(fImageLoader, getEditorModel(), fPropertyDef, newImageLoadListener(null, SizeProperty.asPoint(getImageSize())), getImageSize());
        }
        Object wFormattedValue = getFormattedValue(null);
        bind(wFormattedValue, (DataAnnotationSource) getEditorModel().getEditorRecord(), fImageLoadMetrics);
    }

    public void bind(QueryModel pQueryModel, QueryRecord pQueryRecord) {
        this.fDialogModel = pQueryModel;
        this.fQueryRecord = pQueryRecord;
        if (getImageSize() != null) {
            fImageLoadMetrics = new AsyncImageMetrics(fImageLoader, pQueryModel, pQueryRecord, fPropertyDef, newImageLoadListener(pQueryRecord, SizeProperty.asPoint(getImageSize())), getImageSize());
        }
        Object wFormattedValue = getFormattedValue(pQueryRecord);
        bind(wFormattedValue, (DataAnnotationSource) pQueryRecord, fImageLoadMetrics);
    }

    /**
     * The value is loaded before the one-time binding on every call, and the flag is set only
     * after performOneTimeBinding returns.
     */
    private void bind(Object pFormattedValue, DataAnnotationSource pAnnotationSource, AsyncImageMetrics pAIM) {
        loadValue(pFormattedValue, pAnnotationSource, pAIM);
        if (!isBoundComplete()) {
            performOneTimeBinding();
            fBoundComplete = true;
        }
    }

    /**
     * Reloads from the editor model without rebinding, reusing the metrics from the last bind; a
     * query-bound controller should use the record overload.
     */
    public void loadValue() {
        Object wFormattedValue = getFormattedValue(null);
        loadValue(wFormattedValue, (DataAnnotationSource) getEditorModel().getEditorRecord(), fImageLoadMetrics);
    }

    public void loadValue(QueryRecord pQueryRecord) {
        Object wFormattedValue = getFormattedValue(pQueryRecord);
        loadValue(wFormattedValue, (DataAnnotationSource) pQueryRecord, fImageLoadMetrics);
    }

    /**
     * In read-only mode the value is wrapped with the record's data annotations and optional HTML
     * formatting into a span before it reaches setValue.
     */
    protected void loadValue(Object pFormattedValue, DataAnnotationSource pAnnotationSource, AsyncImageMetrics pAIM) {
        if (fPropertyName != null) {
            if (fMaintainable) {
                setValue(pFormattedValue);
            } else {
                SpannableStringBuilder wSB = new SpannableStringBuilder();
                DataAnnotater.appendDetail(wSB, pAnnotationSource, fPropertyName, pFormattedValue, getHTMLImageGetter(), getPropertyDef(), getAttributeCellDef(), pAIM,
                        isHtmlFormatting());
                setValue(wSB);
            }
        }
    }

    /**
     * The previous value is read before the write so it can be compared; for example, setting "A"
     * over a pending "A" writes it but sends no change notification. This needs a non-null
     * property def and an editor model.
     */
    public void setPendingValue(Object pValue) {
        Object wPrevious = getEditorModelValue();
        getEditorModel().setPendingValue(fPropertyDef.getName(), pValue);
        if (!PropertyComparitor.isEqual(wPrevious, pValue)) {
            getMaintenanceHost().onPendingValuesChange(fPropertyDef.getName(), pValue, wPrevious);
        }
    }

    /**
     * Precedence is query record, then pending write, then the stored editor record value.
     */
    protected Object getEditorModelValue(String pPropertyName, QueryRecord pQueryRecord) {
        Object wAnswer;
        if (pQueryRecord != null) {
            wAnswer = (pQueryRecord).getValueByName(pPropertyName);
        } else {
            if (getEditorModel().hasPendingValue(pPropertyName)) {
                // If we have a pending value for this property, show it first!
                wAnswer = getEditorModel().getPendingWrites().getValue(pPropertyName);
            } else {
                // Otherwise just show the main/viable/cached editorRecord property value
                wAnswer = getEditorModel().getEditorRecord().getValue(pPropertyName);
            }
        }
        return wAnswer;
    }

    /**
     * A BinaryRef is passed through unformatted so images keep their reference; any other value is
     * formatted for the current mode and turned into a string, and null stays null.
     */
    protected Object getFormattedValue(QueryRecord pQueryRecord) {
        Object wRawValue;
        if (pQueryRecord != null) {
            wRawValue = getEditorModelValue(pQueryRecord);
        } else {
            wRawValue = getEditorModelValue();
        }
        if (!(wRawValue instanceof BinaryRef)) {
            wRawValue = PropertyFormatter.formatProperty(wRawValue, this.fPropertyDef, this.fMaintainable);
            if (wRawValue != null) {
                wRawValue = wRawValue.toString();  //Always want the raw values as a string
            }
        }
        return wRawValue;
    }

    protected DetailsImageLoadListener initImageLoadListener(QueryRecord pQueryRecord) {
        return null;
    } // Subclasses override

    /**
     * Action types are recognised only by the prefix of the action id.
     */
    protected boolean isEmailAction(WSMenuDef pMD) {
        return pMD.getActionId().startsWith("sendEmail:");
    }

    protected boolean isFileUploadAction(WSMenuDef pMD) {
        return pMD.getActionId().startsWith("uploadFile:");
    }

    protected boolean isPhoneAction(WSMenuDef pMD) {
        return pMD.getActionId().startsWith("dialPhone:");
    }

    protected ImageLoadListener newImageLoadListener(QueryRecord pQueryRecord, Point pSize) {
        return null;
    } // Subclasses override

    /**
     * The icon is inflated with the action list as parent only to get matching layout params; the
     * caller adds it to the list.
     */
    protected ImageView newImageView(Drawable pI, int pMarginDip, final Object pValue) {
        LayoutInflater wLI = LayoutInflater.from(getContext());
        final ImageView wIV = (ImageView) wLI.inflate(R.layout.field_action, getFieldActionList(), false);
        wIV.setImageDrawable(pI);
        wIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String wValueAsString;
                // The value is read at click time rather than captured, so later binds and edits
                // are used.
                final Object wValue = getActionValue();
                if (wValue == null) {
                    wValueAsString = "";
                } else {
                    wValueAsString = wValue.toString(); // Doing things this way lets us use Objects as values
                }
                WSMenuDef wMD = fFieldActionMap.get(v);
                if (wMD != null) {
                    // The action checks are tried in order: phone, email, file upload, URL, and
                    // anything else goes to the maintenance host.
                    if (isPhoneAction(wMD)) {
                        AndroidApplicationProvider.getInstance().dialNumber(wValueAsString);
                    } else if (isEmailAction(wMD)) {
                        AndroidApplicationProvider.getInstance().mailTo(wValueAsString);
                    } else if (isFileUploadAction(wMD)) {
                        String[] wOptions = new String[]{"Take Photo", "Import Image"};
                        // Casting the widget value means a file-upload field must hold a BinaryRef
                        // or null; the chosen image is stored as a pending value and the activity
                        // is refreshed.
                        ImageChooser wIC = new ImageChooser(wOptions, (BinaryRef) getValue(), getEditorModel().getDialogHandle(), getEditorModel().getEditorRecord().getObjectId(),
                                getPropertyName()) {
                            private static final long serialVersionUID = 1L;

                            @Override
                            public void setImage(BinaryRef pBinaryRef) {
                                setPendingValue(pBinaryRef);
                                AndroidApplicationProvider.submitRefreshActivity();
                            }
                        };
                        wIC.prompt();
                    } else if (isUrlAction(wMD)) {
                        Object wRaw = wValue;
                        // A BinaryRef navigates to its path; any other value is cast directly to
                        // String.
                        Object wPath = (wRaw instanceof BinaryRef) ? ((BinaryRef) wRaw).getPath() : wRaw;
                        AndroidApplicationProvider.getInstance().navigateTo((String) wPath);
                    } else {
                        fMaintenanceHost.performAction(wMD);
                    }
                } else {
                    // For a view with no mapped action, the field's own type decides; if it
                    // matches none of the three, the click does nothing.
                    if (isEmail()) {
                        AndroidApplicationProvider.getInstance().mailTo(wValueAsString);
                    } else if (isUrl()) {
                        AndroidApplicationProvider.getInstance().navigateTo(wValueAsString);
                    } else if (isPhone()) {
                        AndroidApplicationProvider.getInstance().dialNumber(wValueAsString);
                    }
                }
            }
        });
        // The dp margin is converted with the display density; for example, 20dp at density 2.0
        // becomes 40px, which is applied as a left margin only.
        if (pMarginDip > 0) {
            float wMarginPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pMarginDip, getResources().getDisplayMetrics());
            wIV.forceLayout();
            LinearLayout.LayoutParams wLP = new LinearLayout.LayoutParams(wIV.getLayoutParams());
            wLP.setMargins((int) wMarginPx, 0, 0, 0);
            wIV.setLayoutParams(wLP);
        }
        return wIV;
    }

    protected boolean isPassword() {
        if (fIsPassword == null) {
            fIsPassword = this.fPropertyDef != null && this.fPropertyDef.isDataDictType(DataDictionary.KEY_PASSWORD);
        }
        return fIsPassword;
    }

    protected boolean isUrlAction(WSMenuDef pMD) {
        return pMD.getActionId().startsWith("openURL:");
    }

    /**
     * The value an action icon works on when clicked: the value of the record last bound, or the
     * editor model's current value.
     */
    private Object getActionValue() {
        return getEditorModelValue(fQueryRecord);
    }

    /**
     * Called once per controller, from the private bind after the first load.
     */
    protected void performOneTimeBinding() {
        int wToolMargin = TOOL_SEPARATOR_MARGIN; // Only put separator margin on first
        // No icons are added unless the cell def, its field actions and the action list are all
        // present.
        if ((fAttributeCellDef != null) && (fAttributeCellDef.getFieldActions() != null) && (getFieldActionList() != null)) {
            Iterator<WSMenuDef> wIter = fAttributeCellDef.getFieldActions().iterator();
            while (wIter.hasNext()) {
                WSMenuDef wMD = wIter.next();
                // Editable fields show write actions and read-only fields show read actions;
                // select-all and select-none actions never get an icon.
                if (((this.fMaintainable && wMD.isWrite()) || (!this.fMaintainable && wMD.isRead())) && !(wMD.getActionId().startsWith("selectAll:") || wMD.getActionId().startsWith("selectNone:"))) {
                    // The icon reads the current value when clicked, so later binds and edits are
                    // seen.
                    ImageView wImage = newImageView(AndroidApplicationProvider.getInstance().getToolDrawable(wMD), wToolMargin, getEditorModelValue(fQueryRecord));
                    wToolMargin = 0; // No longer using separator margin
                    this.fFieldActionMap.put(wImage, wMD);
                    this.getFieldActionList().addView(wImage);
                    // Forcing these flags makes isPhone, isEmail and isUrl return true even when
                    // the data dictionary type differs.
                    if (isPhoneAction(wMD)) {
                        this.fIsPhone = true;
                    } else if (isEmailAction(wMD)) {
                        this.fIsEmail = true;
                    } else if (isFileUploadAction(wMD)) {
                        this.fIsFileUpload = true;
                    } else if (isUrlAction(wMD)) {
                        this.fIsUrl = true;
                    }
                }
            }
        }
    }
}
