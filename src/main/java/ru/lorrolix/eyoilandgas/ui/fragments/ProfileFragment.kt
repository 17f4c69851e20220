/*
 * Shows the signed-in user's profile from the local database, lets the user toggle notification
 * categories and fingerprint sign-in, and opens password change, profile editing and logout.
 * onViewCreated sets things up in a fixed order: the biometric helper and remote config are
 * fetched first because the fingerprint switch and its handler read them, then visibility, fonts,
 * switch states and listeners are set, and refreshUIData fills the text fields. The profile is
 * reloaded when a launched editing screen returns RESULT_OK, or when a photo-upload broadcast
 * arrives while the fragment is resumed. The receiver is registered in onResume and unregistered
 * in onPause so the two calls stay paired.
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
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.ViewTarget
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import ru.lorrolix.eyoilandgas.EYApplication
import ru.lorrolix.eyoilandgas.R
import ru.lorrolix.eyoilandgas.data.Profile
import ru.lorrolix.eyoilandgas.data.TokenManager
import ru.lorrolix.eyoilandgas.data.preferences.BiometricPreference
import ru.lorrolix.eyoilandgas.domain.heplers.BiometricHelper
import ru.lorrolix.eyoilandgas.ui.activity.ChangePasswordActivity
import ru.lorrolix.eyoilandgas.ui.activity.ChooseAuthModeActivity
import ru.lorrolix.eyoilandgas.ui.activity.EditProfileActivity
import ru.lorrolix.eyoilandgas.ui.activity.MainActivity
import ru.lorrolix.eyoilandgas.ui.views.SquareRoundedImageView
import ru.lorrolix.eyoilandgas.utils.DatabaseManager
import ru.lorrolix.eyoilandgas.utils.UIUtils
import ru.lorrolix.eyoilandgas.utils.UserPreferences

/**
 * Serves as the shared checked-change listener for the four notification switches and routes each
 * one to its own preference by view id.
 */
