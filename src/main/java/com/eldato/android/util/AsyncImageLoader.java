/*
 * Loads bitmaps for BinaryRef references on a background executor and delivers them to listeners
 * on the UI thread. Results are kept in an in-memory LRU of CachedBitmap entries, keyed by path
 * and size or by per-reference identity objects when there is no path, with a file cache beside
 * it. loadImage returns a stub or cached bitmap at once and, when needed, caches a new entry and
 * submits an ImageRetriever, which decodes from inline base64, a URL or file, or a supplied loader
 * runnable. The finished entry goes to the UI thread either directly or through
 * BatchedImageNotifier's 500 ms batches. notifyListener then calls back only listeners whose
 * holder still maps to that entry in fPendingLoads, so holders rebound to another image in the
 * meantime are skipped.
 */
package com.eldato.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.util.Base64;
import android.view.Gravity;

import com.eldato.android.AndLocalFileUtil;
import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.CvLog;
import com.eldato.android.GarbageCache;
import com.eldato.android.ViewUtils;
import com.eldato.android.library.v2.R;
import com.eldato.gml.SizeProperty;
import com.eldato.soi.v02.connector.json.BinaryRef;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

public class AsyncImageLoader {
	
	/**
	 * Delegates to fTracer, which is constructed with tracing switched off.
	 */
	private static void		trace(String pMethodID, String pContent) {
		fTracer.trace(pMethodID, pContent);
	}
	
	public static final boolean TRACE_STATE = false;
	private static CvLog.Tracer fTracer = new CvLog.Tracer(AsyncImageLoader.class, false); //must match above

	/**
	 * MEMORY_CACHE_LIMIT is only the floor for the LRU capacity computed in the constructor;
	 * FILE_CACHE_LIMIT is handed to LruFileCache.
	 */
	private static final int MEMORY_CACHE_LIMIT = 24, FILE_CACHE_LIMIT = 50;
	/**
	 * Default mode shows the stub for every load that is not ready yet; see the branch in
	 * loadImage.
	 */
	private PlaceHolderMode fUsePlaceholder = PlaceHolderMode.placeholder;
	private static final String FILE_CACHE_SUBDIR = "CvImageCache";
	public static final int STUB_ID = R.drawable.loading_marker; //TODO - change this to a CV image
	/**
	 * Static and decoded once, so every loader instance and every requested size shares the same
	 * stub bitmap.
	 */
	private static Bitmap fStubBitmap = null;
	/**
	 * Fires on the Timer's own thread, so run posts the delivery to the current activity's handler
	 * so that listeners are called on the UI thread.
	 */
	private static class InvalidateTimerTask extends TimerTask {
		
		private AsyncImageLoader fLoader;
		private BatchedImageNotifier fNotifier;
		
		public InvalidateTimerTask(AsyncImageLoader pLoader, BatchedImageNotifier pNotifier) {
			fLoader = pLoader;
			fNotifier = pNotifier;
		}

		@Override
		public void run() {
			AndroidApplicationProvider.getInstance().getCurrentActivity().getUtil().getHandler().post(getNotifyAdaptersR());
		}

		public Runnable getNotifyAdaptersR() {
			return new Runnable() {				
				@Override
				public void run() {
					// reset hands back a copy of the finished batch, so the notifier's sets can
					// change while these entries are delivered.
					Set<CachedBitmap> wList = fNotifier.reset();
					for (CachedBitmap wCB : wList) {
						fLoader.notifyListener(wCB);
					}
				}
			};
		}		
	}	
	
	/**
	 * Gathers finished entries into timed batches. The first add while idle starts a 500 ms timer
	 * and goes into fToNotify, and adds while a timer is pending go into fToNotifyNext. Example: A
	 * at 0 ms starts the timer, and B at 100 ms and C at 300 ms wait in the next set. At 500 ms
	 * reset returns {A}, promotes {B,C} and schedules another timer, so B and C are delivered
	 * around 1000 ms.
	 */
	public static class BatchedImageNotifier {
		private static final int DELAY = 500;
		private Set<CachedBitmap> fToNotify = new HashSet<CachedBitmap>();
		private Set<CachedBitmap> fToNotifyNext = new HashSet<CachedBitmap>();
		private Timer fTimer; /* timer is running (possibly throwing), when this is not null */
		private AsyncImageLoader fLoader;
		
