/*
 * Robolectric tests that drive the app's screens as a user would. Each test starts from a
 * logged-in home screen held by fApp, taps a tile, and follows each activity the app starts
 * through fApp.next. From there it checks customer lists, the table with its find dialog, record
 * editing, tab forms and outgoing intents. The helpers walk the view tree depth first, match only
 * shown views, run the main looper in 500 ms steps and pass their conditions to AppRun.waitFor, so
 * asynchronous loads can finish. Most steps depend on order: open, then list or table, tapRow,
 * recordForm, Edit, change values, then Save or Cancel.
 */
package com.eldato.hireach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewGroup;

import com.eldato.android.activity.HomeActivity;
import com.eldato.android.library.v2.R;
import com.eldato.android.v2.activity.FindPanelActivityV2;
import com.eldato.android.v2.activity.FormActivityV2;
import com.eldato.android.v2.activity.OptionsFormActivityV2;
import com.eldato.soi.v02.connector.json.WSCodeRef;

@RunWith(RobolectricTestRunner.class)
public class FormTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own AppRun,
     * which tearDown stops.
     */
    private final AppRun fApp = new AppRun();

    @After
    public void tearDown() {
        // Runs after each test, including one that fails, so no run carries into the next test.
        fApp.stop();
    }

    @Test
    public void launchOpensFormOrWebPage() {
        HomeActivity wHome = fApp.home("anna", "secret");
        AppRun.tapTile(wHome, "Customers");
        FormActivityV2 wForm = fApp.next(FormActivityV2.class);
        assertEquals("Customers", wForm.getTitle().toString());
        wForm.finish();
        ((ViewPager) find(wHome, wV -> wV instanceof ViewPager)).setCurrentItem(1);
        AppRun.tapTile(wHome, "Company web site");
        // nextIntent consumes the started intent; for this tile it is an ACTION_VIEW on the server
        // base URL plus "/doc/".
        Intent wWeb = nextIntent();
        assertEquals(Intent.ACTION_VIEW, wWeb.getAction());
        assertEquals(fApp.fServer.getBaseUrl() + "/doc/", wWeb.getDataString());
    }

    @Test
    public void listPagesAndTapOpensRecord() {
        Activity wForm = open("Customers");
        ListView wList = list(wForm);
        assertEquals("Alpine Bakery", text(wList.getChildAt(0), R.id.cListItemL1));
        // The first load holds 21 rows; each retry below selects the last row until the count
        // reaches 25.
        assertEquals(21, wList.getCount());
        // Scrolling to the last row loads the next page after the last loaded record.
        AppRun.waitFor(() -> {
            wList.setSelection(wList.getCount() - 1);
            idle();
            return wList.getCount() == 25;
        });
        // Scrolls row 2 into view, because tapRow maps the position to a child through the first
        // visible position and retries while that child is null.
        wList.setSelection(2);
        tapRow(wList, 2);
        Activity wRecord = recordForm();
        assertEquals("Munich", field(wRecord, "City"));
    }

    @Test
    public void editSavesFieldsAndShowsSideEffects() {
        Activity wRecord = record();
        click(wRecord, R.id.cEditButton);
        ((EditText) value(wRecord, "Name")).setText("Cedar Freight");
        ((EditText) value(wRecord, "Employees")).setText("30");
        ((DatePicker) value(wRecord, "Customer since")).updateDate(2024, 4, 17);
        ((TimePicker) value(wRecord, "Best call time")).setHour(14);
        // Status opens a choice dialog; item 0 is the value asserted as "Active" after saving.
        value(wRecord, "Status").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The test never sets Size; it waits for the form itself to show "Small" after the edits,
        // the side effect checked after saving.
        AppRun.waitFor(() -> "Small".equals(field(wRecord, "Size")));
        click(wRecord, R.id.cSaveButton);
        assertEquals("Cedar Freight", field(wRecord, "Name"));
        assertEquals("May 17, 2024", field(wRecord, "Customer since"));
        assertEquals("02:00 PM", field(wRecord, "Best call time"));
        assertEquals("Active", field(wRecord, "Status"));
        assertEquals("Small", field(wRecord, "Size"));
    }

    @Test
    public void tableShowsHeadings() {
        Activity wForm = open("Customer table");
        ListView wNames = table(wForm);
        // The fixed header holds "Name" and the scrolled header holds the other four headings, so
        // texts joins them in that order.
        assertEquals(List.of("Name", "Status", "City", "Employees", "Revenue"), texts(wForm.findViewById(R.id.cFixedHeaderLL), wForm.findViewById(R.id.cScrolledHeaderLL)));
        // texts skips blank text views, so the first scrolled row yields only its four non-empty
        // cells.
        assertEquals(List.of("Active", "Berlin", "12", "$125,000"), texts(((ListView) wForm.findViewById(R.id.cScrolledColumnsLV)).getChildAt(0)));
        assertEquals("Alpine Bakery", texts(wNames).get(0));
    }

    @Test
    public void findFiltersAndSorts() {
        Activity wForm = open("Customer table");
        ListView wNames = table(wForm);
        // Filters the City column on "Berlin", sorted by Name descending, so the four rows come
        // back in reverse alphabetical order.
        find(wForm, "City", "Berlin", "Name", true, DialogInterface.BUTTON_POSITIVE);
        AppRun.waitFor(() -> texts(wNames).equals(List.of("Zenith Bakery", "Quartz Bakery", "Iron Bakery", "Alpine Bakery")));
    }

    @Test
    public void findClearAndCancel() {
        Activity wForm = open("Customer table");
        ListView wNames = table(wForm);
        find(wForm, "Name", "Berlin", "Name", false, DialogInterface.BUTTON_POSITIVE);
        AppRun.waitFor(() -> texts(wNames).size() == 4);
        // The negative button cancels, so the four filtered rows keep their earlier order.
        find(wForm, "Name", "Munich", "City", true, DialogInterface.BUTTON_NEGATIVE);
        idle();
        assertEquals(List.of("Alpine Bakery", "Iron Bakery", "Quartz Bakery", "Zenith Bakery"), texts(wNames));
        // The neutral button drops the filter, which brings all 21 rows back.
        find(wForm, "Name", "Munich", "City", true, DialogInterface.BUTTON_NEUTRAL);
        AppRun.waitFor(() -> wNames.getCount() == 21 && texts(wNames).get(1).equals("Bright Dental"));
    }

    @Test
    public void formPagesRefreshesAndCloses() {
        Activity wList = open("Customers");
        tapRow(list(wList), 2);
        Activity wRecord = recordForm();
        // The record form now covers the list, so the list is paused here and its later onResume
        // triggers a re-read.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(wList);
        ViewPager wPager = (ViewPager) find(wRecord, wV -> wV instanceof ViewPager);
        // The record has two pages, and the underline indicator is shown to switch between them.
        assertEquals(2, wPager.getAdapter().getCount());
        assertTrue(wRecord.findViewById(R.id.cUnderlineIndicator).isShown());
        wPager.setCurrentItem(1);
        AppRun.waitFor(() -> find(wRecord, wV -> wV instanceof TextView && "Contract talk".equals(((TextView) wV).getText().toString().trim())) != null);
        // Goes back to page 0, since value finds only shown views and the details fields are
        // there.
        wPager.setCurrentItem(0);
        click(wRecord, R.id.cEditButton);
        ((EditText) value(wRecord, "Name")).setText("Cedar Freight");
        click(wRecord, R.id.cSaveButton);
        wRecord.onBackPressed();
        assertTrue(wRecord.isFinishing());
        // This build offers no Refresh menu item: the list re-reads when it comes back into view.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(wList);
        // Row 2 is the record just edited, so its first line must show the saved name.
        AppRun.waitFor(() -> {
            idle();
            return "Cedar Freight".equals(text(list(wList).getChildAt(2), R.id.cListItemL1));
        });
    }

    @Test
    @Config(shadows = {PlatformTabActivity.class, PlatformTabHost.class, PlatformTabSpec.class})
    public void optionsFormShowsContentAndSettingsTabs() {
        // The host cannot start the activities that fill the tabs (LocalActivityManager), so only the tabs are checked.
        TabActivity wOptions = (TabActivity) open("Visit planner", OptionsFormActivityV2.class);
        assertEquals(List.of("Planned visits"), texts(wOptions.getTabWidget()));
        // The header button starts a second OptionsFormActivityV2, which carries the settings tab.
        wOptions.findViewById(R.id.cCustomHeaderButton).performClick();
        TabActivity wSettings = fApp.next(OptionsFormActivityV2.class);
        assertEquals(List.of("Planner settings"), texts(wSettings.getTabWidget()));
    }

    @Test
    public void cancelDropsChangesAndIconsSendIntents() {
        Activity wRecord = record();
        click(wRecord, R.id.cEditButton);
        ((EditText) value(wRecord, "City")).setText("Dresden");
        // Cancel drops the City change, and click waits until Edit shows again.
        click(wRecord, R.id.cCancelButton);
        assertEquals("Munich", field(wRecord, "City"));
        icon(wRecord, "Phone").performClick();
        assertEquals("tel:+49 89 5550103", nextIntent().getDataString());
        icon(wRecord, "E-mail").performClick();
        // E-mail puts the address into the first element of the EXTRA_EMAIL array instead of the
        // data URI.
        assertEquals("info@cedar-logistics.example", nextIntent().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        icon(wRecord, "Web site").performClick();
        assertEquals("https://www.cedar-logistics.example", nextIntent().getDataString());
    }

    /** The host's own TabActivity and TabHost keep their tabs apart from the layout; these run the platform's. */
    @Implements(TabActivity.class)
    public static class PlatformTabActivity extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class PlatformTabHost extends ShadowViewGroup {
    }

    /**
     * TabSpec is not a view, so its shadow has no base class.
     */
    @Implements(TabHost.TabSpec.class)
    public static class PlatformTabSpec {
    }

    /**
     * Takes the first child of the field's action list, in the same row as the label; the label
     * must be shown, or the parent lookup fails on null.
     */
    private static View icon(Activity pActivity, String pLabel) {
        View wLabel = find(pActivity, wV -> wV.getId() == R.id.cLabelView && pLabel.equals(((TextView) wV).getText().toString()));
        return ((ViewGroup) ((View) wLabel.getParent()).findViewById(R.id.cFieldActionList)).getChildAt(0);
    }

    /** Taps a column heading, fills in the find dialog and presses one of its buttons. */
    private void find(Activity pForm, String pHeading, String pKeyword, String pSortField, boolean pDescending, int pButton) {
        // The heading text can sit in a view with no click listener, so the loop climbs to the
        // first ancestor that has one.
        View wHeading = find(pForm, wV -> wV instanceof TextView && pHeading.equals(((TextView) wV).getText().toString()));
        while (!wHeading.hasOnClickListeners()) wHeading = (View) wHeading.getParent();
        wHeading.performClick();
        fApp.next(FindPanelActivityV2.class);
        // The find panel covers the form, and the form comes back when it closes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(pForm);
        // The find panel shows its form as an alert dialog, taken as the latest one shown.
        AlertDialog wFind = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        View wRoot = wFind.getWindow().getDecorView();
        ((EditText) find(wRoot, wV -> wV instanceof EditText)).setText(pKeyword);
        Spinner wSort = (Spinner) find(wRoot, wV -> wV instanceof Spinner);
        // Selects each sort option whose description matches, so the last match wins; with no
        // match the current sort stays.
        for (int wI = 0; wI < wSort.getCount(); wI++) {
            if (pSortField.equals(((WSCodeRef) wSort.getItemAtPosition(wI)).getDescription())) wSort.setSelection(wI);
        }
        RadioGroup wOrder = (RadioGroup) find(wRoot, wV -> wV instanceof RadioGroup);
        ((RadioButton) wOrder.getChildAt(pDescending ? 1 : 0)).setChecked(true);
        wFind.getButton(pButton).performClick();
        idle();
        // Resumes the form after the button press, so it can apply the filter the dialog returned.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(pForm);
    }

    /** The customer names in the table's fixed column, once its rows are loaded. */
    private static ListView table(Activity pForm) {
        ListView wNames = (ListView) pForm.findViewById(R.id.cFixedColumnsLV);
        AppRun.waitFor(() -> {
            idle();
            // Needs more than one row plus laid-out children, so a table that is still empty or
            // has only one row keeps the wait going.
            return wNames.getCount() > 1 && wNames.getChildCount() > 0;
        });
        return wNames;
    }

    /** The texts of the text views under the given views, in order, without empty ones. */
    private static List<String> texts(View... pViews) {
        List<String> wAnswer = new ArrayList<String>();
        for (View wView : pViews) {
            List<View> wAll = new ArrayList<View>();
            collect(wView, wAll);
            for (View wV : wAll) {
                // Adds trimmed text only, so whitespace-only views are skipped.
                if (wV instanceof TextView && !((TextView) wV).getText().toString().trim().isEmpty()) wAnswer.add(((TextView) wV).getText().toString().trim());
            }
        }
        return wAnswer;
    }

    /** Taps the launcher tile with the given name. */
    private Activity open(String pAction) {
        return open(pAction, FormActivityV2.class);
    }

    private Activity open(String pAction, Class<? extends Activity> pClass) {
        // Logs on again through home every time, so each open starts from the home screen.
        AppRun.tapTile(fApp.home("anna", "secret"), pAction);
        return fApp.next(pClass);
    }

    /** Opens the third customer (Cedar Logistics, Munich) from the customer list. */
    private Activity record() {
        // Position 2 is the third customer.
        tapRow(list(open("Customers")), 2);
        return recordForm();
    }

    private Activity recordForm() {
        Activity wRecord = fApp.next(FormActivityV2.class);
        AppRun.waitFor(() -> wRecord.findViewById(R.id.cEditButton).isShown());
        return wRecord;
    }

    private static ListView list(Activity pForm) {
        // A list with one row or none is skipped, so the wait ends only when real rows have
        // loaded; the search runs again to return the view.
        AppRun.waitFor(() -> find(pForm, wV -> wV instanceof ListView && ((ListView) wV).getCount() > 1) != null);
        return (ListView) find(pForm, wV -> wV instanceof ListView && ((ListView) wV).getCount() > 1);
    }

    /**
     * Taps a row of a list on its right side, as a finger does, until its record opens: a list drops
     * a tap that comes while it is redrawing rows for images that have just arrived.
     */
    private static void tapRow(ListView pList, int pPosition) {
        AppRun.waitFor(() -> {
            idle();
            // Children are counted from the first visible row; with row 1 at the top, position 2
            // is child 1.
            View wRow = pList.getChildAt(pPosition - pList.getFirstVisiblePosition());
            if (pList.isLayoutRequested() || wRow == null) return false;
            // Taps 20 px from the right edge at the row's vertical middle.
            float wX = pList.getWidth() - 20;
            float wY = wRow.getTop() + wRow.getHeight() / 2f;
            long wNow = SystemClock.uptimeMillis();
            pList.dispatchTouchEvent(MotionEvent.obtain(wNow, wNow, MotionEvent.ACTION_DOWN, wX, wY, 0));
            // An up event at the same point 50 ms after the down event makes a click rather than a
            // long press.
            pList.dispatchTouchEvent(MotionEvent.obtain(wNow, wNow + 50, MotionEvent.ACTION_UP, wX, wY, 0));
            idle();
            // Polls for up to 40 × 50 ms, about 2 s, with peek so the started activity stays for
            // fApp.next to take.
            for (int wI = 0; wI < 40 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; wI++) {
                sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // A false result makes waitFor repeat the whole tap.
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
    }

    /** Clicks Edit, Save or Cancel and waits until the pane shows the other mode. */
    private static void click(Activity pActivity, int pId) {
        // Edit waits for Save to appear; Save and Cancel wait for Edit to come back.
        boolean wWrite = pId == R.id.cEditButton;
        pActivity.findViewById(pId).performClick();
        AppRun.waitFor(() -> {
            idle();
            return pActivity.findViewById(wWrite ? R.id.cSaveButton : R.id.cEditButton).isShown();
        });
    }

    /** The value view of a details row, found by its label. */
    private static View value(Activity pActivity, String pLabel) {
        View wLabel = find(pActivity, wV -> wV.getId() == R.id.cLabelView && pLabel.equals(((TextView) wV).getText().toString()));
        // The value view is the row's cDataView, in the same parent as the label.
        return ((View) wLabel.getParent()).findViewById(R.id.cDataView);
    }

    private static String field(Activity pActivity, String pLabel) {
        View wValue = value(pActivity, pLabel);
        // Pickers and other non-text values give null.
        return wValue instanceof TextView ? ((TextView) wValue).getText().toString().trim() : null;
    }

    private static String text(View pRow, int pId) {
        return ((TextView) pRow.findViewById(pId)).getText().toString().trim();
    }

    private static Intent nextIntent() {
        Intent[] wFound = new Intent[1];
        // The array lets the lambda hand back the intent, and getNextStartedActivity removes it
        // from the queue.
        AppRun.waitFor(() -> (wFound[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return wFound[0];
    }

    private static void sleep(long pMillis) {
        try {
            Thread.sleep(pMillis);
        } catch (InterruptedException wE) {
            // Rethrown unchecked so lambdas passed to waitFor can call sleep.
            throw new IllegalStateException(wE);
        }
    }

    private static void idle() {
        // Runs main-looper tasks that fall due within the next 500 ms of the simulated clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static View find(Activity pActivity, Predicate<View> pTest) {
        return find(pActivity.getWindow().getDecorView(), pTest);
    }

    private static View find(View pRoot, Predicate<View> pTest) {
        List<View> wAll = new ArrayList<View>();
        collect(pRoot, wAll);
        for (View wV : wAll) {
            // Returns the first shown match in pre-order, parent before children, or null when
            // none matches.
            if (wV.isShown() && pTest.test(wV)) return wV;
        }
        return null;
    }

    private static void collect(View pView, List<View> pAll) {
        // Adds the view before its children, which gives the pre-order that find and texts rely
        // on.
        pAll.add(pView);
        if (pView instanceof ViewGroup) {
            for (int wI = 0; wI < ((ViewGroup) pView).getChildCount(); wI++) collect(((ViewGroup) pView).getChildAt(wI), pAll);
        }
    }
}
