/*
 * Opens the visit report as a native form and checks editing, check box and button behaviour, the
 * spec cache, and the XML spec reader on its own. UI tests log on through fApp and tap the Visit
 * report tile. They find the form's Real* controls by class and order in the decor view and tap
 * them with touch events sent to their frame. Edit and Save go through the form's own buttons, and
 * results are read from the EditorModel reached through the first text field. Reader tests parse a
 * resource or a temporary file with CvXMLSpecReader, take the Form out of the returned property
 * list and compare its children's classes and fields.
 */
package com.eldato.hireach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.eldato.android.activity.GpsPanelActivity;
import com.eldato.android.activity.HomeActivity;
import com.eldato.android.library.v2.R;
import com.eldato.android.v2.activity.FormActivityV2;
import com.eldato.cnf.CvBinding;
import com.eldato.cnf.CvXMLSpecReader;
import com.eldato.cnf.real.RealButton;
import com.eldato.cnf.real.RealCheckBox;
import com.eldato.cnf.real.RealTextField;
import com.eldato.cnf.real.RealValuePicker;
import com.eldato.cnf.spec.BarChart;
import com.eldato.cnf.spec.BarOrientation;
import com.eldato.cnf.spec.Binding;
import com.eldato.cnf.spec.BindingType;
import com.eldato.cnf.spec.Button;
import com.eldato.cnf.spec.CheckBox;
import com.eldato.cnf.spec.Color;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.DatePicker;
import com.eldato.cnf.spec.Form;
import com.eldato.cnf.spec.GaugeChart;
import com.eldato.cnf.spec.Globals;
import com.eldato.cnf.spec.Image;
import com.eldato.cnf.spec.Label;
import com.eldato.cnf.spec.NativeFormsException;
import com.eldato.cnf.spec.SignatureCapture;
import com.eldato.cnf.spec.TextAlignment;
import com.eldato.cnf.spec.TextArea;
import com.eldato.cnf.spec.TextField;
import com.eldato.cnf.spec.TimePicker;
import com.eldato.cnf.spec.ValuePicker;
import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Vector;
import com.eldato.cnf.xml.reader.XMLSpecReader;
import com.selnero.java.client.model.EditorModel;

@RunWith(RobolectricTestRunner.class)
public class NativeFormTest {

    /**
     * One AppRun per test, stopped by tearDown even when an assertion fails.
     */
    private final AppRun fApp = new AppRun();

    @After
    public void tearDown() {
        fApp.stop();
    }

    /** The visit report form; pick another customer, type the hours, save. */
    @Test
    public void fillsVisitReport() {
        View wRoot = openVisitReport();
        // drawn as the screen shows it
        wRoot.draw(new Canvas(Bitmap.createBitmap(wRoot.getWidth(), wRoot.getHeight(), Bitmap.Config.ARGB_8888)));
        // Controls answer taps only in edit mode, so edit mode comes before the picker is tapped.
        edit(wRoot);
        tap(control(wRoot, RealValuePicker.class, 0));
        AlertDialog wCustomers = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker's rows come from the server, so the test waits for at least seven before it
        // clicks row 6, which the checks below expect to be C7 Granite Tools.
        AppRun.waitFor(() -> wCustomers.getListView().getCount() > 6);
        shadowOf(wCustomers).clickOnItem(6);
        RealTextField wHours = control(wRoot, RealTextField.class, 0);
        // The field is tapped before its text is set, as a user would focus it first.
        tap(wHours);
        wHours.setText("2.5");
        wRoot.findViewById(R.id.cSaveButton).performClick();
        // Saving is done once the Edit button shows again.
        AppRun.waitFor(() -> wRoot.findViewById(R.id.cEditButton).getVisibility() == View.VISIBLE);
        // the record as the stand-in stored it, with the city its customer brings
        EditorModel wModel = model(wRoot);
        // The customer value carries both the id and the name, while the picker shows the name
        // alone.
        assertEquals("C7:Granite Tools", wModel.getEditorRecord().getValue("customer").toString());
        assertEquals("Stuttgart", wModel.getEditorRecord().getValue("city"));
        // compareTo ignores scale, so a stored 2.50 passes where equals would fail.
        assertEquals(0, new BigDecimal("2.5").compareTo((BigDecimal) wModel.getEditorRecord().getValue("duration")));
        assertEquals("Granite Tools", control(wRoot, RealValuePicker.class, 0).getText().toString());
        assertEquals("2.5", wHours.getText().toString());
    }

