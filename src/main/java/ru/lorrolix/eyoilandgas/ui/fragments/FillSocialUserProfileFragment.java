/*
 * Collects a user's profile in a form, checks it, and sends it as a registration or a profile-fill
 * request through NetworkIntentService. The reply comes back as a broadcast to
 * registrationReceiver, which dismisses the progress dialog and opens MainActivity on success.
 * onAttach first loads any stored profile from the database. If one exists, the form switches out
 * of registration mode, which drops the password rules and pre-fills the fields in onViewCreated.
 * Camera or gallery photos are scaled down and then either uploaded at once or held until
 * registration succeeds. Typed drafts are saved and restored through StateUtils.
 */
package ru.lorrolix.eyoilandgas.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.IOException;
import java.io.InputStream;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.Profile;
import ru.lorrolix.eyoilandgas.data.TokenManager;
import ru.lorrolix.eyoilandgas.network.NetworkIntentService;
import ru.lorrolix.eyoilandgas.network.ParametersUtils;
import ru.lorrolix.eyoilandgas.ui.activity.AuthRegistrationActivity;
import ru.lorrolix.eyoilandgas.ui.activity.MainActivity;
import ru.lorrolix.eyoilandgas.ui.dialogs.CustomProgressDialog;
import ru.lorrolix.eyoilandgas.ui.views.PasswordView;
import ru.lorrolix.eyoilandgas.utils.AppConstants;
import ru.lorrolix.eyoilandgas.utils.BitmapUtils;
import ru.lorrolix.eyoilandgas.utils.CharUtils;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;
import ru.lorrolix.eyoilandgas.utils.InputMaskUtils;
import ru.lorrolix.eyoilandgas.utils.NetworkUtils;
import ru.lorrolix.eyoilandgas.utils.StateUtils;
import ru.lorrolix.eyoilandgas.utils.UIUtils;
import ru.lorrolix.eyoilandgas.utils.UserPreferences;
import ru.lorrolix.eyoilandgas.utils.Verificator;
import ru.lorrolix.eyoilandgas.utils.interfaces.EncodingListener;

/**
 * Implements EncodingListener so that ParametersUtils.bitmapToBase64 can hand the encoded photo
 * back through encodingFinished.
 */
public class FillSocialUserProfileFragment extends Fragment implements EncodingListener {

    private static final String LOG_TAG = FillSocialUserProfileFragment.class.getSimpleName();

    private ImageView photoImageView;
    private EditText surnameEditText;
    private EditText nameEditText;
    private EditText middleNameEditText;
    private EditText organizationEditText;
    private EditText positionEditText;
    private EditText phoneEditText;
    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private Button saveButton;

    private CustomProgressDialog progressDialog;
    /**
     * Starts true and is set false in onAttach when a stored profile exists. It decides whether
     * the password rules in areMandatoryFieldsFilled apply and which service action the save click
     * starts.
     */
    boolean isRegistration = true;

    AddImageDialog addImageDialog;
    /**
     * Null when the database holds no profile. onViewCreated and onActivityResult both branch on
     * this.
     */
    private Profile existProfile = null;
    /**
     * Holds a photo chosen while no profile exists yet. It is encoded and uploaded only after the
     * registration broadcast reports success.
     */
    private Bitmap imageBitmap = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only an AuthRegistrationActivity host is told the screen title. Other hosts get no
        // callback.
        if (context instanceof AuthRegistrationActivity) {
            ((AuthRegistrationActivity)context).onFragmentAttached(getString(R.string.title_registration));
        }

        // Loaded in onAttach so that isRegistration and existProfile are settled before
        // onCreateView and onViewCreated read them.
        existProfile = DatabaseManager.loadProfileFromDB(getActivity());
        if (existProfile != null) {
            isRegistration = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);

