/*
 * Drives the sign-in flows end to end under Robolectric: each test launches the app, follows it to
 * the mode choice or log-in form, types into the real views and clicks real buttons. It then
 * checks both what the app shows (toasts, started activities, texts) and what the local server
 * holds for the user afterwards. Activities are often started by hand from the intents the app
 * emits, since Robolectric records launches without running them. The server is shared by every
 * test in the JVM, so the registration test builds a new e-mail each run.
 */
package ru.lorrolix.eyoilandgas;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import ru.lorrolix.eyoilandgas.data.Auth;
import ru.lorrolix.eyoilandgas.data.TokenManager;
import ru.lorrolix.eyoilandgas.network.RestClient;
import ru.lorrolix.eyoilandgas.ui.activity.AuthRegisterTabsActivity;
import ru.lorrolix.eyoilandgas.ui.activity.AuthRegistrationActivity;
import ru.lorrolix.eyoilandgas.ui.activity.DocumentActivity;
import ru.lorrolix.eyoilandgas.ui.activity.FillSocialUserProfileActivity;
import ru.lorrolix.eyoilandgas.ui.activity.MainActivity;
import ru.lorrolix.eyoilandgas.ui.activity.UpdatePasswordActivity;
import ru.lorrolix.eyoilandgas.ui.pin.PincodeActivity;
import ru.lorrolix.eyoilandgas.utils.UserPreferences;
import server.LocalServer;

/** Jobs 2-7: the ways into the app, each from the app's start against the local server. */
public class AuthJobsTest extends AuthTestBase {

