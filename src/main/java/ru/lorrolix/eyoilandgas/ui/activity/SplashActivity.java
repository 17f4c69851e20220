/*
 * Start-up screen that prepares device registration and session state, then hands off to the main
 * screen or to the auth-mode chooser. onCreate logs the instance ID token, may start the
 * token-update service, and on the first run after an app update clears the stored token and
 * sessions. It then calls getToken, which either registers the device to get a server token or,
 * when a token is already stored or there is no connection, waits SPLASH_DISPLAY_LENGTH before
 * moving on. Each branch of getToken is set up to reach followToNextScreen, which picks the next
 * activity from stored preferences and finishes this one. The handler field is shared with
 * onDestroy so that a pending delayed move can be cancelled.
 */
package ru.lorrolix.eyoilandgas.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonParser;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.TokenManager;
import ru.lorrolix.eyoilandgas.data.repository.BranchIndexRepository;
import ru.lorrolix.eyoilandgas.data.repository.EventsRepository;
import ru.lorrolix.eyoilandgas.data.repository.FeedbackThemesRepository;
import ru.lorrolix.eyoilandgas.data.repository.InFocusRepository;
import ru.lorrolix.eyoilandgas.data.repository.PollsRespository;
import ru.lorrolix.eyoilandgas.data.repository.PublicationCategoryRepository;
import ru.lorrolix.eyoilandgas.data.repository.PublicationsRepository;
import ru.lorrolix.eyoilandgas.network.GCMHelper;
import ru.lorrolix.eyoilandgas.network.Job;
import ru.lorrolix.eyoilandgas.network.JobsScheduler;
import ru.lorrolix.eyoilandgas.network.RestClient;
import ru.lorrolix.eyoilandgas.network.UpdateTokenService;
import ru.lorrolix.eyoilandgas.utils.AnalyticsUtils;
import ru.lorrolix.eyoilandgas.utils.DeviceDataGetter;
import ru.lorrolix.eyoilandgas.utils.Log;
import ru.lorrolix.eyoilandgas.utils.NetworkUtils;
import ru.lorrolix.eyoilandgas.utils.StateUtils;
import ru.lorrolix.eyoilandgas.utils.UIUtils;
import ru.lorrolix.eyoilandgas.utils.UserPreferences;

public class SplashActivity extends AppCompatActivity {

    private final static String TAG = "SplashActivity";

    /**
     * Duration of wait
     */
    private static final int SPLASH_DISPLAY_LENGTH = 1000;

