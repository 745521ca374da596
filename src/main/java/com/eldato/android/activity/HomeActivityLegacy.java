/*
 * Shows a home list of launch actions taken from the home controller's first workbench. If the
 * controller has startup errors or no workbench, it shows an error dialog and a single warning row
 * that triggers a reload instead. initPanel builds the rows and the tap handler, then clears the
 * controller's startup errors. performRefresh reloads the workbench in the background and stores
 * any failure as startup errors, and refreshUi then calls initPanel again so those errors are
 * shown. getBackRunnable supplies a task that logs off the application.
 */
package com.eldato.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.eldato.android.AndroidHelper;
import com.eldato.android.library.v2.R;
import com.eldato.android.v2.activity.HomeActivityLegacyV2;
import com.eldato.android.view.controller.AndHomeController;
import com.eldato.soi.v02.connector.json.WSWorkbenchLaunchAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeActivityLegacy
  extends CvListActivity
  implements MenuItem.OnMenuItemClickListener
{
  /**
   * Dialog id passed to removeDialog and showDialog, and matched in onCreateDialog to build the
   * startup error alert.
   */
  private static final int STARTUP_ERRORS = 1;

  /**
   * Returns the HomeActivityLegacyV2 subclass rather than this class itself.
   */
  public static Class<? extends HomeActivityLegacy> intentClass() {
    return HomeActivityLegacyV2.class;
  }

  /**
   * Kept from onCreateOptionsMenu so that onMenuItemClick can recognise the refresh item by
   * identity.
   */
  private MenuItem cMenuRefresh;

  @Override
  public void handleSessionNotFound() {
    getUtil().finish();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // The utility's finish runs after the default back handling has run.
    getUtil().finish();
  }

  @Override
  public void onControllerClosing() {
    // Detaching the adapter leaves the list without rows once the controller is closing.
    setListAdapter(null);

  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The panel is built only when the utility exists and has not crashed out; otherwise the
    // activity is finished without building it.
    if (getUtil()!=null && !getUtil().isCrashOut()) {
      initPanel();
    } else {
      getActivity().finish();
    }
  }

  @Override
  public Dialog onCreateDialog(int pDialogId) {
    final Dialog wAnswer;
    if (pDialogId == STARTUP_ERRORS) {
      final StringBuffer wSB = new StringBuffer();
      String[] wMessages = getHomeController().getStartupErrors();
      // A null error array becomes one generic message. Messages are joined with newlines and none
      // after the last, so ["a","b"] gives "a\nb".
      if (wMessages == null) wMessages = new String[] { "Unidentified startup error" };
      for (int wI=0; wI<wMessages.length; wI++) {
        wSB.append(wMessages[wI]);
        if (wI < wMessages.length-1) wSB.append('\n');
      }
      AlertDialog.Builder wAB = new AlertDialog.Builder(getActivity()).setIcon(R.drawable.options).setTitle("Error").setMessage(wSB.toString());
      wAnswer = wAB.create();
    } else {
      wAnswer = super.onCreateDialog(pDialogId);
    }
    return wAnswer;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu pMenu) {
    super.onCreateOptionsMenu(pMenu);
    this.getMenuInflater().inflate(R.menu.home, pMenu);
    this.cMenuRefresh = pMenu.findItem(R.id.cMenuRefresh);
    this.cMenuRefresh.setOnMenuItemClickListener(this);

    // Returning true lets the inflated menu be shown.
    return true;
  }

  @Override
  public boolean onMenuItemClick(MenuItem pMenuItem) {
    boolean wHandled = false;
    if (pMenuItem == this.cMenuRefresh) {
      performRefresh();
      wHandled = true;
    }
    // Returns false for any other item, so it is left to other handling.
    return wHandled;
  }

  @Override
  protected Runnable getBackRunnable()
  {
    final Runnable wR =
        new Runnable() {
          public void run() {
            try {
              // Any Throwable from logoff is caught and displayed instead of being thrown from the
              // runnable.
              getCvApplication().logoff();
            } catch (Throwable wThrowable) {
              AndroidHelper.displayError(wThrowable);
            }
          }
        };
    return wR;
  }

  @Override
  protected Runnable getBackRunnableUi()
  {
    // No UI step is supplied for back navigation.
    return null;
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    if (getUtil()!=null) getUtil().onResume(true);
  }

  private AndHomeController getHomeController() {
    final AndHomeController wAnswer =
        ( AndHomeController ) this.getUtil().getViewController();
    return wAnswer;
  }

  private void initPanel() {
    final List<WSWorkbenchLaunchAction> wLaunchActions = getLaunchActions();
    // A null list means startup errors exist or there is no first workbench, so the dialog and the
    // single refresh row in the warning layout are shown.
    if (wLaunchActions == null) {
      // Removed first so that onCreateDialog builds the dialog again with the current errors.
      this.removeDialog(HomeActivityLegacy.STARTUP_ERRORS);
      this.showDialog(HomeActivityLegacy.STARTUP_ERRORS);
      // The keys line1 and line2 are the ones TwoLines fills, and they map onto cText1 and cText2
      // in the row layout.
      final int[] wTo = new int[] { R.id.cText1, R.id.cText2 };
      final String[] wFrom = new String[] { "line1", "line2" };
      final SimpleAdapter wSA =
          new SimpleAdapter(
              this,
              this.getListContentRefresh(),
              R.layout.two_line_list_warning,
              wFrom,
              wTo);
      this.setListAdapter(wSA);
    } else {
      final int[] wTo = new int[] { R.id.cText1, R.id.cText2 };
      final String[] wFrom = new String[] { "line1", "line2" };
      // Rows come from a second call to getLaunchActions. The errors are not cleared until the end
      // of initPanel, so that call returns the same non-null list as wLaunchActions.
      final SimpleAdapter wSA =
          new SimpleAdapter(
              this,
              this.getListContentLaunchers(),
              R.layout.two_line_list,
              wFrom,
              wTo);
      this.setListAdapter(wSA);
    }
    final ListView wListView = this.getListView();
    wListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
      @Override
      public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
        // The launch actions the rows were built from, as the errors are cleared below. The
        // position indexes that list, in the order getListContentLaunchers built its rows.
        if (wLaunchActions==null) {
          performRefresh();
        } else {
          final WSWorkbenchLaunchAction wSelectedAction = wLaunchActions.get(pPosition);
          getHomeController().launchAction(wSelectedAction);
        }
      }
    });
    // Cleared only after the dialog and the rows have been built from the errors, so the next
    // initPanel after a refresh reflects only that reload's failures.
    getHomeController().clearStartupErrors();
  }

  private List<WSWorkbenchLaunchAction> getLaunchActions(){
    final List<WSWorkbenchLaunchAction> wLaunchActions;
    // Launch actions are returned only when there are no startup errors and a first workbench
    // exists; otherwise the result is null.
    if (getHomeController().getStartupErrors() == null && getHomeController().getFirstWorkbench() !=null){
      wLaunchActions = getHomeController().getFirstWorkbench().getActions();
    } else {
      wLaunchActions = null;
    }
    return wLaunchActions;
  }


  private List<TwoLines> getListContentLaunchers() {
    final List<WSWorkbenchLaunchAction> wLaunchActions = getLaunchActions();
    // Used only on the branch where getLaunchActions returned a list. Row i holds action i's name,
    // so a tap position indexes straight into that list.
    final List<TwoLines> wLaunchers = new ArrayList<TwoLines>(wLaunchActions.size());
    for (int wI=0; wI<wLaunchActions.size(); wI++) {
      wLaunchers.add(new TwoLines(wLaunchActions.get(wI).getName(), "Tap to launch"));
    }
    return wLaunchers;
  }

  private List<TwoLines> getListContentRefresh() {
    final List<TwoLines> wLaunchers = new ArrayList<TwoLines>(1);
    // A single row, so tapping it always gives position 0, which the tap handler in the error
    // branch answers with performRefresh.
    wLaunchers.add(new TwoLines("Tap to Refresh","Have your administrator assign you to a mobile workbench and then refresh this list."));
    return wLaunchers;
  }

  private void performRefresh() {
    // Any failure while loading is stored as the controller's startup errors. When refreshUi runs
    // afterwards, getLaunchActions returns null and the error dialog is shown.
    final Runnable wR = new Runnable() {
      public void run() {
        try {
          final AndHomeController wHomeController = getHomeController();
          wHomeController.loadWorkbench();
        } catch (Throwable wThrowable) {
          getHomeController().setStartupErrors(wThrowable);
        }
      }
    };
    final Runnable wRUI = new Runnable() {
      public void run() {
        try {
          refreshUi();
        } catch (Throwable wThrowable) {
          AndroidHelper.displayError(wThrowable);
        }
      }
    };
    // The loading task, the UI task, a "Home Page" title and the REFRESHING status are handed to
    // AndroidHelper.doWithStatus.
    AndroidHelper.doWithStatus(wR, wRUI, "Home Page", AndroidHelper.REFRESHING);
  }

  private void refreshUi() {
    // Skips the rebuild when the controller is missing or its view is closed.
    if (getHomeController()!=null && !getHomeController().isClosedView()) {
      initPanel();
    }
  }

  /**
   * One list row for SimpleAdapter, holding its two texts under the keys line1 and line2.
   */
  class TwoLines extends HashMap<String,String> {
    TwoLines(String pL1, String pL2) {
      this.put("line1", pL1);
      this.put("line2", pL2);
    }
  }
}
