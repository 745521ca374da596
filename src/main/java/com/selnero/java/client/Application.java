/*
 * Keeps one process-wide controller for login, the server session and navigation between view
 * controllers. The constructor registers the single instance that getInstance returns, and destroy
 * clears it so that a new one can be built. Login stores a server path and profile token from the
 * server's redirection. A create-session call then records the returned handle, sends device
 * properties and fetches tenant properties, which the getTP getters read as name:value strings.
 * Opening a view pushes its handle on a stack and registers the controller under that handle;
 * closing it unregisters, pops and shows whatever is now on top.
 */
package com.selnero.java.client;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AndroidHelper;
import com.eldato.android.EldatoPreferences;
import com.eldato.android.util.HttpUtil;
import com.eldato.soi.v02.connector.json.WSChallenge;
import com.eldato.soi.v02.connector.json.WSChallengeResult;
import com.eldato.soi.v02.connector.json.WSCreateSessionResult;
import com.eldato.soi.v02.connector.json.WSDialogHandle;
import com.eldato.soi.v02.connector.json.WSException;
import com.eldato.soi.v02.connector.json.WSGetSessionListPropertyResult;
import com.eldato.soi.v02.connector.json.WSLoginResult;
import com.eldato.soi.v02.connector.json.WSLoginService;
import com.eldato.soi.v02.connector.json.WSPaneId;
import com.eldato.soi.v02.connector.json.WSRedirection;
import com.eldato.soi.v02.connector.json.WSRedirectionResult;
import com.eldato.soi.v02.connector.json.WSServerRedirection;
import com.eldato.soi.v02.connector.json.WSSessionHandle;
import com.eldato.soi.v02.connector.json.WSTenantAssignmentResult;
import com.eldato.soi.v02.connector.json.WSUserMessage;
import com.eldato.soi.v02.connector.json.WSVoidResult;
import com.eldato.soi.v02.connector.json.WSWorkbenchLaunchAction;
import com.selnero.java.client.controller.view.AbstractDialogViewController;
import com.selnero.java.client.controller.view.AbstractViewController;
import com.selnero.java.client.view.AbstractView;
import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Central controller class for the Client framework.
 * All users and clients of the framework will interact with this class to
 * perform meaningful activity.
 *
 */
public class Application {

    /**
     * Enumeration to determine source for branding JSON strings
     */
    public enum BrandingSource {
        /**
         * preference reads the branding string saved on the device for a given tenant; session
         * reads it from the tenant properties fetched when a session was registered, so it yields
         * null before that.
         */
        preference,
        session
    }

    /**
     * Details of disposable values located in a eldato session
     */
    private static class SessionDetails {
        /*
            WSSesssionHandle -- generated when user authenticates and a session is created server side
            Stack -- view controller stack
            ProfileToken -- an "opaque string identifier"
            Hashtable -- ViewControllers in current session
         */
        // Login information
        private String fChangePasswordMessage;
        /**
         * Filled from the login redirection and passed as the profile argument when a session is
         * created.
         */
        private String fProfileToken;
        /**
         * Base address for every session-service call that takes a server path. It is set either
         * from the login redirection or by resolveServerPath, and whichever runs later wins.
         */
        private String fServerPath;

        // Open session information
        private WSSessionHandle fSessionHandle;
        /**
         * Taken from the user name in the create-session result, not from the login credentials.
         */
        private String fUserId;

        // View controllers and navigation state
        private Stack fNavigationStack = new Stack();
        /**
         * Keyed by view controller handle; the navigation stack holds the same handle strings, so
         * a peeked handle is turned back into a controller through this table.
         */
        private Hashtable<String, AbstractViewController> fViewControllers = new Hashtable<String, AbstractViewController>();

        /**
         * Default constructor
         */
        public SessionDetails() {
        }

        /**
         * Storing a second controller under an existing handle replaces the first one.
         */
        private synchronized void addViewController(String handle, AbstractViewController controller) {
            fViewControllers.put(handle, controller);
        }

        /**
         * Only the handles are dropped; the controllers stay registered in the table.
         */
        private void clearNavigation() {
            getNavigationStack().removeAllElements();
        }

        /**
         * Copies the values into an array sized from the table while holding the lock, so callers
         * can iterate without it. The order follows Hashtable enumeration, not the order of
         * registration.
         */
        private synchronized AbstractViewController[] getAllViewControllers() {
            Enumeration<AbstractViewController> eEnum = fViewControllers.elements();
            AbstractViewController[] answer = new AbstractViewController[fViewControllers.size()];
            int i = 0;
            while (eEnum.hasMoreElements()) {
                answer[i] = eEnum.nextElement();
                i++;
            }
            return answer;
        }

        /**
         * Obtain the Navigation Stack
         *
         * @return Stack instance of the Navigation Stack in the current SessionDetail Object
         */
        private Stack getNavigationStack() {
            // Returns the live stack, which callers such as close and
            // getStackedViewControllerHandle read and change directly.
            return fNavigationStack;
        }

        /**
         * Empties navigation and the controller table and nulls the login and session fields; the
         * change-password message is not reset here, but Application.releaseSession discards this
         * whole object right after.
         */
        private synchronized void release() {
            clearNavigation();
            fProfileToken = null;
            fViewControllers.clear();
            fServerPath = null;
            fSessionHandle = null;
            fUserId = null;
        }

        private String getChangePasswordMessage() {
            return fChangePasswordMessage;
        }

