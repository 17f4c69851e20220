/*
 * Runs the app's account, profile, password, feedback and publication-mailing requests away from
 * the UI through an IntentService. Callers use the static startAction methods, which pack their
 * arguments into an Intent whose action string picks the work. onHandleIntent unpacks the extras
 * on the service's worker thread and hands them to the matching handleAction method. Each handler
 * builds a RestClient, sends one asynchronous Retrofit request with a Callback, and later reports
 * the outcome as a broadcast, a Toast, or both. Token and session values for each request come
 * from the TokenManager singleton, which the login and registration callbacks update with the
 * session the server returns.
 */
package ru.lorrolix.eyoilandgas.network;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.Auth;
import ru.lorrolix.eyoilandgas.data.Password;
import ru.lorrolix.eyoilandgas.data.Profile;
import ru.lorrolix.eyoilandgas.data.Registration;
import ru.lorrolix.eyoilandgas.data.TokenManager;
import ru.lorrolix.eyoilandgas.ui.EntityType;
import ru.lorrolix.eyoilandgas.ui.activity.DetailedEntityActivity;
import ru.lorrolix.eyoilandgas.ui.activity.FillSocialUserProfileActivity;
import ru.lorrolix.eyoilandgas.utils.AppConstants;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;
import ru.lorrolix.eyoilandgas.utils.UserPreferences;

/**
 * IntentService passes queued intents to onHandleIntent one at a time on a single worker thread.
 * Each handler only enqueues an asynchronous Retrofit call and returns at once, so responses for
 * several queued requests may arrive in any order.
 */
public class NetworkIntentService extends IntentService {
    /**
     * Ten action strings name the request kinds. onHandleIntent compares them with equals, so an
     * intent with no action, or an action that matches none of them, is silently ignored.
     */
    private static final String ACTION_FILL_PROFILE = "ru.lorrolix.eyoilandgas.network.action.FILL_PROFILE";
    private static final String ACTION_REGISTRATION = "ru.lorrolix.eyoilandgas.network.action.REGISTRATION";
    private static final String ACTION_UPDATE_USER_PHOTO = "ru.lorrolix.eyoilandgas.network.action.UPDATE_USER_PHOTO";
    private static final String ACTION_AUTHORIZATION = "ru.lorrolix.eyoilandgas.network.action.AUTHORIZATION";
    private static final String ACTION_AUTHORIZATION_VIA_SOC_NETWORK = "ru.lorrolix.eyoilandgas.network.action.ACTION_AUTHORIZATION_VIA_SOC_NETWORK";
    private static final String ACTION_RETRIEVE_PASSWORD = "ru.lorrolix.eyoilandgas.network.action.RETRIEVE_PASSWORD";
    private static final String ACTION_SEND_PUBLICATION_TO_EMAIL = "ru.lorrolix.eyoilandgas.network.action.SEND_PUBLICATION_TO_EMAIL";
    private static final String ACTION_FEEDBACK = "ru.lorrolix.eyoilandgas.network.action.FEEDBACK";
    private static final String ACTION_UPDATE_PASSWORD = "ru.lorrolix.eyoilandgas.network.action.UPDATE_PASSWORD";
    private static final String ACTION_CHANGE_PASSWORD = "ru.lorrolix.eyoilandgas.network.action.CHANGE_PASSWORD";