        photoImageView = (ImageView) view.findViewById(R.id.registerUserPhotoImageView);
        surnameEditText = (EditText) view.findViewById(R.id.registerSurnameEditText);
        nameEditText = (EditText) view.findViewById(R.id.registerNameEditText);
        middleNameEditText = (EditText) view.findViewById(R.id.registerMiddleNameEditText);
        organizationEditText = (EditText) view.findViewById(R.id.registerOrganizationEditText);
        positionEditText = (EditText) view.findViewById(R.id.registerPositionEditText);
        phoneEditText = (EditText) view.findViewById(R.id.registerPhoneEditText);
        emailEditText = (EditText) view.findViewById(R.id.registerEmailEditText);
        passwordEditText = (PasswordView) view.findViewById(R.id.registerPasswordEditText);
        confirmPasswordEditText = (PasswordView) view.findViewById(R.id.registerConfirmPasswordEditText);
        saveButton = (Button) view.findViewById(R.id.registerSaveButton);

        ViewGroup additionalInfoViewGroup = (ViewGroup) view.findViewById(R.id.additionalRegistrationInfo);
        TextView regPasswordHint = (TextView) view.findViewById(R.id.registerPasswordHint);
        TextView regRequiredFields = (TextView) view.findViewById(R.id.registerRequiredFields);
        TextView regAcceptingRules = (TextView) view.findViewById(R.id.registerAcceptingRules);

        UIUtils.setEYRegularFont(getActivity(), surnameEditText);
        UIUtils.setEYRegularFont(getActivity(), nameEditText);
        UIUtils.setEYRegularFont(getActivity(), middleNameEditText);
        UIUtils.setEYRegularFont(getActivity(), organizationEditText);
        UIUtils.setEYRegularFont(getActivity(), positionEditText);
        UIUtils.setEYRegularFont(getActivity(), phoneEditText);
        UIUtils.setEYRegularFont(getActivity(), emailEditText);
        UIUtils.setEYRegularFont(getActivity(), saveButton);
        UIUtils.setEYRegularFont(getActivity(), regPasswordHint);
        UIUtils.setEYRegularFont(getActivity(), regRequiredFields);
        UIUtils.setEYRegularFont(getActivity(), regAcceptingRules);

