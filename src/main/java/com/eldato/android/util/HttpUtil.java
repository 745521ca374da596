/*
 * Performs a blocking GET on the calling thread through OkHttp's HttpURLConnection adapter, reads
 * the whole body into a string and hands it to the listener. A malformed URI, a connection failure
 * or a read failure goes to onError.
 */
package com.eldato.android.util;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;

public class HttpUtil {
	
	public static void get(String pURL, final OnGetListener pListener) {
		
		try 
		{
	        OkHttpClient wClient = new OkHttpClient();
	        // Each call builds its own OkHttpClient.
	        HttpURLConnection wUrlConnection = new OkUrlFactory(wClient).open(new URI(pURL).toURL());
	        
	        String wResult = convertStreamToString(wUrlConnection.getInputStream());  	
	        // An Exception thrown by onResponse is caught below and also passed to onError.
	        pListener.onResponse(wResult);
		}
		catch(Exception pE)
		{
			pListener.onError(pE);
		}
	}
	
	/**
	 * Uses the platform default charset and ends every line, including the last, with a newline. A
	 * read error is rethrown wrapped in a RuntimeException.
	 */
	private static String convertStreamToString(InputStream is) 
    {
    	
    	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
 
        String line = null;
        
        try 
        {
            while ((line = reader.readLine()) != null) 
            {
                sb.append(line + "\n");
            }
        } 
        catch (IOException e) 
        {
            throw new RuntimeException(e);
        }
        finally 
        {
            try 
            {
                // The stream is closed even when reading fails; a close error is printed, not
                // thrown.
                is.close();
            } 
            catch (IOException e) 
            {
                e.printStackTrace();
            }
        }
     
        return sb.toString();
    }
	
	/**
	 * Callbacks for get: onResponse receives the body, onError the failure.
	 */
	public static abstract class OnGetListener {
		
		public abstract void onResponse(String pResults);
		public abstract void onError(Exception pE);
	}
}