    /**
     * Extra keys used by both the start methods and onHandleIntent. EXTRA_PASSWORD carries a plain
     * String for authorization but a Password parcelable for update and change. Each action reads
     * it with the matching getter, and the two uses never share one intent.
     */
    private static final String EXTRA_PROFILE = "ru.lorrolix.eyoilandgas.network.extra.PROFILE";
    private static final String EXTRA_PHOTO_BASE64 = "ru.lorrolix.eyoilandgas.network.extra.PHOTO_BASE64";
    private static final String EXTRA_EMAIL = "ru.lorrolix.eyoilandgas.network.extra.EMAIL";
    private static final String EXTRA_NETWORK_ID = "ru.lorrolix.eyoilandgas.network.extra.NETWORK_ID";
    private static final String EXTRA_TOKEN_SECRET = "ru.lorrolix.eyoilandgas.network.extra.TOKEN_SECRET";
    private static final String EXTRA_PUBLICATION_ID = "ru.lorrolix.eyoilandgas.network.extra.PUBLICATION_ID";
    private static final String EXTRA_FEEDBACK_THEME = "ru.lorrolix.eyoilandgas.network.extra.FEEDBACK_THEME";
    private static final String EXTRA_LAST_NAME = "ru.lorrolix.eyoilandgas.network.extra.LAST_NAME";
    private static final String EXTRA_FIRST_NAME = "ru.lorrolix.eyoilandgas.network.extra.FIRST_NAME";
    private static final String EXTRA_MIDDLE_NAME = "ru.lorrolix.eyoilandgas.network.extra.MIDDLE_NAME";
    private static final String EXTRA_COMPANY = "ru.lorrolix.eyoilandgas.network.extra.COMPANY";
    private static final String EXTRA_JOB_TITLE = "ru.lorrolix.eyoilandgas.network.extra.JOB_TITLE";
    private static final String EXTRA_PHONE = "ru.lorrolix.eyoilandgas.network.extra.PHONE";
    private static final String EXTRA_COMMENT = "ru.lorrolix.eyoilandgas.network.extra.COMMENT";
    private static final String EXTRA_PASSWORD = "ru.lorrolix.eyoilandgas.network.extra.PASSWORD";
    private static final String EXTRA_TOKEN = "ru.lorrolix.eyoilandgas.network.extra.TOKEN";

    private static final String LOG_TAG = NetworkIntentService.class.getSimpleName();

    /**
     * The name passed to the superclass labels the worker thread that IntentService creates to run
     * onHandleIntent.
     */
    public NetworkIntentService() {
        super("NetworkIntentService");
    }

    /**
     * Queues an email-and-password login. Its outcome comes back only as the AUTHORIZED broadcast
     * sent from handleActionAuthorization's callback.
     */
    public static void startActionAuthorization(Context context, String email, String password) {
        Intent intent = new Intent(context, NetworkIntentService.class);
        intent.setAction(ACTION_AUTHORIZATION);
        intent.putExtra(EXTRA_EMAIL, email);
        intent.putExtra(EXTRA_PASSWORD, password);
        context.startService(intent);
    }

    /**
     * Queues a login with social-network credentials. The networkId, token and tokenSecret travel
     * as three separate extras and are passed unchanged to socialAuthorise.
     */
    public static void startActionAuthorizationViaSocNetwork(Context context, String networkId, String token, String tokenSecret) {
        Intent intent = new Intent(context, NetworkIntentService.class);
        intent.setAction(ACTION_AUTHORIZATION_VIA_SOC_NETWORK);
        intent.putExtra(EXTRA_NETWORK_ID, networkId);
        intent.putExtra(EXTRA_TOKEN, token);
        intent.putExtra(EXTRA_TOKEN_SECRET, tokenSecret);
        context.startService(intent);
    }

    /**
     * The whole Profile goes in as one extra and is read back with getParcelableExtra, so it must
     * travel as a Parcelable.
     */
    public static void startActionFillProfile(Context context, Profile profile) {
        Intent intent = new Intent(context, NetworkIntentService.class);
        intent.setAction(ACTION_FILL_PROFILE);
        intent.putExtra(EXTRA_PROFILE, profile);
        context.startService(intent);
    }

    /**
     * Uses the same extra key and type as startActionFillProfile. Only the action differs, and
     * that routes the profile to the registration endpoint instead of updateProfile.
     */
    public static void startActionRegistration(Context context, Profile profile) {
        Intent intent = new Intent(context, NetworkIntentService.class);
        intent.setAction(ACTION_REGISTRATION);
        intent.putExtra(EXTRA_PROFILE, profile);
        context.startService(intent);
    }

    /**
     * The photo must already be Base64-encoded by the caller; the service forwards the string as
     * is.
     */
    public static void startActionUpdateUserPhoto(Context context, String base64Photo) {
        Intent intent = new Intent(context, NetworkIntentService.class);
        intent.setAction(ACTION_UPDATE_USER_PHOTO);
        intent.putExtra(EXTRA_PHOTO_BASE64, base64Photo);
        context.startService(intent);
    }

    /**
     * Password recovery reports its result only through a Toast; no broadcast is sent for either
     * outcome.
     */
    public static void startActionRetrievePassword(Context context, String email) {
        Intent intent = new Intent(context, NetworkIntentService.class);
        intent.setAction(ACTION_RETRIEVE_PASSWORD);
        intent.putExtra(EXTRA_EMAIL, email);
        context.startService(intent);
    }

