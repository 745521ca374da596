package com.selnero.java.client.controller.model;

import android.util.Base64;

import biz.source_code.base64Coder.Base64Coder;

import com.eldato.soi.v02.connector.json.BinaryRef;
import com.eldato.soi.v02.connector.json.WSChangePaneModeResult;
import com.eldato.soi.v02.connector.json.WSDialogHandle;
import com.eldato.soi.v02.connector.json.WSEditorRecord;
import com.eldato.soi.v02.connector.json.WSEditorService;
import com.eldato.soi.v02.connector.json.WSGetAvailableValuesResult;
import com.eldato.soi.v02.connector.json.WSGetMenuDefsResult;
import com.eldato.soi.v02.connector.json.WSHandlePropertyChangeResult;
import com.eldato.soi.v02.connector.json.WSMenuDef;
import com.eldato.soi.v02.connector.json.WSOpenEditorModelDetails;
import com.eldato.soi.v02.connector.json.WSPerformActionResult;
import com.eldato.soi.v02.connector.json.WSProperty;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.eldato.soi.v02.connector.json.WSQueryService;
import com.eldato.soi.v02.connector.json.WSReadPropertyResult;
import com.eldato.soi.v02.connector.json.WSReadResult;
import com.eldato.soi.v02.connector.json.WSRedirection;
import com.eldato.soi.v02.connector.json.WSWritePropertyResult;
import com.eldato.soi.v02.connector.json.WSWriteResult;
import com.selnero.java.client.Application;
import com.selnero.java.client.ApplicationServices;
import com.selnero.java.client.ServiceException;
import com.selnero.java.client.controller.view.AbstractDialogViewController;
import com.selnero.java.client.model.EditorModel;
import com.selnero.java.client.model.EditorRecord;
import com.selnero.java.client.model.RecordDef;
import com.selnero.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class EditorModelController extends DialogModelController {
	
	/**
	 * True when both are the same reference, including both null. False when only one is null.
	 * Otherwise the result of equals.
	 */
	static public final boolean nullSafeEqual(Object pObj1, Object pObj2) {
		boolean wAnswer = false;
		if(pObj1 == pObj2) {
			wAnswer = true;
		} else if (pObj1 != null && pObj2 != null){
			wAnswer = pObj1.equals(pObj2);
		}
		return wAnswer;
	}
		
	/**
	 * Both roots must be set before any binary is read or written, or checkLargeBinaryPaths
	 * throws.
	 */
	public static String PathForLargeBinaries;
	public static String PathForPendingLargeBinaries;
	/**
	 * Block size requested per readProperty call. The upload side reads 256000-byte blocks, which
	 * Base64 encodes to 341336 characters each.
	 */
	public static final int BLOCK_SIZE = 256000;
	
	public EditorModelController(AbstractDialogViewController pRootController, EditorModel pEditorModel) throws ServiceException {
		super(pRootController, pEditorModel);
	}
	
	/**
	 * Menu defs returned with the open details are handled at once. The first one becomes the
	 * editor model's menu def.
	 */
	public EditorModelController(AbstractDialogViewController pRootController, EditorModel pModel, WSOpenEditorModelDetails pOpenDetails) 
			throws ServiceException {
		super(pRootController, pModel);
		//Assume that any menus came from a quick open vs. request
		WSGetMenuDefsResult wMenuResult = pOpenDetails.getGetMenuDefsResult();
		if(wMenuResult != null) {
			getViewController().handleWSResult(wMenuResult, this.getDialogHandle());
			if(wMenuResult.getMenuDefs().size() != 0) { //Should be a single menudef
				getEditorModel().setMenuDef((WSMenuDef) wMenuResult.getMenuDefs().get(0));
			} 
		}
	}
	
	/**
	 * Fails fast if either root is unset. Otherwise creates both roots; mkdirs does nothing when
	 * they already exist.
	 */
	private static void checkLargeBinaryPaths() {
		if(PathForLargeBinaries == null || PathForPendingLargeBinaries == null) {
			throw new RuntimeException("Large binary paths have not been set");
		}
		new File(PathForLargeBinaries).mkdirs();
		new File(PathForPendingLargeBinaries).mkdirs();
		//NOTE:  There are currently no mechanisms for cleaning up this folder
	}
	
	public static String pathFor(WSDialogHandle pDialogHandle, String pObjectId, String pPropertyName) {
		return pathFor(PathForLargeBinaries, pDialogHandle, pObjectId, pPropertyName);
	}
	
	public static String pathForPending(WSDialogHandle pDialogHandle, String pObjectId, String pPropertyName) {
		return pathFor(PathForPendingLargeBinaries, pDialogHandle, pObjectId, pPropertyName);
	}
	
	/**
	 * Name is the trimmed object id plus "_" (when an id is given), the property name, "_", and
	 * the handle value. Example: id " 42 ", property "photo", handle 7 gives "42_photo_7".
	 */
	private static String pathFor(String pParentPath, WSDialogHandle pDialogHandle, String pObjectId, String pPropertyName) {
		File wF = new File(pParentPath, prefixForObjectId(pObjectId) + pPropertyName 
				+ suffixForDialogHandle(pDialogHandle));
		// A property name containing ".." or a separator could resolve outside the parent, so the
		// path must resolve strictly inside it.
		if(!isWithin(new File(pParentPath, ""), wF)) {
			throw new IllegalArgumentException("Binary path is outside of its parent folder: " + pPropertyName);
		}
		// mkdirs includes the final name, so an empty directory is left at this path until a
		// binary replaces it.
		wF.mkdirs(); //Create any undergirding directories
		return wF.getAbsolutePath();
	}
	
	/**
	 * Canonical paths resolve ".." and symlinks. The trailing separator keeps "/data/bin2" from
	 * counting as inside "/data/bin". The base itself is not inside. An IOException counts as
	 * outside.
	 */
	private static boolean isWithin(File pBase, File pFile) {
		try {
			String wBase = pBase.getCanonicalPath();
			String wPath = pFile.getCanonicalPath();
			String wPrefix = wBase.endsWith(File.separator) ? wBase : wBase + File.separator;
			return wPath.startsWith(wPrefix) && wPath.length() > wPrefix.length();
		} catch (IOException e) {
			return false;
		}
	}

	/*
	 * 
	 * Get the prefix to be used when an object id is in use.
	 * 
	 */
	public static String prefixForObjectId(String pObjectId) {
		String wAnswer = "";
		if(pObjectId != null) {
			wAnswer = pObjectId.trim() + "_";
		}
		return wAnswer;
	}
	
	/**
	 * pDialogHandle must not be null.
	 */
	static public String suffixForDialogHandle(WSDialogHandle pDialogHandle) {
		return "_" + pDialogHandle.getHandleValue();
	}
	
	/**
	 * Current pending writes are sent so the server can compute values against unsaved edits.
	 * getPendingWrites must not be null here.
	 */
	public WSGetAvailableValuesResult getAvailableValues(String pPropertyName) throws JSONException, IOException {
		//TODO, look for local application caching for value
		return  ApplicationServices.getInstance().getEditorService()
				.getAvailableValues(getDialogHandle(), pPropertyName, getEditorModel().getPendingWrites().toWSEditorRecord());
	}
	
	/**
	 * On a server exception the messages are shown and the model is left unchanged. The result is
	 * returned either way.
	 */
	public WSChangePaneModeResult changePaneMode(String pPaneMode) throws JSONException, IOException, ServiceException {
		ensureOpen();
		
		WSChangePaneModeResult wR = ApplicationServices.getInstance().getEditorService().changePaneMode(getDialogHandle(), pPaneMode);
		if(wR.getException() != null) {
			//TODO - this will only display the first message (array) 
			getCvApplication().displayMessages(wR.getException(), getViewController().getView());
		} else {
			getViewController().handleWSResult(wR, getDialogHandle());
			getEditorModel().setPaneMode(pPaneMode);
			getEditorModel().updateEditorRecordDef(wR.getEditorRecordDef()); //Since pane mode has changed
		}
		return wR;
	}
	
	public EditorModel getEditorModel() {
		return (EditorModel) getDialogModel();
	}
	
	/* 
	 * Open the remote editor model if necessary
	 * 
	 */
	@Override
	public void ensureOpen() throws JSONException, IOException, ServiceException {
		if(!getDialogModel().isOpen()) {
			//No exception on open, otherwise exception is thrown
			getViewController().handleWSResult(
					ApplicationServices.getInstance().getEditorService().open(getDialogHandle()), 
							getDialogHandle());
			// Marked open only after handleWSResult returns, so a failed open is tried again on
			// the next call.
			getEditorModel().setOpen(true);
		} 
	}
	
	/**
	 * Every property that has a value in pChangedValues becomes a pending value again. Null input
	 * does nothing.
	 */
	private void overlayWithChangedValues(EditorRecord pChangedValues) {
		
		if(pChangedValues != null) {
			Iterator<String> wIter = pChangedValues.getRecordDef().getRecordSpec().iterator();
	        while(wIter.hasNext()) {
	        	String wPropName = wIter.next(); 
		        if (pChangedValues.hasValue(wPropName)) {
		          getEditorModel().setPendingValue(wPropName, pChangedValues.getValue(wPropName));
		        }
	        }
		}
	}

	/**
	 * Sends the changed property together with all pending writes, or null when there are none.
	 * Any side-effect record the server returns is merged into the editor model.
	 */
	public final WSHandlePropertyChangeResult processSideEffects(WSDialogHandle pDialogHandle, String pPropertyName, Object pValue)
			throws JSONException, IOException, ServiceException {
		
		EditorRecord wPendingWrites = getEditorModel().getPendingWrites();
		WSHandlePropertyChangeResult wResult = ApplicationServices.getInstance().getEditorService().handlePropertyChange(
				Application.getInstance().getSessionHandle(), 
				pDialogHandle,
				pPropertyName,
				new WSProperty(pPropertyName, pValue),
				wPendingWrites == null ? null : wPendingWrites.toWSEditorRecord());
		
		getViewController().handleWSResult(wResult, pDialogHandle);
		
		//place the new values on the edit model
		if(wResult.getSideEffects() != null) {
			EditorRecord wNewER = new EditorRecord(wResult.getSideEffects().getEditorRecord(), wResult.getSideEffects().getEditorRecordDef());
			boolean wClearPendings = true;
			getEditorModel().mergeEditorRecordValues(wNewER, wClearPendings);
		}
		return wResult;
	}
	
	@Override
	public void read() throws JSONException, IOException, ServiceException {
		
		ensureOpen();
		WSEditorService wEditServ = ApplicationServices.getInstance().getEditorService();
		// Captured before the read so unsaved edits can be laid back over the freshly read record.
		EditorRecord wPendingWrites = getEditorModel().getPendingWrites();
		
		//A side-effect is that the editor record def will automatically be updated as well (given the change in pane mode)
		WSReadResult wReadResult = wEditServ.read(getEditorModel().getDialogHandle());
		getViewController().handleWSResult(wReadResult, getDialogHandle());
		//NOTE: wReadResult.getEditorRecordDef may be null 
		EditorRecord wNewER = new EditorRecord(wReadResult.getEditorRecord(), wReadResult.getEditorRecordDef());
		getEditorModel().setEditorRecord(wNewER);
        
		//TODO -- must determine how to deal with changes having been made while this went off to read
		overlayWithChangedValues(wPendingWrites);
	}
	
	/**
	 * @throws JSONException 
	 * @throws ServiceException 
	 * 
	 */
    public void readBinary(BinaryRef pBinaryRef, String pPropertyName) throws JSONException, IOException, ServiceException {
    	readBinary(getDialogHandle(), pBinaryRef, pPropertyName, null);
    }
    
	/**
	 * @throws JSONException 
	 * @throws ServiceException 
	 * 
	 */
    public static void readBinary(WSDialogHandle pDialogHandle, BinaryRef pBinaryRef, String pPropertyName) throws JSONException, IOException, ServiceException {
    	readBinary(pDialogHandle, pBinaryRef, pPropertyName, null);
    }
    
	/**
	 * 
	 * Limitations:
	 * 1. All binaries are written to the same root directory and as such, name conflicts could occur
	 * 2. There is no ability to flush old binaries out of that directory
	 * 3. There are currently no background facilities for overlapping binary downloads
	 * 
	 * @throws JSONException
	 * @throws IOException
	 * @throws ServiceException 
	 */
    public static void readBinary(WSDialogHandle pDialogHandle, BinaryRef pBinaryRef, String pPropertyName, String pObjectId) throws JSONException, IOException, ServiceException {
		
		checkLargeBinaryPaths();
		
		WSEditorService wEditServ = ApplicationServices.getInstance().getEditorService();
		WSQueryService wQueryServ = ApplicationServices.getInstance().getQueryService();
		String wPath = pathFor(pDialogHandle, pObjectId, pPropertyName);
		File wFile = new File(wPath);
		if(wFile.exists()) {
			wFile.delete();
		}
		int wLength = 0;
		int wSeq = 0;
		boolean hasMore = false;

		FileOutputStream wFOS = null;
		boolean wLoaded = false;
		try {
			do {
				WSReadPropertyResult wRPR = null;
				if(pObjectId == null) {
					wRPR = wEditServ.readProperty(pDialogHandle, pPropertyName, wSeq++, BLOCK_SIZE);
				} else {
					wRPR = wQueryServ.readProperty(pDialogHandle, pPropertyName, pObjectId, wSeq++, BLOCK_SIZE);
				}
				if(wRPR.getException() != null) {
					throw new IOException(wRPR.getException().getMessage());
				}
				if(wRPR.getDataLength() > 0) {
					wLength += wRPR.getData().length();
					if(wFOS == null) {
						// Opened lazily, so no file exists when no data arrives. Append mode is
						// correct because the file was deleted above.
						wFOS = new FileOutputStream(wFile, true); 
					}
					//NOTE:  Not very efficient at the moment, could be refactored
					byte [] wDecoded = Base64.decode(wRPR.getData(), 0);
					wFOS.write(wDecoded, 0, wDecoded.length);
					wLoaded = true;
				} else {
					//An empty block ends the read
					break;
				}
				hasMore = wRPR.getHasMore();
			} while(hasMore);
		} finally {
			//It is possible that this is reached with an exception
			//but some data has been read; if so, should still succeed and set the FILE or URL
			//marker and rely on a lazy reading mechanism in case any more data is needed
			if(wLoaded) {
				// An exception still propagates after this; pBinaryRef is resolved to the partial
				// file first.
				wFOS.close();
				pBinaryRef.resolveWithPath(wPath);
				//TODO -- may need facilities of knowing that this is special type
				//Can we optimize around availability of this data?  
			} else {
				//Here indicate nothing has been read, and rely on an object ID (if there is one) to facilitate later fetches
				pBinaryRef.resolveWithNoData();
				if(wFOS != null) {
					wFOS.close();
				}
			}
		}
	}
	
	/**
	 * The server action id is "find:" followed by the property name. Pending writes go along with
	 * it.
	 */
	public WSRedirection performFind(String pPropertyName) throws ServiceException, JSONException, IOException {
		WSPerformActionResult wResult =
				ApplicationServices.getInstance().getEditorService().performAction(
						getDialogHandle(), "find:" + pPropertyName, getEditorModel().getPendingWrites().toWSEditorRecord());
		getViewController().handleWSResult(wResult, getDialogHandle());
		return wResult.getRedirection();
	}
	
	/*
	 * Perform the selection against a outstanding query dialog
	 * 
	 */
	public void performSelection(String pPropertyName, String pObjectId /*TODO -- Verify we have an editor model here */) {
		
		throw new IllegalArgumentException("Not implemented");
	}
	
	public Object readValue(String pPropertyName) {
		// A pending value wins. A pending null falls back to the record's value.
		Object wValue = getEditorModel().getPendingWrites().getValue(pPropertyName);
		if(wValue == null) {
			wValue = getEditorModel().getEditorRecord().getValue(pPropertyName);
		}
		return wValue;
	}
	
	public void setValue(String pPropertyName, Object pValue) {
		Object wOriginalValue = getEditorModel().getEditorRecord().getValue(pPropertyName);
		// Setting a value back to the record's value drops the pending entry, so pending writes
		// hold only real changes.
		if(nullSafeEqual(wOriginalValue, pValue)) {
			getEditorModel().getPendingWrites().removeValue(pPropertyName);
		} else {
			getEditorModel().getPendingWrites().setValue(pPropertyName, pValue);
		}
	}
	
	/*
	 * ie. write values to the server
	 * 
	 * Override point
	 * 
	 */
	public WSWriteResult write(boolean pCloseDialog)  throws JSONException, IOException, ServiceException {
		return write(pCloseDialog, null);
	}
	
	/*
	 * ie. write values to the server
	 * 
	 * 
	 */
	public WSWriteResult write(boolean pCloseDialog, Map<String, String> pSettings)  throws JSONException, IOException, ServiceException {
		
		WSEditorService wEditServ = ApplicationServices.getInstance().getEditorService();
		ensureOpen();
		
		//There can be sideeffects triggered from the handle property change,
		//which are transparent to this routine
		WSEditorRecord wPendingWrites = this.getEditorModel().getPendingWrites().toWSEditorRecord();

		WSWriteResult wRecordRS = null;
		if(pCloseDialog) {
			this.getViewController().getDialogHandle();
		}

		//Write large binaries, if any
		writeLargeBinaries(wEditServ, getEditorModel());

		if (pSettings != null && Application.getInstance().isServerVersionAtLeast(1, 3, 280))
		{
			wRecordRS = wEditServ.write2(getDialogHandle(), wPendingWrites, pSettings);
		}
		else
		{
			wRecordRS = wEditServ.write(getDialogHandle(), wPendingWrites);
		}
		
		// On a server exception nothing is applied, and the dialog is not closed even when
		// pCloseDialog is true.
		if(wRecordRS.getException() == null) {
			getViewController().handleWSResult(wRecordRS, getDialogHandle());
	        
			//TODO -- null editor record def case needs to be taken into account, that is an edge case
			//but can happen in the case of changing tab without rewriting, the server does NOT provide an editor record def 
			//since it has not been changed
	        if(wRecordRS.getEditorRecord() != null && wRecordRS.getEditorRecordDef() != null) {
	        	// Only when both record and def come back are the record replaced, the local
	        	// binary files deleted and the pane mode set to "READ".
	        	getEditorModel().setEditorRecord(
	        			new EditorRecord(wRecordRS.getEditorRecord(), wRecordRS.getEditorRecordDef())
	        	);
	        	removePendingWriteLargeBinaries();
        		getEditorModel().setPaneMode("READ");
	        } 
			if(pCloseDialog) {
				  boolean wServerDestroyed = getViewController().isDestroyed();
				  // Passes true only when the view controller is not already destroyed.
				  getViewController().close(wServerDestroyed ? false : true);
			}
		}
		return wRecordRS;
	}
	
	private void movePendingWriteLargeBinaries() {
		
		//TODO - switch to use new feature of getValue to return binaries
		RecordDef wRD = (RecordDef)
				getEditorModel().getEditorRecord().getRecordDef();
        for (String wPN : wRD.getRecordSpec()) {
        	WSPropertyDef wPD = wRD.getPropertyDef(wPN);
        	if(wPD.isBinaryRefType()) {
        		File wPending = new File(pathForPending(getDialogHandle(), null, wPN));
        		if(wPending.exists()) {
        			if(wPending.isDirectory()) {
        				wPending.delete(); //Null path was written
        			} else {
	        			File wOriginal = new File(pathFor(getDialogHandle(), null, wPN));
	        			if(wOriginal.exists()) {
	        				wOriginal.delete();
	        			}
	        			BinaryRef wBR = (BinaryRef) getEditorModel().getEditorRecord().getValue(wPN);
	        			if(wBR != null) {
	        				wPending.renameTo(wOriginal);
	        				wBR.resolveWithPath(wOriginal.getAbsolutePath());
	        			}
        			}
        		}
        	}
        }
	}
	
	/**
	 * For each binary property, deletes both the pending and the cached file at the null-object-id
	 * paths. They are fetched again on the next readBinary.
	 */
	private void removePendingWriteLargeBinaries() {
		RecordDef wRD = (RecordDef)
				getEditorModel().getEditorRecord().getRecordDef();
        for (String wPN : wRD.getRecordSpec()) {
        	WSPropertyDef wPD = wRD.getPropertyDef(wPN);
        	if(wPD.isBinaryRefType()) {
        		File wPending = new File(pathForPending(getDialogHandle(), null, wPN));
        		if(wPending.exists()) {
        			wPending.delete();
        		}
    			File wOriginal = new File(pathFor(getDialogHandle(), null, wPN));
				if(wOriginal.exists()) {
					wOriginal.delete();
				}
        	}
        }
	}
	
	
	/**
	 * A binary property is sent when it has a pending BinaryRef, or when its key is pending with
	 * null while the record holds a value. That second case is a delete.
	 */
	private void writeLargeBinaries(WSEditorService pEditorService, EditorModel pEditorModel) throws JSONException, IOException {
		
		checkLargeBinaryPaths();
		
        int wBlockSize = BLOCK_SIZE;
		
        //TODO - switch to use new feature of getValue to return binaries
		RecordDef wRD = (RecordDef)
				getEditorModel().getEditorRecord().getRecordDef();
        for (String wPropertyName : wRD.getRecordSpec()) {
        	WSPropertyDef wPD = wRD.getPropertyDef(wPropertyName);
        	if(wPD.isBinaryRefType()) {
        		BinaryRef wPendingLBP = (BinaryRef) pEditorModel.getPendingWrites().getValue(wPropertyName);
        		BinaryRef wOriginalLBP = (BinaryRef) pEditorModel.getEditorRecord().getValue(wPropertyName);
        		
        		boolean wIsDelete = false;
        		if(wOriginalLBP != null 
        				&& wPendingLBP == null 
        				&& pEditorModel.getPendingWrites().hasValue(wPropertyName)) {
        			wIsDelete = true;
        		}
        		
        		if(wIsDelete || wPendingLBP != null) {
        			
        			if(wIsDelete) { 
        				//Pass an empty string to indicate a deletion is going to be performed
        				WSWritePropertyResult wWPR = pEditorService.writeProperty(getDialogHandle(), wPropertyName, "", false);
						if(wWPR.getException() != null) {
							throw new IOException(wWPR.getException().getMessage());
						}
					
        			} else {
        				// The pending BinaryRef path must parse as a URL, for example a "file:"
        				// URL.
        				InputStream wIS = CvBitmapUtil.asInputStream(new URL(wPendingLBP.getPath()));
        				boolean wAppend = false;
        				byte [] wData = new byte[wBlockSize];
        				WSWritePropertyResult wWPR = null;
        				int wCount = -1;
        				try {
        				do {
        					// A read may return fewer than 256000 bytes. For example, a
        					// 600000-byte file usually goes as 256000, 256000 and 88000. An empty
        					// source sends no block.
        					wCount = wIS.read(wData);
        					if(wCount != -1) {
        						//TODO -- shouldn't Base64Coder.encode be Base64.encodeToString???
        						String wToWrite =  new String(Base64Coder.encode(wData, wCount));
        						// TODO -- this is 33% larger than it needs to be; (no more than 1 block should be at EOF) re-use the array is the ideal solution
        						wWPR = pEditorService.writeProperty(getDialogHandle(), wPropertyName, wToWrite, wAppend);
        						// Only the first block replaces the server value; every later
        						// block appends.
        						wAppend = true;
        						if(wWPR.getException() != null) {
        							throw new IOException(wWPR.getException().getMessage());
        						}
        					} 
        				} while (wCount != -1);
        				} finally {
        					wIS.close();
        				}
        			}
        		} 
        	}
        }
		//Now that the servers copy of the large binary has been uploaded
		//it could be moved as a pending
	}
}
