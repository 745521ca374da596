/*
 * Obtains a picture for an ImageChooser and hands it back as a BinaryRef. onResume reads the
 * requested action and size limits from the launching intent, reserves a timestamped JPEG path
 * under the pictures directory and starts the camera, the document picker or the media-store
 * picker. onActivityResult sends the returned data to loadCapturedImage or loadImageKitKat and
 * then calls finish. Both loaders decode the image and retry once after an OutOfMemoryError. They
 * then delete the reserved file, write the bitmap to a pending-binary path built from the static
 * fImageChooser and pass a BinaryRef for it to that chooser. The reserved path is kept in the
 * saved instance state so it survives recreation.
 */
package com.eldato.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.eldato.android.AndLocalFileUtil;
import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AndroidHelper;
import com.eldato.android.ImageUtils;
import com.eldato.android.field.controller.ImageChooser;
import com.eldato.android.util.BitmapUtil;
import com.eldato.android.v2.activity.FilePickerActivityV2;
import com.eldato.soi.v02.connector.json.BinaryRef;
import com.eldato.soi.v02.connector.json.WSBinaryRef;
import com.selnero.java.client.controller.model.EditorModelController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class FilePickerActivity extends Activity {

	/**
	 * Returns FilePickerActivityV2, not this class, so intents built from it start that activity.
	 */
	public static Class<?> intentClass() {
		return FilePickerActivityV2.class;
	}

	/**
	 * Intent extra key for the requested action. onResume finishes when it is absent, acts only on
	 * "Take Photo" and "Import Image", and launches nothing for any other string.
	 */
	public static String REQUESTED_PICK_ACTION = "requested_pick_action";
    /**
     * Must be non-null when a result arrives, because the load methods and the save path read it.
     * It is cleared in onDestroy once the activity is finishing.
     */
    public static ImageChooser fImageChooser;

    /**
     * Intent extra keys for the target bounds that loadCapturedImage uses. They are read again on
     * each onResume and fall back to 800 and 600 when missing.
     */
    public static String LONG_SIDE = "long_side";
    private int fLongSide = DEFAULT_LONG_SIDE;
    public static String SHORT_SIDE = "short_side";
    private int fShortSide = DEFAULT_SHORT_SIDE;

    private static final int DEFAULT_LONG_SIDE = 800;
    private static final int DEFAULT_SHORT_SIDE = 600;

	private static final int ACTION_ID_CAPTURE_IMAGE = 1;
	/**
	 * Per-instance counter appended to each reserved file name, so two requests in the same second
	 * still get distinct names. It starts again at 1 in every new instance.
	 */
	private int mNextPictureId = 1;
	/**
	 * Absolute path reserved in onResume. The camera writes here and loadCapturedImage reads it.
	 * Both loaders delete it, and its .jpg name feeds the mime-type lookup.
	 */
	private String fImagePathName;

	/**
	 * Request codes for the older ACTION_PICK launch and the KitKat-or-later ACTION_OPEN_DOCUMENT
	 * launch. Both are routed to loadImageKitKat.
	 */
	public static final int GALLERY_INTENT_CALLED = 2;
    public static final int GALLERY_KITKAT_INTENT_CALLED = 3;

    @Override
    public void onActivityResult(int pRequestCode, int pResultCode, Intent pIntent) {
		// Cancelled results and unknown request codes skip loading altogether.
		if (pResultCode == Activity.RESULT_OK) {
			if (pRequestCode == ACTION_ID_CAPTURE_IMAGE) {
				loadCapturedImage(pIntent);
            } else if (pRequestCode == GALLERY_INTENT_CALLED) {
                loadImageKitKat(pIntent);
            } else if (pRequestCode == GALLERY_KITKAT_INTENT_CALLED) {
                loadImageKitKat(pIntent);
			}
		}
		// Android delivers this callback before the next onResume, so finishing here makes that
		// onResume skip its launch through the isFinishing check. On success the loaders have
		// already called finish.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only on a real finish, so recreation for a configuration change keeps the
		// chooser for the pending result.
		if (isFinishing()) fImageChooser = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle pOutState) {
		super.onSaveInstanceState(pOutState);
		// The camera runs in another app, so this activity may be recreated before the result
		// comes back. Saving the path lets loadCapturedImage still find the captured file.
		pOutState.putString("image_path_name", fImagePathName);
	}

	@Override
	protected void onRestoreInstanceState(Bundle pSavedState) {
		super.onRestoreInstanceState(pSavedState);
		fImagePathName = pSavedState.getString("image_path_name");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!this.isFinishing()) {
			String wRequest = this.getIntent().getStringExtra(REQUESTED_PICK_ACTION);

            fLongSide = this.getIntent().getIntExtra(LONG_SIDE, DEFAULT_LONG_SIDE);
            fShortSide = this.getIntent().getIntExtra(SHORT_SIDE, DEFAULT_SHORT_SIDE);

			if (wRequest == null) finish();
			else {
				// The name is the local timestamp, an underscore, the counter and .jpg; the first
				// request gives a timestamp followed by _1.jpg. mkdirs creates the pictures folder
				// before the path is handed out.
				String wName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_"
						+ mNextPictureId++ + ".jpg";
				File wTargetLocation = AndLocalFileUtil.getPathForPictures();
				wTargetLocation.mkdirs();
				File wTargetLocation1 = new File(wTargetLocation, wName);
				fImagePathName = wTargetLocation1.getAbsolutePath();
				// EXTRA_OUTPUT makes the camera write the full picture to the reserved file, which
				// is where loadCapturedImage reads it from.
				if (wRequest.equals("Take Photo")) {
					Intent wIntent = new Intent("android.media.action.IMAGE_CAPTURE");
					wIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fImagePathName)));
					// If no app handles the intent, or the launch fails in another way, the error
					// is shown and the activity closes instead of waiting for a result.
					try {
						startActivityForResult(wIntent, ACTION_ID_CAPTURE_IMAGE);
					} catch (Throwable wT) {
						AndroidHelper.displayError(wT);
						finish();
					}
				} else if (wRequest.equals("Import Image")) {

					Intent wIntent;
					int wRequestCode;
					// KitKat and later use the document picker, limited to openable images. Older
					// releases pick from the external media store.
					if (AndroidApplicationProvider.isOsKitKatOrGreater()) {
						wIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
						wIntent.addCategory(Intent.CATEGORY_OPENABLE);
						wIntent.setType("image/*");
                        wRequestCode = GALLERY_KITKAT_INTENT_CALLED;
					} else {
                        wIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        wRequestCode = GALLERY_INTENT_CALLED;
					}
					try {
						startActivityForResult(wIntent, wRequestCode);
					} catch (Throwable wT) {
						AndroidHelper.displayError(wT);
						finish();
					}
				}
			}
		}
	}

    /**
     * Decodes the chosen content URI, passing the same default options to every decode, so
     * fLongSide and fShortSide are not applied here. The result is stored the same way as a
     * captured photo.
     */
    @SuppressLint("NewApi")
    private void loadImageKitKat(Intent pIntent){
		Bitmap wBitmap = null;

        BitmapFactory.Options wBMOptions = new BitmapFactory.Options();

		Uri originalUri = pIntent.getData();
		try {
			// Keep read/write access to the picked document
			final int takeFlags = pIntent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// Only the read and write grant bits of the returned intent are requested. Persisting
			// them keeps the URI accessible after this activity ends.
			if (AndroidApplicationProvider.isOsKitKatOrGreater()) {
				getContentResolver().takePersistableUriPermission(originalUri, takeFlags);
			}

			// The result of this first decode is discarded. FileNotFoundException and IOException
			// are only printed, and the method carries on.
			ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(originalUri, "r");
			try {
				BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, wBMOptions);
			} finally {
				parcelFileDescriptor.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}


		try {
			// A descriptor decode and then a stream decode of the same URI run in turn. The stream
			// result is the one kept, and each source is closed in its finally block.
			ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(originalUri, "r");
			try {
				wBitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, wBMOptions);
			} finally {
				parcelFileDescriptor.close();
			}
			Log.d("eldato", "bitmap file size: " + Integer.toString(wBitmap.getByteCount()));
			InputStream wInputStream = getContentResolver().openInputStream(Uri.parse(originalUri.toString()));
			try {
				wBitmap = BitmapFactory.decodeStream(wInputStream, null, wBMOptions);
			} finally {
				wInputStream.close();
			}
		} catch (Throwable wT) {
			// Only an OutOfMemoryError gets one retry, after collection and a pause. Any other
			// failure is reported, leaves wBitmap null, nothing is delivered, and onActivityResult
			// still finishes.
			if (wT instanceof OutOfMemoryError) {
				AndroidHelper.displayToast("Memory is tight... be patient");
				System.gc();
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					// noop
				}
				System.gc();
				try {
					ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(originalUri, "r");
					try {
						wBitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, wBMOptions);
					} finally {
						parcelFileDescriptor.close();
					}
				} catch (Throwable wT2) {
					if (wT2 instanceof OutOfMemoryError)
						AndroidHelper.displayToast("Could not process picture due to memory constraints.");
				}
			} else {
				AndroidHelper.displayError(wT);
			}
		}
		// Removes the file reserved in onResume. For an import nothing was written there, and
		// File.delete just returns false when the file is absent.
		new File(fImagePathName).delete();

        if (wBitmap != null) {
            // The pending path is built from fImageChooser, so the chooser must still be set at
            // this point.
            String wLocalPath = getPathForPendingLargeBinaries();
            Log.d("catavolot", wLocalPath);

            BitmapUtil.saveBitmapToLocal(wBitmap, wLocalPath);

            HashMap<String, String> wMap = new HashMap<String, String>();
            // The mime type is taken from the reserved .jpg name, not from the picked content, so
            // imports are labelled the same way as captures.
            String wMimeType = DocumentActivity.getMimeTypeFromURL(fImagePathName);
            Log.d("eldato", "mime-type :" + wMimeType);
            wMap.put("mime-type", wMimeType);
            // The map holds only the mime type. The BinaryRef is then resolved to the saved local
            // file and passed to the chooser.
            BinaryRef wLBP = new BinaryRef(new WSBinaryRef(wMap));

            wLBP.resolveWithPath(wLocalPath);

            fImageChooser.setImage(wLBP);
            // Reached only with a bitmap. A null result leaves the chooser untouched, and
            // onActivityResult finishes the activity.
            finish();
        }
    }

    @SuppressLint("NewApi")
    private void loadCapturedImage(Intent pIntent) {
        // Target resolution is known before the bitmap is loaded; the aspect ratio is kept
        int wTargetW = fLongSide;
        int wTargetH = fShortSide;

        // BitmapFactory options to downsize the image
        BitmapFactory.Options wBMOptions = new BitmapFactory.Options();

        // First decode with inJustDecodeBounds = true to check dimensions
        wBMOptions.inJustDecodeBounds = true;
        // The bounds-only decode fills outWidth and outHeight without allocating pixels. Those
        // original sizes feed both the sample size and the best-fit size below.
        BitmapFactory.decodeFile(fImagePathName, wBMOptions);

        // The resolution of the image decoded
        int wPhotoW = wBMOptions.outWidth;
        int wPhotoH = wBMOptions.outHeight;

        // Determine how much to scale down the image
        int wScaleFactor = BitmapUtil.calculateInSampleSize(wBMOptions, wTargetW, wTargetH);

        // Decode the image file into a Bitmap sized to fill the view
        wBMOptions.inJustDecodeBounds = false;
        // The sampled decode only approximates the target. createScaledBitmap then sets the exact
        // best-fit size computed from the original dimensions.
        wBMOptions.inSampleSize = wScaleFactor;
        wBMOptions.inPurgeable = true;

        Bitmap wBitmap = null;
        try {
            wBitmap = BitmapFactory.decodeFile(fImagePathName, wBMOptions);
            // Scale to the best fit, then rotate bitmap if needed
            Point wNewSize = BitmapUtil.calculateScaledImageBestFit(wPhotoW, wPhotoH, wTargetW, wTargetH);
            wBitmap = Bitmap.createScaledBitmap(wBitmap, wNewSize.x, wNewSize.y, true);
            // rotateBitmap is given the file path, so the file must still exist here. That is why
            // the delete comes after this block.
            wBitmap = ImageUtils.rotateBitmap(wBitmap, fImagePathName);
        } catch (Throwable e) {
            // On OutOfMemoryError the retry decodes the whole file at full size with no options,
            // skipping scaling and rotation. Other throwables are dropped without a message, and
            // wBitmap keeps whatever the last successful step assigned. For example, a failure
            // inside rotateBitmap still saves the scaled, unrotated bitmap.
            if (e instanceof OutOfMemoryError) {
                AndroidHelper.displayToast("Memory is tight... be patient");
                System.gc();
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException ee) {
                    // noop
                }

                System.gc();
                try {
                    wBitmap = BitmapFactory.decodeFile(fImagePathName, null);
                } catch (Throwable ee) {
                    if (ee instanceof OutOfMemoryError)
                        AndroidHelper.displayToast("Could not process picture due to memory constraints.");
                }
            }
        }
        new File(fImagePathName).delete();

        if (wBitmap != null) {
            String wLocalPath = getPathForPendingLargeBinaries();
            Log.d("catavolot", wLocalPath);

            BitmapUtil.saveBitmapToLocal(wBitmap, wLocalPath);

            HashMap<String, String> wMap = new HashMap<String, String>();
            String wMimeType = DocumentActivity.getMimeTypeFromURL(fImagePathName);
            Log.d("eldato", "mime-type :" + wMimeType);
            wMap.put("mime-type", wMimeType);
            BinaryRef wLBP = new BinaryRef(new WSBinaryRef(wMap));

            wLBP.resolveWithPath(wLocalPath);

            fImageChooser.setImage(wLBP);
            finish();
        }
    }

	private String getPathForPendingLargeBinaries() {
		// The storage location is keyed by the chooser's dialogHandle, objectId and propertyName,
		// so these three chooser fields decide where the picture is written.
		return EditorModelController.pathForPending(fImageChooser.dialogHandle,
				fImageChooser.objectId, fImageChooser.propertyName);
	}


}
