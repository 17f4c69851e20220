package ru.lorrolix.eyoilandgas;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import ru.lorrolix.eyoilandgas.data.TokenManager;
import server.LocalServer;

/**
 * Helpers of the sign-in, PIN and profile tests: the user's steps from the app's start (log in,
 * create the PIN) and a fresh account made on the server, so that tests don't share a user.
 */
public abstract class AuthTestBase extends AppTestBase {

    protected static final String PASSWORD = "Secret1234";
    protected static final String PIN = "1234";

    /** As if the app's process were started anew: nothing kept in memory, only what is stored. */
    protected static void newProcess() throws Exception {
        Constructor<TokenManager> constructor = TokenManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = TokenManager.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Waits for the next activity the app starts and returns its intent. */
    protected static Intent nextIntent() {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 15000);
        assertNotNull("no activity started", next[0]);
        return next[0];
    }

    /** Waits for the next activity the app starts and shows it. */
    protected static Activity next() {
        return start(nextIntent());
    }

    /** From the app's start to the log-in form. */
    protected static Activity logInForm() {
        Activity choice = follow(launchApp(), 20000);
        click(choice, R.id.chooseAuthModeEnterButton);
        return next();
    }

    /** Logs in from the app's start; returns the main screen, which asks for a PIN next. */
    protected static Activity logIn(String email, String password) {
        Activity form = logInForm();
        type(form, R.id.authEmailEditText, email);
        type(form, R.id.authPasswordEditText, password);
        click(form, R.id.authEnterButton);
        return next();
    }

    /** Types the code on the PIN pad and presses the check button. */
    protected static void dial(Activity pin, String code) {
        for (char digit : code.toCharArray()) {
            pin.findViewById(pin.getResources().getIdentifier("pinDial" + digit, "id", pin.getPackageName())).performClick();
        }
        click(pin, R.id.checkButton);
        shadowOf(pin.getMainLooper()).idle();
    }

    /** Logs a fresh user in and creates the PIN; returns the unlocked main screen. */
    protected static Activity signedIn(String email) {
        Activity main = logIn(email, PASSWORD);
        Intent pinIntent = nextIntent();
        Activity pin = start(pinIntent);
        dial(pin, PIN);
        dial(pin, PIN);
        shadowOf(main).receiveResult(pinIntent, shadowOf(pin).getResultCode(), null);
        return main;
    }

    /** A new account on the server (as if registered elsewhere), with PASSWORD. */
    protected static String newUser() throws Exception {
        String email = "u" + System.nanoTime() + "@example.com";
        String token = new JsonParser().parse(post("/v2/api/devices", null, "platform=test"))
                .getAsJsonObject().get("token").getAsString();
        post("/v2/api/userprofile", token, "last_name=Test&first_name=Tester&company=Acme&job_title=Engineer&email="
                + URLEncoder.encode(email, "UTF-8") + "&password=" + PASSWORD);
        return email;
    }

    protected static LocalServer.User user(String email) {
        for (LocalServer.User user : server.users()) {
            if (email.equals(user.email)) return user;
        }
        return null;
    }

    private static String post(String path, String token, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) connection.setRequestProperty("token", token);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
