package ru.lorrolix.eyoilandgas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import ru.lorrolix.eyoilandgas.data.Auth;
import ru.lorrolix.eyoilandgas.data.TokenManager;
import ru.lorrolix.eyoilandgas.network.RestClient;
import ru.lorrolix.eyoilandgas.ui.activity.AuthRegisterTabsActivity;
import ru.lorrolix.eyoilandgas.ui.activity.MainActivity;
import ru.lorrolix.eyoilandgas.utils.UserPreferences;

/**
 * The app from its start to the main screen, as a guest or as a signed-in user, and the log-in a
 * guest is sent to for a result.
 */
public abstract class SectionsTestBase extends AppTestBase {

    protected static final String EMAIL = "user@example.com";
    private static final String PASSWORD = "secret123";

    @Before
    public void signedOut() {
        TokenManager.getInstance().setToken("");
        TokenManager.getInstance().deleteSession();
        TokenManager.getInstance().deleteTempSession();
    }

    /** Launcher, then "go on as a guest" on the auth choice. */
    protected static MainActivity startAsGuest() {
        Activity choice = follow(launchApp(), 20000);
        choice.findViewById(R.id.chooseAuthModeGuestButton).performClick();
        return (MainActivity) follow(choice, 5000);
    }

    /** A user who logged in and set a PIN earlier starts the app; it preloads the lists. */
    protected static MainActivity startSignedIn() {
        follow(launchApp(), 20000);
        Auth[] auth = new Auth[1];
        String token = TokenManager.getInstance().getToken();
        new RestClient("").getApiService().authorise(token, token, EMAIL, PASSWORD, new Callback<Auth>() {
            @Override
            public void success(Auth result, Response response) {
                auth[0] = result;
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        runUntil(() -> auth[0] != null, 10000);
        TokenManager.getInstance().setSession(auth[0].session, "1234");
        UserPreferences.setIsAuthorized(RuntimeEnvironment.getApplication(), true);
        MainActivity main = (MainActivity) follow(launchApp(), 20000);
        runUntil(() -> false, 1500);
        return main;
    }

    /** The guest was sent to log in for a result: logs in there and hands the result to host. */
    protected static void logInFor(Activity host) {
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(AuthRegisterTabsActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity auth = start(request.intent);
        runUntil(() -> auth.findViewById(R.id.authEmailEditText) != null, 5000);
        ((EditText) auth.findViewById(R.id.authEmailEditText)).setText(EMAIL);
        ((EditText) auth.findViewById(R.id.authPasswordEditText)).setText(PASSWORD);
        auth.findViewById(R.id.authEnterButton).performClick();
        runUntil(auth::isFinishing, 10000);
        shadowOf(host).receiveResult(request.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        runUntil(() -> false, 500);
    }

    /** Pulls each list down (a guest's lists are not preloaded) until title shows. */
    protected static void refresh(Activity main, String title) {
        pull(main);
        runUntil(() -> texts(main.getWindow().getDecorView()).contains(title), 5000);
    }

    /** Pulls each list down, as a user does to refresh it. */
    protected static void pull(Activity main) {
        for (View swipe : views(main.getWindow().getDecorView(), SwipeRefreshLayout.class)) {
            try {
                Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
                listener.setAccessible(true);
                ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static List<View> views(View root, Class<?> type) {
        List<View> views = new ArrayList<>();
        if (type.isInstance(root)) views.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return views;
    }

    protected static void clickRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The next activity the app started, shown. */
    protected static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return start(intent);
    }
}
