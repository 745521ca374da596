package com.eldato.soi.v02.connector.json;

import java.util.UUID;

/**
 * 		Summary of BinaryRef Functionality

		A BinaryRef either has a path or has inline data, never both
		A BinaryRef may be resolved or unresolved, this is only relevant if the BinaryRef
		  has data
		A BinaryRef may resolve to the file system or to memory. If the path is a file url
		  or an absolute path then local is true, otherwise false
		A BinaryRef is local when local is true
		A BinaryRef may have a .path or .inlineData:String (e.g. base64 encoded)
 *
 */
public class BinaryRef
{
	private static final String PREFIX_FILE = "file://";
	private static final String PREFIX_INTERNAL = "internal://";

	/**
	 * Shared counter that makes internal paths for inline-data refs unique within the process.
	 */
	private static long fGlobalId = 1;

	private String fPath;
	private String fUUIDName;

	// Shared
	private boolean fIsLocal;

	// Server properties
	private WSBinaryRef fWSBinaryRef;
	private boolean fIsResolved;
	
	/********************************************************************************************************
	 * Common methods for both local and server binary refs.
	 ***********************************************************************************************************/
	public boolean equals(BinaryRef pOther)
	{
		// This overload takes a BinaryRef, not Object, and compares by getPath(), so the computed
		// path decides equality.
		boolean wAnswer = (this == pOther);
		if (!wAnswer && pOther != null)
		{
			String wPath = this.getPath();
			wAnswer = wPath != null && wPath.equals(pOther.getPath());
		}
		return wAnswer;
	}

	public String getFilename()
	{
		String wAnswer = null;
		String wPath = this.getPath();
		if (wPath != null)
		{
			// Takes the last path segment and then drops everything from its last underscore on,
			// e.g. "/x/report.pdf_42" gives "report.pdf". A segment without an underscore is
			// returned whole.
			wAnswer = wPath.substring(wPath.lastIndexOf('/') + 1, wPath.length());
			int wUnderscore = wAnswer.lastIndexOf("_");
			if (wUnderscore >= 0)
				wAnswer = wAnswer.substring(0, wUnderscore);
		}
		return wAnswer;
	}

	public String getPath()
	{
		String wAnswer = null;
		if (this.hasInlineData())
		{
			if (fPath == null)
				fPath = PREFIX_INTERNAL + fGlobalId++;
			wAnswer = fPath;
		} else if (fIsLocal)
		{
			if (fPath != null)
			{
				if (fPath.startsWith("/"))
					// since this is an absolute path, need one slash for separator and one for root
					wAnswer = PREFIX_FILE + fPath;
				else
					wAnswer = PREFIX_FILE + "/" + fPath;
			}
		} else
		{
			wAnswer = fPath; // either null or valid path
		}
		return wAnswer;
	}

	public WSBinaryRef getWSBinaryRef()
	{
		return fWSBinaryRef;
	}

	public String getUUIDName(String pSuffix)
	{
		// The first non-null result is cached, so a suffix passed on later calls has no effect.
		if (fUUIDName == null)
		{
			String wToEncode = this.getPath();
			if (wToEncode != null)
			{
				if (pSuffix != null)
					wToEncode += (pSuffix);

				// Name-based UUID, so the same path and suffix always give the same name.
				fUUIDName = UUID.nameUUIDFromBytes(wToEncode.getBytes()).toString();
			}
		}
		return fUUIDName;
	}

	public boolean hasInlineData()
	{
		// The value is expected to be a String; an empty string counts as no inline data.
		return this.getWSBinaryRef() != null && (this.getWSBinaryRef().getValue() != null)
				&& (!((String) this.getWSBinaryRef().getValue()).isEmpty());
	}

	public boolean isCvLargeBinary()
	{
		return fWSBinaryRef != null;
	}

	/**
	 * Only server refs need resolving, and only while they have no path.
	 */
	public boolean needsResolving()
	{
		boolean wAnswer = false;
		if (this.isCvLargeBinary())
		{
			wAnswer = fPath == null;
		}
		return wAnswer;
	}

	/********************************************************************************************************
	 * A local binary ref, has a local file path or path to material already stored in the std. local cache
	 * 
	 **********************************************************************************************************/
	public BinaryRef(String pPath)
	{
		fIsLocal = false;
		// The literal text "null" is treated the same as no path.
		if (pPath == null || pPath.equals("null") || pPath.isEmpty())
			fPath = null;
		else
		{
			fPath = pPath;
			fIsLocal = LocalFileUtil.isLocalFile(pPath);
			// true when file:// or when an absolute path
		}
	}

	/********************************************************************************************************
	 * A server BinaryRef, has an internal url or may have inline data. The path is taken from the webURL
	 * property of the server binary ref.
	 **********************************************************************************************************/
	public BinaryRef(WSBinaryRef pWSBinaryRef)
	{
		fWSBinaryRef = pWSBinaryRef;
		// The path comes only from the webURL property; without it the ref has no path until it is
		// resolved.
		String wPath = (String) pWSBinaryRef.getProperties().get("webURL");
		if (wPath == null || wPath.isEmpty())
			fIsLocal = false;
		else
		{
			fPath = wPath;
			fIsLocal = LocalFileUtil.isLocalFile(fPath);
		}
	}

	public boolean isLocal()
	{
		return fIsLocal;
	}

	public boolean isResolved()
	{
		// A ref built from a plain path counts as resolved at once.
		return fWSBinaryRef == null ? true : fIsResolved;
	}

	public void resolveWithNoData()
	{
		// Certain binary refs have no URLs available, but in order to
		// upload them need to be resolved
		fIsResolved = true;
	}

	public void resolveWithPath(String pPath)
	{
		fPath = pPath;
		fIsLocal = LocalFileUtil.isLocalFile(pPath);
		fIsResolved = true;
	}

}
