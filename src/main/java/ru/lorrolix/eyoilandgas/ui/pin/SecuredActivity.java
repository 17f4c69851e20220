package ru.lorrolix.eyoilandgas.ui.pin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import ru.lorrolix.eyoilandgas.data.TokenManager;
import ru.lorrolix.eyoilandgas.ui.activity.SplashActivity;
import ru.lorrolix.eyoilandgas.utils.UserPreferences;

/**
 * Base of the screens behind the PIN. A signed-in user who has no PIN yet (only the temporary
 * session of a fresh log-in) is asked to create one; a stored session stays locked until the PIN
 * (or fingerprint) opens it. Guests pass freely.
 */
public class SecuredActivity extends AppCompatActivity {

    /**
     * Outside 993..999, which the app's other requests use.
     */
    private static final int REQUEST_CODE_PIN = 990;

    private static final Set<SecuredActivity> openActivities =
            Collections.newSetFromMap(new WeakHashMap<SecuredActivity, Boolean>());

    private boolean pinRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (openActivities) {
            openActivities.add(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestPinIfNeeded();
    }

    private void requestPinIfNeeded() {
        if (pinRequested || !UserPreferences.isAuthorized(this)) {
            return;
        }
        String mode = null;
        if (UserPreferences.isSessionExists(this)) {
            // The stored session is opened only by the PIN; until then none is in memory.
            if (TextUtils.isEmpty(TokenManager.getInstance().getSession())) {
                mode = PincodeActivity.Mode.INPUT.name();
            }
        } else if (!TextUtils.isEmpty(TokenManager.getInstance().getTempSession())) {
            mode = PincodeActivity.Mode.REGISTER_CREATE.name();
        }
        if (mode != null) {
            pinRequested = true;
            Intent intent = new Intent(this, PincodeActivity.class);
            intent.putExtra(PincodeActivity.ARGS_EXTRAS_MODE, mode);
            startActivityForResult(intent, REQUEST_CODE_PIN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PIN) {
            pinRequested = false;
            // Only RESULT_OK opens the screen, and preloads the lists as the splash does. On
            // RESULT_SIGN_OUT the PIN screen has already opened the auth choice; RESULT_CANCELED
            // means it could not run.
            if (resultCode != Activity.RESULT_OK) {
                finish();
            } else {
                SplashActivity.initRepos();
            }
        }
    }

    @Override
    protected void onDestroy() {
        synchronized (openActivities) {
            openActivities.remove(this);
        }
        super.onDestroy();
    }

    /**
     * Closes every secured screen once the user is signed out. Safe from any thread: the screens
     * are closed on the main one.
     */
    public static void finishSession() {
        Runnable finishAll = new Runnable() {
            @Override
            public void run() {
                List<SecuredActivity> activities;
                synchronized (openActivities) {
                    activities = new ArrayList<>(openActivities);
                }
                for (SecuredActivity activity : activities) {
                    activity.finish();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            finishAll.run();
        } else {
            new Handler(Looper.getMainLooper()).post(finishAll);
        }
    }
}