    /**
     * Holds the delayed move to the next screen, which onDestroy cancels.
     */
    private Handler handler;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_splash);

        // Runs asynchronously and the token is only written to the log. The registration request
        // below takes its push token from GCMHelper instead.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // On failure the listener logs the exception and returns without reading a
                        // result.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed: " + task.getException().toString());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        // Log token
                        Log.d(TAG, getString(R.string.msg_token_fmt, token));

                    }
                });

        // The update service is started on its own and does not delay or gate the splash flow
        // below.
        if (StateUtils.getNeedSendRequestUpdateToken(this)) {
            startService(new Intent(this, UpdateTokenService.class));
        }

        // isInstallFromUpdate stays true for every launch after any update, so the preference
        // check narrows the reset to the first such launch. The flag is cleared before the reset
        // so that later launches skip it. Setting the token to "" makes getToken below take its
        // registration branch.
        if (isInstallFromUpdate()) {
            if (UserPreferences.isFirstRunAfterUpdate(this)) {
                UserPreferences.setIsFirstRunAfterUpdate(this, false);
                TokenManager.getInstance().setToken("");
                TokenManager.getInstance().deleteSession();
                TokenManager.getInstance().deleteTempSession();
            }
        }
        // Must run after the reset above so that it sees the cleared token.
        getToken();
        // Stored field states and list positions are dropped on every launch, so the following
        // screens start from their defaults.
        StateUtils.removeAllFieldsStates(this);
        StateUtils.removeAllListsPositions(this);

        // A resource flag decides whether the orientation is locked.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Window.setStatusBarColor exists only from API 21 (Lollipop), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Draw content behind the status bar
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // Set the status bar color
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        UIUtils.setEYBoldFont(this, (TextView) findViewById(R.id.splashTitle));

        // Runs after the token flow has been started, because getToken only queues work or posts a
        // delayed move and does not block.
        firebaseMessagingSubscribe();

    }

    /**
     * Turns on Firebase Messaging auto-init on every launch, but subscribes to the four topics
     * only while the isSubscribed preference is false. The preference is set as soon as the four
     * requests are issued, before any of them completes, and a failed subscription is only logged.
     */
    private void firebaseMessagingSubscribe() {
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        if (!UserPreferences.isSubscribed(this)) {
            //Подписывается на определенный канал(Топик), для получения пуш сообщений
            FirebaseMessaging.getInstance().subscribeToTopic("focus")
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // Each topic listener starts from a success message and swaps in a
                            // failure message when the task is unsuccessful. Either way it only
                            // logs.
                            String msg = "Приложение подписано на топик 'focus'";
                            if (!task.isSuccessful()) {
                                // сообщение об ошибке
                                msg = "Приложению не удалось подписаться на топик 'focus'";
                            }
                            Log.d(TAG, msg);
                        }
                    });
            //Подписывается на определенный канал(Топик), для получения пуш сообщений
            FirebaseMessaging.getInstance().subscribeToTopic("publication")
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            String msg = "Приложение подписано на топик 'publication'";
                            if (!task.isSuccessful()) {
                                // сообщение об ошибке
                                msg = "Приложению не удалось подписаться на топик 'publication'";
                            }
                            Log.d(TAG, msg);
                        }
                    });
            //Подписывается на определенный канал(Топик), для получения пуш сообщений
            FirebaseMessaging.getInstance().subscribeToTopic("event")
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            String msg = "Приложение подписано на топик 'event'";
                            if (!task.isSuccessful()) {
                                // сообщение об ошибке
                                msg = "Приложению не удалось подписаться на топик 'event'";
                            }
                            Log.d(TAG, msg);
                        }
                    });
            //Подписывается на определенный канал(Топик), для получения пуш сообщений
            FirebaseMessaging.getInstance().subscribeToTopic("poll")
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            String msg = "Приложение подписано на топик 'poll'";
                            if (!task.isSuccessful()) {
                                // сообщение об ошибке
                                msg = "Приложению не удалось подписаться на топик 'poll'";
                            }
                            Log.d(TAG, msg);
                        }
                    });
            // Marks the topics as done, so later launches only re-enable auto-init.
            UserPreferences.setIsSubscribed(this, true);
        }
    }

    /**
     * Chooses one of three branches. With a connection and an empty token, it queues a
     * registration job whose outcomes each call followToNextScreen. With a connection and a stored
     * token, it posts a delayed move and starts preloading. Without a connection, it posts the
     * same delayed move and shows a toast.
     */
    private void getToken() {
        if (NetworkUtils.hasConnection()) {
            if (TokenManager.getInstance().getToken().isEmpty()) {
                // PRIORITY_HIGH passes the job to JobsScheduler ahead of lower priorities as that
                // scheduler defines them. request() performs the call, and onError handles the job
                // failing.
                JobsScheduler.addJob(new Job(JobsScheduler.PRIORITY_HIGH, new Job.JobDescription() {
                    @Override
                    public void request() {
                        // The request sends the platform, manufacturer, model, firmware and app
                        // versions, locale and push registration token. Its result arrives through
                        // the Retrofit Callback below.
                        new RestClient("token").getApiService().registerDevice(
                                DeviceDataGetter.getPlatform(),
                                DeviceDataGetter.getManufacturer(),
                                DeviceDataGetter.getModel(),
                                DeviceDataGetter.getFirmvareVersion(),
                                DeviceDataGetter.getAppVersion(getApplicationContext()),
                                DeviceDataGetter.getLocale(),
                                GCMHelper.getRegistrationToken(getApplicationContext()),
                                new Callback<Object>() {
                                    @Override
                                    public void success(Object o, Response response) {
                                        // The response body comes as a generic Object. Its text
                                        // form is parsed as JSON, and the string value of the
                                        // "token" member is stored.
                                        String tokenString = o.toString();

                                        tokenString = new JsonParser().parse(tokenString).getAsJsonObject().get("token").getAsString();

                                        // The token is stored before navigation. initRepos runs
                                        // after followToNextScreen and still loads only if a
                                        // session is already stored.
                                        TokenManager.getInstance().setToken(tokenString);
                                        followToNextScreen();
                                        initRepos();
                                    }

                                    @Override
                                    public void failure(RetrofitError retrofitError) {
                                        // On a failed request the user still leaves the splash,
                                        // with no token stored, and the toast uses the application
                                        // context because the activity is finishing.
                                        followToNextScreen();
                                        Toast.makeText(getApplicationContext(), R.string.server_error,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }

                    @Override
                    public void onError() {
                        // A failure of the job itself is handled like a failed request: a toast,
                        // then the move to the next screen.
                        Toast.makeText(getApplicationContext(), R.string.server_error,
                                Toast.LENGTH_SHORT).show();
                        followToNextScreen();
                    }
                }));
            } else {
                // When a token is already stored, the delay keeps the splash visible for one
                // second while initRepos starts loading in the background. The handler is kept so
                // that onDestroy can cancel the move.
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        followToNextScreen();
                    }
                }, SPLASH_DISPLAY_LENGTH);
                initRepos();
            }
        } else {
            // Without a connection, the same one-second delay applies, but no repositories are
            // preloaded and a toast reports the missing connection.
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    followToNextScreen();
                }
            }, SPLASH_DISPLAY_LENGTH);
            Toast.makeText(this, R.string.server_no_connection,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A splash left with back, or recreated, before its delay ends opens no next screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Passing null removes every pending runnable and message on this handler. On the
            // registration path no handler is created, so the field stays null and this is
            // skipped.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Compares the package's first install time with its last update time. They are equal on a
     * fresh install and differ once any update has been applied. If the package info cannot be
     * found, it returns false, so no reset happens.
     */
    public boolean isInstallFromUpdate() {
        PackageManager pm = getPackageManager();
        try {
            return pm.getPackageInfo(getPackageName(), 0).firstInstallTime !=
                    pm.getPackageInfo(getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * MainActivity is chosen only when the preferences report both an authorization and an
     * existing session. Any other combination goes to ChooseAuthModeActivity.
     */
    private void followToNextScreen() {
        Intent mainIntent;
        if (UserPreferences.isAuthorized(this)
                && UserPreferences.isSessionExists(this)) {
            mainIntent = new Intent(this, MainActivity.class);

            if (getIntent().getExtras() != null) {
                // Of the extras this activity was started with, only "message" is forwarded, read
                // as a String. Every other key is dropped.
                for (String key : getIntent().getExtras().keySet()) {
                    if (key.equals("message")) {
                        mainIntent.putExtra("message", getIntent().getExtras().getString(key));
                    }
                }
            }

        } else {
            mainIntent = new Intent(this, ChooseAuthModeActivity.class);
        }
        // finish() removes the splash, so pressing back from the next screen does not return here.
        SplashActivity.this.startActivity(mainIntent);
        SplashActivity.this.finish();
    }

    /**
     * Preloads the content repositories only when a session is stored. The PIN screen's success
     * runs it too, once the session is opened.
     */
    public static void initRepos() {
        // The same session guard covers the loads and the analytics send. Each repository's
        // loadData is called in turn on its singleton.
        if (!TextUtils.isEmpty(TokenManager.getInstance().getSession())) {
            InFocusRepository.getInstance().loadData();
            PublicationCategoryRepository.getInstance().loadData();
            PublicationsRepository.getInstance().loadData();
            EventsRepository.getInstance().loadData();
            PollsRespository.getInstance().loadData();
            BranchIndexRepository.getInstance().loadData();
            FeedbackThemesRepository.getInstance().loadData();
            AnalyticsUtils.sendAnalyticsEvents();
        }
    }
}
