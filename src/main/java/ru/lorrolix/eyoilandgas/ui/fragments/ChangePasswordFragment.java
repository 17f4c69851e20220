/*
 * Lets the user set a new password in one of two modes: UPDATE asks only for the new password and
 * its confirmation, and CHANGE also asks for the current one. The mode travels in the fragment
 * arguments and is parsed in onCreate. It then decides which result receiver is registered there
 * and unregistered in onDestroy, which fields show, and which NetworkIntentService action the save
 * button starts. Saving validates the fields locally, shows a progress dialog and sends a
 * Password. The matching receiver dismisses the dialog when the service broadcasts its result; on
 * success it either opens MainActivity in a fresh task (UPDATE) or finishes the activity (CHANGE).
 */
package ru.lorrolix.eyoilandgas.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.Password;
import ru.lorrolix.eyoilandgas.data.TokenManager;
import ru.lorrolix.eyoilandgas.data.repository.BranchIndexRepository;
import ru.lorrolix.eyoilandgas.data.repository.EventsRepository;
import ru.lorrolix.eyoilandgas.data.repository.FeedbackThemesRepository;
import ru.lorrolix.eyoilandgas.data.repository.InFocusRepository;
import ru.lorrolix.eyoilandgas.data.repository.PollsRespository;
import ru.lorrolix.eyoilandgas.data.repository.PublicationCategoryRepository;
import ru.lorrolix.eyoilandgas.data.repository.PublicationsRepository;
import ru.lorrolix.eyoilandgas.network.NetworkIntentService;
import ru.lorrolix.eyoilandgas.ui.activity.ChangePasswordActivity;
import ru.lorrolix.eyoilandgas.ui.activity.MainActivity;
import ru.lorrolix.eyoilandgas.ui.activity.UpdatePasswordActivity;
import ru.lorrolix.eyoilandgas.ui.dialogs.CustomProgressDialog;
import ru.lorrolix.eyoilandgas.ui.views.PasswordView;
import ru.lorrolix.eyoilandgas.utils.CharUtils;
import ru.lorrolix.eyoilandgas.utils.NetworkUtils;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

public class ChangePasswordFragment extends Fragment {

    /**
     * Key under which newInstance stores the mode's enum name and onCreate reads it back.
     */
    private static final String ARG_PARAM_MODE = "ARG_PARAM_MODE";
    private EditText oldPasswordEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private Button saveButton;
    private CustomProgressDialog progressDialog;

    /**
     * Stays null when arguments are missing or the stored name fails to parse. In that case no
     * receiver is registered, the old-password field is hidden and neither request branch in the
     * click handler runs.
     */
    private Mode currentMode = null;

