/*
 * Sends one POST request per call to the configured URL through an OkHttp-backed HttpURLConnection
 * and returns the response body as a string. setUrl must run before webInvoke, which serializes
 * the JSON argument and hands it to the private overload. That overload opens the connection,
 * writes the body, and reads either the response or the error stream. The open connection and an
 * aborted flag are shared under a lock with abortWebServiceCall, so another thread can cut off a
 * call in progress; the caller then gets an IOException instead of a result.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONObject;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

/**
 * A web service object for JSON communications to a server. This version uses the OkHttp library.
 */
public class WebService2 implements IWebService {

    /**
     * 120000 ms, used for both the connect timeout and the read timeout.
     */
    private static final int TIME_OUT = 60 * 1000 * 2; //2 minutes as milliseconds

    /**
     * Cleared in the finally block only when the call was not aborted, so after an abort it still
     * holds the disconnected connection.
     */
    private HttpURLConnection fHttpUrlConnection;
    /**
     * Reset at the start of each call and set by abortWebServiceCall; each phase of webInvoke
     * checks it to skip work and to turn failures caused by the disconnect into the abort
     * IOException.
     */
    private boolean fAborted;
    private String fWebServiceUrl;
    /**
     * Guards publishing and clearing the connection, so an abort from another thread sees either
     * no connection or a fully assigned one.
     */
    private Object fHttpPostLock = new Object();

    @Override
    public boolean abortWebServiceCall() {
        boolean wRequestAborted = false;
        synchronized (fHttpPostLock) {
            try {
                if (fHttpUrlConnection != null) {
                    // The flag is set before disconnecting so the calling thread, whose stream
                    // read or write then fails, treats that failure as an abort instead of
                    // rethrowing it.
                    fAborted = true;
                    fHttpUrlConnection.disconnect();
                    wRequestAborted = true;
                }
            } catch (Throwable wT) {
                System.out.println("Abort error");
                wT.printStackTrace();
            }
            return wRequestAborted;
        }
    }

    /**
     * Set the web service URL that will be used
     *
     * @param pUrl the web service URL
     */
    @Override
    public void setUrl(String pUrl) {
        fWebServiceUrl = pUrl;
    }

    /**
     * Request a method to be invoked on the server
     *
     * @param pJsonObject The arguments for the method
     */
    @Override
    public String webInvoke(JSONObject pJsonObject) throws IOException {
        // A null argument sends an empty body.
        return webInvoke(pJsonObject == null ? "" : pJsonObject.toString(), "application/json; charset=\"utf-8\"");
    }

    private String webInvoke(String pData, String pContentType) throws IOException {
        String wResult;
        try {
            wResult = null;
            URL wHostURLObject =
                    new URL(fWebServiceUrl);
            OkHttpClient wClient = new OkHttpClient();
            URLConnection wURLConnection = new OkUrlFactory(wClient).open(wHostURLObject);
            synchronized (fHttpPostLock) {
                // Published under the lock so abortWebServiceCall can reach this connection;
                // clearing fAborted here discards any abort left from an earlier call.
                fHttpUrlConnection = (HttpURLConnection) wURLConnection;
                fAborted = false;
            }
            fHttpUrlConnection.setRequestMethod("POST");
            fHttpUrlConnection.setConnectTimeout(WebService2.TIME_OUT);
            fHttpUrlConnection.setReadTimeout(WebService2.TIME_OUT);
            fHttpUrlConnection.setDoOutput(true);
            // Chunked streaming sends the body without first buffering it to compute a
            // Content-Length.
            fHttpUrlConnection.setChunkedStreamingMode(0); //use the default chunk length
            // The public webInvoke always passes the JSON type, so the form-encoded fallback
            // applies only to a null type.
            if (pContentType != null) {
                fHttpUrlConnection.setRequestProperty("Content-Type", pContentType);
            } else {
                fHttpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }

            // Accept the following mime types
            fHttpUrlConnection
                    .setRequestProperty("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");

            if (!fAborted) {
                try {
                    OutputStreamWriter wCallWriter =
                            new OutputStreamWriter(fHttpUrlConnection.getOutputStream(), "UTF-8");
                    wCallWriter.write(pData);
                    wCallWriter.close();
                } catch (UnknownHostException e) {
                    throw new java.lang.RuntimeException(
                            "Network error: The internet is unavailable. Please check your network connection.");
                } catch (Throwable wT) {
                    if (!fAborted) {
                        throw new java.lang.RuntimeException(wT);
                    }
                }
            }

            if (!fAborted) {
                try {
                    BufferedReader wResultReader =
                            new BufferedReader(new InputStreamReader(fHttpUrlConnection.getInputStream(), "UTF-8"));
                    StringBuffer wResultBuffer = new StringBuffer();
                    int wCharBufferLength;
                    char[] wCharBuffer = new char[2048];
                    while ((wCharBufferLength = wResultReader.read(wCharBuffer)) != -1) {
                        wResultBuffer.append(wCharBuffer, 0, wCharBufferLength);
                    }
                    wResult = wResultBuffer.toString();
                } catch (Throwable wT) {
                    String wErrorStreamText = null;
                    try {
                        BufferedReader wResultReader =
                                new BufferedReader(new InputStreamReader(fHttpUrlConnection.getErrorStream(), "UTF-8"));
                        StringBuffer wResultBuffer = new StringBuffer();
                        int wCharBufferLength;
                        char[] wCharBuffer = new char[2048];
                        while ((wCharBufferLength = wResultReader.read(wCharBuffer)) != -1) {
                            wResultBuffer.append(wCharBuffer, 0, wCharBufferLength);
                        }
                        wErrorStreamText = wResultBuffer.toString();
                    } catch (Throwable wTT) {
                    }

                    // A non-blank error body takes precedence even over an abort and is carried in
                    // the message along with the original cause.
                    if (wErrorStreamText != null && !wErrorStreamText.trim().isEmpty()) {
                        throw new java.lang.RuntimeException("JSON failure: " + wErrorStreamText, wT);
                    } else if (!fAborted) {
                        if (wT instanceof SocketTimeoutException) {
                            throw new java.lang.RuntimeException("The communications request timed out.");
                        } else {
                            throw new java.lang.RuntimeException(wT);
                        }
                    }
                }
            }
        } finally {
            // After an abort, abortWebServiceCall has already disconnected, so the connection is
            // left as is.
            if (!fAborted) {
                synchronized (fHttpPostLock) {
                    fHttpUrlConnection.disconnect();
                    fHttpUrlConnection = null;
                }
            }
        }

        // An abort in any phase ends in this IOException, discarding any partial result.
        if (fAborted) {
            throw new IOException("Communications aborted.");
        } else {
            if (wResult == null) {
                System.out.println("here");
            }
            return wResult;
        }
    }
}