        /**
         * Assign the ChangePasswordMessage param to the private fChangePasswordMessage value of the SessionDetails instance
         *
         * @param pMessage String
         */
        private void setChangePasswordMessage(String pMessage) {
            fChangePasswordMessage = pMessage;
        }

        private String getServerPath() {
            return fServerPath;
        }

        private void setServerPath(String pServerPath) {
            fServerPath = pServerPath;
        }

        private synchronized AbstractViewController getViewController(String ViewControllerHandle) {
            return fViewControllers.get(ViewControllerHandle);
        }

        private synchronized void removeViewController(String ViewControllerHandle) {
            fViewControllers.remove(ViewControllerHandle);
        }

        /**
         * Keeps everything before the first "/html" in the server path. For example
         * "/app/html/index" becomes "/app", while a path without "/html" is kept whole.
         */
        private void initWithRedirection(WSServerRedirection serverRedirection) {
            String serverPath = null;
            if (serverRedirection != null) {
                serverPath = serverRedirection.getServerPath();
            }
            if (serverPath != null) {
                String wHack = "/html"; // the server path is cut off at "/html"
                int wI = serverPath.indexOf(wHack);
                if (wI > -1) {
                    serverPath = serverPath.substring(0, wI);
                }
            }
            fServerPath = serverPath;
            // The profile token is taken from the same redirection as the server path, so the pair
            // always describes one login.
            fProfileToken = serverRedirection.getProfileToken();
        }

        private WSSessionHandle getSessionHandle() {
            return fSessionHandle;
        }

        private void setSessionHandle(WSSessionHandle newSessionHandle) {
            fSessionHandle = newSessionHandle;
        }

        private String getProfile() {
            return fProfileToken;
        }

        private String getUserId() {
            return fUserId;
        }

        private void setUserId(String userId) {
            fUserId = userId;
        }

        /**
         * Stack.peek throws EmptyStackException on an empty stack; close checks isEmpty before it
         * peeks.
         */
        private String peekNavigation() {
            return (String) getNavigationStack().peek();
        }

        /**
         * Like peek, pop throws EmptyStackException when the stack is empty, which is why close
         * tests isEmpty before popping.
         */
        private String popNavigation() {
            return (String) getNavigationStack().pop();
        }

        /**
         * Called before the controller is registered in both initWithLoginController and openView,
         * so the stack and the table grow together.
         */
        private void pushNaviation(String viewControllerHandle) {
            getNavigationStack().push(viewControllerHandle);
        }
    }

    /**
     * Global instance of the Application object, set to be unique with exception thrown if over-written
     */
    private static Application fInstance;

    // Device
    private ApplicationProvider fApplicationProvider;
    /**
     * Dotted version string such as "4.2.10", stored by registerSession and parsed by
     * isServerVersionAtLeast.
     */
    private String fApplicationServerVersion;
    /**
     * Sent to the server during registerSession only when it is non-null.
     */
    private List<String> fDeviceProperties;
    /**
     * When true, close also shows the next view: the one under the closed view, or the home page.
     * When false, close only updates the stack and the table.
     */
    private boolean fExplicitNavigation = true;
    private AbstractViewController fHomePageController;
    /**
     * Tenant for which the preferred tenant was last resolved. It starts as the empty string, so
     * the first lookup with a tenant set triggers a resolution.
     */
    private String fLastResolvedTenantId = "";

    // Login variables
    private HostAccessDefinition fLoginServerInfo;
    /**
     * Forwarded to every session-creation call; it may be null, as the constructor allows.
     */
    private String fMdmKey;
    /**
     * Starts as the login tenant and may later be replaced by the tenantId from an asynchronous
     * server reply.
     */
    private String fPreferredTenantId;

    // Session variables
    private SessionDetails fSessionDetails;
    /**
     * Cleared at the start of login and set only by setSessionExpired.
     */
    private boolean fSessionExpired;

    // Tenant Properties
    private List<String> fTenantProperties;

    // Ungrouped
    private MobileDisplay fDisplayImpl;

    /**
     * Constructor for Application framework instance, takes an Application Provider, a display and an MDM (Mobile Device Manager) String
     *
     * @param applicationProvider ApplicationProvider
     * @param pDisplayImpl        MobileDisplay used to show errors
     * @param mdmKey              MDM (Mobile Device Manager) String <code>(NULLABLE)</code>
     */
    public Application(ApplicationProvider applicationProvider, MobileDisplay pDisplayImpl, String mdmKey) {
        // A second construction while an instance is registered throws, so destroy must run before
        // building a new Application.
        if (fInstance != null) {
            throw new RuntimeException("Application instance already set");
        }
        fInstance = this;
        setSessionProvider(applicationProvider);
        fMdmKey = mdmKey;
        fDisplayImpl = pDisplayImpl;
    }

    /**
     * Only drops the static reference; the old instance's session details and provider are left as
     * they are.
     */
    public static void destroy() {
        fInstance = null;
    }

    public static Application getInstance() {
        if (fInstance == null) {
            throw new RuntimeException("Application instance not set");
        }
        return fInstance;
    }

    public static boolean hasInstance() {
        return fInstance != null;
    }

    public static String toString(WSDialogHandle dialogHandle) {
        // Builds the key used for dialog lookups, for example session value "S1" and handle value
        // "7" give "S1:7".
        return dialogHandle.getSessionHandle().getValue() + ":" + dialogHandle.getHandleValue();
    }

    public static String toString(WSPaneId panelId) {
        return panelId.getValue();
    }