    /**
     * A check box bound to "property[constant]" shows whether the property holds the constant and writes it when checked;
     * check boxes and buttons answer taps in edit mode only.
     */
    @Test
    public void checkBoxesAndButtonWorkInEditModeOnly() throws Exception {
        View wRoot = openVisitReport();
        // Waits out the app's 1.5 s guard after the tile tap, so the taps below are not ignored.
        look();
        RealCheckBox wDemo = control(wRoot, RealCheckBox.class, 0);
        RealCheckBox wService = control(wRoot, RealCheckBox.class, 1);
        // Read mode shows the stored value: the first box is checked, the second is not.
        assertTrue(wDemo.isSelected());
        assertFalse(wService.isSelected());
        // In read mode the box tap changes nothing, and the button shows a toast and starts no
        // activity.
        tap(wService);
        tap(control(wRoot, RealButton.class, 0));
        assertFalse(wService.isSelected());
        assertEquals("This form is not in Edit mode", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        edit(wRoot);
        // Checking the second box writes its constant to the property both boxes share, which
        // unchecks the first, and the pending write holds the new subject.
        tap(wService);
        assertTrue(wService.isSelected());
        assertFalse(wDemo.isSelected());
        assertEquals("Service check", model(wRoot).getPendingWrites().getValue("subject"));
        // A second tap leaves the box checked instead of toggling it off.
        tap(wService);
        assertTrue(wService.isSelected());
        // the button runs the pane's "checkin" action, which opens the GPS fix panel
        tap(control(wRoot, RealButton.class, 0));
        Intent[] wNext = new Intent[1];
        AppRun.waitFor(() -> (wNext[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The started class may be a subclass of GpsPanelActivity, so it is loaded by name and
        // tested with isAssignableFrom.
        assertTrue(GpsPanelActivity.class.isAssignableFrom(Class.forName(wNext[0].getComponent().getClassName())));

        // The bracketed constant is split from the path. Empty brackets make the conversion throw.
        CvBinding wBinding = CvBinding.fromBinding(new Binding("subject[Service check]", BindingType.Data));
        assertEquals("subject", wBinding.path);
        assertEquals("Service check", wBinding.constant);
        assertThrows(RuntimeException.class, () -> CvBinding.fromBinding(new Binding("subject[]", BindingType.Data)));
    }

    /** With the native-forms cache on (the default), a second opening takes the parsed spec from the cache. */
    @Test
    public void secondOpeningTakesSpecFromCache() {
        // One home activity opens the form twice, so both openings share one logon.
        HomeActivity wHome = fApp.home("anna", "secret");
        Form wFirst = shownForm(openVisitReport(wHome));
        // Without this pause the second tile tap would fall inside the 1.5 s guard and be ignored.
        look();
        Form wSecond = shownForm(openVisitReport(wHome));
        // assertSame, not assertEquals: the cached Form instance itself must come back.
        assertSame(wFirst, wSecond);
        assertEquals("visit-report", wFirst.id);
    }

    /** Issue 5's spec (label, text field, check box, button), then the other kinds of element. */
    @Test
    public void readsEachKindOfSpecElement() throws Exception {
        String wUrl = getClass().getResource("/cnf/sample.xml").toString();
        // read returns a property list, and form takes the Form out of it.
        Form wForm = form(new CvXMLSpecReader().read(wUrl, null));
        // The app's reader must give the same Form, compared by toString, as XMLSpecReader gives
        // for the same URL.
        assertEquals(form(new XMLSpecReader().read(wUrl)).toString(), wForm.toString());
        assertEquals("sample-form", wForm.id);
        assertEquals(Arrays.asList(Label.class, TextField.class, CheckBox.class, Button.class), kinds(wForm));
        Label wLabel = (Label) wForm.children.get(0);
        assertEquals("Name", wLabel.text);
        assertTrue(wLabel.bold);
        assertEquals(TextAlignment.Right, wLabel.textAlignment);
        TextField wField = (TextField) wForm.children.get(1);
        assertEquals(new Binding("name", BindingType.Data), wField.binding);
        assertEquals(1, wField.entrySeq);
        assertEquals("Your name", wField.placeholder);
        // Zero tolerance, so the layout values must parse to exactly these doubles.
        assertEquals(1.6, wField.layout.x.value, 0);
        assertEquals(2.4, wField.layout.widths.get(0).value, 0);
        CheckBox wBox = (CheckBox) wForm.children.get(2);
        assertEquals(new Color(0, 128, 0, 1), wBox.checkedColor);
        assertEquals(0.02, wBox.lineWidth, 0);
        Button wButton = (Button) wForm.children.get(3);
        assertNull(wButton.URLString);
        assertTrue(wButton.enabledInReadMode);
        assertEquals("eldato:action:name:save", wButton.binding.path);

        // The other kinds come from an inline spec with one element each, in the order the
        // assertions below index them.
        Form wMore = form(new CvXMLSpecReader().read(file("<Form><Children>"
            + "<TextArea><NumberOfLines>3</NumberOfLines></TextArea><DatePicker/><TimePicker/><ValuePicker><Binding>customer</Binding></ValuePicker>"
            + "<Image><AllowPicker>true</AllowPicker></Image><SignatureCapture/><BarChart><Orientation>horizontal</Orientation></BarChart>"
            + "<GaugeChart><MaxDegrees>270</MaxDegrees></GaugeChart></Children></Form>"), null));
        assertEquals(Arrays.asList(TextArea.class, DatePicker.class, TimePicker.class, ValuePicker.class, Image.class, SignatureCapture.class,
            BarChart.class, GaugeChart.class), kinds(wMore));
        assertEquals(3, ((TextArea) wMore.children.get(0)).numberOfLines);
        assertEquals("customer", wMore.children.get(3).binding.path);
        assertTrue(((Image) wMore.children.get(4)).allowPicker);
        assertEquals(BarOrientation.horizontal, ((BarChart) wMore.children.get(6)).orientation);
        // maxDegrees is an Integer, so it is compared as a boxed value.
        assertEquals(Integer.valueOf(270), ((GaugeChart) wMore.children.get(7)).maxDegrees);
    }

    /** Repeated elements are all kept, a missing id is generated, a Design part is not built, a bad value stops the read. */
    @Test
    public void readerRules() throws Exception {
        // The Design part holds an invalid NumberOfLines, yet the read succeeds because that part
        // is not built.
        Form wForm = form(new CvXMLSpecReader().read(file("<Form><Children><Label><Id>a</Id></Label><Label/>"
            + "<Design><Label><NumberOfLines>many</NumberOfLines></Label></Design></Children></Form>"), null));
        assertEquals(Arrays.asList(Label.class, Label.class), kinds(wForm));
        assertEquals("a", wForm.children.get(0).id);
        // The label without an Id gets a generated id starting with "id-".
        assertTrue(wForm.children.get(1).id.startsWith("id-"));
        // The same invalid value outside Design makes the read throw NativeFormsException.
        String wBad = file("<Form><Children><Label><NumberOfLines>many</NumberOfLines></Label></Children></Form>");
        assertThrows(NativeFormsException.class, () -> new CvXMLSpecReader().read(wBad, null));
    }

    private View openVisitReport() {
        // Logs on afresh on each call. A test that opens the form twice uses the overload with one
        // home activity.
        return openVisitReport(fApp.home("anna", "secret"));
    }

    /** Taps the "Visit report" launch action and waits until its native form is built. */
    private View openVisitReport(HomeActivity pHome) {
        AppRun.tapTile(pHome, "Visit report");
        View wRoot = fApp.next(FormActivityV2.class).getWindow().getDecorView();
        // The form is built in the background. The first RealTextField marks it ready, and model
        // and shownForm also start from that control.
        AppRun.waitFor(() -> control(wRoot, RealTextField.class, 0) != null);
        return wRoot;
    }

    /** The user looks at the screen for a moment: the app ignores an action tapped within 1.5 s of the last one. */
    private static void look() {
        // 1600 ms clears the 1.5 s guard with 100 ms to spare. The wait polls the wall clock.
        long wEnd = System.currentTimeMillis() + 1600;
        AppRun.waitFor(() -> System.currentTimeMillis() > wEnd);
    }

    private static void edit(View pRoot) {
        pRoot.findViewById(R.id.cEditButton).performClick();
        // Edit mode is on once the Save button shows.
        AppRun.waitFor(() -> pRoot.findViewById(R.id.cSaveButton).getVisibility() == View.VISIBLE);
    }

    private static EditorModel model(View pRoot) {
        // Needs at least one RealTextField. Its view delegate leads to the form's editor model.
        return control(pRoot, RealTextField.class, 0).getGUITextField().getViewDelegate().getEditorModel();
    }

    private static Form shownForm(View pRoot) {
        // The Form that built the shown screen, reached through the first text field's top form.
        return control(pRoot, RealTextField.class, 0).getGUITextField().topForm().form();
    }

    /** Taps a form control as a finger does: down and up at its centre, then the tap is confirmed. */
    private static void tap(View pControl) {
        // Touches go to the control's great-grandparent. The centre comes from the control's
        // RelativeLayout margins and size, so leftMargin 100 and width 40 give x 120.
        View wFrame = (View) pControl.getParent().getParent().getParent();
        RelativeLayout.LayoutParams wLP = (RelativeLayout.LayoutParams) pControl.getLayoutParams();
        float wX = wLP.leftMargin + wLP.width / 2f;
        float wY = wLP.topMargin + wLP.height / 2f;
        long wNow = SystemClock.uptimeMillis();
        wFrame.dispatchTouchEvent(MotionEvent.obtain(wNow, wNow, MotionEvent.ACTION_DOWN, wX, wY, 0));
        // The up event comes 50 ms after the down, so the gesture stays a short tap.
        wFrame.dispatchTouchEvent(MotionEvent.obtain(wNow, wNow + 50, MotionEvent.ACTION_UP, wX, wY, 0));
        // Moving the main looper 500 ms ahead lets the pending single-tap confirmation run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppRun.waitFor(() -> true);
    }

    /** The pIndex-th view of the class under pView, or null. */
    private static <T extends View> T control(View pView, Class<T> pClass, int pIndex) {
        List<T> wFound = new ArrayList<T>();
        collect(pView, pClass, wFound);
        // pIndex counts from zero in depth-first order. The answer is null when fewer views are
        // found, which openVisitReport polls on.
        return wFound.size() > pIndex ? wFound.get(pIndex) : null;
    }

    private static <T extends View> void collect(View pView, Class<T> pClass, List<T> pFound) {
        // A match's children are searched too, unlike in LogonTest's views, so nested controls of
        // the class count after their parent.
        if (pClass.isInstance(pView)) pFound.add(pClass.cast(pView));
        if (pView instanceof ViewGroup) {
            for (int wI = 0; wI < ((ViewGroup) pView).getChildCount(); wI++) collect(((ViewGroup) pView).getChildAt(wI), pClass, pFound);
        }
    }

    private static Form form(Vector<Assoc<String, Object>> pProps) {
        // Globals.FORM is the key of the Form in the property list the reader returns.
        return (Form) AssocList.get(Globals.FORM, pProps).value();
    }

    private static List<Class<?>> kinds(Form pForm) {
        List<Class<?>> wAnswer = new ArrayList<Class<?>>();
        for (Component wC : pForm.children) wAnswer.add(wC.getClass());
        return wAnswer;
    }

    /** The URL of a spec file holding pXml. */
    private static String file(String pXml) throws Exception {
        // deleteOnExit removes the file when the JVM exits. The reader is given the file's URI
        // string as its URL, as it is given the resource URL above.
        File wFile = File.createTempFile("spec", ".xml");
        wFile.deleteOnExit();
        Files.writeString(wFile.toPath(), pXml);
        return wFile.toURI().toString();
    }
}
