package com.eldato.cnf;

import android.content.Context;
import android.util.Log;

import biz.source_code.base64Coder.Base64Coder;

import com.eldato.android.AndroidHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Caches downloaded CNF files in a temporary directory and can clean that
 * directory up.
 *
 */
public class CNFXMLCache {

    /**
     * The trailing slash does no harm because the name is always passed as the child argument of
     * new File(parent, child).
     */
    private static final String TEMP_DIR_NAME = "tempCNF/";

    private static final CNFXMLCache INSTANCE = new CNFXMLCache();

    public static CNFXMLCache getInstance() {
        return INSTANCE;
    }

    private CNFXMLCache() {
    }

    /**
     * Deletes only the direct entries of the temp directory and ignores each delete result;
     * calling it also creates the directory if it is missing.
     */
    public static void cleanup(Context pContext) {

        File wRootLoc = getCvTempFileDirectory(pContext);

        // list() returns null when the path is not a readable directory, hence the check.
        String[] wAll = wRootLoc.list();

        if (wAll != null) {

            for (String wFileName : wAll) {

                File wFile = new File(wRootLoc, wFileName);

                wFile.delete();

            }

        }

    }

    public static File getCvFileDirectory(Context pContext) {

        File wAnswer = pContext.getExternalFilesDir(null);

        // getExternalFilesDir returns null when external storage is unavailable, so internal
        // storage is the fallback whenever external storage is absent or not writable.
        if (wAnswer == null || (!wAnswer.exists() || !wAnswer.canWrite())) {

            wAnswer = pContext.getFilesDir();

        }

        return wAnswer;

    }

    private static File getCvTempFileDirectory(Context pContext) {

        File wAnswer = new File(getCvFileDirectory(pContext), TEMP_DIR_NAME);

        if (!wAnswer.exists()) {

            wAnswer.mkdir();

        }

        return wAnswer;

    }

    public String getLocalURL(Context pContext, String pURLString) {

        String wAnswer = pURLString;

        File wRootLoc = getCvTempFileDirectory(pContext);

        File wFile = new File(wRootLoc, getFileName(pURLString));

        // Whether the file is cached is decided by its existence alone, so it is reused until
        // cleanup removes it.
        if (!wFile.exists()) {

            try {

                downloadFile(wFile, pURLString);

                wAnswer = "file:///" + wFile.getAbsolutePath();

            } catch (IOException wExc) {

                // Removing the partial file stops the existence check from treating a truncated
                // download as cached; the caller then gets the original remote URL back.
                wFile.delete();

                AndroidHelper.displayError(wExc);

                // TODO INDICATE ERROR TO THE USER.

            }

        } else {

            // File already exists.

            wAnswer = "file:///" + wFile.getAbsolutePath();

        }

        return wAnswer;

    }

    private void downloadFile(File pFile, String pURLString)
            throws IOException {

        InputStream wInputStream = null;
        OutputStream wOutputStream = null;

        try {

            byte[] wBuffer = new byte[4096];

            int wDownloadedSize = 0;

            URL wURL = new URL(pURLString);
            HttpURLConnection wUrlConnection = (HttpURLConnection) wURL
                    .openConnection();
            wInputStream = wUrlConnection.getInputStream();
            // getContentLength is -1 when the server sends no length; the value is only logged.
            int wInputStreamLength = wUrlConnection.getContentLength();

            // TODO - HANDLE UNKNOWN SIZE!

            wOutputStream = new FileOutputStream(pFile);

            boolean wCancelled = false;

            while (!wCancelled) {

                int wReadBytes = wInputStream.read(wBuffer);

                // read returns -1 at end of stream, which ends the copy.
                if (wReadBytes <= 0) {

                    break;

                }

                wOutputStream.write(wBuffer, 0, wReadBytes);

                wDownloadedSize += wReadBytes;

                Log.d("eldato", "Download progress: "
                        + wDownloadedSize + " of " + wInputStreamLength);

            }

        } finally {

            if (wInputStream != null) {
                wInputStream.close();
            }
            if (wOutputStream != null) {
                wOutputStream.close();
            }

        }

    }

    private String getFileName(String pURL) {

        // TODO - IMPROVE ENCODING TO COVER OTHER OS CHARACTERS
        // AND HANDLE ILLEGAL CHARACTER EXCEPTIONS

        String wAnswer = Base64Coder.encodeString(pURL).replace('/', '_');

        int wI = pURL.lastIndexOf(".");

        if (wI > -1 && pURL.indexOf('/', wI) < 0) {

            wAnswer += pURL.substring(wI);

        }

        return wAnswer;

    }

}
