package com.eldato.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.eldato.android.library.v2.R;
import com.eldato.android.util.UrlUtil;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Root activity object for downloading a document.
 * 
 * It covers the first part of the activity life-cycle, which is displaying a progress bar
 * and then downloading to an output stream.
 * 
 * You should override the DocumentActivity<br>
 * 
 * @see DocumentFileActivity
 * 
 */
public abstract class DocumentActivity extends Activity {

	/** The Android Intent 'extra' key holding the document URL */
	public static final String DOC_URL = 	"DownloadAndDisplayActivity.doc_url";
	
	/** Lookup map of file extensions to mime types, loaded from mimetypes.properties */
	private static Properties fCvMimeTypes = null;

	/** The handler to use to run on the UI Thread */
	private Handler fHandler;
	 /** The progress dialog */
	private ProgressDialog fProgressDialog;
	/** A flag telling other threads we have cancelled the operation. We then cleanly finish. */
	private volatile boolean fCancelled;
	/** The document URL as a String. */
	private String fDocumentURLString;
	/** The URL to the document. */
	private URL fDocumentURL;

	/** The output stream to write to. It is set in initOutputStream(). */
	private OutputStream fOutputStream;
	/** The input stream. */
	private InputStream fInputStream;
	/** The length of the input stream. */
	private int fInputStreamLength;	
	
	/**
	 * Loaded lazily on first use and kept for the life of the process. If reading the resource
	 * throws IOException, the empty Properties stays cached and loading is never retried.
	 */
	public static Properties getCvMimeTypes() {
		if(fCvMimeTypes == null) {
			fCvMimeTypes = new Properties();
			InputStream wIn = DocumentActivity.class.getResourceAsStream("mimetypes.properties");
			try {fCvMimeTypes.load(wIn);wIn.close();
			} catch (IOException e) {e.printStackTrace();}
		}
		return fCvMimeTypes;
	}	
	
	/**
	 * Return a mimetype match if possible
	 * @param pDocURLString The URL of a file with a proper extension as the last path
	 * @return The mimetype we think will be appropriate, or null
	 */
	public static String getMimeTypeFromURL(final String pDocURLString) {
		String wAnswer = null;
		// Three lookups in order: the platform map with the extension as given, then lower-cased,
		// then mimetypes.properties keyed with a leading dot. For example, "PDF" tries "PDF", then
		// "pdf", then ".PDF".
		String wExtension = DocumentActivity.getFileExtensionFromUrl(pDocURLString);
		if(wExtension != null) {
			wAnswer = MimeTypeMap.getSingleton().getMimeTypeFromExtension(wExtension);
			if(wAnswer == null) {
				wAnswer = MimeTypeMap.getSingleton().getMimeTypeFromExtension(wExtension.toLowerCase());
			}
			if(wAnswer == null) {
				wAnswer = (String) getCvMimeTypes().get("." + wExtension);
			}
		}
		return wAnswer;
	}

	/**
	 * Return the extension of the supplied url
	 * @param url
	 * @return the file extension, without the dot. Can be null.
	 */
	public static String getFileExtensionFromUrl(final String url) {
		String wAnswer = null;
		String wFileName = getFileNameWithExtensionFromUrl(url);
		if(wFileName != null) {
			// Takes the text after the last dot: "report.tar.gz" gives "gz", "file." gives "", and
			// a name with no dot gives null.
			int dotPos = wFileName.lastIndexOf('.');			
			if (0 <= dotPos)
				wAnswer = wFileName.substring(dotPos + 1);
		}
		return wAnswer;
	}
	
	/**
	 * Return the file name (with extension) of the supplied url. It must comply the standard to be accepted.
	 * @param url
	 * @return the file name & extension or null
	 */
	public static String getFileNameWithExtensionFromUrl(final String url) {
		String wAnswer = null;
		String s = UrlUtil.prepSpaces(url);
		if (!TextUtils.isEmpty(s)) {
			int fragment = s.lastIndexOf('#');
			if (0 < fragment)
				s = s.substring(0, fragment);
			int query = s.lastIndexOf('?');
			if (0 < query)
				s = s.substring(0, query);
			int filenamePos = s.lastIndexOf('/');
			String filename = ("https://".length() > filenamePos) ? "" : s.substring(filenamePos + 1);
			// A name with any character outside letters, digits and _ . - ( ) % + is rejected and
			// gives null.
			if ((filename.length() > 0) && Pattern.matches("[a-zA-Z0-9\\_\\.\\-\\(\\)\\%\\+]+", filename)) {
				wAnswer = filename;
			}
		}
		return wAnswer;
	}	
	
	/**
	 * Check if the download got cancelled
	 * @return true if the document has been cancelled
	 */
	protected boolean getCancelled() {
		return fCancelled;
	}

	/**
	 * Set the fCancelled flag
	 */
	private void setCancelled(final boolean pCancelled) {
		fCancelled = pCancelled;
	}
	
	/**
	 * The URL to the document. 
	 * @return the URL to the document
	 */
	protected String getDocumentURLString() {
		return fDocumentURLString;
	}
	
