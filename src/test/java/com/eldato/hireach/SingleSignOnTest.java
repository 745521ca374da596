/*
 * A Robolectric test takes a fresh install through tenant entry into the web sign-on screen and
 * then plays the sign-on service's part. It opens a session at the local server over HTTP with
 * LoginService login followed by SessionService createSession. It hands the reply to the WebView's
 * client and its HTMLOUT JavaScript interface as if the SAML response page had loaded. The test
 * then follows the branding download to the home screen and checks the session handle, host URL
 * and a workbench name. tearDown undoes the proxy properties and a static flag of LogonActivityWeb
 * so that nothing carries over into later tests in the same JVM.
 */
package com.eldato.hireach;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.eldato.android.EldatoPreferences;
import com.eldato.android.activity.BrandingDownloadActivity;
import com.eldato.android.activity.HomeActivity;
import com.eldato.android.activity.LogonActivityWeb;
import com.eldato.android.library.v2.R;
import com.eldato.android.v2.activity.LogonActivityWebV2;
import com.selnero.java.client.Application;
import com.selnero.json.JSONObject;

import soistub.SoiData;

@RunWith(RobolectricTestRunner.class)
public class SingleSignOnTest {

    private final AppRun fApp = new AppRun();

    @After
    public void tearDown() {
        // The proxy properties apply to every HttpURLConnection in the JVM, so they are cleared
        // even when the test fails partway.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // Process state: once set, the next sign-on screen of this process would end the process.
        ReflectionHelpers.setStaticField(LogonActivityWeb.class, "fProgressedPassedSignon", false);
        fApp.stop();
    }

    @Test
    public void ssoTenantLogsOnThroughSignOnPage() throws Exception {
        // A fresh install asks for the tenant; the user enters the single sign-on tenant.
        EldatoPreferences.getInstance(fApp.fContext).setTenantId(0, "");
        fApp.launch();
        // The prompt shows because the stored tenant was cleared before launch; the latest dialog
        // is taken to be that prompt.
        AlertDialog wPrompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) wPrompt.findViewById(R.id.cEditText1)).setText("lear");
        wPrompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LogonActivityWebV2 wWeb = fApp.next(LogonActivityWebV2.class);

        // The app's server domain is reached through the stand-in on this machine.
        String wPort = fApp.fServer.getBaseUrl().replaceAll(".*:", "");
        // With this proxy, the app's requests to the host in the SAML URL below reach the local
        // server whatever that host resolves to.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", wPort);
        // The session must exist before the bridge is fed, because its reply is the page body
        // handed to the bridge.
        JSONObject wSession = createSession("anna", "secret");

        // What the WebView does when the sign-on service lands on the SAML response page.
        WebView wWebView = webView(wWeb.getWindow().getDecorView());
        // Robolectric loads no page, so the client's callback is called by hand; the host and port
        // in this URL are what the host URL assertion expects.
        shadowOf(wWebView).getWebViewClient().onPageFinished(wWebView, "http://soi.eldato.net:" + wPort + "/SAMLResponse?tenant=lear");
        Object wBridge = shadowOf(wWebView).getJavascriptInterface("HTMLOUT");
        // The bridge method is called reflectively by name, with the session JSON inside a pre
        // element as the page's HTML.
        ReflectionHelpers.callInstanceMethod(wBridge, "processHTML",
            ReflectionHelpers.ClassParameter.from(String.class, "<head><body><pre>" + wSession + "</pre></body></head>"));

        BrandingDownloadActivity wBranding = fApp.next(BrandingDownloadActivity.class);
        // Only after the branding activity finishes is the logon screen resumed, and that resume
        // leads on to the home screen.
        AppRun.waitFor(wBranding::isFinishing);
        AppRun.resume(wWeb);
        HomeActivity wHome = fApp.next(HomeActivity.class);
        // The home screen runs on the signed-on session, at the host of the SAML response page.
        assertEquals(wSession.getString("sessionHandle"), Application.getInstance().getSessionHandle().getValue());
        assertEquals("http://soi.eldato.net:" + wPort, Application.getInstance().getSessionHandle().getSystemContext().getHostURL());
        assertEquals("Sales", wHome.getWorkbench("sales").getName());
    }

    /** Opens a session at the server stand-in as a sign-on service would, and answers its createSession reply. */
    private JSONObject createSession(String pUser, String pPassword) throws Exception {
        JSONObject wLogin = post("LoginService", "login", new JSONObject().put("tenantId", SoiData.TENANT).put("userId", pUser).put("password", pPassword));
        // The login reply carries a profile token under serverRedirection, and createSession
        // exchanges it for the session whose handle is checked later.
        String wToken = wLogin.getJSONObject("serverRedirection").getString("profileToken");
        return post("SessionService", "createSession", new JSONObject().put("profileToken", wToken));
    }

    private JSONObject post(String pService, String pMethod, JSONObject pParams) throws Exception {
        HttpURLConnection wC = (HttpURLConnection) new URL(fApp.fServer.getBaseUrl() + "/soi-json-v02/" + pService).openConnection();
        // Writing to the output stream turns the request into a POST whose body is the JSON object
        // {"method": ..., "params": ...}.
        wC.setDoOutput(true);
        try (OutputStream wOut = wC.getOutputStream()) {
            wOut.write(new JSONObject().put("method", pMethod).put("params", pParams).toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, so a failed call ends the test with an
        // IOException.
        return new JSONObject(new String(wC.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static WebView webView(View pView) {
        if (pView instanceof WebView) {
            return (WebView) pView;
        }
        // Depth-first search that returns the first WebView found, or null; a leaf that is not a
        // ViewGroup ends the loop at once.
        for (int wI = 0; pView instanceof ViewGroup && wI < ((ViewGroup) pView).getChildCount(); wI++) {
            WebView wFound = webView(((ViewGroup) pView).getChildAt(wI));
            if (wFound != null) {
                return wFound;
            }
        }
        return null;
    }
}
