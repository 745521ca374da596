/*
 * Feeds a ListView from a QueryModel whose adapter items are all one shared placeholder. Each
 * row's content is read from the model's collection by position, and the item count only decides
 * how many rows to show. syncAdapter sets that count to the collection size, plus one trailing
 * loading row while the model is not at end. reload and loadNextSet run queries through the query
 * model controller and then refresh the list, with fCurrentlyLoading allowing one load at a time.
 * Tapped object IDs are kept so their rows can be highlighted.
 */
package com.eldato.android;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldato.android.util.AdapterImageLoadListener;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.AsyncImageMetrics;
import com.eldato.gml.GlobalGML;
import com.eldato.soi.v02.connector.json.WSColumnDef;
import com.selnero.java.client.Application;
import com.selnero.java.client.CvConstants;
import com.selnero.java.client.controller.model.QueryModelController;
import com.selnero.java.client.controller.view.AbstractDialogViewController;
import com.selnero.java.client.controller.view.ExceptionUtil;
import com.selnero.java.client.model.QueryModel;
import com.selnero.java.client.model.QueryRecord;

import java.util.ArrayList;

public class QueryModelArrayAdapter extends ArrayAdapter<QueryModelArrayAdapter.DummyValue> {

    public static enum LoadState {
        NEVER, FIRST, NEXT
    }

    public static enum SelectMode {
        SINGLE_SELECT_MODE, MULTI_SELECT_MODE
    }

    /**
     * Shared placeholder added once per row; rows carry no data of their own, so adding or
     * removing DUMMY only changes the row count.
     */
    protected static DummyValue DUMMY = new DummyValue();

    // Reload this many records before the end is reached
    private static int RELOAD_THRESHOLD = 10;

    /**
     * True from the start of a query until its UI step finishes; reload refuses and loadNextSet
     * skips while it is set.
     */
    private boolean fCurrentlyLoading;

    AsyncImageLoader fImageLoader;

    /**
     * Stays NEVER until the first load; syncAdapter uses FIRST or NEXT to choose which load hook
     * to call.
     */
    private LoadState fLoadState = LoadState.NEVER;

    private ListView fListView;

    private boolean fMarkSelections = true;

    private QueryModel fQueryModel;

    private SelectMode fSelectMode = SelectMode.SINGLE_SELECT_MODE;

    /**
     * Object IDs the user has tapped; markTappedView highlights rows whose object ID is in this
     * list.
     */
    private ArrayList<String> fTapObjectIDs;

    public QueryModelArrayAdapter(Context pContext, QueryModel pQueryModel, ListView pListView,
            AsyncImageLoader pImageLoader) {
        // Starts with no rows; syncAdapter adds placeholders to match the model.
        super(pContext, 1, 1, new ArrayList<DummyValue>());
        fImageLoader = pImageLoader;
        fQueryModel = pQueryModel;
        fListView = pListView;
        fTapObjectIDs = new ArrayList<String>();
    }

    protected boolean getCurrentlyLoading() {
        return fCurrentlyLoading;
    }

    protected void setCurrentlyLoading(boolean p) {
        fCurrentlyLoading = p;
    }

    public AsyncImageLoader getImageLoader() {
        return fImageLoader;
    }

    protected LoadState getLoadState() {
        return fLoadState;
    }

    protected void setLoadState(LoadState pLoadState) {
        fLoadState = pLoadState;
    }

    protected AbstractDialogViewController getDialogViewController() {
        return AndroidApplicationProvider.getInstance().getCvApplication()
                .getDialogPageController(fQueryModel.getDialogHandle());
    }

    protected ListView getListView() {
        return fListView;
    }

    public boolean getMarkSelections() {
        return fMarkSelections;
    }

    public void setMarkSelections(boolean p) {
        fMarkSelections = p;
    }

    protected QueryModel getQueryModel() {
        return fQueryModel;
    }

    protected QueryModelController getQueryModelController() {
        // Relies on getDialogViewController being non-null; loadNextSet checks that before calling
        // this.
        return (QueryModelController) this.getDialogViewController().getModelController(
                fQueryModel.getDialogHandle());
    }

    public SelectMode getSelectMode() {
        return fSelectMode;
    }

    public ArrayList<String> getTapObjectIDs() {
        return fTapObjectIDs;
    }