		public BatchedImageNotifier(AsyncImageLoader pLoader) {
			fLoader = pLoader;
		}
		
		public void addToBatch(CachedBitmap pCB) {
			// Locks on the static fSyncOnMe, so all notifiers share one monitor.
			synchronized (fSyncOnMe) {
				if (fTimer == null) {
					fTimer = new Timer();
					fTimer.schedule(new InvalidateTimerTask(fLoader, this), DELAY);
					fToNotify.add(pCB);
				}
				else {
					fToNotifyNext.add(pCB);
				}				
			}
		}
		
		/**
		 * Returns the batch being delivered, promotes the waiting set, and then either clears
		 * fTimer so the next add starts a fresh cycle or schedules another round for the promoted
		 * entries.
		 */
		public Set<CachedBitmap> reset() {
			Set<CachedBitmap> wAnswer = new HashSet<CachedBitmap>();
			
			synchronized(fSyncOnMe) {
				for (CachedBitmap wCB : fToNotify) {
					wAnswer.add(wCB);
				}
				
				fToNotify.clear();
				fToNotify.addAll(fToNotifyNext);
				fToNotifyNext.clear();
				// Each round gets its own Timer, and its single task has already fired, so
				// cancelling ends that Timer's thread.
				if (fTimer != null) fTimer.cancel();
				
				if (fToNotify.isEmpty()) {
					fTimer = null;
				}
				else { /* more to come */
					fTimer = new Timer();
					fTimer.schedule(new InvalidateTimerTask(fLoader, this), DELAY);
					trace("BatchedImageNotifier", ".reset secondary batch queued: "+fToNotify.size());
				}
			}
			return wAnswer;
		}
	}
	
	/**
	 * Public static monitor guarding every BatchedImageNotifier's sets and timer.
	 */
	public static Object fSyncOnMe = new Object();
	/**
	 * Maps a listener's holder to the CachedBitmap it is currently waiting for. It has weak keys,
	 * so collected holders drop out, and it is wrapped for synchronized access.
	 */
	private Map<Object, CachedBitmap> fPendingLoads;
	/**
	 * Keys are either path:size strings or identity objects from buildNoPathKey. LruCache's
	 * default sizeOf counts each entry as 1, so the capacity is an entry count.
	 */
	LruCache<Object, CachedBitmap> fMemoryCache;
	LruFileCache fFileCache;
	
	private Point fMaxImageDim;
	private BatchedImageNotifier fBatchedNotifier;
	boolean fBatchUIUpdates;
	
	public AsyncImageLoader(Context pContext, Point pMaxImageDim) {
		// Both heap figures are in kilobytes.
		int wMaxMemory = (int) (Runtime.getRuntime().maxMemory()/1024); 
		int wTotalMemory = (int) (Runtime.getRuntime().totalMemory()/1024);
		
		// Example: a max of 65536 KB and a total of 20000 KB give 45536/15 = 3035 entries, and a
		// nearly full heap falls back to at least 24.
		int wCacheSize = Math.max((wMaxMemory-wTotalMemory)/15,MEMORY_CACHE_LIMIT);
		fMemoryCache=new LruCache<Object, CachedBitmap>(wCacheSize);
		fFileCache=newFileCache(pContext);
		fMaxImageDim = pMaxImageDim;
		// Weak keys so entries disappear when holders or BinaryRefs are no longer referenced
		// elsewhere.
		fPendingLoads = Collections.synchronizedMap(new WeakHashMap<Object, CachedBitmap>());
		fBinaryRefKeys = Collections.synchronizedMap(new WeakHashMap<BinaryRef, Map<String, Object>>());
	}
	
	public AsyncImageLoader(Context pContext, int pMaxImageDim) {
		this(pContext, new Point(pMaxImageDim, pMaxImageDim));
	}