class ProfileFragment : NavigationContentFragment(),
        CompoundButton.OnCheckedChangeListener {

    /**
     * Borrowed from the host MainActivity; while it is null, logout skips clearing the fingerprint
     * preference and turning the fingerprint switch on opens no dialog.
     */
    private var biometricHelper: BiometricHelper? = null
    private var firebaseRemoteConfig: FirebaseRemoteConfig? = null

    /**
     * Reloads the profile after a photo upload, but it only receives broadcasts between onResume
     * and onPause.
     */
    private val photoUploadedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshUIData()
        }
    }

    /**
     * The action must match the sender's action string exactly, or the refresh never fires.
     */
    private val photoUploadedActionFilter = IntentFilter("ru.lorrolix.eyoilandgas.network.action.PHOTO_UPDATE_SUCCESSFUL")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this, onCreateOptionsMenu is never called and the edit item does not appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The helper and the config must be set before setProfileSwitch and setClickListener,
        // which read them.
        setBiometricHelper()
        setFirebaseRemoteConfig()
        setButtonVisibleState()
        setEYFonts()
        setProfileSwitch()
        setClickListener()
        refreshUIData()
        setOnBackPressedCallback()
    }

    private fun setBiometricHelper() {
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // MainActivity.
        biometricHelper = (activity as MainActivity).biometricHelper
    }

    private fun setOnBackPressedCallback() {
        fragmentManager?.addOnBackStackChangedListener {
        }
    }

    private fun setFirebaseRemoteConfig() {
        firebaseRemoteConfig = EYApplication.getInstance().firebaseRemoteConfig
    }

    private fun setButtonVisibleState() {
        requireView().findViewById<Button>(R.id.profile_log_out_button)?.visibility = View.VISIBLE
        // Social-network profiles get no change-password button; when context is null, let yields
        // null, which is not true, so the button stays visible.
        requireView().findViewById<Button>(R.id.profile_change_pass_button)?.visibility = if (context?.let { UserPreferences.isSocialNetworkProfile(it) } == true) View.GONE else View.VISIBLE
    }

    private fun setFingerPrintSwitch() {
        // A remote flag can disable the switch; when the config object is null the switch stays
        // enabled.
        requireView().findViewById<SwitchCompat>(R.id.profileFingerPrintSwitch).isEnabled = firebaseRemoteConfig?.getBoolean("fingerprint_functionality") ?: true
    }

    private fun setClickListener() {
        // The fingerprint preference is cleared before the token is dropped, and the activity is
        // finished so Back cannot return to a logged-out profile.
        requireView().findViewById<Button>(R.id.profile_log_out_button)?.setOnClickListener {
            biometricHelper?.clearFingerprintPref()
            TokenManager.getInstance().logOutUser()
            val intent = Intent(activity, ChooseAuthModeActivity::class.java)
            startActivity(intent)
            activity?.finish()
        }
        // Shares its request code with the edit screen, so a RESULT_OK from either one triggers
        // refreshUIData.
        requireView().findViewById<Button>(R.id.profile_change_pass_button).setOnClickListener {
            val changePasswordIntent = Intent(activity, ChangePasswordActivity::class.java)
            startActivityForResult(changePasswordIntent, REQUEST_UPDATE_PROFILE_DATA)
        }

        // A click listener is used here instead of a checked-change listener, so the programmatic
        // isChecked writes in setProfileSwitch and below never change the preference; by the time
        // a click arrives the switch already shows its new state.
        requireView().findViewById<SwitchCompat>(R.id.profileFingerPrintSwitch).setOnClickListener {
            val checked = requireView().findViewById<SwitchCompat>(R.id.profileFingerPrintSwitch).isChecked
            if (checked) {
                // The switch goes back off until biometric auth succeeds; only the success lambda
                // stores true and re-checks it, so a dismissed or failed prompt leaves fingerprint
                // off.
                requireView().findViewById<SwitchCompat>(R.id.profileFingerPrintSwitch).isChecked = false
                biometricHelper?.showBiometricDialog(false,
                        {
                            //after biometric auth, store in preferences that fingerprint is set
                            BiometricPreference.getInstance().useFingerPrint = true
                            // Setting isChecked in code does not fire the click listener, so this
                            // does not reopen the dialog.
                            requireView().findViewById<SwitchCompat>(R.id.profileFingerPrintSwitch).isChecked = true

                        })
            } else if (!checked) {
                //after switching off fingerprint, store in preferences that fingerprint is not used
                BiometricPreference.getInstance().useFingerPrint = false
            }
        }

        // These are attached after setProfileSwitch has loaded the initial states, so loading the
        // stored values does not write them straight back.
        requireView().findViewById<SwitchCompat>(R.id.profileInFocusSwitch).setOnCheckedChangeListener(this)
        requireView().findViewById<SwitchCompat>(R.id.profilePublicationsSwitch).setOnCheckedChangeListener(this)
        requireView().findViewById<SwitchCompat>(R.id.profileEventsSwitch).setOnCheckedChangeListener(this)
        requireView().findViewById<SwitchCompat>(R.id.profilePollsSwitch).setOnCheckedChangeListener(this)
    }

    private fun setProfileSwitch() {
        activity?.let {
            // If the fragment is detached, no switch is updated and they keep their layout
            // defaults.
            requireView().findViewById<SwitchCompat>(R.id.profileInFocusSwitch).isChecked = UserPreferences.isNewInFocusNotify(it)
            requireView().findViewById<SwitchCompat>(R.id.profilePublicationsSwitch).isChecked = UserPreferences.isNewPublicationsNotify(it)
            requireView().findViewById<SwitchCompat>(R.id.profileEventsSwitch).isChecked = UserPreferences.isNewEventsNotify(it)
            requireView().findViewById<SwitchCompat>(R.id.profilePollsSwitch).isChecked = UserPreferences.isNewPollsNotify(it)
            // The switch shows the stored preference first, and then its enabled state comes from
            // remote config.
            requireView().findViewById<SwitchCompat>(R.id.profileFingerPrintSwitch).isChecked = BiometricPreference.getInstance().useFingerPrint
            setFingerPrintSwitch()
        }
    }

    private fun setEYFonts() {
        val context = activity
        UIUtils.setEYBoldFont(context, requireView().findViewById<TextView>(R.id.profileNameTextView))
        UIUtils.setEYRegularFont(context, requireView().findViewById<TextView>(R.id.profileOccupationTextView))
        UIUtils.setEYBoldFont(context, requireView().findViewById<TextView>(R.id.profileCompanyTextView))
        UIUtils.setEYRegularFont(context, requireView().findViewById<TextView>(R.id.profilePhoneTextView))
        UIUtils.setEYRegularFont(context, requireView().findViewById<TextView>(R.id.profileEmailTextView))
        UIUtils.setEYBoldFont(context, requireView().findViewById<TextView>(R.id.profileSettingsTitleTextView))
        UIUtils.setEYRegularFont(context, requireView().findViewById<SwitchCompat>(R.id.profileInFocusSwitch))
        UIUtils.setEYRegularFont(context, requireView().findViewById<SwitchCompat>(R.id.profilePublicationsSwitch))
        UIUtils.setEYRegularFont(context, requireView().findViewById<SwitchCompat>(R.id.profileEventsSwitch))
        UIUtils.setEYRegularFont(context, requireView().findViewById<SwitchCompat>(R.id.profilePollsSwitch))
    }

    private fun refreshUIData() {
        // The !! on the next line throws when no profile is stored, so this screen needs a saved
        // profile.
        val profile = DatabaseManager.loadProfileFromDB(activity)
        // With an empty URL no load is started, so the image view keeps whatever it showed before.
        if (!TextUtils.isEmpty(profile!!.photoUrl)) loadImageWithGlide(profile)
        requireView().findViewById<TextView>(R.id.profileNameTextView).setText(profile.fullName)
        // VISIBLE is set again in the else branch because refresh runs after edits, and a field
        // hidden earlier may now have a value.
        if (TextUtils.isEmpty(profile.jobTitle)) requireView().findViewById<TextView>(R.id.profileOccupationTextView).setVisibility(View.GONE) else {
            requireView().findViewById<TextView>(R.id.profileOccupationTextView).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.profileOccupationTextView).setText(profile.jobTitle)
        }
        if (TextUtils.isEmpty(profile.company)) requireView().findViewById<TextView>(R.id.profileCompanyTextView).setVisibility(View.GONE) else {
            requireView().findViewById<TextView>(R.id.profileCompanyTextView).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.profileCompanyTextView).setText(profile.company)
        }
        requireView().findViewById<TextView>(R.id.profileEmailTextView).setText(profile.email)
        // An empty phone shows the placeholder string, while email is set as-is even when empty.
        if (TextUtils.isEmpty(profile.phone)) requireView().findViewById<TextView>(R.id.profilePhoneTextView).setText(R.string.profile_phone_placeholder) else requireView().findViewById<TextView>(R.id.profilePhoneTextView).setText(profile.phone)
    }

    private fun loadImageWithGlide(profile: Profile) {
        Glide.with(activity)
                .load(profile.photoUrl)
                .into(object : ViewTarget<ImageView?, GlideDrawable?>(requireView().findViewById<View>(R.id.profilePhotoImageView) as SquareRoundedImageView) {
                    override fun onResourceReady(resource: GlideDrawable?, anim: GlideAnimation<in GlideDrawable?>?) {
                        view?.setImageDrawable(resource)
                    }
                })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_profile, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Only the edit item is handled here; every item still falls through to super, whose
        // result is returned.
        if (item.itemId == R.id.profileEdit) {
            val intent = Intent(activity, EditProfileActivity::class.java)
            startActivityForResult(intent, REQUEST_UPDATE_PROFILE_DATA)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results leave the shown data as it was.
        if (requestCode == REQUEST_UPDATE_PROFILE_DATA && resultCode == Activity.RESULT_OK) {
            refreshUIData()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // This guard is what keeps the activity!! calls below from throwing after detach.
        if (activity == null) return
        when (buttonView.id) {
            R.id.profileInFocusSwitch -> UserPreferences.setNotifyNewInFocus(activity!!, isChecked)
            R.id.profilePublicationsSwitch -> UserPreferences.setNotifyNewPublications(activity!!, isChecked)
            R.id.profileEventsSwitch -> UserPreferences.setNotifyNewEvents(activity!!, isChecked)
            R.id.profilePollsSwitch -> UserPreferences.setNotifyNewPolls(activity!!, isChecked)
        }
    }

    override fun onPause() {

        // Must mirror the registration in onResume, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        activity?.unregisterReceiver(photoUploadedReceiver)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        activity?.registerReceiver(photoUploadedReceiver, photoUploadedActionFilter)
        // The remote flag is re-read on every resume, so a changed value takes effect when the
        // user comes back to this screen.
        setFingerPrintSwitch()
    }

    companion object {
        // Request code for screens that can change the profile data
        private const val REQUEST_UPDATE_PROFILE_DATA = 993
    }
}
