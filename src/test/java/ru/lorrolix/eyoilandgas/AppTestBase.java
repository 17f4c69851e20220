package ru.lorrolix.eyoilandgas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.lorrolix.eyoilandgas.data.TokenManager;
import server.LocalServer;

/**
 * Base of the app's tests: the local server (stubs/server) runs once per JVM and the system property
 * api.host points the app at it. The helpers do what Android would: run the main looper, run the
 * services the app starts and show the activities it starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {

    protected static LocalServer server;

    @BeforeClass
    public static void startServer() {
        server = LocalServer.shared();
        System.setProperty("api.host", server.url());
    }

    /** TokenManager outlives each test's Application: every test starts with no token or session. */
    @Before
    public void resetTokenManager() {
        TokenManager.getInstance().setToken("");
        TokenManager.getInstance().deleteSession();
        TokenManager.getInstance().deleteTempSession();
    }

    /** Launches the app as Android launches the manifest's launcher activity. */
    protected static Activity launchApp() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ru.lorrolix.eyoilandgas");
        return start(intent);
    }

    /** Creates, starts and resumes the activity the intent names. */
    protected static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper in 50 ms steps (with short real pauses for network threads), runs the
     * services started meanwhile, until done holds or the timeout passes. Returns done's value.
     */
    protected static boolean runUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            runStartedServices();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs each service started so far: onCreate, then onStartCommand with its intent. */
    protected static void runStartedServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Follows the app from the given activity as Android would: waits up to firstTimeoutMs for it to
     * start another activity, shows that one, then follows each activity started within 2 s of
     * the last; returns the activity that shows at the end.
     */
    protected static Activity follow(Activity current, long firstTimeoutMs) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        long wait = firstTimeoutMs;
        while (true) {
            Intent[] next = new Intent[1];
            runUntil(() -> (next[0] = app.getNextStartedActivity()) != null, wait);
            if (next[0] == null || next[0].getComponent() == null) return current;
            current = start(next[0]);
            wait = 2000;
        }
    }

    /** Turns the device's network on or off, as the app's connection checks see it. */
    protected static void setConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, connected,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Texts of the shown TextViews under root. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root instanceof TextView && root.isShown()) texts.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
        return texts;
    }
}
