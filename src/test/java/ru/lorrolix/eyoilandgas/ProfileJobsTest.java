/*
 * Tests the profile screen inside MainActivity for a freshly created server user. It checks the
 * data shown, the notification and fingerprint switches, profile editing with a photo upload,
 * changing the password and the ways a session ends. Each test signs in through the shared
 * helpers, opens the profile from the drawer, and reads results back both from the screen and from
 * the server's stored user. Session failures are provoked on purpose through TokenManager, and
 * each one must end at ChooseAuthModeActivity with the user no longer authorized.
 */
package ru.lorrolix.eyoilandgas;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.lorrolix.eyoilandgas.data.TokenManager;
import ru.lorrolix.eyoilandgas.data.preferences.BiometricPreference;
import ru.lorrolix.eyoilandgas.ui.activity.ChangePasswordActivity;
import ru.lorrolix.eyoilandgas.ui.activity.ChooseAuthModeActivity;
import ru.lorrolix.eyoilandgas.ui.activity.EditProfileActivity;
import ru.lorrolix.eyoilandgas.ui.activity.MainActivity;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;
import ru.lorrolix.eyoilandgas.utils.UserPreferences;

/** Jobs 25-28: the profile screen of a signed-in user, from the app's start. */
public class ProfileJobsTest extends AuthTestBase {

