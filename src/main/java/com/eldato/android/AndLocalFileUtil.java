/*
 * Locates and clears scratch directories: two large-binary folders under the document file
 * directory, and a picture folder under the public Pictures directory. The cleanup methods resolve
 * these paths and pass them to deleteAndRemove. It deletes a directory's direct entries,
 * optionally only those whose names end in a suffix, and removes the directory itself only when no
 * suffix is given. The local-file checks delegate to LocalFileUtil.
 */
package com.eldato.android;

import android.content.Context;
import android.os.Environment;

import com.eldato.android.activity.DocumentFileActivity;
import com.eldato.soi.v02.connector.json.LocalFileUtil;

import java.io.File;
import java.net.URL;

public class AndLocalFileUtil
{
	private static final String LARGE_BINARY_PATH = "lbf/";
	private static final String LARGE_BINARY_PENDING_PATH = "lbf_pending/";
	private static final String PICTURE_PATH = "cvtemp/";

	public static void cleanupAll(Context pContext)
	{
		cleanupLargeBinary(pContext);
		cleanupImageCapture(pContext);
	}

	///////////////////////////////////////////////////////////////////////////

	public static void cleanupLargeBinary(Context pContext)
	{
		deleteAndRemove(getPathForLargeBinary(pContext));
		deleteAndRemove(getPathForLargeBinaryPending(pContext));
	}

	///////////////////////////////////////////////////////////////////////////

	public static void cleanupLargeBinary(Context pContext, String pSuffix)
	{
		// With a suffix, both directories and any non-matching files are left in place.
		deleteAndRemove(getPathForLargeBinary(pContext), pSuffix);
		deleteAndRemove(getPathForLargeBinaryPending(pContext), pSuffix);
	}

	///////////////////////////////////////////////////////////////////////////

	public static void cleanupImageCapture(Context pContext)
	{
		// The context is not needed because the picture folder lives in public external storage.
		deleteAndRemove(getPathForPictures());
	}

	///////////////////////////////////////////////////////////////////////////

	public static void deleteAndRemove(File pRootLoc)
	{
		deleteAndRemove(pRootLoc, null);
	}

	///////////////////////////////////////////////////////////////////////////

	public static void deleteAndRemove(File pRootLoc, String pSuffix)
	{
		// Only direct entries are deleted. A non-empty subdirectory survives, and then the root
		// does too, since File.delete returns false for a non-empty directory.
		if (pRootLoc.exists())
		{
			String[] wAll = pRootLoc.list();
			// File.list returns null when the path is not a directory or cannot be read.
			if (wAll != null)
			{
				for (String wFileName : wAll)
				{
					// A suffix such as ".tmp" deletes "a.tmp" but keeps "a.tmp.bak".
					if (pSuffix == null || wFileName.endsWith(pSuffix))
					{
						File wFile = new File(pRootLoc, wFileName);
						wFile.delete();
					}
				}
			}

			// The root directory itself is removed only for unfiltered cleanup.
			if (pSuffix == null)
				pRootLoc.delete();
		}
	}

	///////////////////////////////////////////////////////////////////////////

	public static File getPathForLargeBinary(Context pContext)
	{
		return new File(DocumentFileActivity.getCvFileDirectory(pContext), LARGE_BINARY_PATH);
	}

	///////////////////////////////////////////////////////////////////////////

	public static File getPathForLargeBinaryPending(Context pContext)
	{
		return new File(DocumentFileActivity.getCvFileDirectory(pContext), LARGE_BINARY_PENDING_PATH);
	}

	///////////////////////////////////////////////////////////////////////////
	
	public static File getPathForPictures()
	{
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), PICTURE_PATH);
	}

	
	public static boolean isLocalFile(String pURLString)
	{ return LocalFileUtil.isLocalFile(pURLString); }

	public static boolean isLocalFile(URL pURL)
	{ return LocalFileUtil.isLocalFile(pURL); }


}
