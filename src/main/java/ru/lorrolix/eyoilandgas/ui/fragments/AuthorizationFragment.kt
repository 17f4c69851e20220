/*
 * Runs the email/password login screen: it checks the fields, asks NetworkIntentService to
 * authorize, and handles the result that comes back as a broadcast. The receiver lives from
 * onCreate to onDestroy. The progress dialog opened on click stays up until that broadcast
 * arrives. When the portrait_only resource is false, typed text is saved through StateUtils in
 * onPause, put back in onViewCreated, and removed once a request is sent. On success, the next
 * screen depends on a server extra and on which activity hosts the fragment.
 */
package ru.lorrolix.eyoilandgas.ui.fragments

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import ru.lorrolix.eyoilandgas.R
import ru.lorrolix.eyoilandgas.network.EYSocialManager
import ru.lorrolix.eyoilandgas.network.NetworkIntentService
import ru.lorrolix.eyoilandgas.ui.AsteriskPasswordTransformationMethod
import ru.lorrolix.eyoilandgas.ui.activity.AuthRegisterTabsActivity
import ru.lorrolix.eyoilandgas.ui.activity.AuthRegistrationActivity
import ru.lorrolix.eyoilandgas.ui.activity.MainActivity
import ru.lorrolix.eyoilandgas.ui.activity.UpdatePasswordActivity
import ru.lorrolix.eyoilandgas.ui.dialogs.CustomProgressDialog
import ru.lorrolix.eyoilandgas.ui.dialogs.RetrievePasswordDialog
import ru.lorrolix.eyoilandgas.utils.NetworkUtils
import ru.lorrolix.eyoilandgas.utils.StateUtils
import ru.lorrolix.eyoilandgas.utils.UIUtils
import ru.lorrolix.eyoilandgas.utils.UserPreferences
import ru.lorrolix.eyoilandgas.utils.Verificator

class AuthorizationFragment : Fragment(), View.OnClickListener {

    private var emailEditText: EditText? = null

    private var passwordEditText: EditText? = null

    private var progressDialog: CustomProgressDialog? = null

    /**
     * Only an AuthRegistrationActivity host is told the screen title.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is AuthRegistrationActivity) {
            activity.onFragmentAttached(getString(R.string.title_authorization))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.fragment_authrization, container, false)

        emailEditText = rootView.findViewById<View>(R.id.authEmailEditText) as EditText
        passwordEditText = rootView.findViewById<View>(R.id.authPasswordEditText) as EditText

        val faceBookButton = rootView.findViewById<View>(R.id.auth_btn_fb) as Button
        val twitterButton = rootView.findViewById<View>(R.id.auth_btn_twitter) as Button

        faceBookButton.setOnClickListener(this)
        twitterButton.setOnClickListener(this)

        val enterButton = rootView.findViewById<View>(R.id.authEnterButton)

        val forgotPasswordTextView = rootView.findViewById<View>(R.id.authForgotPasswordTextView)
        val registerButton = rootView.findViewById<View>(R.id.auth_register_button)
        UIUtils.setEYRegularFont(activity, emailEditText)
        UIUtils.setEYRegularFont(activity, passwordEditText)
        UIUtils.setEYRegularFont(activity, enterButton)
        UIUtils.setEYRegularFont(activity, forgotPasswordTextView)
        UIUtils.setEYRegularFont(context, registerButton)

        passwordEditText?.transformationMethod = AsteriskPasswordTransformationMethod()
        enterButton.setOnClickListener(this)
        forgotPasswordTextView.setOnClickListener(this)
        registerButton.setOnClickListener(this)
        // Made again each time the view is created and released in onDestroy.
        socialManager = EYSocialManager(this)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keeps the soft keyboard visible while this screen is shown.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        // Restores text that onPause saved, but only when portrait_only is false, which is the
        // same condition used for saving.
        if (!resources.getBoolean(R.bool.portrait_only)) {
            emailEditText?.setText(StateUtils.getEnteredEmail(activity))
            passwordEditText?.setText(StateUtils.getEnteredPass(activity))
        }
    }

    /**
     * Sends each click to its action by view id. Twitter login passes 1 to authViaNetwork.
     */
    override fun onClick(v: View) {

        val id = v.id
        if (id == R.id.authEnterButton) {
            if (areFieldsFilled()) {
                if (NetworkUtils.hasConnection()) {
                    // Stays on screen until authorizationReceiver receives the result.
                    progressDialog = CustomProgressDialog.show(context, "", true, false)
                    val userName = emailEditText?.text.toString()
                    val userPass = passwordEditText?.text.toString()
                    // Returns at once. The outcome arrives later as the AUTHORIZED broadcast.
                    NetworkIntentService.startActionAuthorization(activity, userName, userPass)
                    // Removing the saved copies here means a later onViewCreated will not refill
                    // fields that were already sent.
                    StateUtils.removeEnteredEmail(activity)
                    StateUtils.removeEnteredPass(activity)
                } else {
                    Toast.makeText(activity, R.string.server_no_connection, Toast.LENGTH_SHORT).show()
                }
            }
        } else if (id == R.id.authForgotPasswordTextView) {
            RetrievePasswordDialog(activity).show()
        } else if (id == R.id.auth_register_button) {
            val intent = Intent(activity, AuthRegistrationActivity::class.java)
            intent.putExtra("LOGIN_MODE", "REGISTRATION_MODE")
            startActivity(intent)
        } else if (id == R.id.auth_btn_twitter) {
            socialManager?.authViaNetwork(1)
        }
    }

