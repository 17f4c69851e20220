/*
 * Runs fingerprint sign-in for an activity, in two phases. On first authentication,
 * startBiometricHandler RSA-encrypts the confirmed PIN, checks the remote-config flag and sensor
 * hardware, and asks the user whether to enable biometrics. On later launches,
 * setFingerPrintButton shows the button and prompt. Both phases go through showBiometricDialog,
 * whose success handler either records useFingerPrint or decrypts the stored PIN for
 * PincodeActivity. State shared between the phases lives in the BiometricPreference singleton, so
 * encodePin must be written during enrollment before a later login can decrypt it.
 */
package ru.lorrolix.eyoilandgas.domain.heplers

import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.concurrent.Executor
import ru.lorrolix.eyoilandgas.EYApplication
import ru.lorrolix.eyoilandgas.R
import ru.lorrolix.eyoilandgas.data.preferences.BiometricPreference
import ru.lorrolix.eyoilandgas.ui.dialogs.DialogHelper
import ru.lorrolix.eyoilandgas.ui.pin.PincodeActivity
import ru.lorrolix.eyoilandgas.utils.cryptore.CryptoHelper

/**
 *  Helps to login user through FingerPrint key
 */
class BiometricHelper (val activity: AppCompatActivity) {
    /**
     * The same helper both encrypts in encryptPinCode and decrypts in the prompt callback, so both
     * sides use its RSA keys.
     */
    private val cryptoHelper: CryptoHelper = EYApplication.getInstance().cryptoHelper

    private lateinit var executor: Executor
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var promptInfo: BiometricPrompt.PromptInfo

    /**
     * Codes compared with errorCode in onAuthenticationError; only user-cancel (10) and
     * use-password (13) lead anywhere.
     */
    val BIOMETRIC_ERROR_CANCELED = 5
    val BIOMETRIC_ERROR_HW_NOT_PRESENT = 12
    val BIOMETRIC_ERROR_HW_UNAVAILABLE = 1
    val BIOMETRIC_ERROR_LOCKOUT = 7
    val BIOMETRIC_ERROR_LOCKOUT_PERMANENT = 9
    val BIOMETRIC_ERROR_NO_BIOMETRICS = 11
    val BIOMETRIC_ERROR_NO_SPACE = 4
    val BIOMETRIC_ERROR_TIMEOUT = 3
    val BIOMETRIC_ERROR_UNABLE_TO_PROCESS = 2
    val BIOMETRIC_ERROR_USER_CANCELED = 10
    val BIOMETRIC_ERROR_VENDOR = 8
    val BIOMETRIC_USE_PASSWORD = 13

    val BIOMETRIC_ACQUIRED_GOOD = 0
    val BIOMETRIC_ACQUIRED_PARTIAL = 1
    val BIOMETRIC_ACQUIRED_INSUFFICIENT = 2
    val BIOMETRIC_ACQUIRED_IMAGER_DIRTY = 3
    val BIOMETRIC_ACQUIRED_TOO_SLOW = 4
    val BIOMETRIC_ACQUIRED_TOO_FAST = 5

