/*
 * Collects a four-digit PIN and either unlocks the app with it or registers a new one, depending
 * on the Mode passed in the launch intent. In INPUT mode the typed PIN is correct only if it
 * decrypts the stored session, which is then installed, and a biometric prompt may follow.
 * Registration takes a first entry in REGISTER_CREATE, switches to REGISTER_CONFIRM for a second,
 * and on a match saves the temporary session under that PIN through the biometric helper. Digit
 * buttons append to one shared buffer, which also drives the four indicator circles, and the check
 * button hands the buffer to launchPincodeHandle. The activity ends with RESULT_OK,
 * RESULT_CANCELED when no mode was given, or RESULT_SIGN_OUT.
 */
package ru.lorrolix.eyoilandgas.ui.pin

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.LOLLIPOP
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import kotlinx.android.synthetic.main.fragment_pin_code.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import nl.siegmann.epublib.util.StringUtil

import ru.lorrolix.eyoilandgas.EYApplication
import ru.lorrolix.eyoilandgas.R
import ru.lorrolix.eyoilandgas.data.TokenManager
import ru.lorrolix.eyoilandgas.data.preferences.BiometricPreference
import ru.lorrolix.eyoilandgas.domain.heplers.BiometricHelper
import ru.lorrolix.eyoilandgas.ui.activity.ChooseAuthModeActivity
import ru.lorrolix.eyoilandgas.ui.dialogs.DialogHelper
import ru.lorrolix.eyoilandgas.utils.UserPreferences

class PincodeActivity : AppCompatActivity() {

    companion object {
        /**
         * Key of a string extra holding a Mode name; without it the activity finishes at once as
         * cancelled.
         */
        const val ARGS_EXTRAS_MODE = "ARGS_EXTRAS_MODE"
        /**
         * Differs from Activity.RESULT_OK (-1) and RESULT_CANCELED (0), so callers can tell a
         * sign-out apart.
         */
        const val RESULT_SIGN_OUT = -2
        /**
         * Both the maximum buffer length and the number of indicator circles, pin1 to pin4.
         */
        private const val PIN_CODE_CAPACITY = 4
    }

    /**
     * REGISTER_CONFIRM is only entered from REGISTER_CREATE inside this screen; getArg rejects it
     * as a starting mode.
     */
    enum class Mode {
        INPUT,
        REGISTER_CREATE,
        REGISTER_CONFIRM
    }

    private val biometricHelper = BiometricHelper(this)

    private var currentMode: Mode? = null

    /**
     * Typed digits; onPinDialClick stops appending at PIN_CODE_CAPACITY, so the length stays
     * between 0 and 4.
     */
    private val inputTextBuffer = StringBuilder(PIN_CODE_CAPACITY)
    /**
     * First registration entry, kept while the user confirms it and cleared after too many failed
     * confirmations.
     */
    private var temporaryInputtedPinCode: String? = null
    /**
     * Confirmation tries since the first entry was taken; reset to 0 when REGISTER_CONFIRM is
     * entered from REGISTER_CREATE and again after the limit is hit.
     */
    private var inputCodeAttemptCount = 0

    /**
     * Drawable ids for the circles, set by checkCurrentMode (light or dark variant), which must
     * run before fillPinCode draws anything.
     */
    private var resourceCircleEmpty = 0

    private var resourceCircleFilled = 0

    private var firebaseRemoteConfig: FirebaseRemoteConfig? = null

    /**
     * Set by the biometric helper's callback in INPUT mode; when true, a correct PIN opens the
     * biometric dialog instead of closing; cleared again if that dialog does not succeed.
     */
    internal var needBioAuthAfterPin = false

    // Флажок, указывает, что пользователь зашел в приложение по отпечатку
    var successfulBioAuth = false