    /**
     * The publication is identified only by its numeric id. If the extra were missing, the handler
     * would read 0.
     */
    public static void startActionSendPublicationToEmail(Context context, long id) {
        Intent intent = new Intent(context, NetworkIntentService.class);
        intent.setAction(ACTION_SEND_PUBLICATION_TO_EMAIL);
        intent.putExtra(EXTRA_PUBLICATION_ID, id);
        context.startService(intent);
    }

    /**
     * Each contact field goes into its own string extra. feedbackTheme is always set here, so the
     * default of 1 in onHandleIntent applies only to intents built some other way.
     */
    public static void startActionFeedback(Context context, long feedbackTheme, String lastName, String firstName,
                                           String middleName, String company, String jobTitle, String phone, String email,
                                           String comment) {
        Intent intent = new Intent(context, NetworkIntentService.class);
        intent.setAction(ACTION_FEEDBACK);
        intent.putExtra(EXTRA_LAST_NAME, lastName);
        intent.putExtra(EXTRA_FIRST_NAME, firstName);
        intent.putExtra(EXTRA_MIDDLE_NAME, middleName);
        intent.putExtra(EXTRA_COMPANY, company);
        intent.putExtra(EXTRA_JOB_TITLE, jobTitle);
        intent.putExtra(EXTRA_PHONE, phone);
        intent.putExtra(EXTRA_EMAIL, email);
        intent.putExtra(EXTRA_COMMENT, comment);
        intent.putExtra(EXTRA_FEEDBACK_THEME, feedbackTheme);
        context.startService(intent);
    }

    /**
     * Update and change both carry a Password object. Update sends only newPassword and its
     * confirmation with the session, while change also sends oldPassword.
     */
    public static void startActionUpdatePassword(Context context, Password passwords) {
        Intent intent = new Intent(context, NetworkIntentService.class);
        intent.setAction(ACTION_UPDATE_PASSWORD);
        intent.putExtra(EXTRA_PASSWORD, passwords);
        context.startService(intent);
    }

