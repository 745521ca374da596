package com.eldato.hireach;

import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.eldato.android.activity.BrandingDownloadActivity;
import com.eldato.android.activity.HomeActivity;
import com.eldato.android.v2.activity.LogonActivityV2;

@RunWith(RobolectricTestRunner.class)
public class LogonTest {

    private final AppRun fApp = new AppRun();

    @After
    public void tearDown() {
        fApp.stop();
    }

    @Test
    public void homeAgain() {
        assertNotNull(fApp.home("anna", "secret"));
    }

    @Test
    public void logsOnAndOpensHome() {
        LogonActivityV2 wLogon = fApp.launch();
        fApp.logon(wLogon, "anna", "secret");
        BrandingDownloadActivity wBranding = fApp.next(BrandingDownloadActivity.class);
        AppRun.waitFor(wBranding::isFinishing);
        fApp.logon(wLogon, "anna", "secret");
        HomeActivity wHome = fApp.next(HomeActivity.class);
        assertNotNull(wHome);
    }
}
