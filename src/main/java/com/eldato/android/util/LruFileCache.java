package com.eldato.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.eldato.android.activity.DocumentFileActivity;
import com.selnero.java.client.Application;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

/**********************************************************************************************************************
 * General cache of files to shorten retrieve/display time for files used often by the user
 **********************************************************************************************************************/

public class LruFileCache {

    private File          cacheDir;
    private int           fMax;
    /**
     * Oldest first. Holds only URLs put by this instance, so files left in the directory from
     * earlier runs are never counted or purged here.
     */
    private ArrayList<String> fOrderedList;

    /**
     * @param pContext   context used to locate the cache directory
     * @param pMax       max # of files to store before purging the oldest
     * @param pSubDirName to put in cache directory
     */
    public LruFileCache(Context pContext, int pMax, String pSubDirName) {
        fMax = pMax;
        fOrderedList = new ArrayList<String>();
        // With third-party apps on, files go to shared external storage when it is mounted,
        // otherwise to the app's cache directory.
        if (Application.getInstance().getTPUseThirdPartyApps()) {
            if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                this.cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), pSubDirName);
            } else {
                this.cacheDir = new File(pContext.getCacheDir() + "/" + pSubDirName);
            }
        } else {
            this.cacheDir = new File(DocumentFileActivity.getCvFileDirectory(pContext) + "/" + pSubDirName);
        }
        // The directory is created up front so later writes into it can open their files.
        if (!this.cacheDir.exists()) {
            this.cacheDir.mkdirs();
        }
    }

    /**
     * Give back the file object for the URL in the cache dir.  The file itself may not exist yet.
     * @param pURL is a URL for one file; its encoded form is used as the file name.
     * @return     the file object; null if pURL is null
     */
    public File getFile(final String pURL) {
        File wAnswer = null;
        if (pURL != null) {
            String filename = URLEncoder.encode(pURL);
            wAnswer         = new File(cacheDir, filename);
        }
        return wAnswer;
    }

    /** Attempts to put the file in the cache.  If over the max # of files, the oldest file is removed. */
    public void putFile(File pFile, Bitmap pBitmap) {
        if ((pFile != null)  &&  (pBitmap != null)) {
            FileOutputStream wFOut = null;
            try {
                wFOut = new FileOutputStream(pFile);
                // PNG is lossless, so the quality value 90 has no effect.
                pBitmap.compress(Bitmap.CompressFormat.PNG, 90, wFOut);
                // Decoding the name gives back the URL, which getFile re-encodes to the same name
                // when purging.
                String wURL = URLDecoder.decode(pFile.getName());
                // A URL put twice is listed twice. Purging the older entry deletes the file both
                // entries share.
                fOrderedList.add(wURL);
                checkForPurge();
            } catch (FileNotFoundException fnfe) {
                fnfe.printStackTrace();
            } finally {
                try {
                    if (wFOut != null) wFOut.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    public void clear() {
        // listFiles gives null if the directory is missing or unreadable, and then nothing is
        // deleted.
        File[] wFiles = this.cacheDir.listFiles();
        if (wFiles != null) {
        for (File wF : wFiles) {
            wF.delete();
        }
    }
    }

    /**
     * Drops oldest entries until the count fits. With fMax 3, the fourth put deletes the first
     * file.
     */
    private void checkForPurge() {
        while (fOrderedList.size() > fMax) {
            File wF = getFile(fOrderedList.get(0));
            if (wF.exists()) {
                wF.delete();
            }
            fOrderedList.remove(0);
        }
    }

}
