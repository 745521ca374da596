package com.eldato.android.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.eldato.android.library.v2.R;
import com.eldato.android.v2.activity.DocumentImageActivityV2;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

/**
 * Downloads into memory and decodes a bitmap, or shows a Drawable handed over through the static
 * DRAWABLE field.
 */
public class DocumentImageActivity extends DocumentActivity {
	
	//*******************************************************************************************
    // Constants
    //*******************************************************************************************	
	/** Extra parameter to know if we want a drawable or not. Very useful to replace the Blob. When we set the drawable
	 *  the internal blob is worthless but we need to display something. */
	public static final String DOC_DRAWABLE = 	"DownloadAndDisplayActivity.doc_drawable";	
	
	/** The drawable to display in the case of a BLOB. It is cleared as soon as the activity picks it up. */
	public static Drawable DRAWABLE;	
	
	//*******************************************************************************************
    // Static methods: Intent factory
    //*******************************************************************************************
    public static Class<?> intentClass() {
    	return DocumentImageActivityV2.class;
    }
	
	//*******************************************************************************************
    // 'Member' variables and UI objects
    //*******************************************************************************************
	/** The bitmap we will use */
	private Bitmap fBitmap;
	/** The drawable in the BLOB case */
	private Drawable fDrawable;

	//*******************************************************************************************
	// Set-up the flag we need from the invoking intent and set the progress dialog title
	//*******************************************************************************************
    @Override
    public void onCreate(final Bundle savedInstanceState) {
    	
		// Read the drawable parameter
        if(getIntent().getExtras().getBoolean(DOC_DRAWABLE)) {
        	// One-shot handoff: the caller sets DRAWABLE before starting the activity and it is
        	// cleared here. A second launch without setting it again finishes at once.
        	fDrawable = DRAWABLE; 
        	DRAWABLE = null;
 			if(fDrawable == null) {super.onCreate(savedInstanceState); finish(); return;} // no drawable available, we bail out
        } else {
			setTitle("Retrieving image...");        	
        }
        super.onCreate(savedInstanceState);
        // The layout must exist before openDocument looks up R.id.cImage, both just below and from
        // the runnable posted by the download thread.
        setContentView(R.layout.activity_document_image_activity);
        
        if(fDrawable != null) openDocument();
    }
        	
	@Override
	protected void finalizeOutputStream() {
		// Create the bitmap from the ByteArrayOutputStream
		byte[] wImage = ((ByteArrayOutputStream)getOutputStream()).toByteArray();
		// decodeByteArray returns null for bytes that are not an image; openDocument then throws
		// and the error dialog is shown.
		fBitmap = BitmapFactory.decodeByteArray(wImage, 0, wImage.length);
	}
	
	@Override
	protected void initOutputStream() throws FileNotFoundException {
    	setOutputStream(new ByteArrayOutputStream());		
	}
		
	@Override
	protected void openDocument() {
	    setTitle("Image display");
		ImageView wIV = (ImageView) findViewById(R.id.cImage);
		if(fDrawable != null) {
			wIV.setImageDrawable(fDrawable);
		} else {
			if (fBitmap != null) {
				wIV.setImageBitmap(fBitmap);
			} else {
				throw new RuntimeException("The designated URL could not be rendered as an image: " + getDocumentURLString());
			}
		}
	}	

}
