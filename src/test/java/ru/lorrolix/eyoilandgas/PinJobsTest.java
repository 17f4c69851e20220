/*
 * Tests the PIN lock and the fingerprint lock around a signed-in session, acting as the user at
 * the keypad and as the sensor through ShadowBiometricPrompt. Creating a PIN goes through the PIN
 * screen started by the main screen, and the test hands its result back to the main screen by
 * hand. newProcess followed by a launch then simulates a cold start that must stop at the PIN
 * screen in INPUT mode. The session token checked before and after each lock must stay the same,
 * and the forgot-PIN path must clear it.
 */
package ru.lorrolix.eyoilandgas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import ru.lorrolix.eyoilandgas.data.TokenManager;
import ru.lorrolix.eyoilandgas.data.preferences.BiometricPreference;
import ru.lorrolix.eyoilandgas.ui.activity.ChooseAuthModeActivity;
import ru.lorrolix.eyoilandgas.ui.activity.MainActivity;
import ru.lorrolix.eyoilandgas.ui.pin.PincodeActivity;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;
import ru.lorrolix.eyoilandgas.utils.UserPreferences;

/**
 * Jobs 8 and 9: the PIN (and fingerprint) lock around the signed-in app. The test acts as the
 * fingerprint sensor by answering the biometric prompt.
 */
public class PinJobsTest extends AuthTestBase {

