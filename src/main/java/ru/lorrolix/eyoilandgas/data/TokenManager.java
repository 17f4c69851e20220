/*
 * Keeps the session, temporary session and device token in one shared instance, caching each in
 * memory and persisting it through UserPreferences. Token and temporary session load lazily from
 * preferences on first read. registerToken obtains a token when none is stored: it queues a
 * high-priority job that registers the device and saves the returned token, and after a request
 * failure, a job error or with no connection it posts one retry 30 seconds later on the main
 * thread. Two flags stop overlapping registrations and duplicate retries, and a regained
 * connection without a token restarts registration.
 */
package ru.lorrolix.eyoilandgas.data;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonParser;

import net.sqlcipher.database.SQLiteDatabase;

import nl.littlerobots.cupboard.tools.sqlcipher.SQLCipherCupboardDatabase;
import nl.qbusict.cupboard.CupboardFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.lorrolix.eyoilandgas.EYApplication;
import ru.lorrolix.eyoilandgas.network.GCMHelper;
import ru.lorrolix.eyoilandgas.network.Job;
import ru.lorrolix.eyoilandgas.network.JobsScheduler;
import ru.lorrolix.eyoilandgas.network.RestClient;
import ru.lorrolix.eyoilandgas.ui.pin.SecuredActivity;
import ru.lorrolix.eyoilandgas.utils.DeviceDataGetter;
import ru.lorrolix.eyoilandgas.utils.InternetConnectionReciever;
import ru.lorrolix.eyoilandgas.utils.Log;
import ru.lorrolix.eyoilandgas.utils.NetworkUtils;
import ru.lorrolix.eyoilandgas.utils.UserPreferences;

public class TokenManager implements InternetConnectionReciever.OnConnectionStatusChanged {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static TokenManager ourInstance = new TokenManager();
    private String session;
    private String token;
    /**
     * Set when a registration job is queued and cleared in each of the job's outcomes (success,
     * failure, error); while it is true, registerToken returns at once.
     */
    private boolean tokenIsUpdating;
    /**
     * Set while a retry runnable is posted and cleared when it runs, so at most one delayed retry
     * is pending.
     */
    private boolean registerScheduled;

    /**
     * Bound to the main looper, so the delayed retry and the registerToken call it makes run on
     * the main thread.
     */
    private Handler myHandler = new Handler(Looper.getMainLooper());

    public static TokenManager getInstance() {
        return ourInstance;
    }

    private TokenManager() {
    }

    /**
     * Persists the session encrypted with the PIN; only the session is cached in memory here, and
     * the token field keeps its old value.
     */
    public void setSession(String session, String pin) {
        this.session = session;
        UserPreferences.setSession(EYApplication.getInstance(), session, pin);
    }

    /**
     * Has no preference fallback: returns null until setSession or setTempSession has run on this
     * instance, and null again after deleteSession.
     */
    public String getSession() {
        return this.session;
    }

    public void deleteSession() {
        this.session = null;
        UserPreferences.deleteSession(EYApplication.getInstance());
    }

    public void signOutFirebase() {
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
    }

    private String tempSession;

    /**
     * Also makes the temporary session the active in-memory session returned by getSession, so
     * requests built afterwards carry it.
     */
    public void setTempSession(String tempSession) {
        this.tempSession = tempSession;
        this.session = tempSession;
        UserPreferences.setTempSession(EYApplication.getInstance(), tempSession);
    }

    /**
     * Falls back to preferences only while the field is null, so a stored value is read once and
     * then served from memory.
     */
    public String getTempSession() {
        if (tempSession == null) {
            tempSession = UserPreferences.getTempSession(EYApplication.getInstance());
        }
        return tempSession;
    }

    /**
     * Clears only the temporary value; a session made active through setTempSession stays in
     * memory.
     */
    public void deleteTempSession() {
        this.tempSession = null;
        UserPreferences.deleteTempSession(EYApplication.getInstance());
    }