    @Test
    public void profile_showsServerData_keepsSwitches_andEnrolsFingerprint() throws Exception {
        String email = newUser();
        Activity main = profile(signedIn(email));
        assertEquals(email, text(main, R.id.profileEmailTextView));
        // "Acme" is the company the server returns for a new user, so this shows the fields come
        // from the server.
        assertEquals("Acme", text(main, R.id.profileCompanyTextView));

        // Turning off the polls switch stores the preference at once. Reopening the profile must
        // then show the stored states: polls off, In Focus still on.
        click(main, R.id.profilePollsSwitch);
        assertFalse(UserPreferences.isNewPollsNotify(main));
        profile(main);
        assertFalse(((SwitchCompat) main.findViewById(R.id.profilePollsSwitch)).isChecked());
        assertTrue(((SwitchCompat) main.findViewById(R.id.profileInFocusSwitch)).isChecked());

        SwitchCompat fingerprint = main.findViewById(R.id.profileFingerPrintSwitch);
        assertFalse(fingerprint.isChecked());
        // The click raises the biometric prompt, which is answered as the sensor would answer.
        // Only a successful answer checks the switch and stores fingerprint use.
        fingerprint.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fingerprint.isChecked());
        assertTrue(BiometricPreference.Companion.getInstance().getUseFingerPrint());
    }

    /**
     * Native graphics let the picked PNG be decoded into a real bitmap when the photo is uploaded.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editProfile_andNewPhoto_areSentAndShown() throws Exception {
        String email = newUser();
        Activity main = profile(signedIn(email));
        shadowOf(main).clickMenuItem(R.id.profileEdit);
        Activity edit = next();
        assertTrue(edit instanceof EditProfileActivity);

        click(edit, R.id.registerUserPhotoImageView);
        ShadowDialog.getLatestDialog().findViewById(R.id.addImageFromGalleryButton).performClick();
        Intent pick = nextIntent();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The user picks a picture in the gallery.
        Uri picture = Uri.parse("content://com.google.android.apps.photos.content/1");
        shadowOf(edit.getContentResolver()).registerInputStream(picture, getClass().getResourceAsStream("/server/files/cover.png"));
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // The photo is uploaded as soon as it is picked, before Save. The stored profile's
        // photoUrl must then match the one on the server.
        assertTrue(runUntil(() -> user(email).photoUrl != null, 15000));
        assertTrue(runUntil(() -> user(email).photoUrl.equals(DatabaseManager.loadProfileFromDB(edit).photoUrl), 5000));

        type(edit, R.id.registerOrganizationEditText, "Omega Oil");
        click(edit, R.id.registerSaveButton);
        Activity shown = profile(next());
        // Saving goes back to the main screen. The new company must be stored on the server and
        // shown on the profile.
        assertEquals("Omega Oil", user(email).company);
        assertEquals("Omega Oil", text(shown, R.id.profileCompanyTextView));
    }

    /** Signed in, opens the change-password screen from the profile and fills it for Changed1234. */
    private static Activity changePasswordFilled(String email, String oldPassword) throws Exception {
        click(profile(signedIn(email)), R.id.profile_change_pass_button);
        Activity change = next();
        type(change, R.id.oldPasswordEditText, oldPassword);
        type(change, R.id.passwordEditText, "Changed1234");
        type(change, R.id.confirmPasswordEditText, "Changed1234");
        return change;
    }

    @Test
    public void changePassword_wrongOldShowsServerError() throws Exception {
        String email = newUser();
        Activity change = changePasswordFilled(email, "Not-my-pass1");
        assertTrue(change instanceof ChangePasswordActivity);
        click(change, R.id.registerSaveButton);
        // The server's message for a wrong current password is shown as a toast, and the screen
        // stays open for a retry.
        assertTrue(runUntil(() -> "The current password is wrong".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(change.isFinishing());

        // Only the old password is typed again. The new-password fields keep what
        // changePasswordFilled entered.
        type(change, R.id.oldPasswordEditText, PASSWORD);
        click(change, R.id.registerSaveButton);
        assertTrue(runUntil(change::isFinishing, 10000));
        assertEquals("Changed1234", user(email).password);
    }

    @Test
    public void changePassword_answerWhilePaused_closesTheScreenOnReturn() throws Exception {
        String email = newUser();
        Activity change = changePasswordFilled(email, PASSWORD);
        click(change, R.id.registerSaveButton);
        // Captures the progress dialog shown while the request runs, to check after resuming that
        // it was dismissed.
        Dialog progress = ShadowDialog.getLatestDialog();

        // The user leaves the screen while the request runs and comes back after its answer.
        getInstrumentation().callActivityOnPause(change);
        assertTrue(runUntil(() -> "Changed1234".equals(user(email).password), 10000));
        // Lets the answer be fully handled while the screen is still paused, so the resume below
        // has to apply the result it missed.
        runUntil(() -> false, 500);
        getInstrumentation().callActivityOnResume(change);
        assertFalse(progress.isShowing());
        assertTrue(change.isFinishing());
    }

    @Test
    public void logOut_button() throws Exception {
        Activity main = profile(signedIn(newUser()));
        click(main, R.id.profile_log_out_button);

        assertTrue(next() instanceof ChooseAuthModeActivity);
        assertTrue(main.isFinishing());
        assertFalse(UserPreferences.isAuthorized(main));
        // Logging out also deletes the stored profile.
        assertNull(DatabaseManager.loadProfileFromDB(main));
    }

    @Test
    public void logOut_whenServerRefusesSession() throws Exception {
        Activity main = profile(signedIn(newUser()));
        // A session the server refuses makes the next request, the password change, sign the user
        // out to the auth choice screen.
        TokenManager.getInstance().corruptToken();
        click(main, R.id.profile_change_pass_button);
        Activity change = next();
        type(change, R.id.oldPasswordEditText, PASSWORD);
        type(change, R.id.passwordEditText, "Changed1234");
        type(change, R.id.confirmPasswordEditText, "Changed1234");
        click(change, R.id.registerSaveButton);

        assertTrue(next() instanceof ChooseAuthModeActivity);
        assertTrue(main.isFinishing());
        assertFalse(UserPreferences.isAuthorized(main));
    }

    @Test
    public void logOut_whenServerNoLongerKnowsDevice() throws Exception {
        Activity main = profile(signedIn(newUser()));
        // A device token the server does not know makes the profile save sign the user out and
        // close the main screen.
        TokenManager.getInstance().setToken("devForgotten");
        shadowOf(main).clickMenuItem(R.id.profileEdit);
        Activity edit = next();
        click(edit, R.id.registerSaveButton);

        assertTrue(runUntil(() -> !UserPreferences.isAuthorized(main), 10000));
        assertTrue(runUntil(main::isFinishing, 2000));
        // A new device token is asked for at once.
        assertTrue(runUntil(() -> !TokenManager.getInstance().getToken().isEmpty(), 10000));
        assertNotEquals("devForgotten", TokenManager.getInstance().getToken());
    }

    /** Opens the profile from the drawer. */
    private static Activity profile(Activity main) {
        assertTrue(main instanceof MainActivity);
        click(main, R.id.navigationMenuProfile);
        // Runs the drawer click's work so that the profile views exist when the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