    /**
     * Packs the same Password extra as startActionUpdatePassword. The different action sends it to
     * changePassword, which has its own result broadcast.
     */
    public static void startActionChangePassword(Context context, Password passwords) {
        Intent intent = new Intent(context, NetworkIntentService.class);
        intent.setAction(ACTION_CHANGE_PASSWORD);
        intent.putExtra(EXTRA_PASSWORD, passwords);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is skipped, and so is an unknown action. In both cases no request is made
        // and nothing is broadcast.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_FILL_PROFILE.equals(action)) {
                final Profile profile = intent.getParcelableExtra(EXTRA_PROFILE);
                handleActionFillProfile(profile);
            } else if (ACTION_REGISTRATION.equals(action)) {
                final Profile profile = intent.getParcelableExtra(EXTRA_PROFILE);
                handleActionRegistration(profile);
            } else if (ACTION_UPDATE_USER_PHOTO.equals(action)) {
                final String base64Photo = intent.getStringExtra(EXTRA_PHOTO_BASE64);
                handleActionUpdateUserPhoto(base64Photo);
            } else if (ACTION_AUTHORIZATION.equals(action)) {
                final String email = intent.getStringExtra(EXTRA_EMAIL);
                final String password = intent.getStringExtra(EXTRA_PASSWORD);
                handleActionAuthorization(email, password);
            } else if (ACTION_AUTHORIZATION_VIA_SOC_NETWORK.equals(action)) {
                final String networkId = intent.getStringExtra(EXTRA_NETWORK_ID);
                final String token = intent.getStringExtra(EXTRA_TOKEN);
                final String tokenSecret = intent.getStringExtra(EXTRA_TOKEN_SECRET);
                handleActionAuthorizationViaSocNetwork(networkId, token, tokenSecret);
            } else if (ACTION_SEND_PUBLICATION_TO_EMAIL.equals(action)) {
                // A missing publication id falls back to 0, which is still sent to the server.
                final long id = intent.getLongExtra(EXTRA_PUBLICATION_ID, 0);
                handleActionSendPublicationToEmail(id);
            } else if (ACTION_RETRIEVE_PASSWORD.equals(action)) {
                final String email = intent.getStringExtra(EXTRA_EMAIL);
                handleActionRetrievePassword(email);
            } else if (ACTION_FEEDBACK.equals(action)) {
                // Defaults to theme 1 only when the extra is absent.
                final long feedbackTheme = intent.getLongExtra(EXTRA_FEEDBACK_THEME, 1);
                final String lastName = intent.getStringExtra(EXTRA_LAST_NAME);
                final String firstName = intent.getStringExtra(EXTRA_FIRST_NAME);
                final String middleName = intent.getStringExtra(EXTRA_MIDDLE_NAME);
                final String company = intent.getStringExtra(EXTRA_COMPANY);
                final String jobTitle = intent.getStringExtra(EXTRA_JOB_TITLE);
                final String phone = intent.getStringExtra(EXTRA_PHONE);
                final String email = intent.getStringExtra(EXTRA_EMAIL);
                final String comment = intent.getStringExtra(EXTRA_COMMENT);
                handleActionFeedback(feedbackTheme, lastName, firstName, middleName, company, jobTitle, phone, email, comment);
            } else if (ACTION_UPDATE_PASSWORD.equals(action)) {
                final Password passwords = intent.getParcelableExtra(EXTRA_PASSWORD);
                handleActionUpdatePassword(passwords);
            } else if (ACTION_CHANGE_PASSWORD.equals(action)) {
                final Password passwords = intent.getParcelableExtra(EXTRA_PASSWORD);
                handleActionChangePassword(passwords);
            }
        }
    }

    /**
     * Sends the edited profile fields, together with the current token and session, to
     * updateProfile. On success the Profile returned by the server is saved locally, not the one
     * that was sent. Both outcomes are broadcast under the REGISTERED action, so a receiver can't
     * tell a profile update from a registration by action alone; only REQUEST_SUCCESSFUL differs.
     */
    private void handleActionFillProfile(Profile profile) {
        RestClient restClient = new RestClient("profile");
        final Callback<Profile> onUpdateProfileListener = new Callback<Profile>() {
            @Override
            public void success(Profile profile, Response response) {

                // Saves the server's copy of the profile, so any fields the server changes or
                // fills in reach the local database.
                DatabaseManager.saveOrUpdateProfile(getApplicationContext(), profile);

                Intent intent = new Intent("ru.lorrolix.eyoilandgas.network.action.REGISTERED");
                intent.putExtra("REQUEST_SUCCESSFUL", true);
                getApplicationContext().sendBroadcast(intent);
            }

            @Override
            public void failure(RetrofitError error) {
                // Every failure shows the same AppConstants.ERROR_MESSAGE, whatever the
                // RetrofitError holds; the error detail itself is not used.
                Toast.makeText(getApplicationContext(), AppConstants.ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent("ru.lorrolix.eyoilandgas.network.action.REGISTERED");
                intent.putExtra("REQUEST_SUCCESSFUL", false);
                getApplicationContext().sendBroadcast(intent);
            }
        };
        // The profile must be non-null, because its fields are read directly to build the call.
        // middleName is sent here, unlike in registration.
        restClient.getApiService().updateProfile(TokenManager.getInstance().getToken(), TokenManager.getInstance().getSession(),
                profile.lastName, profile.firstName, profile.middleName, profile.company, profile.jobTitle,
                profile.phone, profile.email, onUpdateProfileListener);
    }

    private void handleActionRegistration(Profile profile) {
        // The social-profile flag is cleared before the request is sent. It therefore marks an
        // email account even if the registration later fails.
        UserPreferences.setIsSocialNetworkProfile(this, false);

        RestClient restClient = new RestClient("");
        final Callback<Registration> onRegistrationListener = new Callback<Registration>() {
            @Override
            public void success(Registration registration, Response response) {
                final String session = registration.session;
                final Profile profile = registration.profile;
                // The server can answer successfully yet return no session. That counts as
                // failure: a false broadcast with no Toast, and nothing is stored.
                if (TextUtils.isEmpty(session)) {
                    Intent intent = new Intent("ru.lorrolix.eyoilandgas.network.action.REGISTERED");
                    intent.putExtra("REQUEST_SUCCESSFUL", false);
                    getApplicationContext().sendBroadcast(intent);
                } else {
                    // The profile, the session and the authorized flag are all written before the
                    // success broadcast. A receiver that reacts to REQUEST_SUCCESSFUL true
                    // therefore finds them already set.
                    DatabaseManager.saveOrUpdateProfile(getApplicationContext(), profile);

                    TokenManager.getInstance().setTempSession(session);

                    UserPreferences.setIsAuthorized(NetworkIntentService.this, true);

                    Intent intent = new Intent("ru.lorrolix.eyoilandgas.network.action.REGISTERED");
                    intent.putExtra("REQUEST_SUCCESSFUL", true);
                    getApplicationContext().sendBroadcast(intent);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(getApplicationContext(), AppConstants.ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent("ru.lorrolix.eyoilandgas.network.action.REGISTERED");
                intent.putExtra("REQUEST_SUCCESSFUL", false);
                getApplicationContext().sendBroadcast(intent);
            }
        };
        // Registration sends only the token, not a session. It leaves out middleName and adds
        // profile.password, so the Profile must carry the password chosen on the registration
        // form.
        restClient.getApiService().registration(TokenManager.getInstance().getToken(), profile.lastName, profile.firstName, profile.company,
                profile.jobTitle, profile.phone, profile.email, profile.password, onRegistrationListener);
    }

    /**
     * Email login follows the same empty-session rule and storage order as registration. It uses
     * the AUTHORIZED action and adds the profile's waitNewPassword to the success broadcast.
     */
    private void handleActionAuthorization(String email, String password) {
        UserPreferences.setIsSocialNetworkProfile(this, false);
        RestClient restClient = new RestClient("");
        final Callback<Auth> onAuthorisedListener = new Callback<Auth>() {
            @Override
            public void success(Auth auth, Response response) {
                final String session = auth.session;
                final Profile profile = auth.profile;

                // An empty or null session sends AUTHORIZED with REQUEST_SUCCESSFUL false and
                // skips every store step.
                if (TextUtils.isEmpty(session)) {
                    Intent intent = new Intent("ru.lorrolix.eyoilandgas.network.action.AUTHORIZED");
                    intent.putExtra("REQUEST_SUCCESSFUL", false);
                    getApplicationContext().sendBroadcast(intent);
                } else {

                    DatabaseManager.saveOrUpdateProfile(getApplicationContext(), profile);

                    TokenManager.getInstance().setTempSession(session);

                    UserPreferences.setIsAuthorized(NetworkIntentService.this, true);

                    Intent intent = new Intent("ru.lorrolix.eyoilandgas.network.action.AUTHORIZED");
                    intent.putExtra("REQUEST_SUCCESSFUL", true);
                    // waitNewPassword is read from the returned profile, so a response that has a
                    // session must also carry a profile. Receivers get that value together with
                    // the success flag.
                    intent.putExtra("EXTRA_WAIT_NEW_PASSWORD", profile.waitNewPassword);
                    getApplicationContext().sendBroadcast(intent);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(getApplicationContext(), AppConstants.ERROR_MESSAGE, Toast.LENGTH_SHORT).show();

                Intent intent = new Intent("ru.lorrolix.eyoilandgas.network.action.AUTHORIZED");
                intent.putExtra("REQUEST_SUCCESSFUL", false);
                getApplicationContext().sendBroadcast(intent);
            }
        };
        restClient.getApiService().authorise(TokenManager.getInstance().getToken(), TokenManager.getInstance().getToken(), email, password,
                onAuthorisedListener);
    }

    private void handleActionAuthorizationViaSocNetwork(String networkId, String token, String tokenSecret) {
        // The social-profile flag is set to true before the request is sent, the mirror of the
        // email flows. It stays true even if the login fails.
        UserPreferences.setIsSocialNetworkProfile(this, true);
        RestClient restClient = new RestClient("");
        final Callback<Auth> onAuthorisedListener = new Callback<Auth>() {
            @Override
            public void success(Auth auth, Response response) {
                final String session = auth.session;
                final Profile profile = auth.profile;

                if (TextUtils.isEmpty(session)) {
                    Intent intent = new Intent("ru.lorrolix.eyoilandgas.network.action.AUTHORIZED");
                    intent.putExtra("REQUEST_SUCCESSFUL", false);
                    getApplicationContext().sendBroadcast(intent);
                } else {
                    DatabaseManager.saveOrUpdateProfile(getApplicationContext(), profile);

                    TokenManager.getInstance().setTempSession(session);

                    UserPreferences.setIsAuthorized(NetworkIntentService.this, true);

                    // Social profiles without company or job title must be completed first
                    if (profile.company.equals("") || profile.jobTitle.equals("")) {
                        // This branch sends no AUTHORIZED broadcast at all; the service opens the
                        // fill-profile screen directly instead. For example, company "" with
                        // jobTitle "Engineer" still lands here, because one empty field is enough.
                        goToFillSocialUserProfileActivity();
                    } else {
                        Intent intent = new Intent("ru.lorrolix.eyoilandgas.network.action.AUTHORIZED");
                        intent.putExtra("REQUEST_SUCCESSFUL", true);
                        intent.putExtra("EXTRA_WAIT_NEW_PASSWORD", profile.waitNewPassword);
                        getApplicationContext().sendBroadcast(intent);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed social login sends the same false AUTHORIZED broadcast as email login,
                // so receivers treat both login kinds alike.
                Toast.makeText(getApplicationContext(), AppConstants.ERROR_MESSAGE, Toast.LENGTH_SHORT).show();

                Intent intent = new Intent("ru.lorrolix.eyoilandgas.network.action.AUTHORIZED");
                intent.putExtra("REQUEST_SUCCESSFUL", false);
                getApplicationContext().sendBroadcast(intent);
            }
        };
        restClient.getApiService().socialAuthorise(TokenManager.getInstance().getToken(), networkId, token, tokenSecret,
                onAuthorisedListener);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Service context.
     * FLAG_ACTIVITY_CLEAR_TASK removes the activities already in that task, so the fill screen
     * opens with no back stack behind it.
     */
    private void goToFillSocialUserProfileActivity() {
        Intent intent = new Intent(this, FillSocialUserProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * On success the returned profile is stored and PHOTO_UPDATE_SUCCESSFUL is broadcast with no
     * extras. On failure only a Toast appears and no broadcast is sent, so listeners hear only
     * about success.
     */
    private void handleActionUpdateUserPhoto(String base64Photo) {
        RestClient restClient = new RestClient("profile");
        final Callback<Profile> onUpdateProfiePhotoListener = new Callback<Profile>() {
            @Override
            public void success(Profile profile, Response response) {

                DatabaseManager.saveOrUpdateProfile(getApplicationContext(), profile);

                Intent intent = new Intent("ru.lorrolix.eyoilandgas.network.action.PHOTO_UPDATE_SUCCESSFUL");
                getApplicationContext().sendBroadcast(intent);
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(getApplicationContext(), AppConstants.ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
            }
        };
        // Takes the session first and the token second, the reverse of the order updateProfile
        // receives them in.
        restClient.getApiService().updateProfiePhoto(TokenManager.getInstance().getSession(), TokenManager.getInstance().getToken(),
                base64Photo, onUpdateProfiePhotoListener);
    }

    /**
     * Needs only the token and the email, since the user isn't logged in at this point.
     */
    private void handleActionRetrievePassword(String email) {
        RestClient restClient = new RestClient("");
        final Callback<Object> onRetrievePasswordListener = new Callback<Object>() {
            @Override
            public void success(Object object, Response response) {
                // Success here just means the request returned without error; the response body,
                // typed as Object, is ignored.
                Toast.makeText(getApplicationContext(), R.string.server_retrieve_password_successful, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(getApplicationContext(), AppConstants.ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
            }
        };
        restClient.getApiService().retrievePassword(TokenManager.getInstance().getToken(), email, onRetrievePasswordListener);
    }

    /**
     * Sends the session, the token and the publication id. Both outcomes are reported only by a
     * Toast.
     */
    private void handleActionSendPublicationToEmail(long id) {
        RestClient restClient = new RestClient("");
        final Callback<Object> onSendPublicationToEmailListener = new Callback<Object>() {
            @Override
            public void success(Object object, Response response) {
                Toast.makeText(getApplicationContext(), R.string.server_publication_sends_successful, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(getApplicationContext(), AppConstants.ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
            }
        };
        restClient.getApiService().sendPublicationToEmail(TokenManager.getInstance().getSession(),
                TokenManager.getInstance().getToken(), id, onSendPublicationToEmailListener);
    }

    /**
     * Passes all nine feedback values straight to the feedback endpoint along with the session and
     * token. Null fields are forwarded as they are, and the result appears only as a Toast.
     */
    private void handleActionFeedback(long feedbackTheme, String lastName, String firstName, String middleName,
                                      String company, String jobTitle, String phone, String email, String comment) {
        RestClient restClient = new RestClient("");
        final Callback<Object> onFeedbackListener = new Callback<Object>() {
            @Override
            public void success(Object object, Response response) {
                Toast.makeText(getApplicationContext(), R.string.server_feedback_sends_successful, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(getApplicationContext(), AppConstants.ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
            }
        };
        restClient.getApiService().feedback(TokenManager.getInstance().getSession(), TokenManager.getInstance().getToken(),
                feedbackTheme, lastName, firstName, middleName, company, jobTitle, phone, email, comment,
                onFeedbackListener);
    }

    /**
     * Builds a tapping-opens-details notification. The app name is the title, the message is the
     * text, and the default notification sound plays. Auto-cancel removes the notification once it
     * is tapped.
     */
    private static void showNotification(Context context, String message, EntityType entityType, long entityId) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // The entity type and id go to DetailedEntityActivity under the keys
        // DETAILED_FRAGMENT_TYPE and ENTITY_ID, which that activity has to read back.
        Intent detailedActivityIntent = new Intent(context, DetailedEntityActivity.class);
        detailedActivityIntent.putExtra("DETAILED_FRAGMENT_TYPE", entityType);
        detailedActivityIntent.putExtra("ENTITY_ID", entityId);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras on each call. An older notification's tap therefore opens the newest entity.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, 0, detailedActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed notification id 0 makes each new notification replace the one before instead
        // of stacking.
        mNotificationManager.notify(0, mBuilder.build());
    }

    /**
     * Sends the session and the new password twice, with no old password. The Callback is typed as
     * Response, so success needs no body parsing. Both outcomes are broadcast under
     * UPDATE_PASSWORD, and a Toast is added only on failure.
     */
    private void handleActionUpdatePassword(Password passwords) {
        RestClient restClient = new RestClient("");
        final Callback<Response> onUpdatePasswordListener = new Callback<Response>() {
            @Override
            public void success(Response re, Response response) {
                Intent intent = new Intent("ru.lorrolix.eyoilandgas.network.action.UPDATE_PASSWORD");
                intent.putExtra("REQUEST_SUCCESSFUL", true);
                getApplicationContext().sendBroadcast(intent);
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(getApplicationContext(), AppConstants.ERROR_MESSAGE, Toast.LENGTH_SHORT).show();

                Intent intent = new Intent("ru.lorrolix.eyoilandgas.network.action.UPDATE_PASSWORD");
                intent.putExtra("REQUEST_SUCCESSFUL", false);
                getApplicationContext().sendBroadcast(intent);
            }
        };
        // The Password must be non-null; its newPassword and newPasswordConfirm fields are read
        // directly.
        restClient.getApiService().updatePassword(TokenManager.getInstance().getSession(), passwords.newPassword,
                passwords.newPasswordConfirm, onUpdatePasswordListener);
    }

    /**
     * Like update, but it also sends oldPassword. The result broadcast uses the string ending in
     * action.ACTION_CHANGE_PASSWORD, which differs from the ACTION_CHANGE_PASSWORD constant
     * (ending action.CHANGE_PASSWORD) that starts the service. Receivers must register for the
     * broadcast string.
     */
    private void handleActionChangePassword(Password passwords) {
        RestClient restClient = new RestClient("");
        final Callback<Response> onChangePasswordListener = new Callback<Response>() {
            @Override
            public void success(Response re, Response response) {
                Intent intent = new Intent("ru.lorrolix.eyoilandgas.network.action.ACTION_CHANGE_PASSWORD");
                intent.putExtra("REQUEST_SUCCESSFUL", true);
                getApplicationContext().sendBroadcast(intent);
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(getApplicationContext(), AppConstants.ERROR_MESSAGE, Toast.LENGTH_SHORT).show();

                Intent intent = new Intent("ru.lorrolix.eyoilandgas.network.action.ACTION_CHANGE_PASSWORD");
                intent.putExtra("REQUEST_SUCCESSFUL", false);
                getApplicationContext().sendBroadcast(intent);
            }
        };
        // Sends the session, then the old password, the new password and its confirmation, in the
        // order changePassword declares them.
        restClient.getApiService().changePassword(TokenManager.getInstance().getSession(), passwords.oldPassword,
                passwords.newPassword, passwords.newPasswordConfirm, onChangePasswordListener);
    }
}
