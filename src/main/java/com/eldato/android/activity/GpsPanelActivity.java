/*
 * Waits for a location fix that is accurate enough, or for a time limit, then writes the chosen
 * fix into an editor model as a GEO_FIX value and closes. onCreate reads the accuracy limit and
 * timeout from the dialog properties, builds the EditorModel and its controller from the single
 * form model child, and shows a progress bar. onResume starts the location listener and a
 * one-second timer; onFix writes once a fix beats the limit, otherwise the timer writes the best
 * fix when time runs out. claimWrite lets only one of those paths write, and onPause stops the
 * listener and timer.
 */
package com.eldato.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

import com.eldato.android.AndroidHelper;
import com.eldato.android.CvLocationListener;
import com.eldato.android.CvLocationManager;
import com.eldato.android.library.v2.R;
import com.eldato.android.v2.activity.GpsPanelActivityV2;
import com.eldato.soi.v02.connector.json.WSDialogHandle;
import com.eldato.soi.v02.connector.json.WSFormModelComp;
import com.eldato.soi.v02.connector.json.WSGeoFix;
import com.eldato.soi.v02.connector.json.WSGetPaneDefResult;
import com.eldato.soi.v02.connector.json.WSOpenModelDetails;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.eldato.soi.v02.connector.json.WSWriteResult;
import com.selnero.java.client.Application;
import com.selnero.java.client.controller.model.DialogModelController;
import com.selnero.java.client.controller.model.EditorModelController;
import com.selnero.java.client.controller.view.AbstractDialogViewController;
import com.selnero.java.client.model.EditorModel;
import com.selnero.java.client.model.EditorRecord;
import com.selnero.java.client.model.RecordDef;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GpsPanelActivity extends CvActivity implements CvLocationListener
{
    /**
     * Dialog property keys whose string values are parsed as integers into fAccuracy and fSeconds.
     */
    public static final String GPS_ACCURACY      = "com.eldato.core.domain.GeoFix.accuracy";
    public static final String GPS_SECONDS       = "com.eldato.core.domain.GeoFix.seconds";

    private ProgressBar        cProgressBar;

    /**
     * Exclusive upper bound on a fix's accuracy for an immediate write; 500 when the property is
     * absent.
     */
    private int                fAccuracy;
    /**
     * Non-null only while the countdown runs; endListenerAndTimer cancels and clears it.
     */
    private Timer              fLocationTimer;
    private String             fModelHandle;
    /**
     * Timeout counted in one-second timer ticks, and also the progress bar maximum; 30 when the
     * property is absent.
     */
    private int                fSeconds;
    /**
     * Set once by claimWrite and never cleared, so at most one fix is written per activity
     * instance.
     */
    private boolean            fFixWritten;

    public static Class<?> intentClass()
    {
        return GpsPanelActivityV2.class;
    }

    public DialogModelController getDialogModelController()
    {
        return getEditorViewController().getModelController(getModelHandle());
    }

    private AbstractDialogViewController getDialogViewController()
    {
        return (AbstractDialogViewController)getUtil().getViewController();
    }

    private EditorModel getEditorModel()
    {
        return (EditorModel)getEditorViewController().getDialogModel(getModelHandle());
    }

    private EditorModelController getEditorModelController()
    {
        return (EditorModelController)getDialogModelController();
    }

    @Override
    public boolean getGpsOnResume()
    {
        return true;
    }

    @Override
    public void setGpsOnResume(boolean p)
    {
    }

    @Override
    public Handler getHandler()
    {
        return getUtil().getHandler();
    }

    private String getModelHandle()
    {
        return fModelHandle;
    }

    @Override
    public void handleSessionNotFound()
    {
        getUtil().finish();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        getUtil().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            String wDP = (String)getEditorViewController().getRedirection().getDialogProperties().get(GPS_ACCURACY);
            // A non-numeric property makes parseInt throw, which the catch below reports before
            // finishing.
            fAccuracy = (wDP == null) ? 500 : Integer.parseInt(wDP);

            wDP = (String)getEditorViewController().getRedirection().getDialogProperties().get(GPS_SECONDS);
            fSeconds = (wDP == null) ? 30 : Integer.parseInt(wDP);

            List<WSFormModelComp> wFormModelComps = getEditorViewController().getFormModel().getChildren();

            if (wFormModelComps.size() != 1)
                throw new RuntimeException("Expected exactly one form model child.");

            final WSFormModelComp wFMC = wFormModelComps.get(0);

            // create the dialog model
            final EditorModel wEM = new EditorModel(wFMC.getRedirection());
            fModelHandle = Application.toString(wEM.getDialogHandle());

            WSOpenModelDetails wOMD = wFMC.getRedirection().getOpenModelDetails();
            WSGetPaneDefResult wPaneDefRes = wOMD.getGetPaneDefResult();

            getDialogViewController().handleWSResult(wPaneDefRes, getDialogViewController().getDialogHandle());

            // create the controller
            new EditorModelController(getDialogViewController(), wEM, wFMC.getRedirection().getOpenEditorModelDetails());

            setContentView(R.layout.dialog_gps_input);

            cProgressBar = (ProgressBar)findViewById(R.id.cProgressBar);
            // One progress step per timer tick, so the bar fills as the timeout approaches.
            cProgressBar.setMax(fSeconds);
        }
        catch (Throwable wT)
        {
            AndroidHelper.displayError(wT);
            getUtil().finish();
        }
    }

    @Override
    public void onFix(WSGeoFix pGeoFix)
    {
        // Strict comparison: with the default 500, an accuracy of 499 writes at once, while
        // exactly 500 waits for more fixes or the timeout.
        if (pGeoFix.getAccuracy().intValue() < fAccuracy && claimWrite())
        {
            // Claiming the write first keeps the timer from later calling onFixTimeout and writing
            // a second time.
            endListenerAndTimer();

            writeEditorModel(pGeoFix);
        }
    }

    @Override
    public void onFixTimeout(WSGeoFix pGeoFix)
    {
        // Writes without consulting claimWrite, so a caller must claim first, as the timer task
        // does.
        writeEditorModel(pGeoFix);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        endListenerAndTimer();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Nothing is started while the activity is finishing.
        if (!isFinishing())
        {
            CvLocationManager.getInstance().startLocationListener(this);
            startProgressBar();
        }
    }

    @Override
    protected Runnable getBackRunnable()
    {
        Runnable wR = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    getUtil().getViewController().close();
                }
                catch (Throwable wThrowable)
                {
                    AndroidHelper.displayError(wThrowable);
                }
            }
        };

        return wR;
    }

    @Override
    protected Runnable getBackRunnableUi()
    {
        return null;
    }

    /**
     * Synchronized on the same lock as endListenerAndTimer, so onFix and the timer thread cannot
     * both win: the first caller gets true and every later one false.
     */
    private synchronized boolean claimWrite()
    {
        if (fFixWritten)
            return false;
        fFixWritten = true;
        return true;
    }

    private synchronized void endListenerAndTimer()
    {
        CvLocationManager.getInstance().endLocationListener();

        // Null after an earlier stop, so repeated calls from onFix, onPause and the timer cancel
        // only once.
        if (fLocationTimer != null)
        {
            fLocationTimer.cancel();
            fLocationTimer = null;
        }
    }

    private void startProgressBar()
    {
        fLocationTimer = new Timer();

        TimerTask wTT = new TimerTask()
        {
            // Tick counter owned by this task; each resume creates a new task that starts from
            // zero.
            int wCount = 0;

            @Override
            public void run()
            {
                wCount++;

                // With fSeconds 30 and the first tick after one second, tick 31, about 31 seconds
                // after start, triggers the timeout write; ticks 1 to 30 only advance the bar.
                if (wCount > fSeconds)
                {
                    if (claimWrite())
                    {
                        // The best fix is read before the listener is ended.
                        WSGeoFix wBestFix = CvLocationManager.getInstance().getBestGeoFix();
                        endListenerAndTimer();

                        // On this path the write is started from the java.util.Timer thread, not
                        // the main thread.
                        onFixTimeout(wBestFix);
                    }
                }
                else
                {
                    cProgressBar.setProgress(wCount);
                }
            }
        };

        fLocationTimer.scheduleAtFixedRate(wTT, 1000, 1000);
    }

    /**
     * Replaces the model's record with a new empty one built from the open editor record
     * definition, then sets the fix as pending on each property that is both maintainable and of
     * type GEO_FIX; other properties keep the empty record's values, and if none match, nothing is
     * pending.
     */
    private void updateLocations(WSGeoFix pGeoFix)
    {
        RecordDef wRD = new RecordDef(getDialogViewController().getOpenEditorRecordDef());
        EditorRecord wER = new EditorRecord(wRD, "");
        getEditorModel().setEditorRecord(wER);

        List<String> wSpec = wRD.getRecordSpec();
        for (int w = 0; w < wSpec.size(); w++)
        {
            String wName = wSpec.get(w);

            WSPropertyDef wPD = wRD.getPropertyDef(wName);

            if (wPD.getMaintainable() && wPD.getType().equals("GEO_FIX"))
            {
                getEditorModel().setPendingValue(wName, pGeoFix);
            }
        }
    }

    private void writeEditorModel(WSGeoFix pFix)
    {
        // The record is filled before the save is started, so the write carries this fix.
        updateLocations(pFix);

        Runnable wRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Application.getInstance();
                    WSDialogHandle wDialogHandle = getDialogModelController().getDialogHandle();
                    WSWriteResult wWriteResult = ((EditorModelController)getEditorViewController()
                            .getModelController(wDialogHandle)).write(true);

                    // Other screens are marked dirty only after a non-null, non-exception result;
                    // a redirection in the result is parked as pending rather than opened here.
                    if (wWriteResult != null && !wWriteResult.isException())
                        getAndroidApplicationProvider().setUiDirtyAll();

                    if (wWriteResult != null && wWriteResult.isRedirection())
                        CvActivityUtil.setPendingRedirection(wWriteResult.getRedirection());
                }
                catch (Exception wE)
                {
                    wE.printStackTrace();
                    AndroidHelper.displayError(wE);
                }
            }
        };

        Runnable wRunUi = new Runnable()
        {
            @Override
            public void run()
            {
                getUtil().finish();
            }
        };

        // doWithStatus receives the save runnable with a "Saving changes" label and the finishing
        // runnable; write errors are caught and displayed inside the save runnable instead of
        // escaping from it.
        AndroidHelper.doWithStatus(wRunnable, wRunUi, "Saving changes", AndroidHelper.WIRELESS_TRANSFER);
    }
}
