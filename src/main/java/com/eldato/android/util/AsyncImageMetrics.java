/*
 * Bundles what an asynchronous image download needs: the loader, a BinaryRef that describes the
 * image, the listener to notify, a target size, and, for model-backed images, a Runnable that
 * reads the binary through EditorModelController.readBinary. The three constructors cover a plain
 * URL, an editor model (where a pending write wins over the saved record value) and a query
 * record. Raw property values are turned into a BinaryRef by asBinaryRef, and sizes are normalised
 * by extractImageSize. Every field is final and is set once during construction.
 */
package com.eldato.android.util;

import com.eldato.soi.v02.connector.json.BinaryRef;
import com.eldato.soi.v02.connector.json.WSDialogHandle;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.controller.model.EditorModelController;
import com.selnero.java.client.model.DataDictionary;
import com.selnero.java.client.model.EditorModel;
import com.selnero.java.client.model.QueryModel;
import com.selnero.java.client.model.QueryRecord;

//
// Class used to encapsulate the collection of information
// needed to asynchronously download image data.
//
public class AsyncImageMetrics {

	public final AsyncImageLoader imageLoader;
	public final BinaryRef binaryRef;
	public final String propertyName;
	public final Runnable brLoader;
	public final ImageLoadListener loadListener;
	/**
	 * Always holds at least two entries after extractImageSize: for example {48} becomes {48,48},
	 * and null becomes {100dp,100dp} in pixels.
	 */
	public final Integer[] imageSize;

	public AsyncImageMetrics(AsyncImageLoader pImageLoader, String pURL, ImageLoadListener pILL, Integer[] pImageSize) {
		imageLoader = pImageLoader;
		binaryRef = new BinaryRef(pURL);
		// The URL form has no property, so it also carries no Runnable for reading the binary
		// through a model.
		propertyName = null;
		brLoader = null;
		loadListener = pILL;
		imageSize = extractImageSize(pImageSize);
	}

	public AsyncImageMetrics(AsyncImageLoader pImageLoader, EditorModel pEditorModel, WSPropertyDef pPropertyDef, ImageLoadListener pILL, Integer[] pImageSize) {
		imageLoader = pImageLoader;
		binaryRef = extractBinaryRef(pEditorModel, pPropertyDef);
		propertyName = pPropertyDef.getName();
		// The Runnable reads binaryRef and propertyName from this instance when it runs, not when
		// it is built; it passes a null object id.
		brLoader = buildBRRunnable(pEditorModel.getDialogHandle());
		loadListener = pILL;
		imageSize = extractImageSize(pImageSize);
	}

	public AsyncImageMetrics(AsyncImageLoader pImageLoader, QueryModel pQueryModel, QueryRecord pQueryRecord, WSPropertyDef pPropertyDef, ImageLoadListener pILL, Integer[] pImageSize) {
		imageLoader = pImageLoader;
		propertyName = pPropertyDef.getName();
		binaryRef = extractBinaryRef(pQueryRecord, pPropertyDef);
		loadListener = pILL;
		// The query form also passes the record's object id to readBinary.
		brLoader = buildBRRunnable(pQueryModel.getDialogHandle(), pQueryRecord.getObjectId());
		imageSize = extractImageSize(pImageSize);
	}

	/**
	 * Keeps an existing BinaryRef as is, and wraps a string only if it is non-empty and the
	 * property is typed as a URL in the data dictionary. Null, an empty string, a string on a
	 * non-URL property or any other type yields null.
	 */
	private BinaryRef asBinaryRef(Object pRawValue, WSPropertyDef pPropertyDef) {

		Object wTempAnswer = pRawValue;

		if (wTempAnswer instanceof String) {

			String wTempAnswerS = (String)wTempAnswer;
			if(   0 < wTempAnswerS.length()
					&& null != pPropertyDef
					&& pPropertyDef.isDataDictType(DataDictionary.KEY_URL)) {

				wTempAnswer = new BinaryRef(wTempAnswerS);
			}
		}

		return (wTempAnswer instanceof BinaryRef) ? (BinaryRef)wTempAnswer : null;
	}

	private Runnable buildBRRunnable(final WSDialogHandle pHandle) {
		return buildBRRunnable(pHandle, null);
	}

	private Runnable buildBRRunnable(final WSDialogHandle pHandle, final String pObjectId) {

		// Exceptions from readBinary are printed and swallowed, so the Runnable never throws to
		// whatever executes it.
		return new Runnable() { @Override public void run() { try { 

				EditorModelController.readBinary(pHandle, binaryRef, propertyName, pObjectId);

			} catch(Exception wExc) { wExc.printStackTrace(); } } };
	}

	private BinaryRef extractBinaryRef(EditorModel pEditorModel, WSPropertyDef pPropertyDef) {

		Object wValue = null;
		// A pending write takes precedence; if none exists, or it holds null, the committed record
		// value is used instead.
		if(pEditorModel.hasPendingValue(pPropertyDef.getName())) {

			wValue = pEditorModel.getPendingWrites().getValue(pPropertyDef.getName());
		}

		wValue = (null == wValue) ? (pEditorModel.getEditorRecord().getValue(pPropertyDef.getName())) : (wValue);

		return asBinaryRef(wValue, pPropertyDef);
	}

	private BinaryRef extractBinaryRef(QueryRecord pQueryRecord, WSPropertyDef pPropertyDef) {

		Object wObject = pQueryRecord.getValueByName(pPropertyDef.getName());
		return asBinaryRef(wObject,pPropertyDef);
	}

	/**
	 * Null or empty input gets a 100dp square, a single value is repeated for both dimensions, and
	 * arrays of two or more entries are returned as the same array.
	 */
	private Integer[] extractImageSize(Integer[] pImageSize) {

		Integer wDefaultSize = DisplayUtil.dpToPixels(100);
		Integer[] wAnswer = (null == pImageSize || 0 == pImageSize.length) ? (new Integer[] {wDefaultSize,wDefaultSize}) : (pImageSize);
		wAnswer = 1 == wAnswer.length ? (new Integer[] {wAnswer[0],wAnswer[0]}) : (wAnswer);
		return wAnswer;
	}
}
