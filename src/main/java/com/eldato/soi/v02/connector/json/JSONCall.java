/*
 * Builds a JSON-RPC style request holding a method, params and a sequential id, and sends it
 * through an IWebService implementation that is loaded by class name. perform and
 * performLocateServer build the URL. performSerialized then lets only one call run at a time
 * through a fair one-permit semaphore shared by all instances, and sendAndParse sends the request,
 * parses the reply and records call statistics. Static state shared by all instances tracks the
 * active service so another thread can abort it, a flag that fails queued calls after an abort,
 * the next call id and the last send time.
 */
package com.eldato.soi.v02.connector.json;

import com.eldato.android.AndroidHelper;
import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.Semaphore;

public class JSONCall
{
	public static final String ELDATO_NODE_ID = "eldatoNodeId";

	// Class name of the IWebService implementation instantiated for each call
	public static String webServiceClassName = "com.eldato.soi.v02.connector.json.WebService2";

	/**
	 * Guards fActiveWebService, which sendAndParse sets for each call and abortWebServiceCall
	 * reads from another thread.
	 */
	private static Object fActiveWebServiceLock = new Object();
	private static IWebService fActiveWebService;

	private static int fNextId = 0;
	private static Object CLASS_LOCK = new Object();
	/**
	 * A single fair permit makes calls run one at a time in arrival order; its queue length tells
	 * abortWebServiceCall whether other calls are waiting.
	 */
	private static Semaphore fBinarySemaphore = new Semaphore(1, true);
	private static long fLastActivityTime;

	// When aborting, call service abort, then this flag is set
	// Any queued requests will then fail, and when the queue is empty, the flag is cleared
	private static boolean fAbortAll;

	private JSONObject fCallObject;
	private JSONObject fParams;
	private String fHostURL;
	private String fCallPath;
	private String fServerNodeId;
	private String fServiceName;

	/**
	 * Aborts the call in flight, if there is one, and sets fAbortAll when other calls are waiting
	 * so that they fail on entry. Returns false when no call is active, and also when the permit
	 * is still held after the abort, which the method takes to mean the active call was not
	 * stopped.
	 */
	public static boolean abortWebServiceCall()
	{
		boolean wRequestAborted = false;
		synchronized (fActiveWebServiceLock)
		{
			if (fActiveWebService != null)
			{
				if (fBinarySemaphore.getQueueLength() > 0)
				{
					fAbortAll = true;
				}
				wRequestAborted = fActiveWebService.abortWebServiceCall();
				// Clearing the reference keeps a second abort from acting on the same service.
				fActiveWebService = null;
				if (fBinarySemaphore.availablePermits() == 0)
				{
					wRequestAborted = false; // could not abort the active
				}
			}
		}
		return wRequestAborted;
	}

	public static void clearLastActivityTime()
	{
		fLastActivityTime = 0;
	}

	public static long getLastActivityTime()
	{
		return fLastActivityTime;
	}

	public JSONCall(String pHostURL, String pCallPath, String pServiceName)
	{
		this(pHostURL, pCallPath, pServiceName, "");
	}

	/**
	 * The fourth argument is not used; a null or non-http host URL throws IllegalArgumentException
	 * before any other field is set.
	 */
	public JSONCall(String pHostURL, String pCallPath, String pServiceName, String pBlackBerryUnused)
	{
		this.setHostURL(pHostURL);
		this.setServiceName(pServiceName);
		this.setCallPath(pCallPath);
		this.setCallObject(new JSONObject());
		this.setParams(new JSONObject());
	}

	public final String getCallPath()
	{
		return fCallPath;
	}

	public final void setCallPath(String pCallPath)
	{
		fCallPath = pCallPath;
	}

	public final String getMethod()
	{
		// Returns null until setMethod is called; sendAndParse rejects a call whose method is
		// null.
		return this.getCallObject().optString("method", null);
	}

