/*
 * Turns a URL into an InputStream for callers that stream binary content, such as the upload of
 * pending binaries.
 */
package com.selnero.java.client.controller.model;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class CvBitmapUtil {

	static public InputStream asInputStream(URL pURL) throws IOException {
		InputStream wAnswer = null;
		
		if(pURL != null) {
			// A file URL is opened from its path directly; any other protocol goes through a new
			// OkHttp client, and a null URL returns null.
			if(pURL.getProtocol().equals("file")) {
				wAnswer = new FileInputStream(pURL.getPath());
			} else {
				OkHttpClient wClient = new OkHttpClient();
				wAnswer = new OkUrlFactory(wClient).open(pURL).getInputStream();
			}				
		}
	    return wAnswer;
	}

}
