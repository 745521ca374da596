/*
 * Sends JSON requests as HTTP POSTs through one Apache HttpClient and returns the response body as
 * a string, and lets another thread abort the call in flight. webInvoke publishes the current
 * HttpPost under fHttpPostLock so abortWebServiceCall can find it and abort it, and the shared
 * fAborted flag tells webInvoke to discard whatever the execution produced. Every failure becomes
 * a JSONCallException carrying a message, and session-related messages also set a flag in
 * AndroidHelper. getHttpStream fetches a GET stream through HttpURLConnection rather than this
 * client.
 */
package com.eldato.soi.v02.connector.json;

import com.eldato.android.AndroidHelper;
import com.selnero.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class WebService implements IWebService
{
	private static final String LOG_TAG = "Eldato.WebService";
	
	/**
	 * 120 seconds, used for both the connection timeout and the socket read timeout.
	 */
	private static final int TIME_OUT = 120 * 1000;

	private DefaultHttpClient fHttpClient;
	private HttpContext fLocalContext;
	private String fWebServiceUrl;

	/**
	 * Set by abortWebServiceCall and reset at the start of each webInvoke; once it is true,
	 * webInvoke throws "Communications aborted" whatever response arrived.
	 */
	private boolean fAborted;
	
	/**
	 * Guards fHttpPost so that an abort and the start or end of a call see a consistent reference.
	 */
	private Object fHttpPostLock = new Object();
	private HttpPost fHttpPost = null;

	public WebService()
	{
		SchemeRegistry wSchemeRegistry = new SchemeRegistry();
        wSchemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        wSchemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		HttpParams wParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(wParams, TIME_OUT);
		HttpConnectionParams.setSoTimeout(wParams, TIME_OUT);
		// SingleClientConnManager manages a single connection, so this client serves one request
		// at a time, which matches the single fHttpPost that abort targets.
		SingleClientConnManager wMgr = new SingleClientConnManager(wParams, wSchemeRegistry);
        fHttpClient = new DefaultHttpClient(wMgr, wParams);
        initRetryHandler();
        // One context is reused for every call, and the retry handler reads the current request
        // from it.
        fLocalContext = new BasicHttpContext();
    }

	/**
	 * Returns true only when a POST was in flight and abort() returned normally; with no call
	 * running it does nothing and returns false. If abort() throws, the error is printed and false
	 * is returned although fAborted is already set.
	 */
	@Override	
	public boolean abortWebServiceCall()
	{
		boolean wRequestAborted = false;
		synchronized(fHttpPostLock)
		{
			try
			{
				if (fHttpPost != null)
				{
					fAborted = true;
					fHttpPost.abort();
					wRequestAborted = true;
				}
			}
			catch(Throwable wT)
			{
				System.out.println("Abort error");
				wT.printStackTrace();
			}
			
			return wRequestAborted;
		}
	}

	@Override
	public void setUrl(String pUrl)
	{
		fWebServiceUrl = pUrl;
	}
	
	@Override
	public String webInvoke(JSONObject pJsonObject) throws IOException
	{
		// A null object is sent as an empty body.
		return webInvoke(pJsonObject == null ? "" : pJsonObject.toString(), "application/json; charset=\"utf-8\"");
	}
	
	private String webInvoke(String pData, String pContentType) throws IOException
	{
		String wResult = null;
		HttpResponse wResponse = null;

		synchronized(fHttpPostLock)
		{
			// The flag is reset and the new request published under the lock, so an abort that
			// arrives after this point targets this request.
			fAborted = false;
			fHttpPost = new HttpPost(fWebServiceUrl);
		}
		
		fHttpPost.setHeader("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
		// A null content type falls back to form encoding; the public overload always passes JSON.
		if (pContentType != null) fHttpPost.setHeader("Content-Type", pContentType);
		else fHttpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
		fHttpPost.setEntity(new StringEntity(pData, "UTF-8"));
		
		String wAbortText = null;
		
		try
		{
			// The flag is checked before executing, in case an abort arrived while the headers
			// were being set, and again afterwards, so a response that completes just as abort is
			// called is dropped.
			if (!fAborted)	wResponse = fHttpClient.execute(fHttpPost, fLocalContext);
			
			if (!fAborted)
			{
				if (wResponse == null)
				{
					wAbortText = "Empty response returned on HTTP POST";	
				}
				else
				{
					StatusLine wStatusLine = wResponse.getStatusLine();
					// Only status 200 counts as success. A 500 answer, for example, yields its
					// status line text as the error, and its body is consumed so the single
					// connection is freed for the next call.
					if (wStatusLine.getStatusCode() == HttpStatus.SC_OK)	wResult = EntityUtils.toString(wResponse.getEntity(), "UTF-8");
					else
					{
						wAbortText = wStatusLine.toString();
						try { if (wResponse.getEntity() != null) wResponse.getEntity().consumeContent(); } catch (IOException wIgnore) { }
					}
				}
			}
		}
		catch(ClientProtocolException wE)
		{
			wAbortText = wE.getMessage();
			// Some exceptions carry no message; the class name keeps wAbortText non-null, so the
			// call still fails instead of returning null.
			if (wAbortText == null) wAbortText = wE.getClass().getName();
		}
		catch(ParseException wE)
		{
			wAbortText = wE.getMessage();
			if (wAbortText == null) wAbortText = wE.getClass().getName();
		}
		catch (IOException wE)
		{
			wE.printStackTrace();
			wAbortText = wE.getMessage();
			if (wAbortText == null) wAbortText = wE.getClass().getName();
		}
		
		// Cleared before any throw, so a later abortWebServiceCall does not act on a finished
		// request.
		synchronized(fHttpPostLock)
		{
			fHttpPost = null;
		}
		
		// An abort takes precedence over any other error text, so an aborted call always reports
		// "Communications aborted".
		if (fAborted) throw new JSONCallException("Communications aborted");
		if (wAbortText != null)
		{
			// Matched case-insensitively anywhere in the text; for example, "HTTP/1.1 401 Session
			// Expired" sets the session-not-found flag before the exception is thrown.
			if (wAbortText.toLowerCase().contains("session not found") || wAbortText.toLowerCase().contains("session expired"))	AndroidHelper.setSessionNotFound(true);
			throw new JSONCallException(wAbortText);
		}
		
		synchronized(fHttpPostLock)
		{
			fHttpPost = null;
		}

		return wResult;
	}
	
	/**
	 * Opens a separate GET connection that follows redirects. It returns the open stream only for
	 * status 200, and for any other status it disconnects and returns null, so callers must check
	 * for null and close the stream. A non-HTTP URL throws before connecting, and any failure
	 * while connecting is rethrown as IOException("Error connecting") without its cause.
	 */
	public InputStream getHttpStream(String urlString) throws IOException
	{
		InputStream in = null;

		URL url = new URL(urlString);
		URLConnection conn = url.openConnection();
		
		if (!(conn instanceof HttpURLConnection)) throw new IOException("Not an HTTP connection");

		try
		{
			HttpURLConnection httpConn = (HttpURLConnection)conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				in = httpConn.getInputStream();
			}
			else
			{
				httpConn.disconnect();
			}
		}
		catch (Exception e)
		{
			throw new IOException("Error connecting");
		}
		
		return in;
	}

	public void clearCookies()
	{
		// Cookies live in the client's store and are sent on every later POST, so clearing them
		// means later requests go out without cookies from earlier responses.
		fHttpClient.getCookieStore().clear();
	}

	/**
	 * Installed by the constructor. executionCount is 1 for the first failure, so the check allows
	 * retries after failures 1 to 4, which makes five attempts at most. NoHttpResponseException is
	 * always retried within that limit and an SSL handshake failure never is. Other errors are
	 * retried only for requests without a body, so POSTs from webInvoke, which carry an entity,
	 * are retried only on NoHttpResponseException.
	 */
	protected void initRetryHandler()
	{
		HttpRequestRetryHandler myRetryHandler = new HttpRequestRetryHandler() {
		    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		    	boolean shouldRetry = false;
		        if (executionCount < 5) {
		        	if (exception instanceof NoHttpResponseException) shouldRetry = true;
		        	else {
		        		if (!(exception instanceof SSLHandshakeException)) {
		        		    // Only retry requests without a body
		        		    HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
		        		    shouldRetry = !(request instanceof HttpEntityEnclosingRequest);
		        		}
		        	}
		        }
		        return shouldRetry;
		    }
		};
		
	    fHttpClient.setHttpRequestRetryHandler(myRetryHandler);
	}
}