	/**
	 * Point(120,80) becomes "(120x80)". This string appears in memory keys, in the per-reference
	 * size maps and in file cache names via getUUIDName.
	 */
	private static String asSizeKey(Point pSize) {
		return "("+pSize.x+"x"+pSize.y+")";
	}

	/**
	 * Builds the trace text only: the identity id plus "(inline)", or the path and size key.
	 */
	private static String getImageTypeDesc(CachedBitmap pCB) {
		return
			ViewUtils.getIdentityID(pCB)+
			(pCB.binaryRef.hasInlineData() ? "(inline)"
					: "(path: "+pCB.binaryRef.getPath()+")" + asSizeKey(pCB.size))
		;
	}	
	
	public static LruFileCache newFileCache(Context pContext) {
		return new LruFileCache(pContext, FILE_CACHE_LIMIT, FILE_CACHE_SUBDIR);
	}

	public boolean getBatchUIUpdates() {
		return fBatchUIUpdates;
	}
	
	public void setBatchUIUpdates(boolean pBatch) {
		fBatchUIUpdates = pBatch;
	}
	
    /**
     * Wraps whatever loadImage returns (stub, ready bitmap or null) in a drawable whose bounds are
     * scaled to fit pImageSize. It reads pImageSize[0] and [1], so two elements are required. The
     * result is null when there is nothing to load or no placeholder applies.
     */
    public Drawable getDrawable(final BinaryRef pBinaryRef, Runnable pBinaryRefLoader, ImageLoadListener pLoadListener, Integer[] pImageSize) {
    	Bitmap wB = loadImage(pBinaryRef, pBinaryRefLoader, pLoadListener, SizeProperty.asPoint(pImageSize));
    	BitmapDrawable wAnswer = null;
    	if (wB != null) {
    		Resources wRes = AndroidApplicationProvider.getInstance().getContext().getResources();
    		wAnswer = new BitmapDrawable(wRes, wB);
    		Point wTarget = BitmapUtil.scaleToFit(wB.getWidth(), wB.getHeight(), pImageSize[0], pImageSize[1]);
    		wAnswer.setBounds(0, 0, wTarget.x, wTarget.y);
			wAnswer.setGravity(Gravity.FILL);
    	}
    	return wAnswer;
    }
	
    public Drawable getDrawable(final BinaryRef pBinaryRef, Runnable pBinaryRefLoader, ImageLoadListener pLoadListener, int pImageSize) {
		// A single int becomes a square size.
		Integer[] wCS = new Integer[] { pImageSize, pImageSize };
		return getDrawable(pBinaryRef, pBinaryRefLoader, pLoadListener, wCS);
	}
    
	public synchronized Bitmap loadImage(BinaryRef pBinaryRef, Runnable pBinaryRefLoader, ImageLoadListener pLoadListener, Integer[] pSize) {
		return loadImage(pBinaryRef, pBinaryRefLoader, pLoadListener, SizeProperty.asPoint(pSize));
	}
	
