package ru.lorrolix.eyoilandgas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;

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
}