    @Test
    public void chooseMode_formsOpen_andGuestEntersCounted() {
        // follow runs the launch chain, with up to 20 s for the first hop, and returns the screen
        // left showing, here the mode choice whose buttons are clicked below.
        Activity choice = follow(launchApp(), 20000);

        click(choice, R.id.chooseAuthModeRegisterButton);
        Intent register = nextIntent();
        assertEquals(AuthRegistrationActivity.class.getName(), register.getComponent().getClassName());
        // The form activity receives a LOGIN_MODE extra, which here must be REGISTRATION_MODE.
        assertEquals("REGISTRATION_MODE", register.getStringExtra("LOGIN_MODE"));

        click(choice, R.id.chooseAuthModeGuestButton);
        Activity main = next();
        assertTrue(main instanceof MainActivity);
        assertTrue(choice.isFinishing());
        // Entering as a guest counts one free entry, starting from the default of 0.
        assertEquals(1, UserPreferences.getFreeEntersCount(main));
        // A guest is not asked for a PIN.
        runUntil(() -> false, 500);
        // After 500 ms of looper and service runs no further activity has been started, so no
        // PincodeActivity follows a guest's entry.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void logIn_refusesBadEmail_showsServerError_thenEntersAndAsksForPin() throws Exception {
        String email = newUser();
        Activity form = logInForm();

        // The malformed e-mail is refused in the app: a toast appears and no service is started,
        // so nothing is sent.
        type(form, R.id.authEmailEditText, "not-an-email");
        type(form, R.id.authPasswordEditText, PASSWORD);
        click(form, R.id.authEnterButton);
        assertEquals(string(R.string.auth_registration_email_not_valid_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        type(form, R.id.authEmailEditText, email);
        type(form, R.id.authPasswordEditText, "wrong-password");
        click(form, R.id.authEnterButton);
        // The server's own error text reaches the toast; runUntil waits up to 10 s for the answer
        // from the network thread.
        assertTrue(runUntil(() -> "Wrong e-mail or password".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(UserPreferences.isAuthorized(form));

        type(form, R.id.authPasswordEditText, PASSWORD);
        click(form, R.id.authEnterButton);
        assertTrue(next() instanceof MainActivity);
        assertTrue(UserPreferences.isAuthorized(form));
        // After a real log-in the app shows MainActivity and then asks for a new PIN in
        // REGISTER_CREATE mode.
        Intent pin = nextIntent();
        assertEquals(PincodeActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("REGISTER_CREATE", pin.getStringExtra(PincodeActivity.ARGS_EXTRAS_MODE));
    }

    @Test
    public void logInError_staysReadableForTheCaller() throws Exception {
        String email = newUser();
        follow(launchApp(), 20000);
        // The launch chain is followed first, after which TokenManager holds the token the request
        // is sent with.
        String token = TokenManager.getInstance().getToken();
        RetrofitError[] failure = new RetrofitError[1];
        // Calls the API directly, without the screens, to check that a failure still gives the
        // callback its status and body.
        new RestClient("").getApiService().authorise(token, token, email, "wrong-password", new Callback<Auth>() {
            @Override
            public void success(Auth auth, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
                failure[0] = error;
            }
        });
        assertTrue(runUntil(() -> failure[0] != null, 10000));
        assertEquals(401, failure[0].getResponse().getStatus());
        // The body must arrive as a TypedByteArray whose bytes still hold the server's message.
        assertTrue(new String(((TypedByteArray) failure[0].getResponse().getBody()).getBytes()).contains("Wrong e-mail or password"));
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land-mdpi")
    public void logInForm_refillsTypedFields_withoutStoringThePassword() {
        Activity choice = follow(launchApp(), 20000);
        click(choice, R.id.chooseAuthModeEnterButton);
        Intent intent = nextIntent();
        ActivityController<AuthRegistrationActivity> form = Robolectric.buildActivity(AuthRegistrationActivity.class, intent).setup();
        type(form.get(), R.id.authEmailEditText, "user@example.com");
        type(form.get(), R.id.authPasswordEditText, PASSWORD);
        // Pausing and stopping mimics leaving the screen; the state file must not hold the typed
        // password as any of its values.
        form.pause().stop();
        assertFalse(form.get().getSharedPreferences("ru.lorrolix.eyoilandgas.STATE_PREFERENCES", Context.MODE_PRIVATE)
                .getAll().containsValue(PASSWORD));

        // A new instance built from the same intent shows both fields again, the password
        // included.
        Activity again = start(intent);
        assertEquals("user@example.com", text(again, R.id.authEmailEditText));
        assertEquals(PASSWORD, text(again, R.id.authPasswordEditText));
    }

    @Test
    public void logIn_answerWhilePaused_isActedOnBeforeTheReturn() throws Exception {
        String email = newUser();
        Activity form = logInForm();
        type(form, R.id.authEmailEditText, email);
        type(form, R.id.authPasswordEditText, PASSWORD);
        click(form, R.id.authEnterButton);
        // Kept before the pause so the same dialog can be checked after the return.
        Dialog progress = ShadowDialog.getLatestDialog();

        // The user leaves the app while the request runs and comes back after its answer.
        getInstrumentation().callActivityOnPause(form);
        // The answer is acted on while the form is paused: MainActivity starts before the resume.
        assertTrue(next() instanceof MainActivity);
        getInstrumentation().callActivityOnResume(form);
        // On return the request's progress dialog is no longer showing.
        assertFalse(progress.isShowing());
    }

    @Test
    public void guestOpeningProfile_logsInOnTheTabs_andGetsProfile() throws Exception {
        String email = newUser();
        Activity choice = follow(launchApp(), 20000);
        click(choice, R.id.chooseAuthModeGuestButton);
        Activity main = next();

        click(main, R.id.navigationMenuProfile);
        Intent tabsIntent = nextIntent();
        Activity tabs = start(tabsIntent);
        assertTrue(tabs instanceof AuthRegisterTabsActivity);
        // The strip is the first child of the sliding tabs view; its second tab (index 1) holds
        // the sign-in form filled below.
        ViewGroup tabStrip = (ViewGroup) ((ViewGroup) tabs.findViewById(R.id.slidingTabs)).getChildAt(0);
        tabStrip.getChildAt(1).performClick();
        type(tabs, R.id.authEmailEditText, email);
        type(tabs, R.id.authPasswordEditText, PASSWORD);
        click(tabs, R.id.authEnterButton);

        // The tabs screen finishes with RESULT_OK once the log-in succeeds.
        assertTrue(runUntil(tabs::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(tabs).getResultCode());
        // Robolectric does not deliver results between activities, so the test hands the tabs'
        // result to MainActivity and idles the looper for it to fill the profile.
        shadowOf(main).receiveResult(tabsIntent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(email, text(main, R.id.profileEmailTextView));
    }

    @Test
    public void tabs_keepTheSignInTabWhenRotated() {
        Activity choice = follow(launchApp(), 20000);
        click(choice, R.id.chooseAuthModeGuestButton);
        click(next(), R.id.navigationMenuProfile);
        ActivityController<AuthRegisterTabsActivity> tabs = Robolectric.buildActivity(AuthRegisterTabsActivity.class, nextIntent()).setup();
        ((ViewPager) tabs.get().findViewById(R.id.tabsViewPager)).setCurrentItem(1);

        // recreate() destroys and rebuilds the activity as a rotation would; 300 ms of looper lets
        // the pager settle before the tab index is checked.
        tabs.recreate();
        runUntil(() -> false, 300);
        assertEquals(1, ((ViewPager) tabs.get().findViewById(R.id.tabsViewPager)).getCurrentItem());
    }

    @Test
    public void forgottenPassword_requestsResetByEmail() throws Exception {
        String email = newUser();
        Activity form = logInForm();

        click(form, R.id.authForgotPasswordTextView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.retrievePassEmailEditText)).setText(email);
        // The e-mail goes into the dialog's own field, not the form's.
        dialog.findViewById(R.id.retrievePassRetrieveButton).performClick();

        assertTrue(runUntil(() -> string(R.string.server_retrieve_password_successful).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The server marks the account as waiting for a new password.
        assertTrue(user(email).waitNewPassword);
    }

    @Test
    public void awaitedNewPassword_isSetAfterLogIn() {
        // Logging in with this account's password temp123 must lead to UpdatePasswordActivity, not
        // the main screen; the checks below show the server had it waiting for a new password.
        Activity update = logIn("reset@example.com", "temp123");
        assertTrue(update instanceof UpdatePasswordActivity);

        // Brandnew123 has 11 characters with a capital, lower-case letters and digits, so it meets
        // each rule the registration test checks.
        type(update, R.id.passwordEditText, "Brandnew123");
        type(update, R.id.confirmPasswordEditText, "Brandnew123");
        click(update, R.id.registerSaveButton);

        assertTrue(next() instanceof MainActivity);
        LocalServer.User user = user("reset@example.com");
        assertEquals("Brandnew123", user.password);
        assertFalse(user.waitNewPassword);
    }

    @Test
    public void register_checksPasswordRules_andShowsTerms() {
        Activity choice = follow(launchApp(), 20000);
        click(choice, R.id.chooseAuthModeRegisterButton);
        Activity form = next();

        TextView rules = form.findViewById(R.id.registerAcceptingRules);
        ((Spanned) rules.getText()).getSpans(0, rules.length(), ClickableSpan.class)[0].onClick(rules);
        // The first clickable span in the acceptance text opens the terms in DocumentActivity.
        Activity terms = next();
        assertTrue(terms instanceof DocumentActivity);
        assertEquals(string(R.string.title_term_of_use), text(terms, R.id.toolbar_title));

        // nanoTime keeps the e-mail unique on the server shared by all tests in the JVM.
        String email = "r" + System.nanoTime() + "@example.com";
        type(form, R.id.registerSurnameEditText, "Ivanova");
        type(form, R.id.registerNameEditText, "Olga");
        type(form, R.id.registerOrganizationEditText, "Delta Gas");
        type(form, R.id.registerPositionEditText, "Engineer");
        type(form, R.id.registerEmailEditText, email);
        // Each row is password, confirmation and expected toast: Short1 has 6 characters,
        // nocapitals12 has 12 but no capital, and the third pair differs in its last digit.
        String[][] refused = {
                {"Short1", "Short1", string(R.string.registration_error_password_less_than_ten_symbols)},
                {"nocapitals12", "nocapitals12", string(R.string.registration_error_password_required_symbols_count)},
                {"Goodpass123", "Goodpass124", string(R.string.registration_error_confirm_pass_not_equal_pass)}};
        for (String[] attempt : refused) {
            type(form, R.id.registerPasswordEditText, attempt[0]);
            type(form, R.id.registerConfirmPasswordEditText, attempt[1]);
            click(form, R.id.registerSaveButton);
            assertEquals(attempt[2], ShadowToast.getTextOfLatestToast());
        }
        // All three refusals happen in the app, so the server has no account for this e-mail.
        assertNull(user(email));

        // The password field still holds Goodpass123 from the last attempt, so only the
        // confirmation is retyped.
        type(form, R.id.registerConfirmPasswordEditText, "Goodpass123");
        click(form, R.id.registerSaveButton);
        assertTrue(next() instanceof MainActivity);
        assertEquals("Goodpass123", user(email).password);
        assertEquals("Delta Gas", user(email).company);
    }

    @Test
    public void socialLogIn_thenCompletesProfile() {
        Activity form = logInForm();
        click(form, R.id.auth_btn_twitter);

        // The auth_btn_twitter log-in leads to the profile-completion screen and marks the profile
        // as social.
        Activity fill = next();
        assertTrue(fill instanceof FillSocialUserProfileActivity);
        assertTrue(UserPreferences.isSocialNetworkProfile(fill));
        type(fill, R.id.registerOrganizationEditText, "Social Oil");
        type(fill, R.id.registerPositionEditText, "Driller");
        click(fill, R.id.registerSaveButton);

        assertTrue(next() instanceof MainActivity);
        LocalServer.User user = null;
        // The new account is found by the company typed above; its social field must start with 1:
        // and carry the typed job title.
        for (LocalServer.User u : server.users()) if ("Social Oil".equals(u.company)) user = u;
        assertNotNull(user);
        assertTrue(user.social.startsWith("1:"));
        assertEquals("Driller", user.jobTitle);
    }
}
