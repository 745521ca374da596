/*
 * Writes the point currently held by MapViewFragment into an editor model as a geo-location value,
 * then closes without laying out a screen of its own. onCreate takes the single form model child,
 * builds an EditorModel and an EditorModelController from its redirection, converts the map point
 * and calls writeEditorModel. writeEditorModel first fills a fresh editor record with the value,
 * then hands the save to AndroidHelper.doWithStatus together with a runnable that finishes the
 * activity. The model handle saved in onCreate is the state every later lookup depends on.
 */
package com.eldato.android.activity;

import android.os.Bundle;

import com.eldato.android.AndroidHelper;
import com.eldato.android.fragment.MapViewFragment;
import com.eldato.android.v2.activity.GeoLocationPanelActivityV2;
import com.eldato.soi.v02.connector.json.WSDialogHandle;
import com.eldato.soi.v02.connector.json.WSFormModelComp;
import com.eldato.soi.v02.connector.json.WSGeoLocation;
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
import com.google.android.maps.GeoPoint;

import java.util.List;

public class GeoLocationPanelActivity extends CvActivity
{
    /**
     * String form of the created editor model's dialog handle; getDialogModelController and
     * getEditorModel look the model up by it, so both depend on onCreate having set it first.
     */
    private String                  fModelHandle;

    public static Class<?> intentClass()
    {
        return GeoLocationPanelActivityV2.class;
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
            List<WSFormModelComp> wFormModelComps = getEditorViewController().getFormModel().getChildren();

            // Zero or several children throw here, and the catch below turns that into an error
            // message and a finished activity.
            if (wFormModelComps.size() != 1)
                throw new RuntimeException("Expected exactly one form model child.");

            final WSFormModelComp wFMC = wFormModelComps.get(0);

            // create the dialog model
            final EditorModel wEM = new EditorModel(wFMC.getRedirection());
            // Stored before writeEditorModel runs, because the save looks the model controller up
            // by this handle.
            fModelHandle = Application.toString(wEM.getDialogHandle());

            WSOpenModelDetails wOMD = wFMC.getRedirection().getOpenModelDetails();
            WSGetPaneDefResult wPaneDefRes = wOMD.getGetPaneDefResult();

            getDialogViewController().handleWSResult(wPaneDefRes, getDialogViewController().getDialogHandle());

            // create editor model controller
            new EditorModelController(getDialogViewController(), wEM, wFMC.getRedirection()
                    .getOpenEditorModelDetails());

            WSGeoLocation wGeoLocation;
            // With no stored map point the value stays null, and that null is still set as the
            // pending value of each matching property and written.
            if (  MapViewFragment.getGeoLocationPoint() == null )
            {
                wGeoLocation = null;
            }
            else
            {
                GeoPoint wGeoPoint = MapViewFragment.getGeoLocationPoint().getGeoPoint();
                // GeoPoint holds degrees times one million as integers, so dividing by 1e6
                // restores degrees: latitudeE6 52370216 and longitudeE6 4895168 give
                // "52.370216:4.895168", latitude first. Double.toString switches to exponent form
                // below 0.001 in magnitude, so 0.0005 becomes "5.0E-4".
                Double wLong = (wGeoPoint.getLongitudeE6()) / 1e6;
                Double wLat = ( wGeoPoint.getLatitudeE6() ) / 1e6;
                String wGeoLocationString = wLat + ":" + wLong;
                wGeoLocation = new WSGeoLocation(wGeoLocationString);
            }
            writeEditorModel(wGeoLocation);
        }
        catch (Throwable wT)
        {
            // Any failure in setup or conversion, including the child-count check, shows the error
            // and closes the panel.
            AndroidHelper.displayError(wT);
            getUtil().finish();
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
     * Replaces the model's record with a new empty one built from the open editor record
     * definition, then sets the given value as pending on each property that is both maintainable
     * and of type GEO_LOCATION; other properties keep the empty record's values, and if none
     * match, nothing is pending.
     */
    private void updateLocation(WSGeoLocation pGeoLocation)
    {
        RecordDef wRD = new RecordDef(getDialogViewController().getOpenEditorRecordDef());
        EditorRecord wER = new EditorRecord(wRD, "");
        getEditorModel().setEditorRecord(wER);

        List<String> wSpec = wRD.getRecordSpec();
        for (int w = 0; w < wSpec.size(); w++)
        {
            String wName = wSpec.get(w);

            WSPropertyDef wPD = wRD.getPropertyDef(wName);

            if (wPD.getMaintainable() && wPD.getType().equals("GEO_LOCATION"))
            {
                getEditorModel().setPendingValue(wName, pGeoLocation);
            }
        }
    }

    private void writeEditorModel(WSGeoLocation pGeoLocation)
    {
        // The record is filled here, before the save is started, so the write carries the new
        // value.
        updateLocation(pGeoLocation);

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