	protected String getDocumentURLExtentsion() {
		// Throws rather than returning null until onCreate has read the URL extra.
		if(fDocumentURLString == null) throw new RuntimeException("You must set the DocumentURLString first");
		return getFileExtensionFromUrl(fDocumentURLString);
	}
	
	protected String getDocumentURLFileNameWithExtension() {
		if(fDocumentURLString == null) throw new RuntimeException("You must set the DocumentURLString first");
		return getFileNameWithExtensionFromUrl(fDocumentURLString);
	}	
	
	// ***********************************************************************************************
	// Setters/Getters
	// ***********************************************************************************************
	/**
	 * Set the internal variable for the Document URL as a String
	 */
	private void setDocumentURLString(final String pDocumentURLString) {
		this.fDocumentURLString = pDocumentURLString;
	}	

	protected OutputStream getOutputStream() {return fOutputStream;}
	protected void setOutputStream(final OutputStream pStream) {fOutputStream = pStream;}

	// ***********************************************************************************************
	// Basic activity life-cycle
	// ***********************************************************************************************
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		
		CvActivityUtil.applyTheme(this);
		
		super.onCreate(savedInstanceState);
		
		// A recreated instance does not restart the download; it just finishes.
		if(savedInstanceState != null) { // Happens rotating the phone, we get triggered again
			finish(); 
		} else {
			
			// Read the document URL parameter
			setDocumentURLString(getIntent().getStringExtra(DOC_URL));
			// Created on the UI thread before the download thread starts, so everything the thread
			// posts through it runs on the UI thread.
			fHandler = new Handler();

			// With no URL extra, nothing is downloaded and no progress dialog is shown.
			if (getDocumentURLString() != null) {
				// Then, set-up the progress dialog
				openProgressDialog();		
				
				// And finally, get the document
				Thread wProcessing = newDownloadThread();
				wProcessing.start();
			}
		}
		
	} // onCreate

	/**
	 * Override to finalize the output stream. 
	 * Currently there is a different implementation for files and images.
	 */
	protected void finalizeOutputStream() {
	}

	/**
	 * Open a dialog to inform the user of the problem
	 * @param pException the problem to report
	 */
	protected void openExceptionDialog(final Throwable pException) {
		// Set first, from whichever thread failed, so the copy loop stops and the worker never
		// posts openDocument.
		setCancelled(true);
		
		Runnable wR = new Runnable() {
			@Override
			public void run() {
				
				// FileNotFoundException gets a "Not found" prefix. Otherwise a null message falls
				// back to the URL for MalformedURLException, or to the exception class name.
				String wMessage = pException.getMessage();
				if ( pException instanceof FileNotFoundException )
					wMessage = "Not found:\n" + pException.getMessage();
				else {
					if ( null == wMessage ) {
						if ( pException instanceof MalformedURLException )
							wMessage = "The URL to the document is not valid:\n" + fDocumentURLString;
						else wMessage = pException.getClass().toString();
					}
				}
				
				// pdDismiss only posts, so the progress dialog is dismissed after this alert has
				// been shown.
				pdDismiss();
				AlertDialog.Builder wAB = new AlertDialog.Builder(DocumentActivity.this)
					.setTitle("Error")
					.setIcon(getResources().getDrawable(R.drawable.ic_dialog_alert))
					.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
						 @Override
							public void onClick(DialogInterface dialog, int whichButton) {
								finish();
							}
						});
				wAB.setMessage(wMessage);
				wAB.create().show();
			}
		};
		fHandler.post(wR);
	}
	
	private  void initInputStream() throws IOException {
		// file: URLs are read straight from the local path, with the file size as length; other
		// schemes go through OkHttp.
		if(fDocumentURL.getProtocol().equals("file")) {			
			File wFile = new File(fDocumentURL.getPath());
			fInputStream = new FileInputStream(wFile);
			fInputStreamLength = (int) wFile.length();
		} else {
			// Okhttp replaces the standard HttpURLConnection
			OkHttpClient wClient = new OkHttpClient();
			HttpURLConnection wUrlConnection = new OkUrlFactory(wClient).open(fDocumentURL);
			fInputStream = wUrlConnection.getInputStream();
			// -1 when the server sends no length; processStream then switches the bar to
			// indeterminate.
			fInputStreamLength = wUrlConnection.getContentLength();
		}
	}	
	
	/**
	 * Return a new thread to download the URL to the document. <br>
	 * The last step runs onto the UI thread and will open the document.
	 * @return the download thread, not yet started
	 */
	private Thread newDownloadThread() {
		return new Thread(new Runnable() {
			@Override
			public void run() {
								
				// Create the URL. If it fails, we have a problem. Will get an URL when receiving a file-uri
				try {fDocumentURL = new URI(getDocumentURLString()).toURL();} catch (Exception wE) {openExceptionDialog(wE);}

				// And download the page. If an error arises, we have a problem.
				if(!getCancelled()) {
					// we have a possible does-not-exist here
					try {readDocument();} catch (Throwable wT) { openExceptionDialog(wT);}
				}
					
				// Both go through the same handler, so openDocument runs before the progress
				// dialog is dismissed.
				if(!getCancelled()) { // If we cancel, we don't do anything we are going to finish
					fHandler.post(newOpenDocumentRunnable());
					pdDismiss();
				}
			}
		}); // Thread wProcessing	
	}
	
	/**
	 * Return a runnable that opens the document.
	 * @return A Runnable with a specific version of openDocument()
	 */
	private Runnable newOpenDocumentRunnable() {
		Runnable wR = new Runnable() {
			@Override
			public void run() {
				
				try {
					// Exceptions thrown by a subclass, such as no viewer app or an undecodable
					// image, end up in the error dialog.
					openDocument();
				} catch (Exception wE) {
					openExceptionDialog(wE);
						}
				
			}};
		return wR;
	}

	// ********************************************************************************************************************************
	// Progress dialog stuff -- they must be executed on the UI thread = running with runnable succeeded to Handler.post()
	// ********************************************************************************************************************************
	private void openProgressDialog() {
		fProgressDialog = new ProgressDialog(this);
		// Back press cancels. The flag is only checked between reads, so at most one more
		// 4096-byte buffer is written before the loop stops.
		fProgressDialog.setCancelable(true);
		fProgressDialog.setMessage("Loading...");
		fProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		fProgressDialog.setProgress(0);
		fProgressDialog.setMax(100);
		fProgressDialog.show();

		fProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				fCancelled = true;
				finish();

			}});			
	}	

	/**
	 * Dismiss the progress dialog
	 */
	private void pdDismiss() {
		fHandler.post(new Runnable() {@Override
			public void run() {
			// Guarded because both the success path and the error path can post a dismiss.
			if (fProgressDialog != null) {
				fProgressDialog.dismiss();
				fProgressDialog = null;
			}
		}});
	}

	/**
	 * Set the progress dialog to indeterminate.
	 */
	private void pdSetIndeterminate() {
		fHandler.post(new Runnable() {@Override
			public void run() {
			fProgressDialog.setIndeterminate(true);
		}});
	}

	/**
	 * Max and progress are in bytes, not percent: a 10240-byte body gives max 10240 and progress
	 * 4096, 8192, 10240.
	 */
	private void pdSetMax(final int pMax) {
		fHandler.post(new Runnable() {@Override
			public void run() {
			fProgressDialog.setMax(pMax);
		}});
	}	

	private void pdSetProgress(final int pProgress) {
		fHandler.post(new Runnable() {@Override
			public void run() {
			fProgressDialog.setProgress(pProgress);
		}});
	}	

	// ***********************************************************************************************
	// Document life-cycle
	// ***********************************************************************************************
	/**
	 * Copy the input stream to the output stream, then close both.
	 * @throws IOException
	 */
	private void processStream() throws IOException {
		
		try {
			final int BUFFER_SIZE = 4096;
			byte[] wBuffer = new byte[BUFFER_SIZE];
			int wReadBytes = -1;
			int wDownloadedSize = 0;

			// -1 is the unknown length reported by getContentLength.
			if (fInputStreamLength == -1) // Our stream does not provide length information. Inform the progress dialog
				pdSetIndeterminate();
			else pdSetMax(fInputStreamLength);

			while (!fCancelled) {
				// A read of 0 ends the copy as well as -1.
				wReadBytes = fInputStream.read(wBuffer);
				// We could not read anything from the input stream so we are at the end or it has been closed.
				if (wReadBytes <= 0)
					break;

				fOutputStream.write(wBuffer, 0, wReadBytes);
				
				wDownloadedSize += wReadBytes;
				if (fInputStreamLength > -1) // So that the dialog can display "x/xxx" correctly
					pdSetProgress(wDownloadedSize);

				Log.d("eldato", "Download progress: " + wDownloadedSize + " of " + fInputStreamLength);
			}
			
		} finally {
			// Both streams are closed even when read or write throws.
			// ByteArrayOutputStream.toByteArray keeps working after close, so the image subclass
			// can still read its bytes.
			fInputStream.close();
			fOutputStream.close();
		}
	} // processStream
	
	/**
	 * Download the URL into the output stream set up by initOutputStream()
	 * @throws Exception
	 */
	private void readDocument() throws Exception {	
		
		// Create the output stream to write to
		initOutputStream();
		
		// Order is output stream, then input, copy and finalize; finalizeOutputStream only sees
		// the output after processStream has closed it.
		try {
			
			// Create the document reader 
			initInputStream();
			
			// Process the data
			processStream();
			
			// Let the subclass finish with the output
			finalizeOutputStream();
			
		} finally {
			// References are dropped even on failure, so a later download starts from fresh
			// streams.
			if (fOutputStream != null) try {fOutputStream.close();} catch (IOException wE) {e(wE);}
			fInputStream = null;
			fOutputStream = null;
		}
	}
	
	/**
	 * Override this to specify the type of outputStream to open.
	 * initInputStream() will be called right after this.
	 */
	protected abstract void initOutputStream() throws Exception;

	private static void e(final IOException pE) {
		Log.d("eldato", "Closing output stream failed", pE);
	}
	
	/** 
	 * Context method to wrap-up the document displaying
	 */
	abstract protected void openDocument();	
	

	
} // DocumentActivity