    /**
     * A null from preferences leaves the field null, so the lookup repeats on the next call.
     */
    public String getToken() {
        if (token == null) {
            token = UserPreferences.getToken(EYApplication.getInstance());
        }
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        UserPreferences.setToken(EYApplication.getInstance(), token);
    }

    public void corruptToken() {
        setSession("123", "123");
    }

    /**
     * Logs out in this order: marks the user unauthorized, drops the session, signs out of
     * Firebase and Facebook, deletes every stored Profile row (a null selection matches all), then
     * ends the secured session; the device token and temporary session are kept.
     */
    public void logOutUser() {
        UserPreferences.setIsAuthorized(EYApplication.getInstance(), false);
        deleteSession();
        signOutFirebase();
        SQLiteDatabase db = CupboardDBHelper.getInstance(EYApplication.getInstance()).getWritableDatabase("DATABASE_KEY_PLACEHOLDER");
        CupboardFactory.cupboard().withDatabase(new SQLCipherCupboardDatabase(db)).delete(Profile.class, null);
        SecuredActivity.finishSession();
    }

    /**
     * Reads the token through getToken(), so a token stored in preferences counts as present.
     */
    public boolean isTokenValid() {
        if (TextUtils.isEmpty(getToken()))
            return false;

        return true;
    }

    /**
     * Returns without work while a registration is pending or a token already exists, so repeated
     * calls from the retry and the connection listener do not start parallel requests.
     */
    public void registerToken() {
        Log.d(TokenManager.class.getSimpleName(), "Calling token fallback");
        if (tokenIsUpdating)
            return;
        if (isTokenValid())
            return;
        // Without a connection nothing is queued, the flag stays false and only a retry is
        // scheduled.
        if (NetworkUtils.hasConnection()) {
            // Set before queuing, so a second call arriving before the job runs is ignored.
            tokenIsUpdating = true;
            JobsScheduler.addJob(new Job(JobsScheduler.PRIORITY_HIGH, new Job.JobDescription() {
                @Override
                public void request() {
                    RestClient restClient = new RestClient("token");
                    restClient.getApiService().registerDevice(DeviceDataGetter.getPlatform(),
                            DeviceDataGetter.getManufacturer(),
                            DeviceDataGetter.getModel(),
                            DeviceDataGetter.getFirmvareVersion(),
                            DeviceDataGetter.getAppVersion(EYApplication.getInstance()),
                            DeviceDataGetter.getLocale(),
                            GCMHelper.getRegistrationToken(EYApplication.getInstance()), new Callback<Object>() {
                                @Override
                                public void success(Object o, Response response) {
                                    // Cleared before parsing, so later calls are not blocked even
                                    // if reading the "token" member throws.
                                    tokenIsUpdating = false;

                                    String token = new JsonParser().parse(o.toString()).getAsJsonObject()
                                            .get("token").getAsString();
                                    setToken(token);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    tokenIsUpdating = false;
                                    // Both request failure and job error go to the delayed retry,
                                    // not an immediate one.
                                    scheduleTokenRegister();
                                }
                            });
                }

                @Override
                public void onError() {
                    tokenIsUpdating = false;
                    scheduleTokenRegister();
                }
            }));
        } else
            scheduleTokenRegister();
    }

    /**
     * Posts registerToken after 1000 * 30 = 30000 ms; a call while one is pending returns early,
     * so failures in a row never stack retries.
     */
    private void scheduleTokenRegister() {
        if (registerScheduled)
            return;
        else
            registerScheduled = true;
        myHandler.postDelayed(runnable, 1000 * 30);
    }

    /**
     * Clears registerScheduled before calling registerToken, so a failure inside that call can
     * post the next retry.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            registerScheduled = false;
            registerToken();
        }
    };

    @Override
    public void onConnectionStatusChanged(boolean isConnected) {
        // Only a regained connection with no usable token triggers registration; registerToken's
        // own guards still apply.
        if (!isTokenValid() && isConnected)
            registerToken();
    }
}