        // Builds a Profile from the fields only after areMandatoryFieldsFilled passes. The request
        // goes out only when a token string is stored and the network is up. The progress dialog
        // opened here is dismissed by registrationReceiver when the result broadcast arrives.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (areMandatoryFieldsFilled()) {
                    String phone = phoneEditText.getText().toString();
                    Profile profile = new Profile();
                    profile.lastName = surnameEditText.getText().toString();
                    profile.firstName = nameEditText.getText().toString();
                    profile.middleName = middleNameEditText.getText().toString();
                    profile.company = organizationEditText.getText().toString();
                    profile.jobTitle = positionEditText.getText().toString();
                    // An empty phone field leaves the Profile's phone at its default instead of
                    // setting an empty string.
                    if (!TextUtils.isEmpty(phone)) {
                        profile.phone = phone;
                    }
                    profile.email = emailEditText.getText().toString();
                    profile.password = passwordEditText.getText().toString();
                    // With an empty token string, the click ends here without sending anything or
                    // showing a message.
                    if (!TextUtils.isEmpty(TokenManager.getInstance().getToken())) {
                        if (NetworkUtils.hasConnection()) {
                            progressDialog = CustomProgressDialog.show(getContext(),
                                    "",
                                    true,
                                    false);
                            if (isRegistration) {
                                NetworkIntentService.startActionRegistration(getActivity(), profile);
                            } else {
                                NetworkIntentService.startActionFillProfile(getActivity(), profile);
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.server_no_connection, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        // Email stays hidden but is still required by areMandatoryFieldsFilled. Its value
        // therefore comes from the stored profile or the draft that onViewCreated fills in.
        photoImageView.setVisibility(View.GONE);
        additionalInfoViewGroup.setVisibility(View.GONE);
        regAcceptingRules.setVisibility(View.GONE);
        emailEditText.setVisibility(View.GONE);
        // Converts 75 dp to pixels by the display density, and the cast truncates. For example,
        // density 2.0 gives 150 px, and density 1.5 gives 112.5, which becomes 112 px.
        float scale = getResources().getDisplayMetrics().density;
        saveButton.setText(getResources().getString(R.string.registration_save));
        int paddingDp = 75;
        int paddingPixel = (int) (paddingDp * scale);
        saveButton.setPadding(paddingPixel, 0, paddingPixel, 0);

        // The watcher is attached here, before onViewCreated runs. The phone text set there is
        // therefore reformatted as well.
        phoneEditText.addTextChangedListener(onTextChangedListener());

        return view;
    }

    /**
     * Returns a watcher whose only working callback, afterTextChanged, rewrites the phone field
     * through InputMaskUtils.formatPhoneNumber.
     */
    private TextWatcher onTextChangedListener() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable phoneNumberEditable) {
                // An empty field is left alone, so clearing the phone number does not trigger
                // formatting.
                if (phoneNumberEditable.length() > 0) {
                    try {
                        String formattedPhoneNumber = InputMaskUtils.formatPhoneNumber(phoneNumberEditable.toString());
                        // The watcher detaches itself before setText. Otherwise its own change
                        // would call afterTextChanged again and recurse. It is re-attached
                        // straight after.
                        phoneEditText.removeTextChangedListener(this);
                        phoneEditText.setText(formattedPhoneNumber);
                        phoneEditText.addTextChangedListener(this);
                        // setText moves the cursor, so it is put back at the end to let typing
                        // continue after the formatted number.
                        phoneEditText.setSelection(phoneEditText.getText().length());
                    } catch (NumberFormatException exception) {
                        exception.printStackTrace();
                    }
                }
            }
        };


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A stored profile takes precedence: its values fill the form and the saved draft is
        // ignored.
        if (existProfile != null) {
            if (!TextUtils.isEmpty(existProfile.photoUrl)) {
                // The custom ViewTarget puts the loaded drawable straight into photoImageView.
                Glide.with(getActivity()).load(existProfile.photoUrl).into(new ViewTarget<ImageView, GlideDrawable>(photoImageView) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        this.view.setImageDrawable(resource);
                    }
                });
            }
            surnameEditText.setText(existProfile.lastName);
            nameEditText.setText(existProfile.firstName);
            middleNameEditText.setText(existProfile.middleName);
            organizationEditText.setText(existProfile.company);
            positionEditText.setText(existProfile.jobTitle);
            phoneEditText.setText(existProfile.phone);
            emailEditText.setText(existProfile.email);
        } else {
            // entered values are kept only when the layout isn't portrait-only
            if (!getResources().getBoolean(R.bool.portrait_only)) {
                surnameEditText.setText(StateUtils.getEnteredRegSurname(getActivity()));
                nameEditText.setText(StateUtils.getEnteredRegName(getActivity()));
                middleNameEditText.setText(StateUtils.getEnteredRegMiddleName(getActivity()));
                organizationEditText.setText(StateUtils.getEnteredRegOrganization(getActivity()));
                positionEditText.setText(StateUtils.getEnteredRegJobTitle(getActivity()));
                phoneEditText.setText(StateUtils.getEnteredRegPhone(getActivity()));
                emailEditText.setText(StateUtils.getEnteredRegEmail(getActivity()));
            }
        }
    }

    /**
     * Checks the fields in a fixed order and shows a toast only for the first failure. The four
     * password checks apply only in registration mode. For example, "abcdefghij" has ten
     * characters, so it passes the length check (which rejects under 10) but fails for lacking a
     * capital and a digit. "Abcdefghi1" passes all three character checks.
     */
    private boolean areMandatoryFieldsFilled(){
        boolean filled = false;
        if (TextUtils.isEmpty(surnameEditText.getText().toString())) {
            Toast.makeText(getActivity(), R.string.registration_error_surname_empty, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(nameEditText.getText().toString())) {
            Toast.makeText(getActivity(), R.string.registration_error_name_empty, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(organizationEditText.getText().toString())) {
            Toast.makeText(getActivity(), R.string.registration_error_company_empty, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(positionEditText.getText().toString())) {
            Toast.makeText(getActivity(), R.string.registration_error_job_titlt_empty, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(emailEditText.getText().toString())) {
            Toast.makeText(getActivity(), R.string.registration_error_email_empty, Toast.LENGTH_SHORT).show();
        } else if (!Verificator.isEmailValid(emailEditText.getText().toString())) {
            Toast.makeText(getActivity(), R.string.auth_registration_email_not_valid_error, Toast.LENGTH_SHORT).show();
        } else if (isRegistration && TextUtils.isEmpty(passwordEditText.getText().toString())) {
            Toast.makeText(getActivity(), R.string.registration_error_password_empty, Toast.LENGTH_SHORT).show();
        } else if (isRegistration && passwordEditText.getText().toString().length() < 10) {
            Toast.makeText(getActivity(), R.string.registration_error_password_less_than_ten_symbols, Toast.LENGTH_SHORT).show();
        } else if (isRegistration && (!CharUtils.isTextHaveAtLeastOneCapitalLetter(passwordEditText.getText().toString())
                || !CharUtils.isTextHaveAtLeastOneLowerCaseLetter(passwordEditText.getText().toString())
                || !CharUtils.isTextHaveAtLeastOneDigit(passwordEditText.getText().toString()) )){
            Toast.makeText(getActivity(), R.string.registration_error_password_required_symbols_count, Toast.LENGTH_SHORT).show();
        } else if (isRegistration && !passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
            Toast.makeText(getActivity(), R.string.registration_error_confirm_pass_not_equal_pass, Toast.LENGTH_SHORT).show();
        } else {
            filled = true;
        }

        // This runs whatever the validation result. An invalid token opens MainActivity and
        // finishes the host, and the save click goes no further.
        if (!TokenManager.getInstance().isTokenValid()) {
            startActivity(new Intent(getActivity(), MainActivity.class));
            getActivity().finish();
            filled = false;
        }

        return filled;
    }

    @Override
    public void onPause() {
        // entered values are kept only when the layout isn't portrait-only
        if (!getResources().getBoolean(R.bool.portrait_only)) {
            // The draft is written on every pause. onViewCreated reads it back when no profile
            // exists.
            StateUtils.saveEnteredRegSurname(getActivity(), surnameEditText.getText().toString());
            StateUtils.saveEnteredRegName(getActivity(), nameEditText.getText().toString());
            StateUtils.saveEnteredRegMiddleName(getActivity(), middleNameEditText.getText().toString());
            StateUtils.saveEnteredRegOrganization(getActivity(), organizationEditText.getText().toString());
            StateUtils.saveEnteredRegJobTitle(getActivity(), positionEditText.getText().toString());
            StateUtils.saveEnteredRegPhone(getActivity(), phoneEditText.getText().toString());
            StateUtils.saveEnteredRegEmail(getActivity(), emailEditText.getText().toString());
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the registration in onCreate. A broadcast arriving while
        // paused is still received, so the progress dialog is dismissed then.
        getActivity().unregisterReceiver(registrationReceiver);
        super.onDestroy();
    }

    /**
     * The receiver is registered as not exported, so only broadcasts from this app with the
     * REGISTERED action reach it. It stays registered until onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextCompat.registerReceiver(getActivity(), registrationReceiver,
                new IntentFilter("ru.lorrolix.eyoilandgas.network.action.REGISTERED"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Handles the result of both the registration and the fill-profile requests.
     */
    private final BroadcastReceiver registrationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The null check covers a broadcast that arrives when no save click in this instance
            // opened the dialog.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // A missing extra counts as failure. In that case the dialog is closed and nothing
            // else happens.
            boolean isSuccessful = intent.getBooleanExtra("REQUEST_SUCCESSFUL", false);

            if (isSuccessful) {
                // Marks the user as authorised before navigating, so MainActivity sees the new
                // state.
                UserPreferences.setIsAuthorized(context, true);

                // A photo picked before the profile existed is encoded now. The upload then
                // continues through encodingFinished.
                if (imageBitmap != null) {
                    ParametersUtils.bitmapToBase64(getActivity(), imageBitmap, FillSocialUserProfileFragment.this);
                }

                // getActivity is null once the fragment is detached, and then no navigation takes
                // place.
                if (getActivity() != null) {
                    Intent mainIntent = new Intent(getActivity(), MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK empties the task, so Back cannot return to
                    // this form.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainIntent);
                }
            }
        }
    };

    /**
     * Builds a bitmap from whichever picker returned. Results with any other code, or not
     * RESULT_OK, leave bitmap null and change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap = null;
        String imagePath = null;
        // The camera request's result carries a bitmap in the "data" extra. The gallery pick's
        // result carries a content URI.
        if (requestCode == AppConstants.REQUEST_CODE_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            bitmap = (Bitmap) extras.get("data");
        } else if (requestCode == AppConstants.REQUEST_CODE_IMAGE_FROM_GALLERY && resultCode == Activity.RESULT_OK) {
            Uri selectedImageUri = data.getData();
            // Google Photos content URIs are decoded from a stream, which try-with-resources
            // closes. Other URIs are resolved to a file path through getDataColumn and decoded
            // from that file.
            if (selectedImageUri.toString().startsWith("content://com.google.android.apps.photos.content")) {
                try (InputStream imageStream = getActivity().getContentResolver().openInputStream(selectedImageUri)) {
                    bitmap = BitmapFactory.decodeStream(imageStream);
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            } else {
                imagePath = getDataColumn(getActivity(), selectedImageUri, null, null);
                bitmap = BitmapFactory.decodeFile(imagePath);
            }
            // Rotation needs the file path, so camera bitmaps and stream-decoded images skip it.
            if (imagePath != null) {
                bitmap = BitmapUtils.rotateBitmapIfNeeded(bitmap, imagePath);
            }
        }

        if (bitmap != null) {
            // BitmapUtils.scaleDownBitmap is given 100 as the size limit before the image is shown
            // or encoded.
            int maxTextureSize = 100;
            bitmap = BitmapUtils.scaleDownBitmap(bitmap, maxTextureSize, getActivity());

            if (addImageDialog.isShowing()) {
                addImageDialog.dismiss();
            }

            // With a stored profile the photo is encoded and uploaded right away. Otherwise it
            // waits in imageBitmap for registrationReceiver.
            if (existProfile != null) {
                ParametersUtils.bitmapToBase64(getActivity(), bitmap, this);
            } else {
                imageBitmap = bitmap;
            }

            photoImageView.setImageBitmap(bitmap);

            // Tells the host activity that a photo was set.
            getActivity().setResult(Activity.RESULT_OK);
        }
    }



    /**
     * Asks the content resolver for the MediaStore DATA column of the URI and returns the first
     * row's value. It returns null when the query gives no cursor or no rows. The finally block
     * closes the cursor even if getColumnIndexOrThrow throws because the column is absent.
     */
    private static String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = {
                column
        };
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Called back by ParametersUtils with the encoded image, and starts the service action that
     * uploads the user photo.
     */
    @Override
    public void encodingFinished(Context context, String image) {
        NetworkIntentService.startActionUpdateUserPhoto(context, image);
    }

    /**
     * An inner class, so its startActivityForResult calls go to the enclosing fragment. The
     * results therefore land in the fragment's onActivityResult.
     */
    public class AddImageDialog extends Dialog implements View.OnClickListener {

        private Activity activity;

        public AddImageDialog(Activity activity) {
            super(activity);
            this.activity = activity;

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_add_image);

            findViewById(R.id.addImageFromCameraButton).setOnClickListener(this);
            findViewById(R.id.addImageFromGalleryButton).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.addImageFromCameraButton:
                    dispatchTakePictureIntent();
                    break;
                case R.id.addImageFromGalleryButton:
                    // ACTION_PICK on the external images URI lets the user choose from the
                    // gallery. The returned URI is handled in onActivityResult.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, AppConstants.REQUEST_CODE_IMAGE_FROM_GALLERY);
                    break;
            }
        }

        private void dispatchTakePictureIntent() {
            Intent photoIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            // If no app can handle the capture intent, nothing is started and the dialog stays
            // open.
            if (photoIntent.resolveActivity(activity.getPackageManager()) != null) {
                startActivityForResult(photoIntent, AppConstants.REQUEST_CODE_IMAGE_CAPTURE);
            }
        }
    }
}