	public final void setMethod(String pMethod) throws JSONException
	{
		this.getCallObject().put("method", pMethod);
	}

	public final Object getParam(String pName) throws JSONException
	{
		return this.getParams().get(pName);
	}

	public final void setParam(String pName, Object pValue) throws JSONException
	{
		// Params are kept apart from the call object and are attached under "params" only at send
		// time, so values set before perform are all included.
		this.getParams().put(pName, pValue);
	}

	public final String getHostURL()
	{
		return fHostURL;
	}

	private void setHostURL(String pHostURL)
	{
		if (pHostURL == null)
			throw new IllegalArgumentException("pHostURL cannot be null.");

		if (pHostURL.startsWith("http"))
			fHostURL = pHostURL;
		else
			throw new IllegalArgumentException("Host URL protocol must be http or https: " + pHostURL);
	}

	public final String getServerNodeId()
	{
		return fServerNodeId;
	}

	public final void setServerNodeId(String p)
	{
		fServerNodeId = p;
	}

	public final String getServiceName()
	{
		return fServiceName;
	}

	private void setServiceName(String pServiceName)
	{
		fServiceName = pServiceName;
	}

	/************************************************************************************
	 * Performs the call against hostURL/callPath/serviceName.
	 **********************************************************************************/
	public final JSONObject perform() throws JSONException, IOException
	{
		String wURL = this.getHostURL() + "/" + this.getCallPath() + "/" + this.getServiceName();
		return performSerialized(wURL);
	}

	public final JSONObject performLocateServer(String pTenantId) throws JSONException, IOException
	{
		this.setMethod("locateServer");
		String wURL = this.getHostURL() + "/" + pTenantId + "/soi-json";
		return performSerialized(wURL);
	}

	/************************************************************************************
	 * Runs calls one at a time; queued calls fail while an abort is pending.
	 *********************************************************************************/
	private final JSONObject performSerialized(String pURL) throws JSONException, IOException
	{
		boolean wWasAquired;
		try
		{
			// Blocks until the previous call finishes; if the wait is interrupted, no permit is
			// taken and the interrupt is rethrown as a JSONException.
			fBinarySemaphore.acquire();
			wWasAquired = true;
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
			// Convert the error
			throw new JSONException(e.getMessage());
		}

		try
		{
			// A call that gets the permit after an abort fails here without contacting the server.
			if (fAbortAll)
			{
				throw new JSONCallException("Communications aborted.");
			}
			return sendAndParse(pURL);
		}
		finally
		{
			// Clear the abort flag once nothing is queued, and always release the permit
			int wQL = fBinarySemaphore.getQueueLength();
			// The flag is cleared only when no call is waiting, so every call queued at abort
			// time, and any call that queues behind them, fails before the flag resets.
			if (wQL == 0)
				fAbortAll = false;
			if (wWasAquired)
				fBinarySemaphore.release();
		}
	}