    /**
     * Order matters: the mode is read before the theme is chosen, the theme before setContentView,
     * remote config before checkCurrentMode passes it to the biometric helper, and tags before any
     * click can read them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getArg has already called finish here, so the layout is never inflated.
        if (getArg()) {
            return
        }
        setTheme()
        supportActionBar?.setTitle(R.string.screen_pincode_reg_title)
        setContentView(R.layout.fragment_pin_code)
        setFirebaseRemoteConfig()
        setTag()
        setOnClickListener()
        checkCurrentMode()
        initialPinCodeState()
        showInitialPinCodeView()
    }

    private fun setFirebaseRemoteConfig() {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        firebaseRemoteConfig?.setDefaults(R.xml.remote_config_defaults)
        // fetch(0) asks for values with no cache age; activation happens only on success, so
        // defaults from the XML apply until then, and the listener is bound to this activity.
        firebaseRemoteConfig?.fetch(0)?.addOnCompleteListener(this) { task ->
            if (task.isSuccessful) {
                firebaseRemoteConfig?.activate()
            }
        }
    }

    /**
     * Both registration modes get a light style with fingerprint prefs cleared and no
     * clear-session button; everything else gets the dark style with a fingerprint button and
     * clear-session button.
     */
    private fun checkCurrentMode() {
        when (currentMode) {
            PincodeActivity.Mode.REGISTER_CREATE, PincodeActivity.Mode.REGISTER_CONFIRM -> {
                biometricHelper.clearFingerprintPref()
                clearSessionButton.visibility = View.GONE

                fragmentRoot.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite))
                logoImageView.visibility = View.GONE
                titleText?.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
                clearImageView.setColorFilter(ContextCompat.getColor(this, R.color.colorSecondaryDark))
                divider.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
                // Copies the current constraints, pins the top spacer to the parent top, sizes the
                // dial table at 65% and each spacer at 5% of the parent height, then applies them
                // back.
                val constraintSet = ConstraintSet()
                constraintSet.clone(fragmentRoot)
                constraintSet.connect(spaceBeforeText.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                constraintSet.constrainPercentHeight(tableLayout.id, 0.65f)
                constraintSet.constrainPercentHeight(spaceBeforeText.id, 0.05f)
                constraintSet.constrainPercentHeight(spaceBeforeLinearLayout.id, 0.05f)
                constraintSet.applyTo(fragmentRoot)
                setTextColor(R.color.black)
                checkButton.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.MULTIPLY)

                resourceCircleEmpty = R.drawable.circle_pin_empty
                resourceCircleFilled = R.drawable.circle_pin_fill
            }
            else -> {
                biometricHelper.setFingerPrintButton(firebaseRemoteConfig) { needBioAuthAfterPin = it }
                fragmentRoot.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_photo))
                logoImageView.visibility  = View.VISIBLE
                titleText?.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                clearImageView.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite))
                divider.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSecondaryWhiteOp21))
                setTextColor(R.color.colorSecondaryWhite)
                // The ripple drawable is applied only on API 21 and above.
                if (SDK_INT >= LOLLIPOP) {
                    setBackground()
                }
                checkButton.setColorFilter(ContextCompat.getColor(this, R.color.colorSecondaryWhite), PorterDuff.Mode.MULTIPLY)

                resourceCircleEmpty = R.drawable.circle_pin_empty_dark
                resourceCircleFilled = R.drawable.circle_pin_fill_dark
                clearSessionButton.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Устанавливает эффект нажатия для кнопок при наборе пин-кода
     */
    private fun setBackground() {
        // Digit buttons are found by the resource names pinDial0 to pinDial9, so the layout must
        // declare all ten ids.
        for (i in 0..9){
            val button = findViewById<Button>(resources.getIdentifier("pinDial$i", "id", this.packageName))
            button.background = ContextCompat.getDrawable(this, R.drawable.pin_code_ripple)
        }
        checkButton.background = ContextCompat.getDrawable(this, R.drawable.pin_code_ripple)
    }

    /**
     * Установка цвета текста кнопок на pin-коде
     */
    private fun setTextColor(color: Int){
        for (i in 0..9){
            val button = findViewById<Button>(resources.getIdentifier("pinDial$i", "id", this.packageName))
            button.setTextColor(ContextCompat.getColor(this, color))
        }
    }

    private fun setOnClickListener() {
        clearSessionButton.setOnClickListener {
            val dialogHelper = DialogHelper(this)
            // Confirming the dialog drops stored fingerprint data and signs out, which ends this
            // screen with RESULT_SIGN_OUT.
            dialogHelper.showClearSessionDialog {
                dialogHelper.hideDialog()
                biometricHelper.clearFingerprintPref()
                signOut()
            }
        }

        checkButton.setOnClickListener {
            // The spinner replaces the check button until handling either restores it via
            // hideProgressIndicator or leaves the screen.
            showProgressBar()
            launchPincodeHandle()
        }
        for (i in 0..9){
            val button = findViewById<Button>(resources.getIdentifier("pinDial$i", "id", this.packageName))
            button.setOnClickListener {
                onPinDialClick(it)
            }
        }
        pinClearButton.setOnClickListener {
            onClickPinClear()
        }
    }

    private fun showProgressBar() {
        val checkButton: ImageButton? = findViewById(R.id.checkButton)
        checkButton?.visibility = View.GONE
        val progressBar: ProgressBar = findViewById(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
    }

    fun hideProgressIndicator() {
        val progressBar: ProgressBar = findViewById(R.id.progressBar)
        progressBar.visibility = View.GONE
        val checkButton: ImageButton? = findViewById(R.id.checkButton)
        checkButton?.visibility = View.VISIBLE
    }

    /**
     * Only a full four-digit buffer is handled; a shorter one just brings the check button back.
     */
    private fun launchPincodeHandle() {
        if (inputTextBuffer.length >= PIN_CODE_CAPACITY) {
            when (currentMode ?: return) {

                Mode.REGISTER_CREATE -> {
                    // мы уже ввели первый код для регистрации, переходим к его подтверждению
                    temporaryInputtedPinCode = inputTextBuffer.toString()
                    inputCodeAttemptCount = 0
                    showConfirmPinCodeView()
                }

                Mode.REGISTER_CONFIRM -> {
                    // With the increment below, three comparisons are allowed: the count reaches
                    // 1, 2, 3, and the fourth press with count 3 shows the not-confirmed message
                    // and restarts registration.
                    if (inputCodeAttemptCount > 2) {
                        showPinCodeNotConfirmed()
                        inputCodeAttemptCount = 0
                        temporaryInputtedPinCode = null
                        return
                    }
                    inputCodeAttemptCount++

                    val confirmedPinCode = inputTextBuffer.toString()
                    if (!StringUtil.isEmpty(temporaryInputtedPinCode) && !StringUtil.isEmpty(confirmedPinCode)

                        && temporaryInputtedPinCode == confirmedPinCode) {
                        // The helper gets the PIN and the remote config; its callback stores the
                        // session under the PIN and closes with RESULT_OK.
                        biometricHelper.startBiometricHandler(confirmedPinCode, firebaseRemoteConfig, true) {
                            setSession(confirmedPinCode)
                            closePinCodeActivity()
                        }
                    } else {
                        showInvalidPinCode()
                    }
                }

                Mode.INPUT -> {
                    val inputtedPinCode = inputTextBuffer.toString()
                    // A match also installs the decrypted session as a side effect of
                    // checkPinCodeEquality.
                    if (checkPinCodeEquality(inputtedPinCode)) {
                        savePinIfNeed(inputtedPinCode)
                        if (!needBioAuthAfterPin) {
                            closePinCodeActivity()
                        } else {
                            showBiometricDialog()
                        }
                    } else {
                        // INPUT mode has no attempt limit; each failure shows an error and clears
                        // the buffer after a second.
                        showErrorAuthPinCode()
                    }
                }
            }
        } else {
            hideProgressIndicator()
        }
    }

    /**
     * The session has already been installed when this runs; if successfulBioAuth is false, the
     * post-PIN biometric step is dropped, the fingerprint button is rebound to reopen the dialog
     * with false, and the check button returns.
     */
    private fun showBiometricDialog() {
        biometricHelper.showBiometricDialog(true){
            if (successfulBioAuth) {
                closePinCodeActivity()
            } else {
                needBioAuthAfterPin = false
                fingerPrintButton.setOnClickListener {
                    biometricHelper.showBiometricDialog(false)
                }
                hideProgressIndicator()
            }
        }
    }

    /**
     * The encryption runs in a GlobalScope coroutine, not tied to this activity, so it may
     * complete after the screen has finished.
     */
    private fun savePinIfNeed(inputtedPinCode: String) {
        if (BiometricPreference.getInstance().encodePin == "") {
            GlobalScope.launch {
                val encodePin = EYApplication.getInstance().cryptoHelper.encryptRSA(inputtedPinCode)
                BiometricPreference.getInstance().encodePin = encodePin
            }
        }
    }

    /**
     * The temporary session is read before it is deleted, then stored again keyed by the confirmed
     * PIN.
     */
    private fun setSession(confirmedPinCode: String) {
        val tempSession = TokenManager.getInstance().tempSession
        TokenManager.getInstance().setSession(tempSession, confirmedPinCode)
        TokenManager.getInstance().deleteTempSession()
    }

    private fun setTag() {
        for (i in 0..9){
            val button = findViewById<Button>(resources.getIdentifier("pinDial$i", "id", this.packageName))
            // The tag holds the digit value that onPinDialClick appends.
            button.tag = i
        }
    }

    /**
     * Returns true when the activity was finished for lack of a mode so onCreate must stop;
     * Mode.valueOf throws on an unknown name, and REGISTER_CONFIRM is refused with an exception.
     */
    private fun getArg(): Boolean {
        if (intent.hasExtra(ARGS_EXTRAS_MODE)) {
            val argument = intent.getStringExtra(ARGS_EXTRAS_MODE)
            this.currentMode = Mode.valueOf(argument)
            if (currentMode == Mode.REGISTER_CONFIRM) {
                throw RuntimeException("Cant use second stage of register pincode on start")
            }
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return true
        }
        return false
    }

    /**
     * Runs before setContentView so the chosen theme applies to the inflated layout.
     */
    private fun setTheme(){
        if (currentMode == Mode.INPUT) {
            setTheme(R.style.ToolbarTheme)
        } else {
            setTheme(R.style.AppThemeActionBar)
        }
    }

    private fun initialPinCodeState() {
        inputTextBuffer.setLength(0)
        fillPinCode()
    }

    /**
     * Each call to fillPinCodeValue(k) repaints circle k+1 and every circle after it, so later
     * calls override earlier ones; with 2 digits, index 0 and 1 fill all then circles 2 to 4,
     * indices 2 and 3 empty circles 3 and 4, leaving circles 1 and 2 filled.
     */
    private fun fillPinCode() {
        val asterisk = inputTextBuffer.toString()
        var i = 0

        for (c in asterisk.toCharArray()) {
            fillPinCodeValue(i++, true)
        }
        while (i < PIN_CODE_CAPACITY) {
            fillPinCodeValue(i++, false)
        }
    }

    private fun fillPinCodeValue(pinIndex: Int, fill: Boolean) {
        // Indices outside 0 to 3 change nothing.
        when(pinIndex) {
            0 -> {
                setImageResource(fill, findViewById(R.id.pin1))
                setImageResource(fill, findViewById(R.id.pin2))
                setImageResource(fill, findViewById(R.id.pin3))
                setImageResource(fill, findViewById(R.id.pin4))
            }
            1 -> {
                setImageResource(fill, findViewById(R.id.pin2))
                setImageResource(fill, findViewById(R.id.pin3))
                setImageResource(fill, findViewById(R.id.pin4))
            }
            2 -> {
                setImageResource(fill, findViewById(R.id.pin3))
                setImageResource(fill, findViewById(R.id.pin4))
            }
            3 -> {
                setImageResource(fill, findViewById(R.id.pin4))
            }
        }
    }

    private fun setImageResource(fill: Boolean, pin: ImageView?) {
        if (fill) {
            pin?.setImageResource(resourceCircleFilled)
        } else {
            pin?.setImageResource(resourceCircleEmpty)
        }
    }

    /**
     * Views without an Int tag are ignored; append(Int) adds the digit as its decimal text.
     */
    private fun onPinDialClick(v: View) {
        val tag = v.tag
        if (tag is Int) {
            if (inputTextBuffer.length >= PIN_CODE_CAPACITY) {
                return
            } else {
                inputTextBuffer.append(tag)
                fillPinCode()
            }
        }
    }

    private fun onClickPinClear() {
        // Nothing to redraw when the buffer is already empty.
        if (inputTextBuffer.isEmpty()) return

        inputTextBuffer.setLength(0)
        fillPinCode()
    }

    /**
     * Neither branch matches REGISTER_CONFIRM; that title is set by showConfirmPinCodeView.
     */
    private fun showInitialPinCodeView() {
        if (currentMode == Mode.REGISTER_CREATE) {
            titleText?.text = getString(R.string.screen_pincode_register_info_1)
            initialPinCodeState()
        } else if (currentMode == Mode.INPUT) {
            titleText?.text = getString(R.string.screen_pincode_input_info)
            initialPinCodeState()
        }
    }

    private fun showConfirmPinCodeView() {
        hideProgressIndicator()
        currentMode = Mode.REGISTER_CONFIRM
        titleText?.text = getString(R.string.screen_pincode_register_info_2)
        initialPinCodeState()
    }

    private fun showInvalidPinCode() {
        hideProgressIndicator()
        titleText?.text = getString(R.string.screen_pincode_register_error_invalid_pin)
        // After one second the confirm view returns with an empty buffer, keeping the first entry
        // and the attempt count.
        Handler().postDelayed({ showConfirmPinCodeView() }, 1000)
    }

    private fun showErrorAuthPinCode() {
        hideProgressIndicator()
        titleText?.text = getString(R.string.screen_pincode_register_error_invalid_pin)
        Handler().postDelayed({ showInitialPinCodeView() }, 1000)
    }

    private fun showPinCodeNotConfirmed() {
        hideProgressIndicator()
        titleText?.text = getString(R.string.screen_pincode_register_error_pin_not_confirmed)
        // The delayed step falls back to REGISTER_CREATE, so the user must type a new first PIN;
        // the caller has already cleared the stored first entry.
        Handler().postDelayed({
            currentMode = Mode.REGISTER_CREATE
            showInitialPinCodeView()
        }, 1000)
    }


    internal fun closePinCodeActivity() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * After logging out, the auth-mode screen is started with CLEAR_TASK and NEW_TASK, which
     * clears the current task before the new one starts; this activity still reports
     * RESULT_SIGN_OUT.
     */
    internal fun signOut() {
        TokenManager.getInstance().logOutUser()

        val authModeActivityIntent = Intent(EYApplication.getInstance(), ChooseAuthModeActivity::class.java)
        authModeActivityIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(authModeActivityIntent)
        setResult(RESULT_SIGN_OUT)
        finish()
    }

    /**
     * The PIN counts as correct only if a session exists and decrypting it with this PIN throws
     * nothing; any exception yields false.
     */
    private fun checkPinCodeEquality(enteredPinCode: String): Boolean {
        if (UserPreferences.isSessionExists(this)) {
            try {
                decryptSession(enteredPinCode)
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return false
    }

    @Throws(Exception::class)
    private fun decryptSession(enteredPinCode: String) {
        // The decrypted session is installed together with the PIN, so a successful check also
        // signs the user in.
        val decryptedSession = UserPreferences.tryDecryptSession(this, enteredPinCode)

        TokenManager.getInstance().setSession(decryptedSession, enteredPinCode)
    }

    /**
     * Entry point for the biometric path: the PIN decoded there goes through the same decryption
     * check as a typed one.
     */
    fun onBiometricAuthenticationSuccessful(decodedPin: String) {
        if (checkPinCodeEquality(decodedPin)) {
            closePinCodeActivity()
        } else {
            showErrorAuthPinCode()
        }
    }

    /**
     * Back is swallowed, so the screen can only be left by a correct PIN, registration or
     * sign-out.
     */
    override fun onBackPressed() {
        //do_nothing
    }
}
