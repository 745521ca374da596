package com.eldato.cnf.xml.reader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Drives a progress value that bounces between 0 and 1, one step for each array read call. The
 * call count from the previous read of the same URL becomes the length of one sweep.
 */
public class ProgressFilterInputStream extends FilterInputStream {

	// save the counted sizes of streams from different URLs
	private static final HashMap<String, Integer> fKnownSizes = new HashMap<String, Integer>();

	// default value for input stream counter
	private static final float DEFAULT_FULL = 50.0f;

	/* logic for the progress display loop */
	boolean fDirection = true;
	int fTotalCount;
	float fCount;
	float fFull = DEFAULT_FULL;

	XMLParseProgressListener fListener;
	String fURL;

	/**
	 * Create a new progress-reporting FilterInputStream. You must pass in an
	 * already opened InputStream.
	 * 
	 * @param in
	 *            The stream to read. It should already be opened.
	 */
	public ProgressFilterInputStream(InputStream in,
			XMLParseProgressListener pListener, String pURL) {
		super(in);
		// The sweep length is the count recorded at the last close for this URL, or 50 for a URL
		// not yet seen.
		fFull = getReadCount(pURL);
		fListener = pListener;
		fURL = pURL;
	}

	/**
	 * close the stream.
	 */
	@Override
	public void close() throws IOException {
		// remember the read count for this URL
		fKnownSizes.put(fURL, fTotalCount);

		if (fListener != null) {
			fListener.onXMLParseClose();
		}
		super.close();
	}

	/**
	 * NOTE: There should be code to count actual bytes read, not just array
	 * calls.
	 */
	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {

		// Counted before delegating, so each call counts once however many bytes it returns.
		// Single-byte read() calls are not counted.
		reportStatus(); // set up for the increment
		return super.read(buffer, offset, count);
	}

	private float getReadCount(String pURL) {
		float wAnswer = DEFAULT_FULL;
		if (fKnownSizes.containsKey(pURL)) {
			wAnswer = fKnownSizes.get(pURL);
		}
		return wAnswer;
	}

	private void reportStatus() {
		fTotalCount++;
		if (fDirection) {
			fCount++;
		} else {
			fCount--;
		}
		// With fFull at 50, the count climbs 1..50, turns, and falls back to 0. Exact float
		// comparison works because the count moves in whole steps from 0.
		if (fCount == fFull || fCount == 0) {
			fDirection = !fDirection;
		}
		float wProgress = fCount / fFull;
		if (fListener != null) {
			fListener.onXMLParseProgress(wProgress);
		}
	}

}