    /**
     * Tapping toggles membership. In single mode the list holds at most one ID: tapping A then B
     * leaves [B], and tapping B again leaves []. In multi mode IDs accumulate, so tapping A then B
     * gives [A, B].
     */
    public void setTapObjectID(String pObjectID) {
        if (fSelectMode == SelectMode.SINGLE_SELECT_MODE) {
            if (fTapObjectIDs.contains(pObjectID)) {
                fTapObjectIDs.remove(pObjectID);
            } else {
                fTapObjectIDs.clear();
                fTapObjectIDs.add(pObjectID);
            }
        } else if (fSelectMode == SelectMode.MULTI_SELECT_MODE) {
            if (fTapObjectIDs.contains(pObjectID)) {
                fTapObjectIDs.remove(pObjectID);
            } else {
                fTapObjectIDs.add(pObjectID);
            }
        }
    }

    /**
     * Resizes the placeholder list to the model's current collection before telling the view to
     * redraw.
     */
    public void refreshUi() {
        this.syncAdapter(fQueryModel.getCollectionSize());
        this.notifyDataSetChanged();
    }

    public void reload() {
        reload(null, null);
    }

    public void reload(String pTitle, String pStatus) {
        // Only one load may run; a second request while busy just shows the busy toast.
        if (this.getCurrentlyLoading()) {
            AndroidHelper.displayToast(CvConstants.BUSY, 0);
            return;
        }
        this.setLoadState(LoadState.FIRST);
        this.setCurrentlyLoading(true);
        Runnable wRun = new Runnable() {
            public void run() {
                try {
                    // Asks for at least 20 records, or as many rows as are already shown so a
                    // reload keeps the list's length; with 35 rows shown it requests 35.
                    int wNoRecords = Math.max(getCount(), 20);
                    getQueryModelController().performQuery(2, wNoRecords);
                } catch (Throwable wT) {
                    // Errors are shown only while the dialog and its controller still exist, so a
                    // closed dialog produces no error display.
                    if (getDialogViewController() != null && getQueryModelController() != null) {
                        AndroidHelper.displayError(wT);
                    }
                }
            }
        };

        Runnable wUiRun = new Runnable() {
            public void run() {
                refreshUi();
                setCurrentlyLoading(false);
            }
        };

        // Without a title the query runs with no status display, and pStatus is not used.
        if (pTitle == null) {
            AndroidHelper.doWithNoStatus(wRun, wUiRun);
        } else {
            AndroidHelper.doWithStatus(wRun, wUiRun, pTitle, pStatus);
        }
    }

    /**
     * Returns the text for one row and column: the no-data message when the collection is empty,
     * or null when pRow is past the end of the collection. The text view may be null, in which
     * case its background and justification are left alone.
     */
    protected SpannableStringBuilder buildText(TextView pTextView, int pRow, WSColumnDef pColDef) {
        SpannableStringBuilder wSB = new SpannableStringBuilder();
        if (pTextView != null) {
            pTextView.setBackgroundDrawable(null);
            PropertyDefUtil.setJustification(pTextView, pColDef.getPropertyDef());
        }
        if (getQueryModel().getCollectionSize() == 0) {
            wSB.append(CvConstants.NO_LIST_DATA);
        } else {
            try {
                QueryRecord wQR = getQueryModel().getCollection().get(pRow);
                // Image loading for this cell reports to a listener built from this adapter and
                // the text view.
                AsyncImageMetrics wAIM = new AsyncImageMetrics(fImageLoader, getQueryModel(), wQR,
                        pColDef.getPropertyDef(), new AdapterImageLoadListener(this, pTextView),
                        null);
                DataAnnotater.appendListPrimary(pTextView, wSB, wQR, pColDef, wAIM);
            } catch (ArrayIndexOutOfBoundsException e) {
                wSB = null;
            } catch (IndexOutOfBoundsException e) {
                wSB = null;
            }
        }
        return wSB;
    }

    /**
     * Any failure, such as a position past the end of the collection, returns null instead of
     * throwing.
     */
    protected String getObjectIDFor(int pPosition) {
        String wAnswer = null;
        try {
            wAnswer = getQueryModel().getCollection().get(pPosition).getObjectId();
        } catch (Exception e) {
        }
        return wAnswer;
    }

    /**
     * While the model is not at end, the last row is the loading row, matching the extra row
     * syncAdapter adds.
     */
    protected boolean isLoading(int pPosition) {
        return (!fQueryModel.getAtEnd() && pPosition == this.getCount() - 1);
    }

