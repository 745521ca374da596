package com.eldato.cnf.xml.reader;

/**
 * Told how far a spec read has got and when its stream is closed.
 */
public interface XMLParseProgressListener {

	/**
	 * pProgress runs between 0 and 1.
	 */
	public void onXMLParseProgress(float pProgress);

	public void onXMLParseClose();
}