	/**
	 * Synchronized on the loader, the same monitor ImageRetriever uses around its state changes.
	 * There are five outcomes: nothing to load gives imageLoaded(null); a failed entry gives
	 * imageLoadFailed plus the stub; a missing or orphaned entry is queued with a placeholder; an
	 * entry still loading gains the listener; a loaded entry is delivered at once.
	 */
	public synchronized Bitmap loadImage(final BinaryRef pBinaryRef, Runnable pBinaryRefLoader, ImageLoadListener pLoadListener, Point pSize) {
		Bitmap wAnswer = null;
		if (pBinaryRef.hasInlineData() || pBinaryRefLoader != null || pBinaryRef.getPath() != null) { //fail out immediately when there is nothing to do
			CachedBitmap wCB = memoryCacheGet(pBinaryRef, pSize);
			// Failed entries stay cached, so every later request for this reference and size gets
			// the stub without a new load until clearCache removes them. setFailed also sets
			// orphaned, but this check comes first, so they are not requeued.
			if (wCB != null && wCB.failed) {
				pLoadListener.imageLoadFailed();
				wAnswer = getStubImage(pSize); //stub required here, to avoid infinite retrys for a bad image path
			}
			else {				
				if (wCB != null && wCB.orphaned) {
					trace("loadImage", "activating oprphan: "+ViewUtils.getIdentityID(pLoadListener.getHolder()));
				}
				if (wCB == null || wCB.orphaned) {
					// In placeholder mode the stub is always used, in notInline mode only for
					// non-inline references, and in none mode wAnswer stays null, so
					// imageIsLoadingAsync receives null.
					if (fUsePlaceholder == PlaceHolderMode.placeholder || 
							(fUsePlaceholder == PlaceHolderMode.notInline && !pBinaryRef.hasInlineData())) {
						wAnswer = getStubImage(pSize);
					}

					pLoadListener.imageIsLoadingAsync(wAnswer);
					// For a new entry the listener is added here and again below. The second add
					// is a no-op because addListener ignores a listener whose holder is already
					// present.
					if (wCB == null) {
						wCB = new CachedBitmap(pBinaryRef, pBinaryRefLoader, pSize);
						wCB.addListener(pLoadListener);
						memoryCachePut(pBinaryRef, pSize, wCB);
					}
					wCB.addListener(pLoadListener);
					// Marks the entry as a placeholder and clears orphaned, so concurrent requests
					// take the prequeued branch instead of queuing a second retrieval.
					wCB.setPlaceholder(wAnswer);
					queueImage(wCB);
					trace("loadImage", "Adding for new: "+AsyncImageLoader.getImageTypeDesc(wCB));
					// notifyListener delivers to this holder only while this mapping still points
					// at wCB.
					fPendingLoads.put(pLoadListener.getHolder(), wCB);
				}
				else { //not orhaned
					// isPlaceholder stays true until the retriever calls setBitmap, so the
					// listener joins the entry's waiting list.
					if (wCB.isPlaceholder) {
						trace("loadImage", "Using prequeued result: "+getImageTypeDesc(wCB));
						fPendingLoads.put(pLoadListener.getHolder(), wCB);
						pLoadListener.imageIsLoadingAsync(wCB.bitmap);
						wCB.addListener(pLoadListener);
					}
					else {
						pLoadListener.imageLoaded(wCB.bitmap);
						trace("loadImage", "Using ready result: "+getImageTypeDesc(wCB));
						// Dropping the mapping means a later completion of an older load for this
						// holder is skipped in notifyListener.
						fPendingLoads.remove(pLoadListener.getHolder());
					}
					wAnswer = wCB.bitmap;
				}
			}
		}
		else {
			pLoadListener.imageLoaded(null); /* do not leave pLoadListener hanging */
			wAnswer = null;
		}
		
		return wAnswer;
	}
	
	/**
	 * Once fPendingLoads is emptied, retrievals still in flight finish but notifyListener skips
	 * all their listeners, because no holder maps to their entries any more.
	 */
	public void clearCache() {
		fMemoryCache.evictAll();
		fFileCache.clear();
		fPendingLoads.clear();
		fBinaryRefKeys.clear();
	}
	
	public void clearCache(BinaryRef pBinaryRef, Integer[] pSize) {
		clearCache(pBinaryRef, SizeProperty.asPoint(pSize));
	}
	
	/**
	 * Acts only on resolved references. It removes both memory key forms and, for non-local
	 * references, deletes the file cached under the reference's UUID name for this size.
	 */
	public void clearCache(BinaryRef pBinaryRef, Point pSize) {
		if (pBinaryRef != null && pBinaryRef.isResolved()) {
			memoryCacheRemove(pBinaryRef, pSize);
			
			if (!pBinaryRef.isLocal()) {
				File wFile = fFileCache.getFile(pBinaryRef.getUUIDName(asSizeKey(pSize)));
				if (wFile != null && wFile.exists()) wFile.delete(); //test of exists not required but maybe ok
			}
		}
	}	
	
	//not full cache
	public void clearMemoryCache() {
		fMemoryCache.evictAll();
	}
	