    /**
     * Fetches more records once the shown position comes within RELOAD_THRESHOLD of the
     * collection's end. With 50 records, position 40 leaves 9 rows after it and triggers a load;
     * position 39 leaves 10 and does not. The null check on the dialog controller must come before
     * getQueryModelController, which dereferences it.
     */
    protected void loadNextSet(int pPosition) {
        if (Application.hasInstance() && this.getDialogViewController() != null
                && !this.getQueryModelController().getViewController().isDestroyed()
                && !fQueryModel.getAtEnd()
                && fQueryModel.getCollectionSize() - (pPosition + 1) < RELOAD_THRESHOLD
                && !getCurrentlyLoading()) {
            // The first paged load after construction counts as FIRST; every later one is NEXT.
            if (this.getLoadState() == LoadState.NEVER) {
                this.setLoadState(LoadState.FIRST);
            } else {
                this.setLoadState(LoadState.NEXT);
            }
            this.setCurrentlyLoading(true);
            Runnable wRun = new Runnable() {
                public void run() {
                    try {
                        getQueryModelController().performQuery(1);
                    } catch (Exception wT) {
                        // A missing dialog model is ignored silently.
                        if (!ExceptionUtil.isDialogModelNotFound(wT)) {
                            AndroidHelper.displayError(wT);
                            // If a load fails with nothing loaded, marking the model at end
                            // removes the loading row and stops loadNextSet from retrying.
                            if (!fQueryModel.getAtEnd()
                                    && fQueryModel.getCollectionSize() == 0) {
                                fQueryModel.forceAtEnd(true);
                            }
                        }
                    }
                }
            };

            Runnable wUiRun = new Runnable() {
                public void run() {
                    try {
                        refreshUi();
                    } catch (Throwable wT) {
                        wT.printStackTrace();
                    } finally {
                        // Cleared in finally, so a failed refresh does not leave the adapter
                        // refusing every later load.
                        setCurrentlyLoading(false);
                    }
                }
            };
            AndroidHelper.doWithNoStatus(wRun, wUiRun);
        }
    }

    /**
     * A row gets the selected color only when fMarkSelections is on and its object ID is in the
     * tapped list.
     */
    protected void markTappedView(int pPosition, View pView) {
        boolean wMarkAsTapped = false;
        if (fMarkSelections && this.getTapObjectIDs() != null) {
            String wCurrentObjectID = getObjectIDFor(pPosition);
            if (wCurrentObjectID != null && fTapObjectIDs.contains(wCurrentObjectID)) {
                wMarkAsTapped = true;
            }
        }

        if (wMarkAsTapped) {
            pView.setBackgroundColor(GlobalGML.getListItemSelectedColor());
        }
    }

    protected void performFirstLoad() {

    }

    private void performNextLoad() {

    }

    /**
     * pCount is the number of records in the model. With 30 records and the model not at end, this
     * gives 31 rows. Once the model is at end with 31 rows shown, one placeholder is dropped,
     * leaving 30. At end with no records, a single row is kept or added, and buildText shows it as
     * the no-data message.
     */
    protected void syncAdapter(int pCount) {

        if (this.getLoadState() == LoadState.FIRST) {
            performFirstLoad();
        } else if (getLoadState() == LoadState.NEXT) {
            performNextLoad();
        }

        int wToLoad = pCount;
        // Add one for the loading row
        if (!fQueryModel.getAtEnd()) {
            wToLoad++;
        }

        // Remove records that are beyond what needs to be loaded
        if (fQueryModel.getAtEnd() && this.getCount() == wToLoad + 1) {
            // Remove the dummy value if at end
            if (this.getCount() != 1) {
                this.remove(DUMMY);
            }
        } else if (this.getCount() > wToLoad) {
            // Any other surplus is handled by clearing and rebuilding from zero.
            this.clear();
        }

        // Add records that need to be loaded
        int wC = this.getCount();
        // The wC == 0 condition keeps at least one row even when wToLoad is 0.
        for (; wC < wToLoad || wC == 0; wC++) {
            this.add(DUMMY);
        }
    }

    public static class DummyValue {
        String fDummy = "DUMMY";
    }

    public class ViewHolder {
        int fPosition;
    }

    /**
     * Stores the row position; a click only writes a log entry.
     */
    public class OnListItemClickListener implements View.OnClickListener {
        int fPosition;

        public OnListItemClickListener(int pPosition) {
            fPosition = pPosition;
        }

        public void onClick(View pView) {
            Log.i("eldato", "Item clicked");
        }
    }
}
