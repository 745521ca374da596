package com.eldato.hireach;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.eldato.android.library.v2.R;
import com.eldato.android.v2.activity.LogonActivityV2;

@RunWith(RobolectricTestRunner.class)
public class LogonScreenTest {

    @Test
    public void launcherShowsLogonFields() {
        Context wContext = RuntimeEnvironment.getApplication();
        shadowOf((RestrictionsManager) wContext.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(new Bundle());
        LogonActivityV2 wActivity = Robolectric.buildActivity(LogonActivityV2.class).setup().get();
        assertNotNull(wActivity.findViewById(R.id.cUserId));
        assertNotNull(wActivity.findViewById(R.id.cPassword));
        assertEquals(View.VISIBLE, wActivity.findViewById(R.id.cLogonButton).getVisibility());
    }
}