	/**
	 * Runs on the UI thread via the handler post or runOnUiThread. A listener is called only if
	 * its holder's pending entry is pCB itself. For example, if a holder was rebound to image B
	 * before A finished, A's notification skips it. The list is cleared afterwards, so a repeat
	 * notification calls nobody.
	 */
	public void notifyListener(CachedBitmap pCB) {
		synchronized(this) {
			for (ImageLoadListener wL : pCB.listeners) {
				CachedBitmap wTest = fPendingLoads.get(wL.getHolder());
				if (wTest == pCB) {
					fPendingLoads.remove(wL.getHolder());
					if (pCB.failed) {
						wL.imageLoadFailed();
					}
					else {
						wL.imageLoaded(pCB.bitmap);
					}
					trace("notifyListener", "(success): "+getImageTypeDesc(pCB));
				}
				else {
					trace("notifyListener", "(skipped): "+getImageTypeDesc(pCB));
				}
			}
			pCB.listeners.clear();
		}
	}

	public void release() {
		//TODO: clear out resources, via pending loading
	}
	
	/**
	 * Detaches the holder from its pending entry. If that leaves the entry without listeners
	 * before its retriever starts, the retriever orphans it rather than loading.
	 */
	public synchronized void releaseHolder(Object pHolder) {		
		CachedBitmap wCB = fPendingLoads.get(pHolder);
		if (wCB != null) {
			int wB = wCB.listeners.size();
			wCB.removeListenerForHolder(pHolder);
			int wA = wCB.listeners.size();
			fPendingLoads.remove(pHolder);
			trace("releaseHolder", " Removing "+wB+"/"+wA);
		}
	}
	
	public void setMaxImageDim(Point pSize) {
		fMaxImageDim = pSize; 
	}
	
	public void setUsePlaceholderImage(PlaceHolderMode pUse) {
		fUsePlaceholder = pUse;
	}
	
	/**
	 * Path "img/a.png" at 64x64 gives "img/a.png:(64x64)", and a null path gives just "(64x64)".
	 */
	private String buildMemoryCacheKey(BinaryRef pBinaryRef, Point pSize) {
		String wAnswer = asSizeKey(pSize);
		
		if (pBinaryRef.getPath() != null) {
			wAnswer = pBinaryRef.getPath() + ":" + asSizeKey(pSize);
		}//no-path memory key managed by buildNoPathKey
		
		return wAnswer;
	}
	
	private Map<BinaryRef, Map<String, Object>> fBinaryRefKeys; 
	/**
	 * Each BinaryRef gets a map from size string to a fresh Object, which serves as an identity
	 * key in the LRU. With pCreateKey false nothing is created and null means no entry exists.
	 */
	private Object buildNoPathKey(BinaryRef pBinaryRef, Point pSize, boolean pCreateKey) {
		Object wAnswer = null;
		
		Map<String, Object> wBySize = fBinaryRefKeys.get(pBinaryRef);
		if (wBySize == null && pCreateKey) {
			wBySize = new HashMap<String, Object>();
			fBinaryRefKeys.put(pBinaryRef, wBySize);
		}
		if (wBySize != null) {
			wAnswer = wBySize.get(asSizeKey(pSize)); 
			if (wAnswer == null && pCreateKey) {
				wAnswer = new Object();
				wBySize.put(asSizeKey(pSize), wAnswer);
			}
		}
			
		return wAnswer;
	}
	
