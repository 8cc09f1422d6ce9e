/*
 * Checks app start-up. Robolectric creates the app's PTApplication, which must have set up ACRA
 * crash reporting with the crash toast text. The package's launcher intent must open the login
 * screen, which shows its login and skip controls and starts no other screen on its own.
 */
package com.velvovex.thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationSetsUpAcraAndLauncherShowsLogin() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PTApplication);
        assertNotNull(ACRA.getErrorReporter());
        assertEquals(R.string.crash_toast_text, ACRA.getConfig().resToastText());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertNotNull(login.findViewById(R.id.login_login_btn));
        assertNotNull(login.findViewById(R.id.login_skip));
        // Nothing is started on creation, so the login screen waits for the user.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