	/************************************************************************************
	 * Sends the call object to the web service and parses the reply, recording call stats.
	 **********************************************************************************/
	private final JSONObject sendAndParse(String pURL) throws JSONException, IOException
	{
		JSONObject wCallObject;
		JSONObject wAnswer = null;
		String wServerDataString = "";
		String wCallString = "";
		int wServerDuration = -1;
		JSONCallStats wCallStat = null;

		// Set before the send, so it marks the start of the latest call, not its end.
		fLastActivityTime = System.currentTimeMillis();

		StatusMonitor.getInstance().setLocation("JSONCall.perform-1");
		wCallObject = this.getCallObject();
		// Each send takes a new id, so a JSONCall that is performed twice sends two different ids.
		wCallObject.put("id", this.getNextCallId());
		wCallObject.put("params", this.getParams());

		StatusMonitor.getInstance().setLocation("JSONCall.perform-2");

		try
		{
			// This throws before the stats object exists, so the finally block records no stats
			// for a call without a method.
			if (this.getMethod() == null)
				throw new JSONCallException("Method has not been set");

			wCallString = wCallObject.toString();

			StatusMonitor.getInstance().setLocation("JSONCall.perform-3");
			
			wCallStat = new JSONCallStats(this.getCallObject());

			StatusMonitor.getInstance().callBegin(wCallStat);

			StatusMonitor.getInstance().setLocation("JSONCall.perform-4");
			IWebService wWebService;
			// A new service instance is created for each call and published under the lock, so
			// abortWebServiceCall can reach it while webInvoke blocks outside the lock.
			synchronized (fActiveWebServiceLock)
			{
				try
				{
					// Because webServiceClassName is public and static, the implementation can be
					// swapped; the class needs an accessible no-argument constructor.
					fActiveWebService = (IWebService) Class.forName(webServiceClassName).newInstance();
				}
				catch (Exception wE)
				{
					wE.printStackTrace();
					throw new IOException("Error instantiating web service class: " + webServiceClassName);
				}
				fActiveWebService.setUrl(pURL);
				wWebService = fActiveWebService;
			}
			wServerDataString = wWebService.webInvoke(wCallObject);
			synchronized (fActiveWebServiceLock)
			{
				fActiveWebService = null;
			}

			StatusMonitor.getInstance().setLocation("JSONCall.perform-5");

			try
			{
				// A reply that does not start with "{" is rejected; the raw text is printed and
				// the error is rethrown wrapped in a RuntimeException, not as a JSONException.
				if (!wServerDataString.startsWith("{"))
					throw new JSONException(wServerDataString);
				wAnswer = new JSONObject(wServerDataString);
			}
			catch (Exception wE)
			{
				System.out.println("JSON construction failed.");
				System.out.println("Result string:" + wServerDataString);
				throw new RuntimeException(wE);
			}

			// The server-reported elapsedTime goes into the stats, or -1 when it is absent.
			if (wAnswer.has("elapsedTime"))
				wServerDuration = wAnswer.getInt("elapsedTime");
			else
				wServerDuration = -1;

			// These connector fields are put into every parsed reply as empty strings and -1.
			wAnswer.put("connectorCallString", "");
			wAnswer.put("connectorCallTime", -1);

			wAnswer.put("connectorResultString", "");
			wAnswer.put("connectorResultTime", -1);
			wAnswer.put("connectorElapsedTime", -1);
		}
		finally
		{
			// Stats are completed and reported even when the send or the parse throws; the sizes
			// are the character counts of the reply and request strings.
			if (wCallStat != null)
			{
				wCallStat.setComplete(wAnswer, wServerDuration, wServerDataString == null ? 0 : wServerDataString.length(),
						wCallString.length());
				StatusMonitor.getInstance().callEnd(wCallStat);
			}
		}

		StatusMonitor.getInstance().setLocation("JSONCall.perform-7");
		// A reply that carries an exception is still returned to the caller; a session-not-found
		// or session-expired exception also sets the app-wide session flag.
		if (wAnswer != null && wAnswer.has("exception"))
		{
			WSException w = new WSException((JSONObject) wAnswer.get("exception"));
			if (w.getName().equals("com.selnero.core.dialog.SessionNotFoundException")
					|| w.getName().equals("com.selnero.core.dialog.SessionExpiredException"))
			{
				AndroidHelper.setSessionNotFound(true);
			}
		}
		return wAnswer;
	}

	private JSONObject getCallObject()
	{
		return fCallObject;
	}

	private void setCallObject(JSONObject pCallObject)
	{
		fCallObject = pCallObject;
	}

	private int getNextCallId()
	{
		// The counter is class-wide and starts at 0, and the lock stops two threads from taking
		// the same value in one increment.
		synchronized (CLASS_LOCK)
		{
			return fNextId++;
		}
	}

	private JSONObject getParams()
	{
		return fParams;
	}

	private void setParams(JSONObject pParams)
	{
		fParams = pParams;
	}

}
