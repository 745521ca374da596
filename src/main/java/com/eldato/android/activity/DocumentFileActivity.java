package com.eldato.android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.eldato.android.v2.activity.DocumentFileActivityV2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Downloads the document into a temp file and hands it to another app with ACTION_VIEW. The temp
 * directory is emptied when that app returns here.
 */
public class DocumentFileActivity extends DocumentActivity {
	
	private static final String TEMP_DIR_NAME = "temp/";

	/** As we get called from the intent resolver, we need a flag that the display has been done */
	private boolean fDocDisplayed;	
	
	// *****************************************************************************************
	// Static Methods
	// *****************************************************************************************
	/**
	 * Clean-up the entire temp dir.
	 * @param pContext
	 */
    public static void cleanup(final Activity pContext) {
    	// Delete all the files in cvTempFileDirectory
    	File wRootLoc = getCvTempFileDirectory(pContext);
    	// list() gives null when the directory cannot be read. Only direct entries are deleted,
    	// and File.delete leaves a non-empty subdirectory in place.
    	String[] wAll = wRootLoc.list();
    	if(wAll != null)
    	for(String wFileName : wAll) {
    		File wFile = new File(wRootLoc, wFileName);
    		wFile.delete();
    	}
    }
    
    /**
     * Returns really the activity class holding the operations you want to perform..
     */
    public static Class<?> intentClass() {
    	return DocumentFileActivityV2.class;
    }
    /**
     * return the files directory we want to use.
     * @param pContext
     * @return The external file directory if writable, otherwise the internal file directory
     */
    public static File getCvFileDirectory(final Context pContext) {
    	File wAnswer = pContext.getExternalFilesDir(null);    	
    	// Falls back to internal storage when external storage is absent, missing or not writable.
    	if(wAnswer == null || !wAnswer.exists() || !wAnswer.canWrite()) {
    		wAnswer = pContext.getFilesDir();
    	}
    	return wAnswer;
    }

    private static File getCvTempFileDirectory(final Activity pContext) {
    	File wAnswer = new File(getCvFileDirectory(pContext ), TEMP_DIR_NAME);
    	// mkdir creates one level only; its parent is the app files directory chosen above.
    	if(!wAnswer.exists()) wAnswer.mkdir();
    	return wAnswer;
    }
    
    
	// ***********************************************************************************************
	// Instance Methods
	// ***********************************************************************************************
    private String getFileName() {
    	String wFileName = getDocumentURLFileNameWithExtension();
		return wFileName;
    }	

	@Override
	protected void initOutputStream() throws FileNotFoundException {
		// Uses the same name as getFile in openDocument, so the viewer receives the file written
		// here.
		File wFile = getFile(this);
    	setOutputStream(new FileOutputStream(wFile));
	}

	// ***********************************************************************************************
	// Basic activity life-cycle
	// ***********************************************************************************************
	@Override
	protected void onResume() {
		super.onResume();
		
		// True only once openDocument has launched the viewer, so coming back from it cleans up
		// and closes.
		if(fDocDisplayed) { // We're cleaning after ourselves.
			DocumentFileActivity.cleanup(this);
		    finish();
		}
	}

	@Override 
	protected void openDocument() {
		fDocDisplayed = true;
		Intent wIntent = new Intent();
		// A content URI from the FileProvider declared in the manifest, readable by the viewer
		// through the grant below.
		Uri wURI = FileProvider.getUriForFile(this, getPackageName() + ".documents", getFile(this));
		wIntent.setAction(Intent.ACTION_VIEW);
		// Null when the extension is unknown; the intent then carries no type.
		String wMimeType = getMimeTypeFromURL(getDocumentURLString());
		wIntent.setDataAndType(wURI, wMimeType);
		wIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(wIntent);
		} catch (ActivityNotFoundException e) {
			// Caught by the runnable in DocumentActivity and shown in the error dialog.
			throw new RuntimeException("This device has no program installed to process this type of file: " + wMimeType + "   " +
										"You can visit the Android Play Store to download an application to process this file.");
		} 
	}

	// ***********************************************************************************************	
	// Helpers
	// ***********************************************************************************************
	/**
	 * Return the temp file the document is downloaded to.
	 * @param pContext
	 * @return A file in the temp directory named after the URL's file name.
	 */
	private File getFile(final Activity pContext) {
		File wTempDir = getCvTempFileDirectory(pContext);
		File wFile = new File(wTempDir, getFileName());
		return wFile;
	}	
	
}
