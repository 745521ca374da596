package com.eldato.hireach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.activity.HomeActivity;
import com.eldato.android.component.CvImageView;
import com.eldato.android.fragment.DetailsViewFragment;
import com.eldato.android.fragment.ListViewFragment;
import com.eldato.android.library.v2.R;
import com.eldato.android.v2.activity.CaptureSignatureActivityV2;
import com.eldato.android.v2.activity.DocumentFileActivityV2;
import com.eldato.android.v2.activity.DocumentImageActivityV2;
import com.eldato.android.v2.activity.FilePickerActivityV2;
import com.eldato.android.v2.activity.FormActivityV2;
import com.eldato.android.v2.activity.ImageAnnotaterActivityV2;
import com.eldato.soi.v02.connector.json.BinaryRef;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {

    private final AppRun fApp = new AppRun();

    @After
    public void tearDown() {
        fApp.stop();
    }

    /** Take Photo on the customer's photo; the camera's picture is saved, uploaded and read back. */
    @Test
    public void takePhotoIsUploadedOnSave() throws IOException {
        FormActivityV2 wRecord = edit(openCustomer());
        AlertDialog wOptions = options(wRecord, "Photo");
        assertEquals(Arrays.asList("Take Photo", "Import Image", "Delete Image"), Arrays.asList(shadowOf(wOptions).getItems()));
        shadowOf(wOptions).clickOnItem(0);
        FilePickerActivityV2 wPicker = fApp.next(FilePickerActivityV2.class);
        Intent wCamera = shadowOf(wPicker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, wCamera.getAction());
        image(new File(((Uri) wCamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 40, 30);
        shadowOf(wPicker).receiveResult(wCamera, Activity.RESULT_OK, null);
        assertNotNull(details(wRecord).getEditorModel().getPendingWrites().getValue("photo"));
        save(wRecord);
        assertEquals(40, ImageIO.read(new ByteArrayInputStream(photo())).getWidth());
        AppRun.waitFor(() -> width(value(wRecord, "Photo")) == 40);
    }

    /** Annotate Image on a customer opened from the table: a stroke and a text, Save, and the save uploads it. */
    @Test
    public void annotatedPhotoIsUploadedOnSave() throws IOException {
        HomeActivity wHome = fApp.home("anna", "secret");
        AppRun.tapTile(wHome, "Customer table");
        FormActivityV2 wRecord = edit(openFirst(fApp.next(FormActivityV2.class).findViewById(R.id.cScrolledColumnsLV)));
        byte[] wBefore = photo();
        View wPhoto = byClass(wRecord.getWindow().getDecorView(), CvImageView.class);
        AppRun.waitFor(wPhoto::hasOnClickListeners);
        wPhoto.performClick();
        AlertDialog wOptions = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("Take Photo", "Import Image", "Delete Image", "Annotate Image"), Arrays.asList(shadowOf(wOptions).getItems()));
        shadowOf(wOptions).clickOnItem(3);
        ImageAnnotaterActivityV2 wAnnotater = fApp.next(ImageAnnotaterActivityV2.class);
        AppRun.waitFor(() -> ((ImageView) wAnnotater.findViewById(R.id.imageView)).getDrawable() != null);
        wAnnotater.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int wI = 1; wI <= 5; wI++) wAnnotater.dispatchTouchEvent(MotionEvent.obtain(0, wI * 20, MotionEvent.ACTION_MOVE, 20 + wI * 10, 20 + wI * 5, 0));
        wAnnotater.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, 70, 45, 0));
        wAnnotater.findViewById(R.id.textButton).performClick();
        AlertDialog wText = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) byClass(wText.getWindow().getDecorView(), EditText.class)).setText("Entrance");
        wText.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        wAnnotater.findViewById(R.id.saveButton).performClick();
        assertTrue(wAnnotater.isFinishing());
        assertNotNull(details(wRecord).getEditorModel().getPendingWrites().getValue("photo"));
        save(wRecord);
        assertFalse(Arrays.equals(wBefore, photo()));
    }

    /** A stroke on the signature pad and Save give the visit's signature, which the save uploads. */
    @Test
    public void signatureIsUploadedOnSave() throws IOException {
        FormActivityV2 wVisit = edit(openFirst(pane(openCustomer(), ListViewFragment.class).getView().findViewById(R.id.list)));
        AppRun.waitFor(() -> value(wVisit, "Signature").hasOnClickListeners());
        value(wVisit, "Signature").performClick();
        CaptureSignatureActivityV2 wPad = fApp.next(CaptureSignatureActivityV2.class);
        View wSignature = ((ViewGroup) ((ViewGroup) wPad.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The pad fits itself into its parent's size, which the window's next layout pass gives it.
        wSignature.requestLayout();
        AppRun.waitFor(() -> wSignature.getWidth() < 100000);
        wSignature.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        wSignature.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 120, 60, 0));
        wSignature.dispatchTouchEvent(MotionEvent.obtain(0, 90, MotionEvent.ACTION_UP, 200, 30, 0));
        AppRun.find(wPad.getWindow().getDecorView(), "Save").performClick();
        assertTrue(wPad.isFinishing());
        // Back on the visit, which asks for a location fix for its check-in; this device has GPS off.
        shadowOf((LocationManager) wVisit.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        resume(wVisit);
        assertNotNull(details(wVisit).getEditorModel().getPendingWrites().getValue("signature"));
        save(wVisit);
        AppRun.waitFor(() -> width(value(wVisit, "Signature")) > 0);
    }

    /** The gallery pane shows each customer's photo read from the stand-in; a tap opens the image viewer. */
    @Test
    public void galleryShowsPhotosAndOpensOne() {
        HomeActivity wHome = fApp.home("anna", "secret");
        AppRun.tapTile(wHome, "Customer photos");
        FormActivityV2 wGallery = fApp.next(FormActivityV2.class);
        GridView wGrid = (GridView) byClass(wGallery.getWindow().getDecorView(), GridView.class);
        AppRun.waitFor(() -> wGrid.getChildCount() > 0 && width(byClass(wGrid.getChildAt(0), ImageView.class)) == 64);
        wGrid.performItemClick(wGrid.getChildAt(0), 0, 0);
        DocumentImageActivityV2 wViewer = fApp.next(DocumentImageActivityV2.class);
        AppRun.waitFor(() -> width(wViewer.findViewById(R.id.cImage)) == 64);
    }

    /** The customer sheet action answers a PDF URL; it is downloaded and handed to a viewer app, which may read it. */
    @Test
    public void customerSheetOpensInViewer() throws IOException {
        FormActivityV2 wRecord = openCustomer();
        ViewGroup wRow = (ViewGroup) AppRun.find(wRecord.getWindow().getDecorView(), "Name").getParent();
        pause();
        byClass(wRow.getChildAt(2), ImageView.class).performClick();
        DocumentFileActivityV2 wDownload = fApp.next(DocumentFileActivityV2.class);
        Intent[] wViewer = new Intent[1];
        AppRun.waitFor(() -> (wViewer[0] = shadowOf(wDownload).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, wViewer[0].getAction());
        assertEquals("application/pdf", wViewer[0].getType());
        assertEquals("content", wViewer[0].getScheme());
        assertTrue((wViewer[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(new String(wDownload.getContentResolver().openInputStream(wViewer[0].getData()).readAllBytes()).startsWith("%PDF"));
    }

    /**
     * An imported image larger than one 256000-byte block goes up in several base64 blocks, the
     * later ones appended; the record's read-back gets it in blocks again. Delete then clears it.
     */
    @Test
    public void largeImageGoesInBlocksAndDeleteClearsIt() throws IOException {
        FormActivityV2 wRecord = edit(openCustomer());
        shadowOf(options(wRecord, "Photo")).clickOnItem(1);
        FilePickerActivityV2 wPicker = fApp.next(FilePickerActivityV2.class);
        Intent wGallery = shadowOf(wPicker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, wGallery.getAction());
        File wPicked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        image(wPicked, 800, 600);
        shadowOf(wPicker).receiveResult(wGallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(wPicked)));
        String wPending = ((BinaryRef) details(wRecord).getEditorModel().getPendingWrites().getValue("photo")).getPath();
        byte[] wUploaded = Files.readAllBytes(new File(Uri.parse(wPending).getPath()).toPath());
        assertTrue(wUploaded.length > 256000);
        save(wRecord);
        assertArrayEquals(wUploaded, photo());
        AppRun.waitFor(() -> ratio(wRecord, "Photo") == 4f / 3f);

        edit(wRecord);
        shadowOf(options(wRecord, "Photo")).clickOnItem(2);
        save(wRecord);
        AppRun.waitFor(() -> ratio(wRecord, "Photo") == 0f);
    }

    /** A URL of a known document type is downloaded for a viewer app; any other URL goes to the browser. */
    @Test
    public void urlOpensByType() {
        fApp.home("anna", "secret");
        AndroidApplicationProvider.getInstance().navigateTo(fApp.fServer.getBaseUrl() + "/doc/C2.pdf");
        assertEquals(DocumentFileActivityV2.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        AndroidApplicationProvider.getInstance().navigateTo("www.example.org/opening-hours");
        Intent wBrowser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wBrowser.getAction());
        assertEquals("http://www.example.org/opening-hours", wBrowser.getDataString());
        assertNull(wBrowser.getComponent());
    }

    /* ------------------------------------------------------------------ steps */

    /** The customer C1's photo as the stand-in holds it. */
    private byte[] photo() throws IOException {
        try (InputStream wIn = new URL(fApp.fServer.getBaseUrl() + "/img/photo/C1.png").openStream()) {
            return wIn.readAllBytes();
        }
    }

    /** Logs on, taps the Customers tile and opens the first customer (Alpine Bakery, C1). */
    private FormActivityV2 openCustomer() {
        HomeActivity wHome = fApp.home("anna", "secret");
        AppRun.tapTile(wHome, "Customers");
        return openFirst(fApp.next(FormActivityV2.class).findViewById(R.id.list));
    }

    /** Taps the right side of a list's first row, which takes the focus and opens its record. */
    private FormActivityV2 openFirst(View pList) {
        ListView wList = (ListView) pList;
        AppRun.waitFor(() -> wList.getChildCount() > 0);
        pause();
        wList.requestFocus();
        View.OnTouchListener wTouch = shadowOf(wList).getOnTouchListener();
        wTouch.onTouch(wList, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 20, 0));
        wTouch.onTouch(wList, MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 400, 20, 0));
        wList.performItemClick(wList.getChildAt(0), 0, 0);
        FormActivityV2 wRecord = fApp.next(FormActivityV2.class);
        AppRun.waitFor(() -> wRecord.findViewById(R.id.cEditButton) != null && wRecord.findViewById(R.id.cEditButton).isShown());
        return wRecord;
    }

    /** Taps Edit and waits for the Save button. */
    private static FormActivityV2 edit(FormActivityV2 pRecord) {
        AppRun.waitFor(() -> pRecord.findViewById(R.id.cEditButton).isShown());
        pRecord.findViewById(R.id.cEditButton).performClick();
        AppRun.waitFor(() -> pRecord.findViewById(R.id.cSaveButton).isShown());
        return pRecord;
    }

    /** Taps Save and waits until the record is back in read mode. */
    private static void save(FormActivityV2 pRecord) {
        pause();
        pRecord.findViewById(R.id.cSaveButton).performClick();
        AppRun.waitFor(() -> pRecord.findViewById(R.id.cEditButton).isShown());
    }

    /** Taps an image field and returns the chooser it shows. */
    private static AlertDialog options(FormActivityV2 pRecord, String pLabel) {
        AppRun.waitFor(() -> value(pRecord, pLabel).hasOnClickListeners());
        value(pRecord, pLabel).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The width of the picture an image view shows, -1 for none. */
    private static int width(View pImage) {
        Drawable wShown = ((ImageView) pImage).getDrawable();
        return wShown == null ? -1 : wShown.getIntrinsicWidth();
    }

    /** The width to height ratio of the picture an image field shows, 0 for none. */
    private static float ratio(FormActivityV2 pRecord, String pLabel) {
        Drawable wShown = ((ImageView) value(pRecord, pLabel)).getDrawable();
        return wShown == null ? 0f : (float) wShown.getIntrinsicWidth() / wShown.getIntrinsicHeight();
    }

    private static DetailsViewFragment details(FormActivityV2 pRecord) {
        return pane(pRecord, DetailsViewFragment.class);
    }

    private static <T> T pane(FormActivityV2 pForm, Class<T> pClass) {
        for (Fragment wF : pForm.getSupportFragmentManager().getFragments()) {
            if (pClass.isInstance(wF)) return pClass.cast(wF);
        }
        throw new AssertionError("no " + pClass.getSimpleName());
    }

    /** The activity under one that finished comes back to the front. */
    private static void resume(Activity pActivity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(pActivity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(pActivity);
    }

    /** The user's next tap: the app takes no tap within 1.5 s of the one before. */
    private static void pause() {
        long wEnd = System.currentTimeMillis() + 1600;
        AppRun.waitFor(() -> System.currentTimeMillis() > wEnd);
    }

    /** The value view beside a field's label. */
    private static View value(Activity pActivity, String pLabel) {
        View wLabel = AppRun.find(pActivity.getWindow().getDecorView(), pLabel);
        ViewGroup wRow = (ViewGroup) wLabel.getParent();
        return wRow.getChildAt(wRow.indexOfChild(wLabel) + 1);
    }

    private static View byClass(View pView, Class<?> pClass) {
        if (pClass.isInstance(pView)) return pView;
        for (View wChild : children(pView)) {
            View wFound = byClass(wChild, pClass);
            if (wFound != null) return wFound;
        }
        return null;
    }

    private static List<View> children(View pView) {
        View[] wAnswer = new View[pView instanceof ViewGroup ? ((ViewGroup) pView).getChildCount() : 0];
        for (int wI = 0; wI < wAnswer.length; wI++) wAnswer[wI] = ((ViewGroup) pView).getChildAt(wI);
        return Arrays.asList(wAnswer);
    }

    /** The picture a camera or gallery app would hand back: a PNG of random pixels. */
    private static void image(File pFile, int pWidth, int pHeight) throws IOException {
        BufferedImage wImage = new BufferedImage(pWidth, pHeight, BufferedImage.TYPE_INT_RGB);
        Random wRandom = new Random(pWidth);
        for (int wY = 0; wY < pHeight; wY++) {
            for (int wX = 0; wX < pWidth; wX++) wImage.setRGB(wX, wY, wRandom.nextInt());
        }
        pFile.getParentFile().mkdirs();
        ImageIO.write(wImage, "png", pFile);
    }
}
