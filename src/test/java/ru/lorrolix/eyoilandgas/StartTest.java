package ru.lorrolix.eyoilandgas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.lorrolix.eyoilandgas.ui.activity.SplashActivity;
import ru.lorrolix.eyoilandgas.utils.UserPreferences;

/** Job 1, the start: launched as Android launches it, the app registers the device and reaches its first screen. */
public class StartTest extends AppTestBase {

    @Test
    public void launcherRegistersDeviceAndOpensAuthChoice() {
        int devices = server.devices().size();

        Activity shown = follow(launchApp(), 20000);

        assertEquals("ru.lorrolix.eyoilandgas.ui.activity.ChooseAuthModeActivity", shown.getClass().getName());
        assertFalse(shown.isFinishing());
        assertEquals(devices + 1, server.devices().size());
        assertEquals(server.devices().get(devices).get("token"), UserPreferences.getToken(shown));
    }

    @Test
    public void backDuringTheSplashDelayOpensNoNextScreen() {
        follow(launchApp(), 20000);
        // The device is registered: the next start waits out the splash delay, and back leaves it.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ru.lorrolix.eyoilandgas")).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();

        runUntil(() -> false, 2000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