    /**
     * Returns true only when the email is non-empty, passes Verificator, and the password is
     * non-empty. A toast appears only for an invalid email. An empty email, or a valid email with
     * an empty password, returns false with no message.
     */
    private fun areFieldsFilled(): Boolean {
        var isFilled = false
        if (!TextUtils.isEmpty(emailEditText?.text)) {
            if (!Verificator.isEmailValid(emailEditText?.text.toString())) {
                Toast.makeText(activity, R.string.auth_registration_email_not_valid_error, Toast.LENGTH_SHORT).show()
            } else {
                isFilled = !TextUtils.isEmpty(passwordEditText?.text)
            }
        }
        return isFilled
    }

    /**
     * Receives the result of startActionAuthorization, filtered by the action registered in
     * onCreate.
     */
    private val authorizationReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if (progressDialog != null)
                progressDialog?.dismiss()
            // On failure the dialog is closed and the user stays on this screen. No error is shown
            // here.
            if (intent.getBooleanExtra("REQUEST_SUCCESSFUL", false)) {

                // The authorized flag is set before any navigation, so the next screen already
                // sees the user as logged in.
                UserPreferences.setIsAuthorized(context, true)
                // The local copy reads the host once. A detached fragment skips navigation, but
                // the authorized flag is still set.
                val activity = activity
                if (activity != null) {
                    // From AuthRegistrationActivity, MainActivity starts in a new task and the old
                    // task is cleared, so Back cannot return to login. From
                    // AuthRegisterTabsActivity, the host finishes with RESULT_OK for its caller.
                    // A server awaiting a new password sends the user to set it first.
                    if (intent.getBooleanExtra("EXTRA_WAIT_NEW_PASSWORD", false)) {
                        startActivity(Intent(activity, UpdatePasswordActivity::class.java))
                    } else if (activity is AuthRegistrationActivity) {
                        val mainActivityIntent = Intent(activity, MainActivity::class.java)
                        mainActivityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(mainActivityIntent)
                    } else if (activity is AuthRegisterTabsActivity) {
                        getActivity()?.setResult(Activity.RESULT_OK)
                        getActivity()?.finish()
                    }
                }
            }
        }
    }

    /**
     * Non-null only between onCreateView and onDestroy.
     */
    private var socialManager: EYSocialManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            // Registered in onCreate and unregistered in onDestroy, so a result sent while paused
            // still closes the dialog. RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
            ContextCompat.registerReceiver(it, authorizationReceiver,
                    IntentFilter("ru.lorrolix.eyoilandgas.network.action.AUTHORIZED"),
                    ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    /**
     * Saves text before the pause so onViewCreated can put it back. This is skipped when
     * portrait_only is true.
     */
    override fun onPause() {
        if (!resources.getBoolean(R.bool.portrait_only)) {
            StateUtils.saveEnteredEmail(activity, emailEditText?.text.toString())
            StateUtils.saveEnteredPass(activity, passwordEditText?.text.toString())
        }
        super.onPause()
    }

    /**
     * Unregisters the receiver that onCreate registered. socialManager is released after the
     * superclass call.
     */
    override fun onDestroy() {
        activity?.unregisterReceiver(authorizationReceiver)
        super.onDestroy()
        socialManager?.delete()
    }
}