    /**
     * Declares fingerprint hardware present, so that after the PIN is confirmed the app offers to
     * enrol a fingerprint.
     */
    @Test
    public void createPin_confirmsIt_andEnrolsFingerprint() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ((ShadowFingerprintManager) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(FingerprintManager.class))).setIsHardwareDetected(true);
        Activity main = logIn(newUser(), PASSWORD);
        // The session is still held as a temporary one at this point. It is captured so the test
        // can later check that the PIN encrypts this same session.
        String session = TokenManager.getInstance().getTempSession();
        Intent pinIntent = nextIntent();
        Activity pin = start(pinIntent);

        dial(pin, PIN);
        // A confirmation that differs from the first entry shows the invalid-PIN error in the
        // title.
        dial(pin, "5678");
        assertEquals(string(R.string.screen_pincode_register_error_invalid_pin), text(pin, R.id.titleText));
        // Lets just over a second pass after the error before the PIN is dialled again.
        runUntil(() -> false, 1100);
        dial(pin, PIN);
        // Accepts the fingerprint offer, and the successful prompt that follows turns fingerprint
        // use on.
        answerDialog();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(pin.getMainLooper()).idle();

        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        // Robolectric does not deliver results between activities, so the PIN screen's result is
        // passed to the main screen here.
        shadowOf(main).receiveResult(pinIntent, Activity.RESULT_OK, null);
        assertFalse(main.isFinishing());
        // The stored session must decrypt with the PIN to the value captured before, and the
        // temporary copy must be gone.
        assertEquals(session, UserPreferences.tryDecryptSession(main, PIN));
        assertNull(TokenManager.getInstance().getTempSession());
        assertTrue(BiometricPreference.Companion.getInstance().getUseFingerPrint());
    }

    @Test
    public void nextStart_isLockedUntilPinOrFingerprint() throws Exception {
        Activity main = signedIn(newUser());
        String session = TokenManager.getInstance().getSession();

        newProcess();
        Activity pin = unlockScreen();
        // A wrong PIN shows the error in the title and leaves the lock screen open.
        dial(pin, "0000");
        assertEquals(string(R.string.screen_pincode_register_error_invalid_pin), text(pin, R.id.titleText));
        assertFalse(pin.isFinishing());
        runUntil(() -> false, 1100);
        dial(pin, PIN);
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        assertEquals(session, TokenManager.getInstance().getSession());

        // With fingerprint use turned on, the next cold start unlocks from the prompt alone, with
        // no digits dialled.
        BiometricPreference.Companion.getInstance().setUseFingerPrint(true);
        newProcess();
        pin = unlockScreen();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(pin.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        assertEquals(session, TokenManager.getInstance().getSession());
    }

    @Test
    public void forgotPin_signsOutToAuthChoice() throws Exception {
        signedIn(newUser());
        newProcess();
        Activity pin = unlockScreen();

        // Forgetting the PIN is confirmed in a dialog. The screen then returns RESULT_SIGN_OUT,
        // sends the user to the auth choice and clears both the authorization and the stored
        // session.
        click(pin, R.id.clearSessionButton);
        answerDialog();

        assertEquals(PincodeActivity.RESULT_SIGN_OUT, shadowOf(pin).getResultCode());
        assertTrue(next() instanceof ChooseAuthModeActivity);
        assertFalse(UserPreferences.isAuthorized(pin));
        assertFalse(UserPreferences.isSessionExists(pin));
    }

    @Test
    public void pinOpensTheSession_thenTheListsPreloadAndAnalyticsAreSent() throws Exception {
        // Counts the analytics events received so far, so the later wait looks only at events sent
        // after sign-in.
        int received = server.analytics().size();
        Activity main = signedIn(newUser());
        Application app = main.getApplication();
        // The user opens the sections once the preload has stored the lists.
        assertTrue(runUntil(() -> server.analytics().size() > received && !DatabaseManager.getPublicationsFromDB(app, -1).isEmpty()
                && !DatabaseManager.getPublicationCategoriesFromDB(app).isEmpty()
                && !DatabaseManager.getEventsFromDB(app).isEmpty() && !DatabaseManager.getPollsFromDB(app).isEmpty(), 10000));
        assertSectionsShowServerLists(main);
        // Events received after this point are the only ones the second run's check looks at.
        int sent = server.analytics().size();

        newProcess();
        launchApp();
        main = next();
        // After a restart, the main screen starts the PIN screen before showing anything. Its
        // result is handed back by hand, as in the enrolment test.
        Intent pinIntent = nextIntent();
        Activity pin = start(pinIntent);
        dial(pin, PIN);
        shadowOf(main).receiveResult(pinIntent, shadowOf(pin).getResultCode(), null);
        assertSectionsShowServerLists(main);
        // The wait's result is ignored and the same condition is asserted again, so a timeout
        // fails here with a clear assertion.
        runUntil(() -> server.analytics().subList(sent, server.analytics().size()).toString().contains("\"view.publish\""), 10000);
        assertTrue(server.analytics().subList(sent, server.analytics().size()).toString().contains("\"view.publish\""));
    }

    /** Publications (with the categories in the spinner), events and polls show the server's lists. */
    private static void assertSectionsShowServerLists(Activity main) {
        main.findViewById(R.id.navigationMenuPublicationsItem).performClick();
        assertTrue(runUntil(() -> texts(main.getWindow().getDecorView()).contains("Tax guide"), 10000));
        // The publications spinner must hold the three entries that come from the stored
        // categories.
        assertEquals(3, ((Spinner) main.findViewById(R.id.spinnerNavigation)).getCount());
        main.findViewById(R.id.navigationMenuEventsItem).performClick();
        assertTrue(runUntil(() -> texts(main.getWindow().getDecorView()).contains("Energy forum"), 5000));
        main.findViewById(R.id.navigationMenuPollsItem).performClick();
        assertTrue(runUntil(() -> texts(main.getWindow().getDecorView()).contains("Where will Brent be in a year?"), 5000));
    }

    /** Presses the positive button of the dialog showing. */
    private static void answerDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the click, so the dialog's effects have happened before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app again: it opens the main screen, which asks for the PIN. */
    private static Activity unlockScreen() {
        // Follows the cold launch for up to 5 seconds and requires it to stop at the PIN screen in
        // INPUT mode, meaning unlocking rather than creating a PIN.
        Activity shown = follow(launchApp(), 5000);
        assertTrue(shown instanceof PincodeActivity);
        assertEquals("INPUT", shown.getIntent().getStringExtra(PincodeActivity.ARGS_EXTRAS_MODE));
        return shown;
    }
}