    /**
     * Run the check to verify that the tenant configuration allows running third party applications;<br>
     * throws otherwise
     */
    public void assertUseThirdPartyApps() {
        // The property defaults to true, so this throws only when the tenant property
        // useThirdPartyApps holds a value other than "true".
        if (!getTPUseThirdPartyApps())
            throw new RuntimeException("Your configuration prevents you from running third party applications, " +
                    "which are necessary to perform this action.");
    }

    public ApplicationProvider getApplicationProvider() {
        return fApplicationProvider;
    }

    /**
     * Assign the extracted version of the eldato server associated with the current operating session
     *
     * @param serverVersion version number to be assigned to the current global framework Application instance
     */
    private void setApplicationServerVersion(String serverVersion) {
        fApplicationServerVersion = serverVersion;
    }

    /**
     * get the current version number of the eldato server associated with the current operating session
     *
     * @return String <code>(NULLABLE)</code> string of the version number, null if no session has been registered
     */
    public String getApplicationServerVersion() {
        return fApplicationServerVersion;
    }

    /**
     * Retrieve JSON object for the launcher branding style from the given branding source
     *
     * @return JSONObject <code>(NULLABLE)</code> proper JSON object of the stylized launcher
     */
    public JSONObject getBrandingLauncherJSON(String pTenantId, BrandingSource brandingPreferenceSource) {
        // Returns null for a missing or blank string. Otherwise it removes every CR LF pair,
        // doubles every backslash and parses the result; a parse failure is printed and null is
        // returned.
        JSONObject answer = null;
        String JSONString = getBrandingLauncherJSONString(pTenantId, brandingPreferenceSource);
        if (JSONString != null) {
            try {
                if (JSONString.trim().length() != 0) {
                    // The regex matches an actual carriage return followed by a line feed, so a
                    // lone line feed is left in place.
                    String escaped = JSONString.replaceAll("\\r\\n", "");
                    // This is a literal replace, not a regex, so a single backslash in the text
                    // becomes two before parsing.
                    escaped = escaped.replace("\\", "\\\\");
                    answer = new JSONObject(escaped);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return answer;
    }

    /**
     * Get the BrandingLauncherJSON data <code>(NULLABLE)</code> based on the branding source
     *
     * @return String <code>(NULLABLE)</code> Launcher JSON string
     */
    public String getBrandingLauncherJSONString(String pTenantId, BrandingSource brandingPreferenceSource) {
        String answer = null;
        if (brandingPreferenceSource == BrandingSource.session) {
            answer = getTenantProperty("brandingLauncherJSON", null);
        } else {
            // Preferences are looked up through the Android context of the application provider
            // singleton, not through fApplicationProvider.
            EldatoPreferences cp = EldatoPreferences.getInstance(AndroidApplicationProvider.getInstance().getContext());
            answer = cp.getBrandingLauncherJSONString(pTenantId);
        }
        return answer;
    }

    /**
     * Retrieve String data for the Version value of the JSON object for the branding style object associated with pTenantId<br>
     * branding source determined by brandingSource
     *
     * @param pTenantId
     * @param brandingSource BrandingSource Enumeration object holding one of the following values:
     *                       <li><code>preference</code>
     *                       <li><code>session</code>
     * @return String containing the version value (if found) or an empty string if the version parameter is not found
     */
    public String getBrandingLauncherVersion(String pTenantId, BrandingSource brandingSource) {
        // Gives an empty string both when there is no branding JSON and when it has no "version"
        // key.
        String version = "";
        JSONObject wJSON = getBrandingLauncherJSON(pTenantId, brandingSource);
        if (wJSON != null) {
            String wVersionString = wJSON.optString("version", "");
            version = wVersionString;
        }
        return version;
    }

    /**
     * Cleans the string the same way as the launcher variant, but a parse failure is reported to
     * the user on a separate thread about five seconds later, while this call returns null at
     * once.
     */
    public JSONObject getBrandingLoginJSON(String pTenantId, BrandingSource brandingPreferenceSource) {
        JSONObject answer = null;
        String JSONString = getBrandingLoginJSONString(pTenantId, brandingPreferenceSource);
        if (JSONString != null) {
            try {
                if (JSONString.trim().length() != 0) {
                    String escaped = JSONString.replaceAll("\\r\\n", "");
                    escaped = escaped.replace("\\", "\\\\");
                    answer = new JSONObject(escaped);
                }
            } catch (JSONException e) {
                Runnable r = new Runnable() {
                    public void run() {
                        try {
                            // An interrupted sleep is ignored and the error is still shown.
                            Thread.sleep(5000);
                        } catch (Exception e) {
                        }
                        AndroidHelper.displayError("Branding Error", e);
                    }
                };
                new Thread(r).start();
            }
        }
        return answer;
    }

    public String getBrandingLoginJSONString(String pTenantId, BrandingSource brandingPreferenceSource) {
        String answer = null;
        if (brandingPreferenceSource == BrandingSource.session) {
            answer = getTenantProperty("brandingLoginJSON", null);
        } else {
            EldatoPreferences cp = EldatoPreferences.getInstance(AndroidApplicationProvider.getInstance().getContext());
            answer = cp.getBrandingLoginJSONString(pTenantId);
        }
        return answer;
    }

    /**
     * Empty string when the login branding is missing, unparsable or has no "version" key.
     */
    public String getBrandingLoginVersion(String pTenantId, BrandingSource brandingPreferenceSource) {
        String version = "";
        JSONObject wJSON = getBrandingLoginJSON(pTenantId, brandingPreferenceSource);
        if (wJSON != null) {
            String wVersionString = wJSON.optString("version", "");
            version = wVersionString;
        }
        return version;
    }

    /**
     * Goes through getSessionDetails, which creates empty session details if none exist yet.
     */
    public void clearChangePasswordMessage() {
        setChangePasswordMessage(null);
    }

    /**
     * Get the change password message of the current session
     */
    public String getChangePasswordMessage() {
        // Never fails for lack of a session because details are created on demand; the value stays
        // null until a registered session supplied one.
        return getSessionDetails().getChangePasswordMessage();
    }

    private void setChangePasswordMessage(String pChangePasswordMessage) {
        getSessionDetails().setChangePasswordMessage(pChangePasswordMessage);
    }

    /**
     * Getter for the List of device properties<br>
     * assigned to the current Application framework instance
     *
     * @return List<String> of the assigned device properties
     */
    public List<String> getDeviceProperties() {
        return fDeviceProperties;
    }

    /**
     * Assign the given List of properties to the device properties local to the global Application framework instance <br>
     *
     * @param props List<String> of the device properties
     */
    public void setDeviceProperties(List<String> props) {
        fDeviceProperties = props;
    }

    /**
     * Getter for the fExplicitNavigation boolean value of the Application framework instance
     *
     * @return Boolean value
     */
    public boolean getExplicitNavigation() {
        return fExplicitNavigation;
    }

    /**
     * Assign a new value to the fExplicitNavigation boolean value of the current Application framework instance
     *
     * @param pExplicitNavigation boolean value to be assigned the boolean value of the current Application framework instance
     */
    public void setExplicitNavigation(boolean pExplicitNavigation) {
        this.fExplicitNavigation = pExplicitNavigation;
    }

    // =================SESSION SERVICE METHODS BLOCK=================

    /**
     * Local Setter for the ApplicationProvider Object type
     *
     * @param appProvider instance of an ApplicationProvider object handed in as a parameter
     */
    private void setSessionProvider(ApplicationProvider appProvider) {
        fApplicationProvider = appProvider;
    }

    /**
     * Converts the handle to its "session:handle" string form before searching.
     */
    public AbstractDialogViewController getDialogPageController(WSDialogHandle handle) {
        return getDialogPageController(toString(handle));
    }

    /**
     * Returns the first registered dialog controller whose getDialogModel gives a non-null model
     * for this key, or null. With several matches, which one wins depends on Hashtable order.
     */
    public AbstractDialogViewController getDialogPageController(String DialogHandleString) {
        AbstractDialogViewController answer = null;
        AbstractViewController wAllControllers[] = getSessionDetails().getAllViewControllers();
        for (int i = 0; i < wAllControllers.length; i++) {
            if (wAllControllers[i] instanceof AbstractDialogViewController) {
                AbstractDialogViewController wController = (AbstractDialogViewController) wAllControllers[i];
                if (wController.getDialogModel(DialogHandleString) != null) {
                    answer = wController;
                    break;
                }
            }
        }
        return answer;
    }

    public AbstractViewController getHomePageController() {
        return fHomePageController;
    }

    public void setHomePageController(AbstractViewController homePageController) {
        fHomePageController = homePageController;
    }

    public void setHostAccessDefinition(HostAccessDefinition loginServerInfo) {
        fLoginServerInfo = loginServerInfo;
    }

    /**
     * Null when no controller is registered under the handle.
     */
    public AbstractViewController getViewController(String ViewControllerHandleString) {
        return getSessionDetails().getViewController(ViewControllerHandleString);
    }

    public WSSessionHandle getSessionHandle() {
        return getSessionDetails().getSessionHandle();
    }

    private void setSessionHandle(WSSessionHandle sessionHandle) {
        getSessionDetails().setSessionHandle(sessionHandle);
    }
    // ================= END SESSION SERVICE METHODS BLOCK=================

    public String getProfile() {
        return getSessionDetails().getProfile();
    }

    public String getServerPath() {
        return getSessionDetails().getServerPath();
    }

    public String getUserId() {
        return getSessionDetails().getUserId();
    }

    private void setUserId(String id) {
        getSessionDetails().setUserId(id);
    }

    /**
     * True only when a login tenant is set and at least one of the login or launcher branding
     * strings exists in the session's tenant properties. Before properties are fetched it is
     * always false.
     */
    public boolean useModernLauncher() {
        boolean answer = false;
        String tenantId = getLoginTenant();
        if (tenantId != null) {
            String loginBranding = getBrandingLoginJSONString(tenantId, BrandingSource.session);
            String launcherBranding = getBrandingLauncherJSONString(tenantId, BrandingSource.session);
            if (loginBranding != null || launcherBranding != null) {
                answer = true;
            }
        }
        return answer;
    }

    public void clearNavigation() {
        getSessionDetails().clearNavigation();
    }

    /**
     * The controller is unregistered first, then its handle is popped. If the stack is already
     * empty, the whole session is released and the user is sent to login; nothing is reopened.
     */
    public void close(String ViewControllerHandleString) {
        // The details are read once, so the emptiness checks and the pop act on one stack object
        // even after releaseSession replaces the session.
        SessionDetails details = getSessionDetails();
        removeViewController(ViewControllerHandleString);

        if (!details.getNavigationStack().isEmpty()) {
            // Pops the top handle, whichever it is, so closing a view that is not on top still
            // removes the top entry.
            details.popNavigation();
        } else {
            // releaseSession nulls the session details, so the next access starts with fresh,
            // empty ones.
            releaseSession();
            getApplicationProvider().redirectToLogin();
            return;
        }

        // Stack [login, home] closing home leaves [login], so the login controller is reopened;
        // popping the last handle leads to the home page instead.
        if (getExplicitNavigation()) {
            if (details.getNavigationStack().isEmpty()) {
                getApplicationProvider().redirectToHomePage();
            } else {
                String ViewControllerHandle = details.peekNavigation();
                AbstractViewController vc = getViewController(ViewControllerHandle);
                try {
                    openView(vc);
                } catch (Throwable t) {
                    // A failure while reopening the previous view is shown on the display instead
                    // of propagating to the caller of close.
                    getDisplayImpl().displayError(t);
                }
            }
        }
    }

    /**
     * Needs the server path and profile token stored by login. The result is registered, but
     * registerSession stores nothing when it carries no session handle.
     */
    public WSCreateSessionResult createSession() throws JSONException, IOException, ServiceException {
        String profile = getProfile();
        WSCreateSessionResult csr = ApplicationServices.getInstance().getSessionService().createSession(getServerPath(),
                "LIMITED_ACCESS", profile, null, fMdmKey);
        registerSession(csr);
        return csr;
    }

    /**
     * Same flow as createSession, with the old and new password sent along, and the result
     * registered the same way.
     */
    public WSCreateSessionResult changePasswordAndCreateSession(String oldPassword, String newPassword) throws JSONException, IOException, ServiceException {
        String profile = getProfile();
        WSCreateSessionResult csr = ApplicationServices.getInstance().getSessionService().changePasswordAndCreateSession(getServerPath(),
                "LIMITED_ACCESS", profile, oldPassword, newPassword, fMdmKey);
        registerSession(csr);
        return csr;
    }

    /**
     * Identifies the user by tenant and user id instead of a profile token, but still relies on a
     * server path set earlier, for example by resolveServerPath.
     */
    public WSCreateSessionResult changePasswordAndCreateSessionDirectly(String tenantId, String userId, String oldPassword, String newPassword) throws JSONException, IOException, ServiceException {
        WSCreateSessionResult csr = ApplicationServices.getInstance().getSessionService().changePasswordAndCreateSessionDirectly(getServerPath(), "LIMITED_ACCESS", tenantId, userId, oldPassword, newPassword, fMdmKey);
        registerSession(csr);
        return csr;
    }

    /**
     * Answers a security challenge instead of a password and registers the resulting session like
     * the other create calls.
     */
    public WSCreateSessionResult createSessionWithChallengeDirectly(String tenantId, String userId, String challenge, String answer) throws JSONException, IOException, ServiceException {
        WSCreateSessionResult csr = ApplicationServices.getInstance().getSessionService().createSessionWithChallengeDirectly(getServerPath(), "LIMITED_ACCESS", tenantId, userId, challenge, answer, fMdmKey);
        registerSession(csr);
        return csr;
    }

    public WSChallengeResult changePasswordWithChallenge(String oldPassword, String newPassword, List<WSChallenge> challenges) throws JSONException, IOException, ServiceException {
        // Works on the already registered session handle and registers nothing new.
        return ApplicationServices.getInstance().getSessionService().changePasswordWithChallenge(getSessionHandle(), oldPassword, newPassword, challenges, fMdmKey);
    }

    public void displayMessages(WSException wException, AbstractView abstractView) {
        // Shows the exception under the title "Error" on the display given to the constructor.
        getDisplayImpl().displayError("Error", wException);
    }

    public WSChallengeResult forgotPassword(String tenantId, String userId, List<WSChallenge> challenges) throws JSONException, IOException, ServiceException {
        // Overwrites the stored server path with the assignment for this tenant before calling the
        // service.
        this.resolveServerPath(tenantId);
        return ApplicationServices.getInstance().getSessionService().forgotPassword(getServerPath(), "LIMITED_ACCESS", tenantId, userId, challenges, fMdmKey);
    }

    @Deprecated
    public String[] getMessagesForException(WSException wException) {
        // Picks the first non-empty source: all user messages, then the exception message unless
        // blank, then its name, then a fixed text. Example: no user messages and message " " falls
        // through to the name.
        String[] answer = null;

        List<WSUserMessage> elements = wException.getUserMessages();
        if (null != elements && elements.size() > 0) {
            answer = new String[elements.size()];
            int i = 0;
            for (WSUserMessage wUM : elements) {
                answer[i++] = wUM.getMessage();
            }
        }
        if (answer == null && wException.getMessage() != null) {
            answer = new String[]{wException.getMessage()};

            if (answer[0] != null && answer[0].trim().equals("")) {
                answer = null;
            }
        }
        if (answer == null && wException.getName() != null) {
            answer = new String[]{wException.getName()};
        }
        if ((answer == null)) {
            answer = new String[]{"Unidentified exception returned."};
        }
        return answer;
    }

    @Deprecated
    public String[] getMessagesForException(Throwable wThrowable) {
        String[] answer = null;


        // A message longer than five characters is returned alone; a short one such as "404" is
        // paired with toString for context; a null message yields only toString.
        if (wThrowable.getMessage() != null) {
            if (wThrowable.getMessage().length() > 5) {
                answer = new String[]{(String.valueOf(wThrowable.getMessage()))};
            } else {
                answer = new String[]{String.valueOf(wThrowable.getMessage()),
                        String.valueOf(wThrowable.toString())};
            }
        }
        if ((answer == null)) {
            answer = new String[]{String.valueOf(wThrowable.toString())};
        }
        return answer;
    }

    public boolean isServerVersionAtLeast(int mega, int major, int minor) {
        boolean answer = false;
        // Compares the first three dotted parts in order. Server "4.2.10" checked against (4,2,9)
        // gives true, against (4,3,0) false. Parts past the third are ignored, fewer than three
        // give false, and a non-numeric part throws NumberFormatException.
        String[] wVersionParts = getApplicationServerVersion().split("\\.");
        if (wVersionParts.length >= 3) {
            int megaS = Integer.valueOf(wVersionParts[0]);
            int majorS = Integer.valueOf(wVersionParts[1]);
            int minorS = Integer.valueOf(wVersionParts[2]);

            if (megaS > mega) {
                answer = true;
            } else if (megaS == mega) {
                if (majorS > major) {
                    answer = true;
                } else if (majorS == major) {
                    if (minorS >= minor) {
                        answer = true;
                    }
                }
            }
        }
        return answer;
    }

    /**
     * Initialize with the login controller
     *
     * @param pViewController
     */
    public void initWithLoginController(AbstractViewController pViewController) {
        // Puts the login controller at the bottom of the stack so later views return to it when
        // they close.
        pushNaviation(pViewController.getViewControllerHandle());
        addViewController(pViewController.getViewControllerHandle(), pViewController);
    }

    public WSLoginResult login(String clientType) throws JSONException, IOException, ServiceException {
        // Requires setHostAccessDefinition to have run. The four fields are checked in order and
        // the first blank one is reported.
        fSessionExpired = false;
        if (fLoginServerInfo.getLoginPath().trim().length() == 0) {
            throw new ServiceException("The Host Path specified in the preferences is blank.");
        } else if (fLoginServerInfo.getTenant().trim().length() == 0) {
            throw new ServiceException("The Tenant ID specified in the preferences is blank.");
        } else if (fLoginServerInfo.getUser().trim().length() == 0) {
            throw new ServiceException("The User ID may not be blank.");
        } else if (fLoginServerInfo.getPassword().trim().length() == 0) {
            throw new ServiceException("The Password may not be blank.");
        }

        // getPreferredTenantId may start an asynchronous lookup, so a first login after a tenant
        // change sends the plain login tenant.
        WSLoginResult result = ApplicationServices.getInstance().getLoginService().login(
                fLoginServerInfo.getLoginPath(),
                clientType,
                getPreferredTenantId(),
                fLoginServerInfo.getUser(),
                fLoginServerInfo.getPassword(),
                getApplicationProvider().serverContractVersion());

        // Stores the server path and profile token that createSession needs. With no redirection
        // the previous values stay in place.
        WSServerRedirection redirection = result.getServerRedirection();
        if (redirection != null) {
            getSessionDetails().initWithRedirection(redirection);
        }
        return result;
    }

    public WSVoidResult logoff() throws JSONException, IOException {
        // Deletes the session on the server and then clears only the local handle; user id,
        // navigation and controllers remain until releaseSession.
        WSVoidResult wVoidResult = ApplicationServices.getInstance().getSessionService().deleteSession(getSessionHandle());
        setSessionHandle(null);
        return wVoidResult;
    }

    public MobileDisplay getDisplayImpl() {
        return fDisplayImpl;
    }

    /**
     * Handles three cases. A no-op redirection returns null. A web URL is opened by the Android
     * provider and returns null. Otherwise a QUERY or EDITOR dialog controller is created and
     * opened, and any other dialog type throws RuntimeException.
     */
    public AbstractDialogViewController open(WSRedirection redirection) throws JSONException, IOException, ServiceException {
        AbstractDialogViewController answer = null;
        boolean isWebRedireciton = false;
        if (redirection.isNoopRedirection()) {
            // do nothing
        } else if (redirection.getWebURL() != null) {
            AndroidApplicationProvider.getInstance().navigateTo(redirection.getWebURL());
            isWebRedireciton = true;
        } else {
            if (redirection.getDialogType().equals("QUERY")) {
                answer = getApplicationProvider().newQueryViewController(redirection);
            } else if (redirection.getDialogType().equals("EDITOR")) {
                answer = getApplicationProvider().newEditorViewController(redirection);
            }
        }
        if (!isWebRedireciton && !redirection.isNoopRedirection()) {
            if (answer != null) {
                openView(answer);
            } else {
                throw new RuntimeException("Unknown dialog type: " + redirection.getDialogType());
            }
        }
        return answer;
    }

    public void openView(AbstractViewController view) throws JSONException, IOException, ServiceException {
        // Only the first open of a controller pushes, registers and initializes it. Reopening an
        // initialized view, as close does, just calls openView, so the stack does not grow.
        if (!view.isInitialized()) {
            pushNaviation(view.getViewControllerHandle());
            addViewController(view.getViewControllerHandle(), view);
            view.initialize();
        }
        try {
            view.openView();
        } catch (Exception wE) {
            // The failed view is closed first: it is unregistered and popped, and with explicit
            // navigation the previous view or home page is shown. After that the error is rethrown
            // as a ServiceException carrying the stack trace text.
            close(view.getViewControllerHandle());
            String wST;
            if (wE.getStackTrace() == null) {
                wST = "null";
            } else {
                wST = Arrays.toString(wE.getStackTrace());
            }
            if (wE.getMessage() != null && !wE.getMessage().equals("")) {
                throw new ServiceException(wE.getMessage(),
                        wST);
            } else {
                // Used when the message is null or empty, so the text always says something, for
                // example the exception's class text followed by ":null".
                throw new ServiceException(wE.toString() +
                        ":" +
                        wE.getMessage(),
                        wST);
            }
        }
    }

    /**
     * @return the handle of the view controller below the top of the navigation stack, or null if there is none
     */
    public String getStackedViewControllerHandle() {
        // For the stack [login, home, detail] this returns "home"; with one element or none it
        // returns null.
        String answer = null;
        Stack ns = getSessionDetails().getNavigationStack();
        if (ns.size() > 1) {
            answer = (String) ns.elementAt(ns.size() - 2);
        }
        return answer;
    }

    private List<String> getTenantProperties() {
        return fTenantProperties;
    }

    private void setTenantProperties(List<String> props) {
        fTenantProperties = props;
    }

    /**
     * @return boolean same as <code>getTPUseThirdPartyApps</code>
     */
    public boolean getTPAllowCopyPaste() {
        // Copy and paste are allowed exactly when third-party apps are.
        return getTPUseThirdPartyApps();
    }

    public boolean getTPAllowSavePassword() {
        // Defaults to true when the tenant sets no savePassword property.
        return getTenantPropertyBoolean("savePassword", true);
    }

    public String getTPCurrencySymbolOverride() {
        return getTenantProperty("currencySymbol", null);
    }

    public boolean getTPIsSecureApp() {
        // A secure app is defined as one where third-party apps are not allowed.
        return !getTPUseThirdPartyApps();
    }

    public Integer getTPClientTimeoutMinutes() {
        // Defaults to 60 minutes; a non-numeric property value throws NumberFormatException from
        // parseInt.
        return getTenantPropertyInt("clientTimeoutMinutes", 60);
    }

    public String getTPCrittercismId() {
        return getTenantProperty("crittercismIdAndroid", null);
    }

    public String getTPGMLAssetLocation() {
        // Without a GMLAssetsURL property, a default asset address is built from the login tenant
        // and ends in "/gml/".
        String answer = getTenantProperty("GMLAssetsURL", null);
        if (answer == null) {
            answer = "http://res.assets.example/" + getLoginTenant() + "/gml/";
        }
        return answer;
    }

    public String getTPImageServiceURL() {
        return getTenantProperty("imageServiceURL", null);
    }

    public String getTPLogURL() {
        return getTenantProperty("logoURL", null);
    }

    public String getTPImageStaleToken() {
        return getTenantProperty("refreshLocalImages", null);
    }

    public boolean getTPUseThirdPartyApps() {
        return getTenantPropertyBoolean("useThirdPartyApps", true);
    }

    public boolean getTPForbidJailbrokenDevices() {
        return getTenantPropertyBoolean("forbidJailbrokenDevices", false);
    }

    public String getTPTenantGML() {
        return getTenantProperty("GMLDefaults", null);
    }

    /**
     * Splits each entry at its first colon; an entry needs a non-empty name. The first entry whose
     * name matches wins, and its value may itself contain colons: "a:b:c" has name "a" and value
     * "b:c". With no match or no properties the default is returned.
     */
    private String getTenantProperty(String pPropertyName, String pDefault) {
        String wPropertyValue = pDefault;
        if (getTenantProperties() != null) {
            Iterator<String> wIter = getTenantProperties().iterator();
            while (wIter.hasNext()) {
                String wCombo = wIter.next();
                int wSeperator = wCombo.indexOf(':');
                if (wSeperator > 0 && wSeperator < wCombo.length()) {
                    String wPropName = wCombo.substring(0, wSeperator);
                    if (wPropName.equals(pPropertyName)) {
                        wPropertyValue = wCombo.substring(wSeperator + 1, wCombo.length());
                        break;
                    }
                }
            }
        }
        return wPropertyValue;
    }

    private Boolean getTenantPropertyBoolean(String pPropertyName, Boolean pDefault) {
        Boolean wPropertyValue = pDefault;
        String wValueString = getTenantProperty(pPropertyName, null);
        if (wValueString != null) {
            // Only the exact lowercase "true" gives true; "TRUE" or "yes" give false rather than
            // the default.
            wPropertyValue = (wValueString.equals("true"));
        }
        return wPropertyValue;
    }

    private Integer getTenantPropertyInt(String pPropertyName, Integer pDefault) {
        Integer wPropertyValue = pDefault;
        String wValueString = getTenantProperty(pPropertyName, null);
        if (wValueString != null) {
            wPropertyValue = Integer.parseInt(wValueString);
        }
        return wPropertyValue;
    }

    public void launchNotifications(WSWorkbenchLaunchAction wa) throws JSONException, IOException, ServiceException {
        // The result is checked through the home page controller. A dialog it opens is flagged as
        // notifications, while web and no-op redirections return null and are left unflagged.
        WSRedirectionResult result = ApplicationServices.getInstance().getWorkbenchService().performLaunchAction(this.getSessionHandle(), wa.getWorkbenchId(), wa.getId());
        getHomePageController().convertException(result);
        AbstractDialogViewController wController = open(result.getRedirection());
        if (wController != null) {
            wController.setIsNotifications(true);
        }
    }

    public void performLaunchAction(AbstractViewController abstractViewController, WSWorkbenchLaunchAction wa) throws JSONException, IOException, ServiceException {
        WSRedirectionResult result = ApplicationServices.getInstance().getWorkbenchService().performLaunchAction(this.getSessionHandle(), wa.getWorkbenchId(), wa.getId());
        // Errors in the result are converted by the caller's own controller before the redirection
        // is opened.
        abstractViewController.convertException(result);
        open(result.getRedirection());
    }

    /**
     * Set the login details to the user and password values that are supplied
     *
     * @param loginUser     login user ID string
     * @param loginPassword login password string
     */
    public void setLoginCredentials(String loginUser, String loginPassword) {
        // Writes into the host access definition, so setHostAccessDefinition must have been called
        // first.
        fLoginServerInfo.setUser(loginUser);
        fLoginServerInfo.setPassword(loginPassword);
    }

    /**
     * Method to get the Login user string
     *
     * @return String of the login user
     */
    public String getLoginUser() {
        return fLoginServerInfo.getUser();
    }

    public String getLoginTenant() {
        // Null when no host access definition has been set, which useModernLauncher relies on.
        return fLoginServerInfo == null ? null : fLoginServerInfo.getTenant();
    }

    /**
     * getter method for the fPreferredTenantId param<br>
     * If the login tenant differs from <code>lastResolvedTenantId</code>, <code>lastResolvedTenantId</code> is set to<br>
     * the output of <code>getLoginTenant()</code> and <code>fPreferredTenantId</code> is re-assigned by <code>assignPreferredTenantId</code>
     *
     * @return Instance of the fPreferredTenantId value of the current Application Object
     */
    public String getPreferredTenantId() {
        // Re-resolves only when the login tenant changed since the last call. The returned value
        // can still be the plain login tenant until the asynchronous reply replaces it.
        if (!fLastResolvedTenantId.equals(getLoginTenant())) {
            fLastResolvedTenantId = getLoginTenant();
            assignPreferredTenantId();
        }
        return fPreferredTenantId;
    }

    public void releaseSession() {
        // Dropping the object after release makes the next getSessionDetails start a fresh, empty
        // session.
        getSessionDetails().release();
        fSessionDetails = null;
    }

    public void registerSession(WSCreateSessionResult csr) throws JSONException, IOException, ServiceException {
        // A result without a session handle stores nothing and throws nothing. Otherwise the
        // session fields are stored and properties are exchanged, and that exchange may throw.
        if (csr.getSessionHandle() != null) {
            setSessionHandle(csr.getSessionHandle());
            setUserId(csr.getUserName());
            setApplicationServerVersion(csr.getServerVersion());
            setChangePasswordMessage(csr.getChangePasswordMessage());
            exchangeProperties();
        }
    }

    public void resolveServerPath(String pTenantId) throws JSONException, IOException, ServiceException {
        if (fLoginServerInfo.getLoginPath().trim().length() == 0) {
            throw new ServiceException("The Host Path specified in the preferences is blank.");
        } else {
            // Uses the static login service with the trimmed login path, not the service from
            // ApplicationServices, and stores the returned server path.
            WSTenantAssignmentResult tar = WSLoginService.getInstance().getServerAssignment(fLoginServerInfo.getLoginPath().trim(), pTenantId);
            getSessionDetails().setServerPath(tar.getServerPath());
        }
    }

    public boolean getSessionExpired() {
        return fSessionExpired;
    }

    public void setSessionExpired() {
        fSessionExpired = true;
    }

    /*
     * Local Method
     */
    private void addViewController(String handle, AbstractViewController controller) {
        getSessionDetails().addViewController(handle, controller);
    }

    private void assignPreferredTenantId() {
        // The login tenant is assigned at once, so callers get a value before the reply. For login
        // path "/login" and tenant "T1" the request goes to "/login/T1/soi-json".
        fPreferredTenantId = fLoginServerInfo.getTenant();
        String wURL = fLoginServerInfo.getLoginPath();
        if (!wURL.endsWith("/")) {
            wURL = wURL + "/";
        }
        wURL = wURL + fPreferredTenantId + "/soi-json";
        HttpUtil.OnGetListener wL = new HttpUtil.OnGetListener() {
            // Request errors are dropped, leaving the login tenant as the preferred tenant.
            public void onError(Exception e) {
            }

            public void onResponse(String pResponse) {
                try {
                    JSONObject wJO = new JSONObject(pResponse);
                    // optString gives an empty string when the reply has no tenantId, which then
                    // replaces the login tenant.
                    fPreferredTenantId = wJO.optString("tenantId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        HttpUtil.get(wURL, wL);
    }

    private void exchangeProperties() throws JSONException, IOException, ServiceException {
        // Device properties are sent first, when present. Tenant properties are fetched
        // afterwards; an exception result from either call is rethrown and stops the exchange.
        List<String> wProperties = getDeviceProperties();
        if (wProperties != null) {
            WSVoidResult wR = ApplicationServices.getInstance().getSessionService().setSessionListProperty(getSessionHandle(), "com.eldato.session.property.DeviceProperties", wProperties);
            if (wR.isException()) {
                ServiceException.reThrow(wR.getException());
            }
        }

        // retrieve tenant properties
        WSGetSessionListPropertyResult wR = ApplicationServices.getInstance().getSessionService().getSessionListProperty(getSessionHandle(), "com.eldato.session.property.TenantProperties");
        if (wR.isException()) {
            ServiceException.reThrow(wR.getException());
        }
        // Replaces any earlier tenant properties, so all getTP getters read the newest session's
        // values.
        setTenantProperties(wR.getList());
    }

    /*
     * Private local method
     */
    private synchronized SessionDetails getSessionDetails() {
        // Created on demand under the instance lock, so callers never see null details even right
        // after releaseSession.
        if (fSessionDetails == null) {
            fSessionDetails = new SessionDetails();
        }
        return fSessionDetails;
    }

    private void pushNaviation(String pViewControllerHandle) {
        getSessionDetails().pushNaviation(pViewControllerHandle);
    }

    private void removeViewController(String ViewControllerHandle) {
        getSessionDetails().removeViewController(ViewControllerHandle);
    }
}