    /**
     * Shows dialog for fingerprint or phonePin.
     */
    fun showBiometricDialog(firstAuth: Boolean, callback: (() -> Unit)? = null) {

        // The main-thread executor lets the callbacks below touch the activity and show toasts
        // directly.
        executor = ContextCompat.getMainExecutor(activity)

        biometricPrompt = BiometricPrompt(activity, executor,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    // Any other error code, such as lockout or timeout, closes the prompt without
                    // calling handleError or the callback.
                    if(errorCode == BIOMETRIC_ERROR_USER_CANCELED){
                        handleError(firstAuth, callback)
                    } else if(errorCode == BIOMETRIC_USE_PASSWORD) {
                        handleError(firstAuth, callback)
                    }
                }

                override fun onAuthenticationSucceeded(
                    result: BiometricPrompt.AuthenticationResult
                ) {
                    super.onAuthenticationSucceeded(result)

                    // Enrollment path: marks PincodeActivity as biometrically verified, turns on
                    // useFingerPrint and resumes the caller's flow.
                    if(firstAuth){
                        // Exact class comparison, so a subclass of PincodeActivity falls to the
                        // else branch.
                        if(activity.javaClass == PincodeActivity::class.java){
                            (activity as PincodeActivity).successfulBioAuth = true
                        }
                        BiometricPreference.getInstance().useFingerPrint = true
                        if(callback!= null)callback()
                    }else{
                        if(activity.javaClass == PincodeActivity::class.java){
                            // Recovers the PIN saved by encryptPinCode and submits it as if typed,
                            // so the user skips manual entry.
                            val pin = cryptoHelper.decryptRSA(BiometricPreference.getInstance().encodePin)
                            (activity as PincodeActivity).onBiometricAuthenticationSuccessful(pin)
                        }else{
                            if(callback!= null)callback()
                        }

                    }
                }

                // A single unmatched finger keeps the prompt open, and nothing is recorded here.
                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()

                }
            })

        // The builder requires negative-button text when device credentials are not allowed;
        // pressing that button reports the use-password error.
        promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle("Используйте биометрику")
            .setSubtitle(" ")
            .setDescription("Войдите, используя свои биометрические данные")
            .setNegativeButtonText("Использовать пинкод")
            .build()

        biometricPrompt.authenticate(promptInfo)
    }

    /**
     * Hadles a cancellation of biometric dialog and calls a callback function
     */
    private fun handleError(firstAuth:Boolean, callback:(() -> Unit)?){
        // During enrollment, cancelling still continues via the callback, leaving useFingerPrint
        // unchanged; on login it only shows a toast.
        if(firstAuth){
            if(callback!= null)callback()
        } else {
            Toast.makeText(activity,"Authentication canceled",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Entry point of BiometricHelper
     */
    fun startBiometricHandler(confirmedPinCode: String, firebaseRemoteConfig: FirebaseRemoteConfig?, firstAuth: Boolean, callback: () -> Unit) {
        // Calls with firstAuth false do nothing, and callback is never invoked.
        if (firstAuth) {
            // The PIN is stored before the feature check, so encodePin is written even when
            // biometrics end up disabled.
            encryptPinCode(confirmedPinCode)

            // A null config counts as the feature being off.
            if (firebaseRemoteConfig!=null&&firebaseRemoteConfig.getBoolean("fingerprint_functionality")) {

                val deviceHasFingerprint = isHardwareSupported()

                if (deviceHasFingerprint) {
                    // Example: the user answers yes, the prompt opens, and success sets
                    // useFingerPrint to true and then calls callback; answering no sets it false
                    // and calls callback at once.
                    DialogHelper(activity).showRequestDialog {
                        if (it) {
                            showBiometricDialog(firstAuth, callback)
                        } else {
                            BiometricPreference.getInstance().useFingerPrint = false
                            callback()
                        }
                    }
                } else {
                    BiometricPreference.getInstance().useFingerPrint = false
                    callback()
                }
            } else {
                BiometricPreference.getInstance().useFingerPrint = false
                callback()
            }
        }
    }

    private fun encryptPinCode(confirmedPinCode:String){
        val cryptoText =  cryptoHelper.encryptRSA(confirmedPinCode)
        BiometricPreference.getInstance().encodePin = cryptoText
    }

    private fun isHardwareSupported() : Boolean {
        val fingerprintManager = FingerprintManagerCompat.from(activity)
        // Only reports whether a sensor exists, not whether any fingerprint is enrolled.
        return fingerprintManager.isHardwareDetected
    }

    /**
     * Clears the stored encrypted pin.
     */
    fun clearFingerprintPref(){
        // An empty encodePin makes setFingerPrintButton ask for the PIN instead of opening the
        // prompt.
        BiometricPreference.getInstance().encodePin = ""
    }

    fun setFingerPrintButton(firebaseRemoteConfig: FirebaseRemoteConfig?, callback: (Boolean) -> Unit){

        // The button is made visible only when the user opted in and the remote flag is on;
        // otherwise its visibility is left as it is.
        if(BiometricPreference.getInstance().useFingerPrint && firebaseRemoteConfig!=null &&
            firebaseRemoteConfig.getBoolean("fingerprint_functionality")){
            activity.findViewById<ImageView>(R.id.fingerPrintButton).visibility = View.VISIBLE

            if(BiometricPreference.getInstance().encodePin != ""){
                // Opens the prompt immediately on entry, and again on each button tap.
                showBiometricDialog(false)
                activity.findViewById<ImageView>(R.id.fingerPrintButton).setOnClickListener {
                    showBiometricDialog(false)
                }
            } else {
                // Without a stored PIN, a tap only asks the caller to collect one through
                // callback.
                activity.findViewById<ImageView>(R.id.fingerPrintButton).setOnClickListener {
                    showRequestPinCodeDialog(callback)
                }
            }
        }
    }

    private fun showRequestPinCodeDialog(pinCallback: (Boolean) -> Unit) {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage("Для первой биометрической аутентификации необходимо ввести пин-код")
        // Reports true for OK and false for cancel; dismissing the dialog another way invokes
        // neither.
        builder.setPositiveButton("Ок") { dialog, which ->
            pinCallback(true)
        }
        builder.setNegativeButton("Отмена") { dialog, which ->
            pinCallback(false)
        }.show()
    }
}
