/*
 * Renders each row of a query model's collection in a ListView from a GML description. getView
 * asks newView for a row (critical error, loading, no-data or body, in that order of priority),
 * then binds record data through the GMLListViewBuilder and calls loadNextSet for that position. A
 * recycled row first has its pending image loads released, and it is reused only when its id and
 * ViewContext tag match the kind of row needed. While fCriticalError is set, syncAdapter holds the
 * adapter at exactly one DUMMY entry, so the list shows only the error row. The constructor sets
 * up the image loader and view builder before its closing refreshUi.
 */
package com.eldato.gml;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.CvLog;
import com.eldato.android.QueryModelArrayAdapter;
import com.eldato.android.ViewUtils;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.DisplayUtil;
import com.selnero.java.client.CvConstants;
import com.selnero.java.client.model.QueryModel;
import com.selnero.java.client.model.QueryRecord;

@SuppressWarnings("unused")
public class GmlArrayAdapter extends QueryModelArrayAdapter {
    
    /**
     * These names are turned into view ids through getIdForName so that special rows can be
     * recognised later; only the no-data id is checked when deciding whether to reuse a row.
     */
    private static String ID_LOADING = "ID_LOADING";
    private static String ID_NO_DATA = "ID_NO_DATA";
    private static String ID_CRITICAL_ERROR = "ID_CRITICAL_ERROR";
    
    /**
     * Passed to TextView.setTextSize for the loading and no-data messages.
     */
    private static int TEXT_HEIGHT_LOADING = 22;
    
    private TopGML fGML;
    private GMLViewSource fGMLViewSource;
    private CvLog.Tracer fTracer = new CvLog.Tracer(GmlArrayAdapter.class, false);
    /**
     * When non-null, every row is replaced by this message and no record binding or next-set
     * loading happens.
     */
    private String fCriticalError;
    private GMLListViewBuilder fGMLViewBuilder;
    
    public GmlArrayAdapter(Context pContext, QueryModel pQueryModel, ListView pListView, GMLViewSource pGMLViewSource, TopGML pGML) {
       
        super(pContext, pQueryModel, pListView, pGMLViewSource.getImageLoader());

        // Downloaded images are capped to a square whose side is the display's short side, so a
        // 1080x1920 screen gives a 1080x1080 limit.
        int wS = AndroidApplicationProvider.getInstance().getShortDisplaySize();
        getImageLoader().setMaxImageDim(new Point(wS, wS));
        getImageLoader().setBatchUIUpdates(true);
        getImageLoader().setUsePlaceholderImage(AsyncImageLoader.PlaceHolderMode.notInline);        
        fGMLViewSource = pGMLViewSource;
        fGMLViewBuilder = new GMLListViewBuilder(pContext, fGMLViewSource);
        fGMLViewBuilder.setHostingAdapter(this);

        fGML = pGML;

        // Runs last so that the builder, view source and GML are all in place before the first
        // sync and redraw.
        refreshUi();
    }

    /**
     * GML for the Array
     * @return The loaded GML for the list
     */
    public TopGML getGML() {
        return fGML;
    }

    /**
     * Set the GML (changed after GML is loaded)
     * @param pGML The new GML for the list
     */
    public void setGML(TopGML pGML) {
        fGML = pGML;
    }
 