	/**
	 * Tries the file cache under pFileName first, then the URL. prepSpaces is applied only for the
	 * local check, and a local file is opened from the raw string. Any Throwable is printed and
	 * yields null, which the retriever treats as failure.
	 */
	private Bitmap getBitmapViaURL(String pFileName, String pURLString, Point pSize) {
		Bitmap wAnswer = null;
		long wStart = System.currentTimeMillis();
		try {			
			File wCacheFile = fFileCache.getFile(pFileName);
			if (wCacheFile.exists()) {
				wAnswer = BitmapUtil.decodeStream(new BitmapUtil.Streamable(wCacheFile), pSize);
				fTracer.trace("getBitmapViaURL", "("+(System.currentTimeMillis()-wStart)+") Local");					
			}
			
			if (wAnswer == null) {
				URL wURL = new URL(UrlUtil.prepSpaces(pURLString));
				if (AndLocalFileUtil.isLocalFile(wURL)) { //local file case
					wURL = new URL(pURLString);
					wAnswer = BitmapUtil.decodeStream(new BitmapUtil.Streamable(wURL), pSize);
					fTracer.trace("getBitmapViaURL", "Local");
				}
				else { //remote case
					boolean wCacheToDisk = false;
					if (wCacheToDisk) {
						wAnswer = BitmapUtil.decodeStream(new BitmapUtil.Streamable(wURL), pSize);
						fFileCache.putFile(wCacheFile, wAnswer);
					}
					else {
						wAnswer = BitmapUtil.decodeStream(new BitmapUtil.Streamable(wURL), pSize);
					}
					fTracer.trace("getBitmapViaURL", "("+(System.currentTimeMillis()-wStart)+") Remote");
				}
			}			
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
		
		if (wAnswer == null) {
			fTracer.trace("getBitmapViaURL", "("+(System.currentTimeMillis()-wStart)+") FAIL-with-null-result");
		}
		return wAnswer;
	}
	
	/**
	 * Base64-decodes the reference's string value and decodes the bytes at their stored
	 * dimensions. Errors are printed and give null.
	 */
	private Bitmap getBitmapViaInline(CachedBitmap pCachedBitmap, Point pSize) {
		Bitmap wAnswer = null;
		long wStart = System.currentTimeMillis();
		try {
			if (pCachedBitmap.binaryRef.hasInlineData()) {
				byte[] wDecoded = Base64.decode((String)pCachedBitmap.binaryRef.getWSBinaryRef().getValue(), Base64.DEFAULT);
				wAnswer = BitmapFactory.decodeByteArray(wDecoded, 0, wDecoded.length); //TODO: use options parameter?
				fTracer.trace("getBitmapViaInline", "("+(System.currentTimeMillis()-wStart)+") Inline");
			}
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
		return wAnswer;
	}
	
	/**
	 * Runs the loader synchronously on the retriever's worker thread. If the reference then
	 * reports a path, the image is fetched through getBitmapViaURL; otherwise the result is null
	 * and the entry ends up failed.
	 */
	private Bitmap getBitmapViaLoader(CachedBitmap pCachedBitmap, Point pSize) {
		Bitmap wAnswer = null;
		long wStart = System.currentTimeMillis();
		try {
			pCachedBitmap.loader.run();
			fTracer.trace("getBitmapViaLoader", "("+(System.currentTimeMillis()-wStart)+") Loader");
			if (pCachedBitmap.binaryRef.getPath() != null) {
				wAnswer = getBitmapViaURL(pCachedBitmap.binaryRef.getUUIDName(asSizeKey(pSize)), pCachedBitmap.binaryRef.getPath(), pCachedBitmap.size);
			}			
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
		return wAnswer;
	}
	
	/**
	 * Decoded lazily from the resource on first use, then returned for every size.
	 */
	private Bitmap getStubImage(Point pSize) {
		if (fStubBitmap == null) { //TODO: add cache for other sizes
			Resources wRes = AndroidApplicationProvider.getInstance().getContext().getResources();
			fStubBitmap = BitmapFactory.decodeResource(wRes, STUB_ID);
		}
		return fStubBitmap;
	}
	
	/**
	 * Tries the identity key first, then the string key built from path and size.
	 */
	private synchronized CachedBitmap memoryCacheGet(BinaryRef pBinaryRef, Point pSize) {
		CachedBitmap wAnswer = null;
		Object wNoPathKey = buildNoPathKey(pBinaryRef, pSize, false);
		if (wNoPathKey != null) {
			wAnswer = fMemoryCache.get(wNoPathKey);
		}
		if (wAnswer == null) {
			//----------------------------------------------
			//TODO: figure out why this is required
			//possible? BinaryRef reference counting Object management issue
			//----------------------------------------------
			wAnswer = fMemoryCache.get(buildMemoryCacheKey(pBinaryRef, pSize));
		}
		return wAnswer;
	}
	
	/**
	 * References without a path get an identity key, created if needed. Others use the path:size
	 * string.
	 */
	private synchronized void memoryCachePut(BinaryRef pBinaryRef, Point pSize, CachedBitmap pCachedBitmap) {
		if (pBinaryRef.getPath() == null) {
			Object wNoPathKey = buildNoPathKey(pBinaryRef, pSize, true);
			fMemoryCache.put(wNoPathKey, pCachedBitmap);
			trace("AsyncImageLoader.memoryCachePut", "BinaryKey:"+wNoPathKey);
		}
		else {
			String wKey = buildMemoryCacheKey(pBinaryRef, pSize);
			fMemoryCache.put(wKey, pCachedBitmap);						
			trace("AsyncImageLoader.memoryCachePut", "StringKey:"+wKey);
		}
	}
	
	/**
	 * Removes both key forms. For identity keys it also drops the size slot and removes the
	 * reference's map once it is empty.
	 */
	private synchronized void memoryCacheRemove(BinaryRef pBinaryRef, Point pSize) {
		Object wNoPathKey = buildNoPathKey(pBinaryRef, pSize, false);
		if (wNoPathKey != null) {
			fMemoryCache.remove(wNoPathKey);
			fBinaryRefKeys.get(pBinaryRef).remove(asSizeKey(pSize));
			if (fBinaryRefKeys.get(pBinaryRef).size() == 0) fBinaryRefKeys.remove(pBinaryRef);
		}
		fMemoryCache.remove(buildMemoryCacheKey(pBinaryRef, pSize));
	}
	
	/**
	 * The retriever runs on the shared executor, off the UI thread.
	 */
	private void queueImage(CachedBitmap pCB) {
		CvExecutorService.getInstance().submit(new ImageRetriever(pCB));
	}
	
	public static enum PlaceHolderMode {
		placeholder, none, notInline;
	}
	
	/**
	 * Holds one reference/size load and is shared by UI and worker threads. A new entry starts as
	 * a placeholder and moves to loading, then to loaded through setBitmap or to failed, which
	 * also sets orphaned. A queued entry nobody wants becomes orphaned.
	 */
	public static class CachedBitmap {
		public boolean				failed;
		public Bitmap 				bitmap;
		public boolean	 			isPlaceholder;
		public boolean				isLoading;
		public BinaryRef			binaryRef;
		public Runnable				loader;
		public ArrayList<ImageLoadListener> listeners = new ArrayList<ImageLoadListener>();
		public Point				size;
		public boolean				orphaned;

		public CachedBitmap(BinaryRef pBinaryRef, Runnable pLoader, Point pSize) {			
			binaryRef = pBinaryRef;
			loader = pLoader;
			size = pSize;
			trace("CachedBitmap.constructor", AsyncImageLoader.getImageTypeDesc(this));
		}
		
		public synchronized void addListener(ImageLoadListener pListener) {
			boolean wAlready = false;
			for (ImageLoadListener wL : listeners) {
				// Compares holders by identity, so each holder has at most one listener per entry.
				if (pListener.getHolder() == wL.getHolder()) { //testing for one redundant add
					wAlready = true;
					break;
				}
			}
			if (!wAlready) {
				listeners.add(pListener);
			}
		}
		
		public synchronized void removeListenerForHolder(Object pHolder) {
			for (ImageLoadListener wL : listeners) {
				if (pHolder == wL.getHolder()) {
					// Breaking right after removal keeps the for-each loop from continuing over a
					// modified list, which would throw ConcurrentModificationException.
					listeners.remove(wL);
					break;
				}
			}
		}
		
		public synchronized void setBitmap(Bitmap pBitmap) {
			trace("setBitmap", ViewUtils.getIdentityID(pBitmap)+AsyncImageLoader.getImageTypeDesc(this));
			bitmap = pBitmap;
			orphaned = false;
			isPlaceholder = false;
			isLoading = false;
		}
		
		public synchronized void setLoading() {
			orphaned = false;
			isLoading = true;			
		}
		
		public synchronized void setFailed() {
			orphaned = true;
			isLoading = false;			
			failed = true;
		}
		
		public synchronized void setPlaceholder(Bitmap pBitmap) {
			trace("setPlaceHolder", ViewUtils.getIdentityID(pBitmap)+AsyncImageLoader.getImageTypeDesc(this));
			bitmap = pBitmap;
			orphaned = false;
			isPlaceholder = true;
		}
		
		/**
		 * Only an entry still queued (placeholder, not yet loading) can be orphaned. Loading or
		 * loaded entries keep their state.
		 */
		public synchronized void setOrphaned() {
			if (isPlaceholder && !isLoading) {
				orphaned = true;
			}
		}
	}
	
	class ImageDisplayerOnUIThread implements Runnable {
		Bitmap bitmap;
		CachedBitmap cachedBitmap;
		public ImageDisplayerOnUIThread(CachedBitmap pCB){
			cachedBitmap = pCB;
		}
		public void run() {
			notifyListener(cachedBitmap);
		}
	}
	
	class ImageRetriever implements Runnable {
		CachedBitmap cachedBitmap;
		ImageRetriever(CachedBitmap pCachedBitmap) {			
			cachedBitmap=pCachedBitmap;
		}
		
		/**
		 * Checks listeners and sets state under the loader's monitor, but decodes outside it, so
		 * loadImage is not blocked during slow I/O. The result is then stored under the monitor
		 * again.
		 */
		public void run() {		
			try {				
				synchronized (AsyncImageLoader.this) {
					if (cachedBitmap.listeners.size() == 0) {
						cachedBitmap.setOrphaned(); //there is no one interested in this load, though maybe it is going to be wanted again (do not destroy it) 
						trace("ImageRetriever.run", "Orphaning "+getImageTypeDesc(cachedBitmap));
						return;
					}
					else {
						cachedBitmap.setLoading();
					}
				}
				
				trace("ImageRetriever.run", "Getting image, listeners("+cachedBitmap.listeners.size()+")  "+getImageTypeDesc(cachedBitmap));
				Bitmap wBitmap = null;
				// Sources are tried in this order: inline data, then a non-empty path, then the
				// loader runnable.
				if (cachedBitmap.binaryRef.hasInlineData()) {
					wBitmap = getBitmapViaInline(cachedBitmap, cachedBitmap.size);
				}
				else if (cachedBitmap.binaryRef.getPath() != null && !cachedBitmap.binaryRef.getPath().isEmpty()) {
					wBitmap = getBitmapViaURL(cachedBitmap.binaryRef.getUUIDName(asSizeKey(cachedBitmap.size)), cachedBitmap.binaryRef.getPath(), cachedBitmap.size);
				}
				else {
					wBitmap = getBitmapViaLoader(cachedBitmap, cachedBitmap.size);
				}
				
				synchronized (AsyncImageLoader.this) {					
					if (wBitmap != null) {						
						// The bitmap is registered with GarbageCache before being stored in the
						// entry.
						GarbageCache.getInstance().add("Bitmap (AsyncImageLoader)",wBitmap);
						cachedBitmap.setBitmap(wBitmap);						
						
						if (cachedBitmap.listeners.size() == 0) { //no one interested in the bitmap anymore, don't waste time with display
							return;
						}
					}
					else {
						trace("ImageRetriever.run", "FAIL-Retrieved Bitmap is null "+getImageTypeDesc(cachedBitmap));
						cachedBitmap.setFailed();
					}
				}
				
				// The notifier is created on first use when batching is on.
				if (getBatchUIUpdates()) {
					if (fBatchedNotifier == null) {
						fBatchedNotifier = new BatchedImageNotifier(AsyncImageLoader.this);
					}
					fBatchedNotifier.addToBatch(cachedBitmap);
				}
				else { //single at a time reporting
					ImageDisplayerOnUIThread wUI = new ImageDisplayerOnUIThread(cachedBitmap);
					// Without batching, each finished entry is posted on its own through the
					// current activity.
					AndroidApplicationProvider.getInstance().getCurrentActivity().getActivity().runOnUiThread(wUI);
				}
			}
			catch (Throwable wT) {
				wT.printStackTrace();
				
				trace("ImageRetriever.run", "FAIL-With exception "+getImageTypeDesc(cachedBitmap));
				cachedBitmap.setFailed();
			}
		}
	}
}
