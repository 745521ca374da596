// Stand-in for the SOI v02 server: a small JSON web service on 127.0.0.1 that the app logs on to and
// works against. It answers the calls the client makes (POST /soi-json-v02/{Service}) from the data in
// SoiData, plus the plain GETs the app makes (tenant check, images, documents, the CNF form spec).
package soistub;

import com.selnero.json.JSONArray;
import com.selnero.json.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class SoiServer {

	private static final String AUTH = "com.selnero.core.security.AuthenticationException";
	private static final String EXPIRED = "com.selnero.core.security.PasswordExpiredException";
	private static final String CHALLENGE = "com.selnero.core.security.AuthenticationChallengeException";
	private static final String NO_SESSION = "com.selnero.core.dialog.SessionNotFoundException";
	private static final String NO_DIALOG = "com.eldato.soi.v02.DialogModelNotFoundException";
	private static final String BAD_CALL = "java.lang.IllegalArgumentException";
	private static final long TIMEOUT_MS = 30 * 60 * 1000L;
	private static final String MARKUP = "<gml><detail><plist>name,status,city,employees,revenue,manager,phone,email,website</plist>"
		+ "<plist imageAnnotate=\"true\">photo</plist></detail></gml>";

	/** An error answered as the reply's "exception". */
	private static final class Fault extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String fName;

		Fault(String pName, String pMessage) {
			super(pMessage);
			fName = pName;
		}
	}

	private static final class Session {
		String fHandle;
		SoiData.User fUser;
		long fLastUsed;
		Map<String, JSONArray> fLists = new HashMap<String, JSONArray>();
	}

	/** A dialog model: a form (root) or one of its panes; a find dialog filters and sorts fList. */
	private static final class Dlg {
		int fHandle;
		Session fSession;
		String fKind;
		String fTitle;
		String fEntity;
		String fObjectId;
		String fPaneMode = "READ";
		String fPaneId;
		JSONObject fPane;
		String[] fOnly;
		String fCustomer;
		boolean fUpcoming;
		String fKeyword = "";
		List<String[]> fSort = new ArrayList<String[]>();
		Dlg fRoot;
		Dlg fList;
		List<Dlg> fChildren = new ArrayList<Dlg>();
		Map<String, String> fProps = new HashMap<String, String>();
	}

	private final HttpServer fServer;
	private final String fBaseUrl;
	private final SoiData fData;
	private final Random fRandom = new Random();
	private final Map<String, Session> fSessions = new HashMap<String, Session>();
	private final Map<String, String> fTokens = new HashMap<String, String>();
	private final Map<Integer, Dlg> fDialogs = new HashMap<Integer, Dlg>();
	private final Map<String, String[]> fForgot = new HashMap<String, String[]>();
	private int fCounter;

	private SoiServer(HttpServer pServer) {
		fServer = pServer;
		fBaseUrl = "http://127.0.0.1:" + pServer.getAddress().getPort();
		fData = new SoiData();
	}

	/** Starts a server on 127.0.0.1 and pPort (0 = any free port). */
	public static SoiServer start(int pPort) {
		try {
			HttpServer wServer = HttpServer.create(new InetSocketAddress("127.0.0.1", pPort), 0);
			SoiServer wAnswer = new SoiServer(wServer);
			wServer.createContext("/", wAnswer::handle);
			wServer.start();
			return wAnswer;
		} catch (IOException wE) {
			throw new UncheckedIOException(wE);
		}
	}

	public String getBaseUrl() {
		return fBaseUrl;
	}

	/** The plain text of a stored value (e.g. "52.5:13.4" for a geo location), so a caller can see what the app wrote. */
	public synchronized String stored(String pEntity, String pId, String pName) {
		return raw(fData.table(pEntity).get(pId).get(pName));
	}

	public void stop() {
		fServer.stop(0);
	}

	/** Ends a session as its time-out does; answers whether the server still knew it. */
	public synchronized boolean timeOut(String pHandle) {
		Session wS = fSessions.get(pHandle);
		if (wS != null) endSession(wS);
		return wS != null;
	}

	private void handle(HttpExchange pX) throws IOException {
		try {
			String wPath = pX.getRequestURI().getPath();
			Object[] wReply;
			if ("POST".equals(pX.getRequestMethod()) && wPath.startsWith("/soi-json-v02/")) {
				JSONObject wCall = new JSONObject(new String(pX.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				JSONObject wParams = wCall.optJSONObject("params");
				JSONObject wAnswer = dispatch(wPath.substring(14), wCall.optString("method"), wParams == null ? new JSONObject() : wParams);
				wReply = new Object[] {200, "application/json; charset=utf-8", wAnswer.toString().getBytes(StandardCharsets.UTF_8)};
			} else {
				wReply = get(wPath);
			}
			byte[] wBody = (byte[]) wReply[2];
			pX.getResponseHeaders().set("Content-Type", (String) wReply[1]);
			pX.sendResponseHeaders((Integer) wReply[0], wBody.length == 0 ? -1 : wBody.length);
			OutputStream wOut = pX.getResponseBody();
			wOut.write(wBody);
			wOut.close();
		} finally {
			pX.close();
		}
	}

	private synchronized JSONObject dispatch(String pService, String pMethod, JSONObject pP) {
		try {
			return call(pService, pMethod, pP);
		} catch (Fault wF) {
			return o("exception", o("name", wF.fName, "message", wF.getMessage(), "stackTrace", trace(wF)));
		} catch (RuntimeException wE) {
			return o("exception", o("name", wE.getClass().getName(), "message", String.valueOf(wE.getMessage()), "stackTrace", trace(wE)));
		}
	}

	/** The server side stack trace sent with each exception. */
	private static String trace(Throwable pT) {
		java.io.StringWriter wOut = new java.io.StringWriter();
		pT.printStackTrace(new java.io.PrintWriter(wOut));
		return wOut.toString();
	}

	private JSONObject call(String pService, String pMethod, JSONObject pP) {
		switch (pService + "." + pMethod) {
		case "LoginService.login": {
			SoiData.User wU = user(pP, "password");
			String wToken = "T" + (++fCounter) + Long.toHexString(fRandom.nextLong());
			fTokens.put(wToken, wU.fId);
			return o("serverRedirection", o("serverPath", fBaseUrl + "/html/" + SoiData.TENANT, "profileToken", wToken));
		}
		case "LoginService.resolveTenantAssignment":
			tenant(pP);
			return o("TenantAssignment", fBaseUrl);
		case "SessionService.createSession": {
			String wUserId = fTokens.get(pP.optString("profileToken"));
			if (wUserId == null) throw new Fault(AUTH, "The logon is no longer valid; please log on again");
			return newSession(fData.fUsers.get(wUserId), true);
		}
		case "SessionService.changePasswordAndCreateSessionDirectly": {
			SoiData.User wU = user(pP, "existingPassword");
			String wNew = pP.optString("newPassword");
			String wError = policyError(wU, wNew);
			if (wError != null) throw new Fault("com.selnero.core.security.PasswordPolicyException", wError);
			wU.fPassword = wNew;
			wU.fExpired = false;
			return newSession(wU, true);
		}
		case "SessionService.createSessionWithChallengeDirectly": {
			SoiData.User wU = user(pP, "password");
			if (wU.fSecondFactor != null && !wU.fSecondFactor.equals(pP.optString("challengeAnswer").trim())) {
				throw new Fault(AUTH, "The security code is not correct");
			}
			return newSession(wU, false);
		}
		case "SessionService.deleteSession":
			endSession(session(pP.optString("sessionHandle")));
			return new JSONObject();
		case "SessionService.setSessionListProperty":
			session(pP.optString("sessionHandle")).fLists.put(pP.optString("propertyName"), pP.optJSONArray("listProperty"));
			return new JSONObject();
		case "SessionService.getSessionListProperty":
			return o("list", lst("String", sessionList(session(pP.optString("sessionHandle")), pP.optString("propertyName"))));
		case "SessionService.changePasswordWithChallenge":
			return changePassword(session(pP.optString("sessionHandle")).fUser, pP);
		case "SessionService.forgotPassword":
			return forgotPassword(pP);
		case "WorkbenchService.getApplicationWindowDef":
			session(pP.optString("sessionHandle"));
			return o("applicationWindowDef", o("workbenches", lst("WSWorkbench", workbenches()), "notificationsAction",
				action(SoiData.NOTIFICATIONS[0], SoiData.NOTIFICATIONS[1], SoiData.NOTIFICATIONS[2]),
				"windowTitle", "Demo field sales", "logoURL", fBaseUrl + "/img/logo.png"));
		case "WorkbenchService.getLimitedAccessWorkbench": {
			session(pP.optString("sessionHandle"));
			List<Object> wActions = new ArrayList<Object>();
			for (Object wW : workbenches()) {
				for (Object wA : ((JSONObject) wW).getJSONObject("actions").getJSONArray("values")) wActions.add(wA);
			}
			return o("workbench", o("id", "all", "name", "All actions", "actions", lst("WSWorkbenchLaunchAction", wActions)));
		}
		case "WorkbenchService.performLaunchAction":
			return launch(session(pP.optString("sessionHandle")), pP.optString("workbenchId"), pP.optString("actionId"));
		case "QueryService.open":
			return o("queryRecordDef", queryRecordDef(dlg(pP)));
		case "QueryService.query":
			return query(dlg(pP), pP);
		case "QueryService.performAction":
		case "EditorService.performAction":
			return perform(dlg(pP), pP.optString("actionId"), pP.optJSONArray("targets"));
		case "QueryService.readProperty":
		case "EditorService.readProperty":
			return readProperty(dlg(pP), pP);
		case "QueryService.getPaneDef":
		case "EditorService.getPaneDef":
			return paneDef(dlg(pP), pP.optString("paneId"));
		case "QueryService.close":
		case "EditorService.close": {
			JSONObject wH = pP.getJSONObject("dialogHandle");
			session(wH.optString("sessionHandle"));
			Dlg wD = fDialogs.get(wH.optInt("handleValue"));
			if (wD != null) end(wD);
			return new JSONObject();
		}
		case "EditorService.open4":
			return open4(dlg(pP));
		case "EditorService.open":
			return o("editorRecordDef", recordDef(dlg(pP)));
		case "EditorService.read":
			return read(dlg(pP));
		case "EditorService.changePaneMode": {
			Dlg wD = dlg(pP);
			wD.fPaneMode = pP.optString("paneMode", "READ");
			return o("editorRecordDef", recordDef(wD));
		}
		case "EditorService.write":
		case "EditorService.write2":
			return write(dlg(pP), pP);
		case "EditorService.handlePropertyChange":
			return propertyChange(dlg(pP), pP.optString("propertyName"), pP.opt("propertyValue"));
		case "EditorService.getAvailableValues":
			return o("list", lst("Object", availableValues(dlg(pP), pP.optString("propertyName"))));
		case "EditorService.writeProperty":
			return writeProperty(dlg(pP), pP);
		default:
			throw new Fault("java.lang.UnsupportedOperationException", "No such call: " + pService + "." + pMethod);
		}
	}

	/* ------------------------------------------------------------------ logon and sessions */

	private void tenant(JSONObject pP) {
		if (!SoiData.TENANT.equals(pP.optString("tenantId"))) throw new Fault(AUTH, "Unknown tenant " + pP.optString("tenantId"));
	}

	private SoiData.User user(JSONObject pP, String pPasswordKey) {
		tenant(pP);
		SoiData.User wU = fData.fUsers.get(pP.optString("userId").trim().toLowerCase());
		if (wU == null || !wU.fPassword.equals(pP.optString(pPasswordKey))) throw new Fault(AUTH, "Invalid user id or password");
		return wU;
	}

	private JSONObject newSession(SoiData.User pU, boolean pAskSecondFactor) {
		if (pU.fExpired) throw new Fault(EXPIRED, "Your password has expired. Please choose a new one.");
		if (pAskSecondFactor && pU.fSecondFactor != null) throw new Fault(CHALLENGE, "Enter the 4-digit security code sent to your phone");
		Session wS = new Session();
		wS.fHandle = "S" + (++fCounter);
		wS.fUser = pU;
		wS.fLastUsed = System.currentTimeMillis();
		fSessions.put(wS.fHandle, wS);
		return o("sessionHandle", wS.fHandle, "currentDivision", SoiData.TENANT, "userName", pU.fId, "eldatoNodeId", "node1",
			"serverVersion", SoiData.SERVER_VERSION,
			"changePasswordMessage", pU.fExpiring ? "Your password expires in 3 days. Please change it now." : null);
	}

	private Session session(String pHandle) {
		Session wS = fSessions.get(pHandle);
		if (wS != null && System.currentTimeMillis() - wS.fLastUsed > TIMEOUT_MS) {
			endSession(wS);
			wS = null;
		}
		if (wS == null) throw new Fault(NO_SESSION, "Session not found or timed out: " + pHandle);
		wS.fLastUsed = System.currentTimeMillis();
		return wS;
	}

	private void endSession(Session pS) {
		fSessions.remove(pS.fHandle);
		fDialogs.values().removeIf(wD -> wD.fSession == pS);
	}

	private List<Object> sessionList(Session pS, String pName) {
		List<Object> wAnswer = new ArrayList<Object>();
		if ("com.eldato.session.property.TenantProperties".equals(pName)) {
			wAnswer.addAll(Arrays.asList("savePassword:true", "currencySymbol:$", "clientTimeoutMinutes:30",
				"GMLAssetsURL:" + fBaseUrl + "/gml/", "imageServiceURL:" + fBaseUrl + "/img/", "logoURL:" + fBaseUrl + "/img/logo.png",
				"refreshLocalImages:1", "useThirdPartyApps:true", "forbidJailbrokenDevices:false",
				"brandingLoginJSON:" + branding("login"), "brandingLauncherJSON:" + branding("launcher")));
		} else if (pS.fLists.get(pName) != null) {
			pS.fLists.get(pName).forEach(wAnswer::add);
		}
		return wAnswer;
	}

	/** The logon screen shows the tenant's colours; the launcher its background image, with its colours for text and tiles. */
	private String branding(String pWhere) {
		JSONObject wAnswer = o("topLogoURL", fBaseUrl + "/img/" + pWhere + "-top.png", "bottomLogoURL", fBaseUrl + "/img/" + pWhere + "-bottom.png",
			"version", "1");
		return ("login".equals(pWhere) ? wAnswer.put("backgroundColor", "#CFE3F5").put("fontColor", "#0D2B4A")
			: wAnswer.put("backgroundURL", fBaseUrl + "/img/" + pWhere + "-background.png").put("backgroundColor", "#E3EDF7")
				.put("fontColor", "#FFFFFF").put("tileColor", "#1F5F99")).toString();
	}

	/* ------------------------------------------------------------------ password changes and challenges */

	private static String policyError(SoiData.User pU, String pNew) {
		if (pNew == null || pNew.length() < 6) return "The new password must have at least 6 characters.";
		return pNew.equals(pU.fPassword) ? "The new password must differ from the current one." : null;
	}

	/** The responses the client sent back, by challenge type (a type without response maps to null). */
	private static Map<String, String> answers(JSONObject pP) {
		Map<String, String> wAnswer = new HashMap<String, String>();
		JSONObject wList = pP.optJSONObject("challenges");
		if (wList != null) {
			for (Object wC : wList.getJSONArray("values")) {
				if (wC instanceof JSONObject) {
					wAnswer.put(((JSONObject) wC).optString("challengeType"), ((JSONObject) wC).optString("challengeResponse", null));
				}
			}
		}
		return wAnswer;
	}

	private static JSONObject challenge(String pType, String pDescription, String pData) {
		return o("WS_OTYPE", "WSChallenge", "challengeId", pType.toLowerCase(), "challengeType", pType,
			"challengeDescription", pDescription, "challengeData", pData);
	}

	private static JSONObject message(String pType, String pText) {
		return o("WS_OTYPE", "WSUserMessage", "message", pText, "messageType", pType);
	}

	private static JSONObject challengeResult(List<Object> pChallenges, List<Object> pMessages) {
		return o("challenges", lst("WSChallenge", pChallenges), "userMessages", lst("WSUserMessage", pMessages));
	}

	/** Expiring password: the first round asks for the old and new password, the next one checks and sets them. */
	private JSONObject changePassword(SoiData.User pU, JSONObject pP) {
		List<Object> wChallenges = new ArrayList<Object>();
		List<Object> wMessages = new ArrayList<Object>();
		String wOld = pP.optString("oldPassword");
		String wNew = pP.optString("newPassword");
		if (wOld.isEmpty() && wNew.isEmpty()) {
			wChallenges.add(challenge("OLD_NEW_PASSWORD_REQUIRED", "Enter your old and your new password", null));
		} else {
			String wError = pU.fPassword.equals(wOld) ? policyError(pU, wNew) : "The old password is not correct.";
			if (wError == null) {
				pU.fPassword = wNew;
				pU.fExpiring = false;
				wMessages.add(message("INFO", "Your password has been changed."));
			} else {
				wMessages.add(message("ERROR", wError));
				wChallenges.add(challenge("OLD_NEW_PASSWORD_REQUIRED", "Enter your old and your new password", null));
			}
		}
		return challengeResult(wChallenges, wMessages);
	}

	/**
	 * Forgot password. A user with a PIN answers a side-number grid (the numbers at their corner of each PIN
	 * digit) and a personal question, then sets a new password; any other user confirms the e-mail on file.
	 */
	private JSONObject forgotPassword(JSONObject pP) {
		tenant(pP);
		List<Object> wChallenges = new ArrayList<Object>();
		List<Object> wMessages = new ArrayList<Object>();
		SoiData.User wU = fData.fUsers.get(pP.optString("userId").trim().toLowerCase());
		Map<String, String> wAnswers = answers(pP);
		if (wU == null) {
			wMessages.add(message("ERROR", "Unknown user id " + pP.optString("userId")));
		} else if (wU.fPin == null) {
			String wMail = wAnswers.get("EMAIL_ADDRESS_REQUIRED");
			if (wMail != null && wMail.trim().equalsIgnoreCase(wU.fEmail)) {
				wMessages.add(message("INFO", "A link to reset your password has been sent to " + wU.fEmail + "."));
			} else {
				wMessages.add(wMail == null ? message("INFO", "Enter the e-mail address on file for your account.")
					: message("ERROR", "That e-mail address is not on file."));
				wChallenges.add(challenge("EMAIL_ADDRESS_REQUIRED", "E-mail address", null));
			}
		} else {
			String[] wState = fForgot.get(wU.fId);
			String wNew = wAnswers.get("NEW_PASSWORD_REQUIRED");
			if (wNew != null && wState != null && "verified".equals(wState[1])) {
				String wError = policyError(wU, wNew);
				if (wError == null) {
					wU.fPassword = wNew;
					wU.fExpired = false;
					fForgot.remove(wU.fId);
					wMessages.add(message("INFO", "Your password has been changed."));
				} else {
					wMessages.add(message("ERROR", wError));
					wChallenges.add(challenge("NEW_PASSWORD_REQUIRED", "Enter a new password", null));
				}
			} else if (wState != null && wState[0].equals(trim(wAnswers.get("SYFERLOCK_REQUIRED")))
					&& wU.fAnswer.equalsIgnoreCase(trim(wAnswers.get("SECURITY_QUESTION_REQUIRED")))) {
				wState[1] = "verified";
				wChallenges.add(challenge("NEW_PASSWORD_REQUIRED", "Enter a new password", null));
				wChallenges.add(challenge("SYFERLOCK_CONFIRMATION", "Side numbers confirmed", null));
				wChallenges.add(challenge("SECURITY_QUESTION_CONFIRMATION", "Answer confirmed", null));
			} else {
				if (wState != null && wAnswers.containsKey("SYFERLOCK_REQUIRED")) {
					wMessages.add(message("ERROR", "The answers do not match our records. Please try again."));
				}
				StringBuilder wExpected = new StringBuilder();
				String wGrid = grid(wU, wExpected);
				fForgot.put(wU.fId, new String[] {wExpected.toString(), ""});
				wChallenges.add(challenge("SYFERLOCK_REQUIRED", "Enter the side numbers of your PIN", wGrid));
				wChallenges.add(challenge("SECURITY_QUESTION_REQUIRED", wU.fQuestion, o("question", wU.fQuestion).toString()));
			}
		}
		return challengeResult(wChallenges, wMessages);
	}

	private static String trim(String pValue) {
		return pValue == null ? "" : pValue.trim();
	}

	/** A keypad of twelve symbols, each with eight random side numbers; pExpected gets the user's answer. */
	private String grid(SoiData.User pU, StringBuilder pExpected) {
		JSONArray wCells = new JSONArray();
		Map<String, String> wAtCorner = new HashMap<String, String>();
		for (String wSym : new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"}) {
			JSONArray wCorners = new JSONArray();
			for (int wI = 1; wI <= 8; wI++) {
				String wDigit = String.valueOf(fRandom.nextInt(10));
				wCorners.put(o("id", String.valueOf(wI), "element", wDigit));
				if (String.valueOf(wI).equals(pU.fCorner)) wAtCorner.put(wSym, wDigit);
			}
			wCells.put(o("sym", wSym, "corner", wCorners));
		}
		for (char wC : pU.fPin.toCharArray()) pExpected.append(wAtCorner.get(String.valueOf(wC)));
		return o("grid", o("cell", wCells)).toString();
	}

	/* ------------------------------------------------------------------ workbenches and dialogs */

	private List<Object> workbenches() {
		List<Object> wAnswer = new ArrayList<Object>();
		for (String[] wW : SoiData.WORKBENCHES) {
			List<Object> wActions = new ArrayList<Object>();
			for (int wI = 2; wI < wW.length; wI += 2) wActions.add(action(wW[wI], wW[wI + 1], wW[0]));
			wAnswer.add(o("WS_OTYPE", "WSWorkbench", "id", wW[0], "name", wW[1], "actions", lst("WSWorkbenchLaunchAction", wActions)));
		}
		return wAnswer;
	}

	private JSONObject action(String pId, String pName, String pWorkbenchId) {
		return o("WS_OTYPE", "WSWorkbenchLaunchAction", "id", pId, "name", pName, "iconBase", fBaseUrl + "/img/icon-" + pId + ".png",
			"workbenchId", pWorkbenchId);
	}

	private JSONObject launch(Session pS, String pWorkbenchId, String pActionId) {
		String wTitle = SoiData.NOTIFICATIONS[0].equals(pActionId) ? SoiData.NOTIFICATIONS[1] : null;
		for (String[] wW : SoiData.WORKBENCHES) {
			for (int wI = 2; wI < wW.length; wI += 2) {
				if (wW[wI].equals(pActionId) && (wW[0].equals(pWorkbenchId) || "all".equals(pWorkbenchId))) wTitle = wW[wI + 1];
			}
		}
		if (wTitle == null) throw new Fault(BAD_CALL, "Unknown launch action " + pWorkbenchId + "/" + pActionId);
		if ("web".equals(pActionId)) return o("redirection", o("webURL", fBaseUrl + "/doc/"));
		Dlg wD = pActionId.matches("checkin|pin|scan") ? panel(pS, pActionId, fData.nextVisitId()) : newDlg(pS, pActionId, null);
		wD.fTitle = wTitle;
		if ("inspection".equals(pActionId)) {
			wD.fEntity = "visits";
			wD.fObjectId = fData.nextVisitId();
		}
		return o("redirection", redirect(wD, "EDITOR", false).put("workbenchId", pWorkbenchId));
	}

	/** A GPS fix, drop-pin or barcode dialog that writes one property of a visit. */
	private Dlg panel(Session pS, String pKind, String pVisitId) {
		Dlg wD = newDlg(pS, pKind, null);
		wD.fEntity = "visits";
		wD.fObjectId = pVisitId;
		wD.fPaneMode = "WRITE";
		wD.fOnly = new String[] {"checkin".equals(pKind) ? "checkIn" : "pin".equals(pKind) ? "meetingPoint" : "badge"};
		if ("checkin".equals(pKind)) {
			// The check-in asks for a fix within 50 m and waits at most 3 seconds for it.
			wD.fProps.put("com.eldato.core.domain.GeoFix.accuracy", "50");
			wD.fProps.put("com.eldato.core.domain.GeoFix.seconds", "3");
		}
		wD.fTitle = text(view("visits", pVisitId).get("subject"));
		return wD;
	}

	private Dlg newDlg(Session pS, String pKind, Dlg pRoot) {
		Dlg wD = new Dlg();
		wD.fHandle = ++fCounter;
		wD.fSession = pS;
		wD.fKind = pKind;
		wD.fRoot = pRoot;
		if (pRoot != null) {
			pRoot.fChildren.add(wD);
			wD.fEntity = pRoot.fEntity;
			wD.fObjectId = pRoot.fObjectId;
			wD.fOnly = pRoot.fOnly;
			wD.fPaneMode = pRoot.fPaneMode;
			wD.fList = pRoot.fList;
		}
		fDialogs.put(wD.fHandle, wD);
		return wD;
	}

	private Dlg dlg(JSONObject pP) {
		JSONObject wH = pP.getJSONObject("dialogHandle");
		Session wS = session(wH.optString("sessionHandle"));
		Dlg wD = fDialogs.get(wH.optInt("handleValue"));
		if (wD == null || wD.fSession != wS) throw new Fault(NO_DIALOG, "Dialog not found: " + wH.optInt("handleValue"));
		return wD;
	}

	private void end(Dlg pD) {
		fDialogs.remove(pD.fHandle);
		for (Dlg wC : pD.fChildren) end(wC);
	}

	private JSONObject redirect(Dlg pD, String pType, boolean pOpen) {
		JSONObject wAnswer = o("dialogType", pType, "dialogMode", pD.fList != null ? "FIND" : pD.fPaneMode, "open", pOpen,
			"paneMode", pD.fPaneMode, "objectId", pD.fObjectId,
			"dialogHandle", o("WS_OTYPE", "WSDialogHandle", "handleValue", pD.fHandle, "sessionHandle", pD.fSession.fHandle));
		if (!pD.fProps.isEmpty()) wAnswer.put("dialogProperties", new JSONObject(pD.fProps));
		return wAnswer;
	}

	/* ------------------------------------------------------------------ form models and pane defs */

	private JSONObject open4(Dlg pD) {
		for (Dlg wC : pD.fChildren) end(wC);
		pD.fChildren.clear();
		List<Object> wKids = new ArrayList<Object>();
		String wLayout = "TABS";
		switch (pD.fKind) {
		case "find":
			wKids.add(details(newDlg(pD.fSession, "find", pD), pD.fTitle, menu()));
			break;
		case "record":
		case "markup":
		case "inspection": {
			Dlg wDetails = newDlg(pD.fSession, "details", pD);
			if ("inspection".equals(pD.fKind)) wDetails.fProps.put("formsURL", fBaseUrl + "/cnf/sample.xml");
			wKids.add(details(wDetails, pD.fTitle, "customers".equals(pD.fEntity) ? menu("markContacted", "Mark contacted", "brochure", "Customer sheet")
				: menu("checkin", "Check in", "pin", "Meeting point", "scan", "Scan badge")));
			if ("customers".equals(pD.fEntity)) {
				Dlg wVisits = list(pD, "visits");
				wVisits.fCustomer = pD.fObjectId;
				wKids.add(queryPane(wVisits, "LIST", "listDef", "Visits", "style", "DEFAULT"));
			}
			break;
		}
		case "checkin":
		case "pin":
		case "scan": {
			Dlg wPanel = newDlg(pD.fSession, "panel", pD);
			String[] wType = "checkin".equals(pD.fKind) ? new String[] {"GEO_FIX", "geoFixDef"}
				: "pin".equals(pD.fKind) ? new String[] {"GEO_LOCATION", "geoLocationDef"} : new String[] {"BARCODE_SCAN", "barcodeScanDef"};
			wKids.add(fmc(wPanel, "EDITOR", pane(wPanel, wType[0], wType[1], pD.fTitle), o("getMenuDefsResult", menu())));
			break;
		}
		case "options": {
			Dlg wList = list(pD, "visits");
			Dlg wSettings = newDlg(pD.fSession, "find", pD);
			wSettings.fList = wList;
			wSettings.fPaneMode = "WRITE";
			JSONObject wSettingsPane = details(wSettings, "Planner settings", menu());
			JSONObject wListPane = queryPane(wList, "LIST", "listDef", "Planned visits", "style", "DEFAULT");
			wKids.add(subForm(newDlg(pD.fSession, "form", pD), "Settings", wSettings));
			wKids.add(subForm(newDlg(pD.fSession, "form", pD), "Content", wList));
			wKids.add(wSettingsPane);
			wKids.add(wListPane);
			wLayout = "OPTIONS_FORM";
			break;
		}
		case "customers":
			wKids.add(queryPane(list(pD, "customers"), "LIST", "listDef", pD.fTitle, "style", "DEFAULT"));
			break;
		case "customerTable":
			wKids.add(queryPane(list(pD, "customers"), "LIST", "listDef", pD.fTitle, "style", "TABULAR", "initialColumns", 4));
			break;
		case "notifications": {
			Dlg wList = list(pD, "visits");
			wList.fUpcoming = true;
			wKids.add(queryPane(wList, "LIST", "listDef", pD.fTitle, "style", "DEFAULT"));
			break;
		}
		case "visits":
			wKids.add(queryPane(list(pD, "visits"), "CALENDAR", "calendarDef", pD.fTitle, "descriptionProperty", "subject",
				"occurDateProperty", "visitDate", "occurTimeProperty", "startTime"));
			break;
		case "chart":
		case "chartPie":
		case "chartLine":
		case "chartStacked":
		case "chartBubble": {
			// The action id names the chart: a pie, or the plot type of a bar graph (plain columns for "chart").
			String wPlot = pD.fKind.substring(5).toUpperCase();
			boolean wBubble = "BUBBLE".equals(wPlot);
			List<Object> wPoints = new ArrayList<Object>();
			if (!wBubble) wPoints.add(o("name", "visitCount", "type", "INT", "legendKey", "Visits", "plotType", wPlot.isEmpty() || "PIE".equals(wPlot) ? null : wPlot));
			if (wPlot.matches("LINE|STACKED")) wPoints.add(o("name", "employees", "type", "INT", "legendKey", "Employees", "plotType", wPlot));
			if (wBubble) wPoints.add(o("name", "revenue", "type", "DECIMAL", "legendKey", "Revenue", "plotType", wPlot, "xAxisName", "employees",
				"bubbleRadiusName", "visitCount"));
			wKids.add(queryPane(list(pD, "customers"), "GRAPH", "graphDef", pD.fTitle,
				"graphType", "PIE".equals(wPlot) ? "GRAPH_TYPE_PIE" : "GRAPH_TYPE_BAR", "legendTitle", "Visits",
				"dataPoints", lst("WSGraphDataPointDef", wPoints), "identityDataPoint", o("name", "name", "type", "STRING", "legendKey", "Customer"),
				"xAxisLabel", wBubble ? "Employees" : "Customer", "yAxisLabel", wBubble ? "Revenue" : "Visits", "displayQuadrantLines", wBubble ? true : null,
				"xAxisRangeFrom", wBubble ? 0 : null, "xAxisRangeTo", wBubble ? 600 : null, "yAxisRangeFrom", wBubble ? 0 : null,
				"yAxisRangeTo", wBubble ? 4000000 : null));
			break;
		}
		case "map":
			wKids.add(queryPane(list(pD, "customers"), "MAP", "mapDef", pD.fTitle, "descrptionProperty", "name",
				"latitudeProperty", "latitude", "longitudeProperty", "longitude", "cityProperty", "city"));
			break;
		case "gallery":
			wKids.add(queryPane(list(pD, "customers"), "IMAGE_PICKER", "imagePickerDef", pD.fTitle, "URLProperty", "photo",
				"descriptionProperty", "name"));
			break;
		default:
			throw new Fault(NO_DIALOG, "Nothing to open for " + pD.fKind);
		}
		List<Object> wRefs = new ArrayList<Object>();
		for (Dlg wC : pD.fChildren) wRefs.add(paneRef(wC));
		JSONObject wForm = fmc(pD, "EDITOR", pane(pD, "FORM", "formDef", pD.fTitle, "borderStyle", "NONE", "formLayout", wLayout,
			"formStyle", "DEFAULT", "paneDefRefs", lst("WSPaneDefRef", wRefs)), o("getMenuDefsResult", menu("#refresh", "Refresh")));
		return o("editorRecordDef", recordDef(pD),
			"formModel", o("form", wForm, "children", lst("WSFormModelComp", wKids), "placement", "INLINE", "sizeToWindow", true));
	}

	private Dlg list(Dlg pRoot, String pEntity) {
		Dlg wD = newDlg(pRoot.fSession, "list", pRoot);
		wD.fEntity = pEntity;
		wD.fObjectId = null;
		wD.fOnly = null;
		wD.fList = null;
		wD.fSort.add(new String[] {"customers".equals(pEntity) ? "name" : "visitDate", "ASC"});
		if ("visits".equals(pEntity)) wD.fSort.add(new String[] {"startTime", "ASC"});
		return wD;
	}

	private static JSONObject paneRef(Dlg pD) {
		return o("paneId", pD.fPaneId, "name", pD.fPaneId, "title", pD.fTitle, "type", pD.fPane.getString("type"));
	}

	private static JSONObject pane(Dlg pD, String pType, String pKey, String pTitle, Object... pExtra) {
		pD.fPaneId = pKey.replace("Def", "") + pD.fHandle;
		pD.fTitle = pTitle;
		pD.fPane = o("type", pType, pKey, o(pExtra).put("paneId", pD.fPaneId).put("name", pD.fPaneId).put("title", pTitle));
		return pD.fPane;
	}

	/** A form model component: the pane's redirection with its open-model details. */
	private JSONObject fmc(Dlg pD, String pType, JSONObject pPane, JSONObject pDetails) {
		pDetails.put("getPaneDefResult", o("paneDef", pPane));
		JSONObject wRedirect = redirect(pD, pType, true).put("QUERY".equals(pType) ? "openQueryModelDetails" : "openEditorModelDetails", pDetails);
		return o("paneId", pD.fPaneId, "label", pD.fTitle, "title", pD.fTitle, "redirection", wRedirect);
	}

	/** One of the two form panes of an options form, naming the pane it shows. */
	private JSONObject subForm(Dlg pD, String pTitle, Dlg pShown) {
		return fmc(pD, "EDITOR", pane(pD, "FORM", "formDef", pTitle, "borderStyle", "NONE", "formLayout", "TABS", "formStyle", "DEFAULT",
			"paneDefRefs", lst("WSPaneDefRef", List.of(paneRef(pShown)))), o("getMenuDefsResult", menu()));
	}

	private JSONObject details(Dlg pD, String pTitle, JSONObject pMenu) {
		List<Object> wRows = new ArrayList<Object>();
		for (String[] wP : defs(pD)) {
			if (!"DOUBLE".equals(wP[1])) {
				JSONObject wAttr = o("propertyName", wP[0], "toolTip", wP[2], "entryMethod", wP[4].contains("d") ? "ENTRY_METHOD_DROP_DOWN" : null);
				// Beside a customer's name: the customer sheet, an action answering a document URL.
				if ("customers".equals(pD.fEntity) && "name".equals(wP[0])) {
					wAttr.put("fieldActions", lst("WSMenuDef", List.of(o("actionId", "brochure", "iconName", "document", "label", "Customer sheet", "mode", "R",
						"type", "ACTION"))));
				}
				int wLink = Arrays.asList("DATA_TELEPHONE", "DATA_EMAIL", "DATA_URL").indexOf(wP[3]);
				if (wLink >= 0) {
					wAttr.put("fieldActions", lst("WSMenuDef", List.of(o("actionId", new String[] {"dialPhone:", "sendEmail:", "openURL:"}[wLink] + wP[0],
						"iconName", new String[] {"phone", "envelope", "webURL"}[wLink], "label", wP[2], "mode", "R", "type", "ACTION"))));
				}
				wRows.add(new JSONArray().put(o("values", lst("WSCellValueDef", List.of(o("type", "CV_LBL", "labelCellValueDef", o("value", wP[2])),
					o("type", "CV_ATTR", "attributeCellValueDef", wAttr))))));
			}
		}
		JSONObject wPane = pane(pD, "DETAILS", "detailsDef", pTitle, "cancelButtonText", "Cancel", "commitButtonText", "Save", "editable", true,
			"rows", lst("List<WSCellDef>", wRows), "overrideGML", pD.fRoot != null && "markup".equals(pD.fRoot.fKind) ? MARKUP : null);
		return fmc(pD, "EDITOR", wPane, o("getMenuDefsResult", pMenu, "openEditorModelResult", o("editorRecordDef", recordDef(pD))));
	}

	private JSONObject queryPane(Dlg pD, String pType, String pKey, String pTitle, Object... pExtra) {
		JSONObject wPane = pane(pD, pType, pKey, pTitle, pExtra);
		List<Object> wColumns = new ArrayList<Object>();
		for (String[] wP : SoiData.props(pD.fEntity)) {
			if (wP[4].contains("c")) wColumns.add(o("name", wP[0], "heading", wP[2], "propertyDef", propDef(wP, false)));
		}
		JSONObject wMenu = "IMAGE_PICKER".equals(pType) ? menu("#openImage", "Open image", "#refresh", "Refresh")
			: "customers".equals(pD.fEntity) ? menu("open", "Open", "markContacted", "Mark contacted", "#search", "Find/Sort", "#refresh", "Refresh")
			: menu("open", "Open", "#search", "Find/Sort", "#refresh", "Refresh");
		return fmc(pD, "QUERY", wPane, o("getActiveColumnDefsResult", o("columns", lst("WSColumnDef", wColumns),
			"columnsStyle", o(pExtra).optString("style", "DEFAULT")), "getMenuDefsResult", wMenu));
	}

	/** A menu result whose root holds the given action id / label pairs. */
	private static JSONObject menu(String... pIdLabel) {
		List<Object> wItems = new ArrayList<Object>();
		for (int wI = 0; wI < pIdLabel.length; wI += 2) {
			wItems.add(o("actionId", pIdLabel[wI], "label", pIdLabel[wI + 1], "name", pIdLabel[wI], "type", "ACTION", "showOnMenu", true));
		}
		return o("menuDefs", lst("WSMenuDef", List.of(o("name", "root", "label", "", "showOnMenu", true, "menuDefs", lst("WSMenuDef", wItems)))));
	}

	private JSONObject paneDef(Dlg pD, String pPaneId) {
		Dlg wRoot = pD.fRoot == null ? pD : pD.fRoot;
		List<Dlg> wAll = new ArrayList<Dlg>(wRoot.fChildren);
		wAll.add(wRoot);
		for (Dlg wC : wAll) {
			if (pPaneId.equals(wC.fPaneId)) return o("paneDef", wC.fPane);
		}
		throw new Fault(BAD_CALL, "No pane " + pPaneId);
	}

	/* ------------------------------------------------------------------ records */

	private static JSONObject propDef(String[] pP, boolean pWrite) {
		boolean wMaintainable = pP[4].contains("m");
		return o("WS_OTYPE", "WSPropertyDef", "name", pP[0], "type", pP[1], "dataDictionaryKey", pP[3].isEmpty() ? null : pP[3],
			"canCauseSideEffects", pP[4].contains("s"), "maintainable", wMaintainable, "writeEnabled", wMaintainable && pWrite);
	}

	private static String[] prop(String pEntity, String pName) {
		for (String[] wP : SoiData.props(pEntity)) {
			if (wP[0].equals(pName)) return wP;
		}
		return null;
	}

	/** The properties a dialog's record holds: a find record, a record (maybe narrowed to fOnly), or none. */
	private static List<String[]> defs(Dlg pD) {
		List<String[]> wAnswer = new ArrayList<String[]>();
		if (pD.fList != null) {
			wAnswer.add(new String[] {"keyword", "STRING", "Keyword", "", "m"});
			for (String[] wP : SoiData.props(pD.fList.fEntity)) {
				if (wP[4].contains("c")) {
					wAnswer.add(new String[] {wP[0] + "_SORT_SEQUENCE", "INT", wP[2], "", "m"});
					wAnswer.add(new String[] {wP[0] + "_SORT_DIRECTION", "STRING", wP[2] + " Direction", "", "m"});
				}
			}
		} else if (pD.fObjectId != null) {
			for (String[] wP : SoiData.props(pD.fEntity)) {
				if (pD.fOnly == null || Arrays.asList(pD.fOnly).contains(wP[0])) wAnswer.add(wP);
			}
		}
		return wAnswer;
	}

	private static JSONObject recordDef(Dlg pD) {
		List<Object> wDefs = new ArrayList<Object>();
		for (String[] wP : defs(pD)) wDefs.add(propDef(wP, "WRITE".equals(pD.fPaneMode)));
		return o("propertyDefs", lst("WSPropertyDef", wDefs));
	}

	private JSONObject read(Dlg pD) {
		Map<String, Object> wValues = pD.fList != null ? findValues(pD.fList)
			: pD.fObjectId != null ? view(pD.fEntity, pD.fObjectId) : new HashMap<String, Object>();
		List<Object> wNames = new ArrayList<Object>();
		List<Object> wProps = new ArrayList<Object>();
		for (String[] wP : defs(pD)) {
			wNames.add(wP[0]);
			wProps.add(wValues.get(wP[0]));
		}
		return o("editorRecord", o("WS_OTYPE", "WSEditorRecord", "objectId", pD.fObjectId, "names", lst("String", wNames),
			"properties", lst("Object", wProps)), "editorRecordDef", recordDef(pD),
			"dialogProperties", pD.fProps.isEmpty() ? null : new JSONObject(pD.fProps));
	}

	/** A stored record plus the values worked out from the rest of the data. */
	private Map<String, Object> view(String pEntity, String pId) {
		Map<String, Object> wStored = fData.table(pEntity).get(pId);
		if (wStored == null) throw new Fault("com.selnero.core.domain.ObjectNotFoundException", "No record " + pId);
		Map<String, Object> wAnswer = new HashMap<String, Object>(wStored);
		if ("customers".equals(pEntity)) {
			wAnswer.put("size", SoiData.code(SoiData.SIZE_CODES, sizeCode(number(wStored.get("employees")))));
			String[] wLocation = raw(wStored.get("location")).split(":");
			if (wLocation.length == 2) {
				wAnswer.put("latitude", Double.valueOf(wLocation[0]));
				wAnswer.put("longitude", Double.valueOf(wLocation[1]));
			}
			int wCount = 0;
			for (Map<String, Object> wV : fData.table("visits").values()) wCount += pId.equals(refId(wV.get("customer"))) ? 1 : 0;
			wAnswer.put("visitCount", wCount);
		} else {
			String wCustomerId = refId(wStored.get("customer"));
			Map<String, Object> wCustomer = fData.table("customers").get(wCustomerId);
			if (wCustomer != null) {
				wAnswer.put("customer", SoiData.typed("ObjectRef", wCustomerId + ":" + wCustomer.get("name")));
				wAnswer.put("city", wCustomer.get("city"));
			}
		}
		for (String[] wP : SoiData.props(pEntity)) {
			if (SoiData.BINARY_REF.equals(wP[1])) {
				wAnswer.put(wP[0], fData.fBinaries.containsKey(pId + "." + wP[0])
					? o("WS_PTYPE", "BinaryRef", "value", "", "properties", new JSONObject()) : null);
			}
		}
		return wAnswer;
	}

	private static String sizeCode(Double pEmployees) {
		return pEmployees == null || pEmployees < 50 ? "S" : pEmployees < 250 ? "M" : "L";
	}

	/** The plain text of a value ("value" of a typed one), e.g. "C1:Alpine Bakery" for an object ref. */
	private static String raw(Object pValue) {
		return pValue instanceof JSONObject ? ((JSONObject) pValue).optString("value") : pValue == null ? "" : pValue.toString();
	}

	private static String refId(Object pValue) {
		String wRaw = raw(pValue);
		return wRaw.contains(":") ? wRaw.substring(0, wRaw.indexOf(':')) : wRaw;
	}

	/** The text a user sees: the description part of code and object refs. */
	private static String text(Object pValue) {
		String wType = pValue instanceof JSONObject ? ((JSONObject) pValue).optString("WS_PTYPE") : "";
		String wRaw = raw(pValue);
		return ("CodeRef".equals(wType) || "ObjectRef".equals(wType)) && wRaw.contains(":") ? wRaw.substring(wRaw.indexOf(':') + 1) : wRaw;
	}

	private static Double number(Object pValue) {
		if (pValue instanceof Number) return ((Number) pValue).doubleValue();
		String wType = pValue instanceof JSONObject ? ((JSONObject) pValue).optString("WS_PTYPE") : "";
		if (pValue instanceof String || "Decimal".equals(wType)) {
			try {
				return Double.valueOf(raw(pValue).trim());
			} catch (NumberFormatException wE) {
				return null;
			}
		}
		return null;
	}

	private static int compare(Object pA, Object pB) {
		if (pA == null || pB == null) return pA == null ? (pB == null ? 0 : -1) : 1;
		Double wA = number(pA);
		Double wB = number(pB);
		return wA != null && wB != null ? wA.compareTo(wB) : text(pA).compareToIgnoreCase(text(pB));
	}

	/* ------------------------------------------------------------------ queries and finds */

	/** The list's records after its filters and the find keyword, in its sort order. */
	private List<Map<String, Object>> rows(Dlg pD) {
		List<Map<String, Object>> wAnswer = new ArrayList<Map<String, Object>>();
		String wToday = LocalDate.now().toString();
		String wKeyword = pD.fKeyword.trim().toLowerCase();
		for (String wId : fData.table(pD.fEntity).keySet()) {
			Map<String, Object> wV = view(pD.fEntity, wId);
			wV.put("#id", wId);
			boolean wMatch = wKeyword.isEmpty();
			for (Object wValue : wV.values()) wMatch = wMatch || text(wValue).toLowerCase().contains(wKeyword);
			if (wMatch && (pD.fCustomer == null || pD.fCustomer.equals(refId(wV.get("customer"))))
					&& (!pD.fUpcoming || raw(wV.get("visitDate")).compareTo(wToday) >= 0)) {
				wAnswer.add(wV);
			}
		}
		wAnswer.sort((pA, pB) -> {
			for (String[] wS : pD.fSort) {
				int wC = compare(pA.get(wS[0]), pB.get(wS[0]));
				if (wC != 0) return "DESC".equals(wS[1]) ? -wC : wC;
			}
			return 0;
		});
		return wAnswer;
	}

	private JSONObject queryRecordDef(Dlg pD) {
		List<Object> wDefs = new ArrayList<Object>();
		for (String[] wP : SoiData.props(pD.fEntity)) wDefs.add(propDef(wP, false));
		List<Object> wSorts = new ArrayList<Object>();
		for (String[] wS : pD.fSort) wSorts.add(propDef(prop(pD.fEntity, wS[0]), false).put("direction", wS[1]));
		boolean wImages = pD.fPane != null && "IMAGE_PICKER".equals(pD.fPane.optString("type"));
		return o("propertyDefs", lst("WSPropertyDef", wDefs), "sortPropertyDefs", lst("WSSortPropertyDef", wSorts),
			"defaultActionId", wImages ? "#openImage" : "open");
	}

	private JSONObject query(Dlg pD, JSONObject pP) {
		if (pD.fEntity == null || pD.fObjectId != null) throw new Fault(BAD_CALL, "Dialog " + pD.fHandle + " is not a query");
		List<Map<String, Object>> wRows = rows(pD);
		int wFrom = 0;
		String wAfter = pP.optString("fromObjectId", null);
		if (wAfter != null && wAfter.startsWith("CALENDAR:")) {
			// A calendar asks for the records dated in a range, as in "CALENDAR:2026-1-1:2026-12-31".
			String[] wRange = wAfter.split(":");
			String wDate = pD.fPane.getJSONObject("calendarDef").getString("occurDateProperty");
			wRows.removeIf(wV -> raw(wV.get(wDate)).isEmpty() || day(raw(wV.get(wDate))).isBefore(day(wRange[1]))
				|| day(raw(wV.get(wDate))).isAfter(day(wRange[2])));
			wAfter = null;
		}
		for (int wI = 0; wAfter != null && wI < wRows.size(); wI++) wFrom = wAfter.equals(wRows.get(wI).get("#id")) ? wI + 1 : wFrom;
		int wTo = (int) Math.min(wRows.size(), (long) wFrom + Math.max(1, pP.optInt("maxRows", 20)));
		List<Object> wRecords = new ArrayList<Object>();
		for (Map<String, Object> wV : wRows.subList(wFrom, wTo)) {
			List<Object> wProps = new ArrayList<Object>();
			for (String[] wP : SoiData.props(pD.fEntity)) wProps.add(wV.get(wP[0]));
			wRecords.add(o("WS_OTYPE", "WSQueryRecord", "objectId", wV.get("#id"), "properties", lst("Object", wProps)));
		}
		return o("queryRecordDef", queryRecordDef(pD), "queryRecords", lst("WSQueryRecord", wRecords), "hasMore", wTo < wRows.size());
	}

	private static LocalDate day(String pDate) {
		return LocalDate.parse(pDate, DateTimeFormatter.ofPattern("u-M-d"));
	}

	/** The find record of a list: its keyword and, per column, the sort sequence and direction. */
	private static Map<String, Object> findValues(Dlg pList) {
		Map<String, Object> wAnswer = new LinkedHashMap<String, Object>();
		wAnswer.put("keyword", pList.fKeyword);
		for (int wI = 0; wI < pList.fSort.size(); wI++) {
			String[] wS = pList.fSort.get(wI);
			wAnswer.put(wS[0] + "_SORT_SEQUENCE", wI);
			wAnswer.put(wS[0] + "_SORT_DIRECTION", "DESC".equals(wS[1]) ? "DESCENDING" : "ASCENDING");
		}
		return wAnswer;
	}

	private static void writeFind(Dlg pList, Map<String, Object> pChanges) {
		Map<String, Object> wValues = findValues(pList);
		wValues.putAll(pChanges);
		pList.fKeyword = wValues.get("keyword") == null ? "" : text(wValues.get("keyword"));
		List<Object[]> wSort = new ArrayList<Object[]>();
		for (String[] wP : SoiData.props(pList.fEntity)) {
			Double wSeq = number(wValues.get(wP[0] + "_SORT_SEQUENCE"));
			if (wSeq != null) {
				wSort.add(new Object[] {wSeq, new String[] {wP[0], text(wValues.get(wP[0] + "_SORT_DIRECTION")).toUpperCase().startsWith("DE") ? "DESC" : "ASC"}});
			}
		}
		wSort.sort((pA, pB) -> ((Double) pA[0]).compareTo((Double) pB[0]));
		pList.fSort.clear();
		for (Object[] wS : wSort) pList.fSort.add((String[]) wS[1]);
	}

	/* ------------------------------------------------------------------ editing and actions */

	private JSONObject write(Dlg pD, JSONObject pP) {
		Map<String, Object> wChanges = new LinkedHashMap<String, Object>();
		JSONObject wRecord = pP.optJSONObject("editorRecord");
		if (wRecord != null) {
			JSONArray wNames = wRecord.getJSONObject("names").getJSONArray("values");
			JSONArray wValues = wRecord.getJSONObject("properties").getJSONArray("values");
			for (int wI = 0; wI < wNames.length(); wI++) wChanges.put(wNames.getString(wI), wValues.isNull(wI) ? null : wValues.get(wI));
		}
		if (pD.fList != null) {
			writeFind(pD.fList, wChanges);
		} else if (pD.fObjectId != null) {
			Map<String, Object> wStored = fData.table(pD.fEntity).get(pD.fObjectId);
			for (Map.Entry<String, Object> wE : wChanges.entrySet()) {
				String[] wP = prop(pD.fEntity, wE.getKey());
				if (wP != null && wP[4].contains("m") && !SoiData.BINARY_REF.equals(wP[1])) wStored.put(wE.getKey(), wE.getValue());
			}
			if (pD.fOnly == null) pD.fPaneMode = "READ";
		}
		JSONObject wAnswer = read(pD);
		JSONObject wSettings = pP.optJSONObject("settings");
		if (wSettings != null && wSettings.has("keys")) {
			JSONArray wKeys = wSettings.getJSONArray("keys");
			for (int wI = 0; wI < wKeys.length(); wI++) {
				if ("followupAction".equals(wKeys.getString(wI))) {
					JSONObject wFollowup = perform(pD, wSettings.getJSONArray("values").getString(wI), null);
					for (String wKey : new String[] {"redirection", "value"}) wAnswer.put(wKey, wFollowup.opt(wKey));
				}
			}
		}
		return wAnswer;
	}

	private JSONObject perform(Dlg pD, String pActionId, JSONArray pTargets) {
		String wId = pTargets != null && pTargets.length() > 0 ? pTargets.getString(0) : pD.fObjectId;
		switch (pActionId) {
		case "open": {
			// A customer opened from the customer table gets the laid-out form whose photo can be annotated.
			Dlg wRecord = newDlg(pD.fSession, pD.fRoot != null && "customerTable".equals(pD.fRoot.fKind) ? "markup" : "record", null);
			wRecord.fEntity = pD.fEntity;
			wRecord.fObjectId = wId;
			wRecord.fTitle = text(view(pD.fEntity, wId).get("customers".equals(pD.fEntity) ? "name" : "subject"));
			return o("redirection", redirect(wRecord, "EDITOR", false));
		}
		case "searchQuery": {
			Dlg wFind = newDlg(pD.fSession, "find", null);
			wFind.fList = pD;
			wFind.fPaneMode = "WRITE";
			wFind.fTitle = "Find/Sort";
			return o("redirection", redirect(wFind, "EDITOR", false));
		}
		case "markContacted":
			for (Object wTarget : pTargets != null && pTargets.length() > 0 ? pTargets : new JSONArray().put(wId)) {
				record("customers", String.valueOf(wTarget)).put("lastContact", SoiData.typed("DateTime", LocalDateTime.now().withNano(0).toString()));
			}
			return o("dialogProperties", o("localRefresh", "true"));
		case "brochure":
			record("customers", wId);
			return o("value", fBaseUrl + "/doc/" + wId + ".pdf");
		case "checkin":
		case "pin":
		case "scan":
			record("visits", wId);
			return o("redirection", redirect(panel(pD.fSession, pActionId, wId), "EDITOR", false));
		default:
			throw new Fault(BAD_CALL, "Unknown action " + pActionId);
		}
	}

	private Map<String, Object> record(String pEntity, String pId) {
		Map<String, Object> wAnswer = fData.table(pEntity).get(pId);
		if (wAnswer == null) throw new Fault(BAD_CALL, "No " + pEntity + " record " + pId);
		return wAnswer;
	}

	private JSONObject propertyChange(Dlg pD, String pName, Object pValue) {
		JSONObject wAnswer = o("requester", o("WS_OTYPE", "WSDialogHandle", "handleValue", pD.fHandle, "sessionHandle", pD.fSession.fHandle),
			"propertyName", pName);
		String[] wEffect = null;
		Object wEffectValue = null;
		if ("customers".equals(pD.fEntity) && "employees".equals(pName)) {
			wEffect = prop("customers", "size");
			wEffectValue = SoiData.code(SoiData.SIZE_CODES, sizeCode(number(pValue)));
		} else if ("visits".equals(pD.fEntity) && "customer".equals(pName) && fData.table("customers").containsKey(refId(pValue))) {
			wEffect = prop("visits", "city");
			wEffectValue = fData.table("customers").get(refId(pValue)).get("city");
		}
		if (wEffect != null) {
			JSONObject wDef = o("propertyDefs", lst("WSPropertyDef", List.of(propDef(wEffect, false))));
			wAnswer.put("sideEffects", o("editorRecord", o("WS_OTYPE", "WSEditorRecord", "objectId", pD.fObjectId,
				"names", lst("String", List.of(wEffect[0])), "properties", lst("Object", Arrays.asList(wEffectValue))), "editorRecordDef", wDef));
			wAnswer.put("sideEffectsDef", wDef);
		}
		return wAnswer;
	}

	private List<Object> availableValues(Dlg pD, String pName) {
		List<Object> wAnswer = new ArrayList<Object>();
		String[][] wCodes = "status".equals(pName) ? SoiData.STATUS_CODES : "size".equals(pName) ? SoiData.SIZE_CODES : new String[0][];
		for (String[] wC : wCodes) wAnswer.add(SoiData.code(wCodes, wC[0]));
		if ("manager".equals(pName)) {
			for (SoiData.User wU : fData.fUsers.values()) wAnswer.add(SoiData.typed("ObjectRef", wU.fId + ":" + wU.fName));
		} else if ("customer".equals(pName)) {
			for (Map.Entry<String, Map<String, Object>> wE : fData.table("customers").entrySet()) {
				wAnswer.add(SoiData.typed("ObjectRef", wE.getKey() + ":" + wE.getValue().get("name")));
			}
		}
		return wAnswer;
	}

	private JSONObject readProperty(Dlg pD, JSONObject pP) {
		byte[] wData = fData.fBinaries.get(pP.optString("objectId", pD.fObjectId) + "." + pP.optString("propertyName"));
		if (wData == null) return o("hasMore", false, "dataLength", 0);
		int wLength = Math.max(1, pP.optInt("readLength", 256000));
		int wStart = (int) Math.min(wData.length, (long) pP.optInt("readSeq") * wLength);
		int wEnd = Math.min(wData.length, wStart + wLength);
		return o("hasMore", wEnd < wData.length, "data", Base64.getEncoder().encodeToString(Arrays.copyOfRange(wData, wStart, wEnd)),
			"dataLength", wEnd - wStart);
	}

	private JSONObject writeProperty(Dlg pD, JSONObject pP) {
		String[] wP = prop(pD.fEntity == null ? "" : pD.fEntity, pP.optString("propertyName"));
		if (pD.fObjectId == null || wP == null || !SoiData.BINARY_REF.equals(wP[1])) {
			throw new Fault(BAD_CALL, "No binary property " + pP.optString("propertyName"));
		}
		String wKey = pD.fObjectId + "." + wP[0];
		String wData = pP.optString("data", "");
		if (wData.isEmpty() && !pP.optBoolean("append")) {
			fData.fBinaries.remove(wKey);
		} else {
			byte[] wNew = Base64.getMimeDecoder().decode(wData);
			byte[] wOld = pP.optBoolean("append") ? fData.fBinaries.getOrDefault(wKey, new byte[0]) : new byte[0];
			byte[] wAll = Arrays.copyOf(wOld, wOld.length + wNew.length);
			System.arraycopy(wNew, 0, wAll, wOld.length, wNew.length);
			fData.fBinaries.put(wKey, wAll);
		}
		return o("dialogProperties", new JSONObject());
	}

	/* ------------------------------------------------------------------ plain GETs */

	private synchronized Object[] get(String pPath) throws IOException {
		if (pPath.endsWith("/soi-json")) {
			return ("/" + SoiData.TENANT + "/soi-json").equals(pPath)
				? new Object[] {200, "application/json", o("tenantId", SoiData.TENANT).toString().getBytes(StandardCharsets.UTF_8)} : notFound();
		}
		String wName = pPath.substring(pPath.lastIndexOf('/') + 1);
		if (pPath.startsWith("/img/photo/") && wName.endsWith(".png")) {
			byte[] wPhoto = fData.fBinaries.get(wName.replace(".png", "") + ".photo");
			return new Object[] {200, "image/png", wPhoto != null ? wPhoto : png(wName, 64)};
		}
		if ((pPath.startsWith("/img/") || pPath.startsWith("/gml/")) && wName.endsWith(".png")) {
			return new Object[] {200, "image/png", png(wName, 64)};
		}
		if (pPath.startsWith("/doc/") && wName.endsWith(".pdf") && fData.table("customers").containsKey(wName.replace(".pdf", ""))) {
			return new Object[] {200, "application/pdf", pdf(sheet(wName.replace(".pdf", "")))};
		}
		if ("/cnf/sample.xml".equals(pPath)) {
			InputStream wIn = SoiServer.class.getResourceAsStream("sample-cnf.xml");
			Path wFile = Paths.get("stubs", "soistub", "sample-cnf.xml");
			byte[] wXml = wIn != null ? wIn.readAllBytes() : Files.exists(wFile) ? Files.readAllBytes(wFile) : null;
			return wXml == null ? notFound() : new Object[] {200, "text/xml; charset=utf-8", wXml};
		}
		return notFound();
	}

	private static Object[] notFound() {
		return new Object[] {404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8)};
	}

	/** The lines of a customer sheet: the customer and its visits. */
	private List<String> sheet(String pId) {
		Map<String, Object> wC = view("customers", pId);
		List<String> wAnswer = new ArrayList<String>(Arrays.asList("Customer sheet: " + wC.get("name"), "City: " + wC.get("city"),
			"Status: " + text(wC.get("status")), "Employees: " + wC.get("employees"), "Revenue: " + raw(wC.get("revenue")),
			"Account manager: " + text(wC.get("manager")), "", "Visits:"));
		Dlg wVisits = new Dlg();
		wVisits.fEntity = "visits";
		wVisits.fCustomer = pId;
		wVisits.fSort.add(new String[] {"visitDate", "ASC"});
		for (Map<String, Object> wV : rows(wVisits)) wAnswer.add(raw(wV.get("visitDate")) + "  " + wV.get("subject"));
		return wAnswer;
	}

	/** A one-page PDF showing the lines. */
	static byte[] pdf(List<String> pLines) {
		StringBuilder wText = new StringBuilder("BT /F1 12 Tf 16 TL 56 790 Td");
		for (String wL : pLines) wText.append(" (").append(wL.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
		wText.append(" ET");
		String[] wObjects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
			"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", "<< /Length " + wText.length() + " >>\nstream\n" + wText + "\nendstream"};
		StringBuilder wPdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder wXref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int wI = 0; wI < wObjects.length; wI++) {
			wXref.append(String.format("%010d 00000 n \n", wPdf.length()));
			wPdf.append(wI + 1).append(" 0 obj\n").append(wObjects[wI]).append("\nendobj\n");
		}
		int wStart = wPdf.length();
		wPdf.append(wXref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(wStart).append("\n%%EOF\n");
		return wPdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** A square PNG of one solid colour worked out from the name. */
	static byte[] png(String pName, int pSize) {
		int wRgb = (pName.hashCode() * 0x9E3779B1) >>> 8;
		ByteArrayOutputStream wRaw = new ByteArrayOutputStream();
		for (int wY = 0; wY < pSize; wY++) {
			wRaw.write(0);
			for (int wX = 0; wX < pSize; wX++) {
				wRaw.write(wRgb >> 16);
				wRaw.write(wRgb >> 8);
				wRaw.write(wRgb);
			}
		}
		ByteArrayOutputStream wZipped = new ByteArrayOutputStream();
		try (DeflaterOutputStream wZ = new DeflaterOutputStream(wZipped)) {
			wZ.write(wRaw.toByteArray());
		} catch (IOException wE) {
			throw new UncheckedIOException(wE);
		}
		ByteArrayOutputStream wOut = new ByteArrayOutputStream();
		wOut.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		chunk(wOut, "IHDR", ByteBuffer.allocate(13).putInt(pSize).putInt(pSize).put(new byte[] {8, 2, 0, 0, 0}).array());
		chunk(wOut, "IDAT", wZipped.toByteArray());
		chunk(wOut, "IEND", new byte[0]);
		return wOut.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream pOut, String pType, byte[] pData) {
		byte[] wType = pType.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 wCrc = new CRC32();
		wCrc.update(wType);
		wCrc.update(pData);
		pOut.writeBytes(ByteBuffer.allocate(4).putInt(pData.length).array());
		pOut.writeBytes(wType);
		pOut.writeBytes(pData);
		pOut.writeBytes(ByteBuffer.allocate(4).putInt((int) wCrc.getValue()).array());
	}

	/* ------------------------------------------------------------------ JSON helpers */

	/** An object of the given key/value pairs; null values are left out. */
	static JSONObject o(Object... pKeyValues) {
		JSONObject wAnswer = new JSONObject();
		for (int wI = 0; wI + 1 < pKeyValues.length; wI += 2) {
			if (pKeyValues[wI + 1] != null) wAnswer.put((String) pKeyValues[wI], pKeyValues[wI + 1]);
		}
		return wAnswer;
	}

	/** A typed list {"WS_LTYPE":type,"values":[...]}. */
	static JSONObject lst(String pType, List<?> pValues) {
		return new JSONObject().put("WS_LTYPE", pType).put("values", new JSONArray(pValues));
	}
}