    /**
     * The mode is stored as its name string in the arguments Bundle so it survives fragment
     * recreation. The mode must be non-null, because name() is called on it.
     */
    public static ChangePasswordFragment newInstance(Mode mode) {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_MODE, mode.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                // valueOf throws for a null or unrecognised name; the catch logs it and finishes
                // the host activity, leaving currentMode null.
                currentMode = Mode.valueOf(getArguments().getString(ARG_PARAM_MODE));
            } catch (Exception e) {
                e.printStackTrace();
                getActivity().finish();
            }
        }
        // Registered for the fragment's whole life, so a result that arrives while the screen is
        // paused still closes the progress dialog and is acted on.
        if (currentMode == Mode.UPDATE) {
            getActivity().registerReceiver(updatePasswordReceiver, new IntentFilter("ru.lorrolix.eyoilandgas.network.action.UPDATE_PASSWORD"));
        } else if (currentMode == Mode.CHANGE) {
            getActivity().registerReceiver(changePasswordReceiver, new IntentFilter("ru.lorrolix.eyoilandgas.network.action.ACTION_CHANGE_PASSWORD"));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both host activities get the same title string, one through its own onFragmentAttached
        // callback and the other through setTitle; any other host gets no title from here.
        if (context instanceof UpdatePasswordActivity) {
            ((UpdatePasswordActivity) context).onFragmentAttached(getString(R.string.title_update_password));
        } else if (context instanceof ChangePasswordActivity) {
            ((ChangePasswordActivity) context).setTitle(getString(R.string.title_update_password));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_change_password, container, false);

        // The fields are typed EditText, but the views are cast to PasswordView, so the layout
        // must hold PasswordView instances at these ids.
        oldPasswordEditText = (PasswordView) fragmentView.findViewById(R.id.oldPasswordEditText);
        passwordEditText = (PasswordView) fragmentView.findViewById(R.id.passwordEditText);
        confirmPasswordEditText = (PasswordView) fragmentView.findViewById(R.id.confirmPasswordEditText);
        saveButton = (Button) fragmentView.findViewById(R.id.registerSaveButton);

        // Only CHANGE asks for the current password; UPDATE hides the field, and validation skips
        // it for that mode.
        oldPasswordEditText.setVisibility(currentMode == Mode.CHANGE ? View.VISIBLE : View.GONE);

        ViewGroup additionalRegistrationInfoLayout = (ViewGroup) fragmentView.findViewById(R.id.additionalRegistrationInfo);
        TextView registerPasswordHint = (TextView) fragmentView.findViewById(R.id.registerPasswordHint);
        TextView registerRequiredFields = (TextView) fragmentView.findViewById(R.id.registerRequiredFields);

        UIUtils.setEYRegularFont(getActivity(), saveButton);
        UIUtils.setEYRegularFont(getActivity(), registerPasswordHint);
        UIUtils.setEYRegularFont(getActivity(), registerRequiredFields);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation shows its own toast on failure, so the handler just stops here.
                if (!areMandatoryFieldsFilled()) {
                    return;
                }
                Password password = new Password();

                // Read in both modes; in UPDATE the hidden field is sent with whatever text it
                // holds.
                password.oldPassword = oldPasswordEditText.getText().toString();
                password.newPassword = passwordEditText.getText().toString();
                password.newPasswordConfirm = confirmPasswordEditText.getText().toString();

                // The progress dialog is shown only when a request goes out; without a connection
                // a toast appears and there is no dialog to dismiss.
                if (NetworkUtils.hasConnection()) {
                    hideKeyboard();
                    // Kept in a field so the receivers can dismiss it when the service broadcasts
                    // its result.
                    progressDialog = CustomProgressDialog.show(getContext(), "", true, false);
                    if (currentMode == Mode.UPDATE) {
                        NetworkIntentService.startActionUpdatePassword(getActivity(), password);
                    } else if (currentMode == Mode.CHANGE) {
                        NetworkIntentService.startActionChangePassword(getActivity(), password);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.server_no_connection, Toast.LENGTH_SHORT).show();
                }

            }
        });

        additionalRegistrationInfoLayout.setVisibility(View.VISIBLE);
        // density converts dp to pixels: with density 2.0, 30 dp gives 60 px of horizontal
        // padding, and vertical padding is set to 0.
        float dpi = getResources().getDisplayMetrics().density;
        // Replaces the label the layout gives this button.
        saveButton.setText(getResources().getString(R.string.change_password));
        int horizontalPadding = (int) (30 * dpi);
        saveButton.setPadding(horizontalPadding, 0, horizontalPadding, 0);

        return fragmentView;
    }

    /**
     * Checks run in a fixed order, and only the first failing rule is reported before returning
     * false. For example, "abcdefghij" passes the empty and ten-character checks but fails the
     * capital-letter check, while "Abcdefghi1" passes every rule if the confirmation matches it.
     */
    private boolean areMandatoryFieldsFilled() {
        if (currentMode == Mode.CHANGE && TextUtils.isEmpty(oldPasswordEditText.getText().toString())) {
            Toast.makeText(getActivity(), R.string.change_password_error_old_password_empty, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
            Toast.makeText(getActivity(), R.string.change_password_error_password_empty, Toast.LENGTH_SHORT).show();
        } else if (passwordEditText.getText().toString().length() < 10) {
            Toast.makeText(getActivity(), R.string.change_password_error_password_less_than_ten_symbols, Toast.LENGTH_SHORT).show();
        } else if (!CharUtils.isTextHaveAtLeastOneCapitalLetter(passwordEditText.getText().toString())
                || !CharUtils.isTextHaveAtLeastOneLowerCaseLetter(passwordEditText.getText().toString())
                || !CharUtils.isTextHaveAtLeastOneDigit(passwordEditText.getText().toString())) {
            Toast.makeText(getActivity(), R.string.change_password_error_password_required_symbols_count, Toast.LENGTH_SHORT).show();
        } else if (!passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
            Toast.makeText(getActivity(), R.string.change_password_error_confirm_pass_not_equal_pass, Toast.LENGTH_SHORT).show();
        } else {
            // Все поля заполнены
            return true;
        }
        return false;
    }

    private final BroadcastReceiver updatePasswordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as failure, so the dialog is dismissed and the screen stays
            // open.
            boolean isSuccessRequest = intent.getBooleanExtra("REQUEST_SUCCESSFUL", false);
            if (isSuccessRequest) {
                // The broadcast can arrive after the fragment is detached; then nothing happens
                // here, including dismissing the dialog.
                if (getActivity() != null){
                    // Starts the repository loads before MainActivity opens.
                    initRepos();

                    if(progressDialog != null)
                        progressDialog.dismiss();

                    Intent mainIntent = new Intent(getActivity(), MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK drops the existing task, so back
                    // navigation cannot return to this screen.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainIntent);
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    private final BroadcastReceiver changePasswordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isSuccessRequest = intent.getBooleanExtra("REQUEST_SUCCESSFUL", false);
            if (isSuccessRequest) {
                Activity activity = getActivity();
                if (activity != null){
                    if(progressDialog != null)
                        progressDialog.dismiss();
                    // On success the change screen closes. On failure only the dialog is
                    // dismissed, and the entered text stays for another try.
                    activity.finish();
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    /**
     * Unregisters the same receiver that onCreate registered, chosen by the same mode check, so
     * the calls stay paired.
     */
    @Override
    public void onDestroy() {
        if (currentMode == Mode.UPDATE) {
            getActivity().unregisterReceiver(updatePasswordReceiver);
        } else if (currentMode == Mode.CHANGE) {
            getActivity().unregisterReceiver(changePasswordReceiver);
        }
        super.onDestroy();
    }

    /**
     * Loads start only when TokenManager holds a non-empty session; otherwise nothing is fetched
     * before MainActivity opens.
     */
    private void initRepos() {
        if (!TextUtils.isEmpty(TokenManager.getInstance().getSession())) {
            InFocusRepository.getInstance().loadData();
            PublicationCategoryRepository.getInstance().loadData();
            PublicationsRepository.getInstance().loadData();
            EventsRepository.getInstance().loadData();
            PollsRespository.getInstance().loadData();
            BranchIndexRepository.getInstance().loadData();
            FeedbackThemesRepository.getInstance().loadData();
        }
    }

    private void hideKeyboard() {
        // Acts on whichever view has focus; with no focused view the keyboard is left as it is.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Selects which fields show, which broadcast is awaited, which service request is sent and
     * what success does.
     */
    public enum Mode {
        UPDATE,
        CHANGE
    }

}
