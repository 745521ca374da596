/*
 * Downloads one document on a background thread while a horizontal progress dialog counts the
 * bytes copied, then reports success or failure to the requester. start posts to the handler,
 * which opens the dialog and then starts the subclass's thread. That thread can call
 * readImageDocument, which opens the subclass output stream, fetches fDocumentURL through OkHttp
 * and copies the body in 4096-byte chunks until end of stream or cancellation. Dialog work is
 * posted to the handler. The volatile cancelled flag is shared between the dialog callbacks and
 * the copy loop.
 */
package com.eldato.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.eldato.android.AbstractBrandingCache;
import com.eldato.android.AndroidHelper;
import com.selnero.java.client.Application;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class AbstractDownloadTask {

	// =======================
	// Private Instance Fields
	// =======================

	private Activity fActivity;
	/**
	 * Volatile so the copy loop on the download thread sees a cancel set by the dialog listener or
	 * by openExceptionDialog.
	 */
	private volatile boolean fCancelled;
	private String fDocumentFileName;
	private URL fDocumentURL;
	private InputStream fInputStream;
	/**
	 * Taken from the connection's content length, which is -1 when the server sends none;
	 * processStream then sets the progress max to -1.
	 */
	private int fInputStreamLength;
	private OutputStream fOutputStream;
	private ProgressDialog fProgressDialog;

	private IDownloadRequester fDownloadRequester; // the one who originated this object and is notified on complete

	/**
	 * start, openExceptionDialog and setStatusMessage all post their work to this handler rather
	 * than touching dialogs directly.
	 */
	private Handler fHandler;

	// =========
	// Construct
	// =========

	public AbstractDownloadTask(Activity pActivity, IDownloadRequester pDownloadRequester, Handler pHandler) {

		super();
		fActivity = pActivity;
		fDownloadRequester = pDownloadRequester;
		fHandler = pHandler;

	}

	// ==============================
	// Private/Protected Instance Nexus
	// ==============================

	protected Activity getActivity() {

		return fActivity;

	}

	protected boolean getCancelled() {

		return fCancelled;

	}

	private void setCancelled(boolean pCancelled) {

		fCancelled = pCancelled;

	}

	protected String getDocumentFileName() {

		return fDocumentFileName;

	}

	protected void setDocumentFileName(String pFileName) {

		fDocumentFileName = pFileName;

	}

	protected URL getDocumentURL() {

		return fDocumentURL;

	}

	protected void setDocumentURL(URL pURL) {

		fDocumentURL = pURL;

	}

	protected OutputStream getOutputStream() {

		return fOutputStream;

	}

	protected void setOutputStream(OutputStream pStream) {

		fOutputStream = pStream;

	}

	// ======
	// Render
	// ======

	public void start() {

		// The dialog is opened before the thread starts, so fProgressDialog is already set when
		// processStream reads it.
		Runnable wR = new Runnable() {

			@Override
			public void run() {

				openProgressDialog();
				newDownloadThread().start();

			}

		};
		fHandler.post(wR);

	}

	// =====================
	// Protected Inst Method
	// =====================

	protected void complete(boolean pSuccess) {

		// Dismisses before notifying. It is reached from the dialog's cancel listener and from the
		// error dialog's Continue button.
		dismissProgressDialog();
		fDownloadRequester.complete(pSuccess);

	}

	protected final void dismissProgressDialog() {

		if (fProgressDialog != null) {

			fProgressDialog.dismiss();
			fProgressDialog = null;

		}


	}

	/**
	 * Builds <cv dir>/<tenant>/<prefix><name> and creates the tenant directory. For example,
	 * tenant "t1", prefix "logo_" and name "a.png" give .../t1/logo_a.png.
	 */
	protected final File fileFromName(Activity pContext, String pTenantId,
			String pFileNamePrefix, String pFileName) {

		File wRootLoc = DocumentFileActivity.getCvFileDirectory(pContext);
		File wFile = new File(wRootLoc.getPath() + "/" + pTenantId);
		wFile.mkdirs();
		File wFile1 = new File(wFile.getPath() + "/" + pFileNamePrefix + pFileName);
		return (wFile1);

	}

	protected final String getTenantId() {

		return (Application.getInstance().getLoginTenant());

	}

	/**
	 * (or throws MalformedURLException, IOException)
	 */
	protected final void initInputStream() throws MalformedURLException, IOException {

		OkHttpClient wClient = new OkHttpClient();
		// getInputStream sends the request and throws IOException if it fails. fInputStream then
		// stays null, which readImageDocument's finally block checks.
		HttpURLConnection wUrlConnection = new OkUrlFactory(wClient).open(fDocumentURL);
		fInputStream = wUrlConnection.getInputStream();
		fInputStreamLength = wUrlConnection.getContentLength();

	}

	protected void openExceptionDialog(final Exception pException) {

		// Set before posting so the copy loop stops at its next check, even before the dialog
		// appears.
		setCancelled(true);
		Runnable wR = new Runnable() {

			@Override
			public void run() {

				String wMessage = pException.getMessage();
				// A FileNotFoundException gets a "Not found" prefix. A null message falls back to
				// the URL for a MalformedURLException, or to the exception's class name otherwise.
				if (pException instanceof FileNotFoundException) {

					wMessage = "Not found:\n" + pException.getMessage();

				} else if (wMessage == null) {

					if (pException instanceof MalformedURLException) {

						wMessage = "The URL to the document is not valid:\n" + fDocumentURL;

					} else {

						wMessage = pException.getClass().toString();

					}

				}
				dismissProgressDialog();
				AndroidHelper.aPerfectBreakpoint();
				AlertDialog.Builder wAB = new AlertDialog.Builder(getActivity())
					.setTitle("Error")
					.setIcon(getActivity().getResources().getDrawable(android.R.drawable.ic_dialog_alert))
					.setPositiveButton("Continue", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

							// Failure is reported only after the user acknowledges the error.
							complete(false);

						}

					});
				wAB.setMessage(wMessage);
				wAB.create().show();

			}

		};
		fHandler.post(wR);

	}

	protected final void openProgressDialog() {

		fProgressDialog = new ProgressDialog(getActivity());
		// Cancelable, so the back button dismisses the dialog and fires the onCancel listener
		// below.
		fProgressDialog.setCancelable(true);
		fProgressDialog.setTitle("One Time Branding");
		fProgressDialog.setMessage("Loading...");
		fProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		fProgressDialog.setProgress(0);
		fProgressDialog.setMax(100);
		fProgressDialog.show();
		fProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				fCancelled = true;
				// Reports failure at once; the download thread may still be inside a read and
				// stops only on its next loop check.
				complete(false);

			}

		});

	}

	/**
	 * (or throws IOException)
	 */
	protected final void processStream() throws IOException {

		try {

			byte[]wBuffer = new byte[4096];
			int wDownloadedSize = 0;
			// Captured locally because dismissProgressDialog can null the field while this loop
			// runs.
			ProgressDialog wProgressDialog = fProgressDialog;
			if (wProgressDialog != null) {

				// Replaces the max of 100 with the byte count, so progress is shown in bytes. For
				// 10000 bytes it reads 4096, 8192 and then 10000.
				wProgressDialog.setMax(fInputStreamLength);

			}
			while (!fCancelled) {

				int wReadBytes = fInputStream.read(wBuffer);
				// read returns -1 at end of stream; a count of 0 also ends the loop.
				if (wReadBytes <= 0) {

					break;

				}
				fOutputStream.write(wBuffer, 0, wReadBytes);
				wDownloadedSize += wReadBytes;
				if (wProgressDialog != null) {

					wProgressDialog.setProgress(wDownloadedSize);

				}
				Log.d("eldato", "Download progress: " + wDownloadedSize + " of " + fInputStreamLength);

			}

		} finally {

			fInputStream.close();
			fOutputStream.close();

		}

	}

	/**
	 * 
	 * @throws Exception (or MalformedURLException, FileNotFoundException, IOException)
	 */
	protected final void readImageDocument() throws Exception {

		// The output is opened before the connection, so a failed connection still leaves an open
		// output stream; the finally block closes it.
		initOutputStream();
		try {

			initInputStream();
			processStream();

		} finally {

			// With no input stream the connection failed and processStream never closed the output.
			if (fInputStream == null && fOutputStream != null) {

				try {

					fOutputStream.close();

				} catch (IOException e) {

					Log.d("eldato", "Closing output stream failed: " + e.getMessage());

				}

			}
			// Cleared so the null check in the next call reflects only that call.
			fInputStream = null;
			fOutputStream = null;

		}

	}


	/**
	 * Posted so the download thread can call it; it does nothing once the dialog has been
	 * dismissed.
	 */
	protected final void setStatusMessage(final String pMessage) {

		Runnable wR = new Runnable() {

			@Override
			public void run() {

				if (fProgressDialog != null) {

					fProgressDialog.setMessage(pMessage);

				}

			}

		};
		fHandler.post(wR);

	}

	// =====================
	// Protected Class Nexus
	// =====================

	protected abstract AbstractBrandingCache getBrandingCache();

	/**
	 * Implementations must set a non-null stream with setOutputStream, because processStream
	 * writes to it without checking.
	 */
	protected abstract void initOutputStream() throws IOException;

	/**
	 * Returns a Thread that when it runs will do the work of this AbstractDownloadTask.
	 */
	protected abstract Thread newDownloadThread();

}