    public GMLListViewBuilder getGMLViewBuilder() {
        return fGMLViewBuilder;
    }

    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        // newView runs first because it may recycle pConvertView; the error row carries no record,
        // so binding and loading are skipped for it.
        LinearLayout wAnswer = newView(pConvertView, pPosition);       
        if (fCriticalError == null) {
            // Clears any colour left on a recycled row; 0 is fully transparent.
            wAnswer.setBackgroundColor(0);
            bindView(wAnswer, pPosition);
            loadNextSet(pPosition);
        } 
        markTappedView(pPosition, wAnswer);
        return wAnswer;
    }

    public void onConfigurationChanged(int pOrientation) {
        refreshUi();
    }

    @Override
    public void refreshUi() {
        // The adapter's count is brought in line with the model's collection size before the list
        // is told to redraw.
        syncAdapter(getQueryModel().getCollectionSize());
        notifyDataSetChanged();
    }

    /* 
     * Implement our own syncing logic because we might need to put up an error message
     */          
    protected void syncAdapter(int pCount) {
        if (fCriticalError == null) {
            // Without an error, the base class sizes the adapter from pCount.
            super.syncAdapter(pCount);
        } else {
            while (getCount() > 1) remove(DUMMY);
            while (getCount() < 1) add(DUMMY);
            notifyDataSetChanged();
        }
    }
        
    private void bindView(ViewGroup pView, int pPosition) {
        if (isLoading(pPosition)) {
            // A loading row has no record yet, so it only gets the builder's bind-time styling.
            fGMLViewBuilder.styleListViewAtBind(fGML, pView, pPosition);
        } else {
            // With an empty collection, position 0 is the no-data row and has no record to bind; a
            // position past the end of the collection leaves the row unbound instead of failing.
            if (getQueryModel().getCollectionSize() > 0) {
                try {
                    QueryRecord wQR = (QueryRecord) getQueryModel().getCollection().get(pPosition);
                    // The "body" qualifier matches the one used to build body rows in newView.
                    fGMLViewBuilder.bindView(fGML, pView, getQueryModel(), wQR, pPosition, "body");
                } catch (IndexOutOfBoundsException wExc) {
                    // Intentionally ignored.
                }
            }
        }
    }
    
    private LinearLayout newCriticalErrorView() {
        LinearLayout wNewView = new LinearLayout(getContext());
        // The id is stamped so the row can be told apart from GML-built rows.
        wNewView.setId(fGMLViewBuilder.getIdForName(ID_CRITICAL_ERROR));
        TextView wTV = new TextView(getContext());
        wTV.setText(fCriticalError);
        LinearLayout.LayoutParams wLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wLP.leftMargin = DisplayUtil.dpToPixels(8);
        wNewView.addView(wTV, wLP);
        return wNewView;
    } 

    private LinearLayout newLoadingView() {
        LinearLayout wNewView = new LinearLayout(getContext());
        wNewView.setId(fGMLViewBuilder.getIdForName(ID_LOADING));
        ProgressBar wPB = new ProgressBar(getContext());
        wNewView.addView(wPB);
        TextView wTV = new TextView(getContext());
        wTV.setText("Loading...");
        wTV.setTextSize(TEXT_HEIGHT_LOADING);
        LinearLayout.LayoutParams wLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wLP.leftMargin = DisplayUtil.dpToPixels(8);
        wNewView.addView(wTV, wLP);
        return wNewView;
    }
    
    private LinearLayout newNoDataView() {
        LinearLayout wNewView = new LinearLayout(getContext());
        TextView wTV = new TextView(getContext());
        wTV.setText(CvConstants.NO_LIST_DATA);
        wTV.setTextSize(TEXT_HEIGHT_LOADING);
        LinearLayout.LayoutParams wLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wLP.leftMargin = DisplayUtil.dpToPixels(8);
        wNewView.addView(wTV, wLP);
        return wNewView;
    }   
    
    /**
     * Chooses the row kind in priority order: critical error, then loading, then an empty
     * collection, then a body row. A recycled view is reused only when its id matches the expected
     * kind and its tag is a GMLViewBuilder.ViewContext. Loading and error rows are always built
     * fresh.
     */
    private LinearLayout newView(View pConvertView, int pPosition) {
    
        LinearLayout wNewView = null;
        
        // The builder's qualifier-based name; its id is compared with a recycled view's id to
        // decide whether a body row can be reused.
        String wTopId = fGMLViewBuilder.buildNameViaQualifiers();      
    
        if (pConvertView != null) {
            // The image loader drops its hold on the old row's image views before the row is
            // rebuilt or rebound for another position.
            releaseImageLoads((LinearLayout) pConvertView);
        }
        
        if (fCriticalError != null) {
            
            fTracer.trace("newValue", "GmlArrayAdapter-CriticalError view");
            wNewView = newCriticalErrorView();
            
        } else if (isLoading(pPosition)) {
            
            fTracer.trace("newValue", "GmlArrayAdapter-Loading view");
            wNewView = newLoadingView();
            
        } else if (getQueryModel().getCollectionSize() == 0) {
            
            // If the GML defines a "nodata" qualifier, the empty row is built from GML; otherwise
            // a plain text row is used.
            if (fGMLViewBuilder.hasQualifier("nodata", fGML)) {
            
                if (   (pConvertView != null)
                    && (pConvertView.getId() == fGMLViewBuilder.getIdForName(ID_NO_DATA))
                    && (pConvertView.getTag() instanceof GMLViewBuilder.ViewContext) ) {       
                    fTracer.trace("newValue", "GmlArrayAdapter-reused(nodata) view" + ViewUtils.getIdentityID(pConvertView));
                    wNewView = (LinearLayout) pConvertView; //reuse 
                  
                } else {        
                    wNewView = fGMLViewBuilder.newView(new QualifierSet("nodata"), fGML, getImageLoader());
                    fTracer.trace("newValue", "GmlArrayAdapter-created(nodata) view" + ViewUtils.getIdentityID(wNewView));
                }
                
            } else {
                
                fTracer.trace("newValue", "GmlArrayAdapter-created(nodata) view no GML" + ViewUtils.getIdentityID(wNewView));
                wNewView = newNoDataView();
            }
            
            // Both no-data paths get the same id. The plain text row has no ViewContext tag, so
            // only the GML-built no-data row can pass the reuse check later.
            wNewView.setId(fGMLViewBuilder.getIdForName(ID_NO_DATA));

        } else {
          
            // A row is reused only if its id equals the id for wTopId and the builder left a
            // ViewContext in its tag.
            if ( (pConvertView != null) && (pConvertView.getId() == fGMLViewBuilder.getIdForName(wTopId)) && (pConvertView.getTag() instanceof GMLViewBuilder.ViewContext) ) {
                fTracer.trace("newValue", "GmlArrayAdapter-reused view(" + pPosition + ") " + ViewUtils.getIdentityID(pConvertView));
                wNewView = (LinearLayout) pConvertView;
                
            } else {
                wNewView = fGMLViewBuilder.newView(new QualifierSet("body"), fGML, getImageLoader());
                fTracer.trace("newValue", "GmlArrayAdapter-created view(" + pPosition + ") " + ViewUtils.getIdentityID(wNewView.toString()));
            }
        }
        return wNewView;
    }
    
    /**
     * Walks the property bindings stored in the row's ViewContext tag and releases each bound
     * child view from the image loader. Rows without such a tag (loading, error, plain no-data)
     * are skipped.
     */
    private void releaseImageLoads(LinearLayout wNewView) {
        if (wNewView.getTag() instanceof GMLViewBuilder.ViewContext) {
            GMLViewBuilder.GMLBinding[] wPBS = ((GMLViewBuilder.ViewContext) wNewView.getTag()).propertyBindings;            
            for (GMLViewBuilder.GMLBinding wB : wPBS) {
                if (wB.viewIdForRelease() != null) {
                    View wV = wNewView.findViewById(wB.viewIdForRelease());
                    if (wV != null) {
                        getImageLoader().releaseHolder(wV);
                    }
                }
            }
        }
    }
}
