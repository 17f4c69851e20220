/*
 * A feedback form screen that collects a comment and a chosen theme and hands them to
 * NetworkIntentService. Contact details come from a stored profile when one exists; otherwise they
 * come from the form's own fields. onCreateView binds the fields and starts loading themes into a
 * spinner that shows them sorted by title. The send menu item validates the form, reads the theme
 * from the spinner's adapter, and starts the request. It then replaces the host activity with a
 * fresh MainActivity. The profile is read from the database separately in onViewCreated, in
 * validation and in sending, so each of those steps sees its current state.
 */
package ru.lorrolix.eyoilandgas.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.FeedbackTheme;
import ru.lorrolix.eyoilandgas.data.Profile;
import ru.lorrolix.eyoilandgas.data.repository.BaseDataSource;
import ru.lorrolix.eyoilandgas.data.repository.FeedbackThemesRepository;
import ru.lorrolix.eyoilandgas.network.JobsScheduler;
import ru.lorrolix.eyoilandgas.network.NetworkIntentService;
import ru.lorrolix.eyoilandgas.ui.activity.MainActivity;
import ru.lorrolix.eyoilandgas.utils.AnalyticsUtils;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;
import ru.lorrolix.eyoilandgas.utils.NetworkUtils;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

/**
 * Fragment for the feedback form; it relies on onCreateView having bound every field before any
 * menu or spinner code runs.
 */
public class FeedbackFragment extends  NavigationContentFragment {

    private EditText nameEditText;
    private EditText surnameEditText;
    private EditText middleNameEdiText;
    private EditText organizationEditText;
    private EditText positionEditText;
    private EditText phoneEditText;
    private EditText emailEditText;
    private EditText commentEditText;
    private Button sendButton;
    private Spinner chooseThemeSpinner;
    /**
     * Themes as the repository or database returned them, unsorted; replaced on every call to
     * prepareDataForSpinner.
     */
    private List<FeedbackTheme> themeList;
    /**
     * Built by initSpinner over a sorted copy of themeList, so spinner positions index this
     * adapter, not themeList; it stays null until themes have been delivered.
     */
    private ArrayAdapter<FeedbackTheme> spinnerAdapter;
    /**
     * Holds the manual contact fields; onViewCreated hides it when a profile is stored, because
     * those fields are then ignored.
     */
    private View contactInformationCard;

    public FeedbackFragment() {
        // Without this flag onCreateOptionsMenu is never called, and the send item would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        commentEditText = (EditText) view.findViewById(R.id.feedbackCommentEditText);
        surnameEditText = (EditText) view.findViewById(R.id.feedbackSurnameEditText);
        nameEditText = (EditText) view.findViewById(R.id.feedbackNameEditText);
        middleNameEdiText = (EditText) view.findViewById(R.id.feedbackMiddleNameEditText);
        organizationEditText = (EditText) view.findViewById(R.id.feedbackOrganizationEditText);
        positionEditText = (EditText) view.findViewById(R.id.feedbackPositionEditText);
        phoneEditText = (EditText) view.findViewById(R.id.feedbackPhoneEditText);
        emailEditText = (EditText) view.findViewById(R.id.feedbackEmailEditText);
        sendButton = (Button) view.findViewById(R.id.feedbackSendButton) ;
        chooseThemeSpinner = (Spinner) view.findViewById(R.id.feedback_choose_theme_spinner);
        contactInformationCard = view.findViewById(R.id.contactInformationCard);
        // Must run after the fields above are bound, since it styles those field references.
        applyStylesToViews(view);

        // chooseThemeSpinner is already assigned here, which initSpinner needs whether themes
        // arrive at once from the database or later through the callback.
        prepareDataForSpinner();

        AnalyticsUtils.addAnalyticsEvent("view.feedback", "");

        return view;
    }

    /**
     * Applies the regular font to every input, the send button and three section titles; the
     * titles are looked up from rootView because no field keeps them.
     */
    private void applyStylesToViews(View rootView){
        UIUtils.setEYRegularFont(getActivity(), commentEditText);
        UIUtils.setEYRegularFont(getActivity(), surnameEditText);
        UIUtils.setEYRegularFont(getActivity(), nameEditText);
        UIUtils.setEYRegularFont(getActivity(), middleNameEdiText);
        UIUtils.setEYRegularFont(getActivity(), organizationEditText);
        UIUtils.setEYRegularFont(getActivity(), positionEditText);
        UIUtils.setEYRegularFont(getActivity(), phoneEditText);
        UIUtils.setEYRegularFont(getActivity(), emailEditText);
        UIUtils.setEYRegularFont(getActivity(), sendButton);

        TextView mandatoryFieldsTitle = (TextView) rootView.findViewById(R.id.feedback_mandatory_fields_title);
        TextView themeTitle = (TextView) rootView.findViewById(R.id.feedback_theme_title);
        TextView contactInfoTitle = (TextView) rootView.findViewById(R.id.feedback_contact_info_title);
        UIUtils.setEYRegularFont(getActivity(), mandatoryFieldsTitle);
        UIUtils.setEYRegularFont(getActivity(), themeTitle);
        UIUtils.setEYRegularFont(getActivity(), contactInfoTitle);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_feedback, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.sendFeedbackButton:
                // The keyboard is hidden before validation, so it also closes when the attempt is
                // rejected.
                hideKeyboard();

                // Returning true consumes the event without reaching the superclass; the failing
                // field's toast was already shown by the check.
                if (!areMandatoryFieldsFilled()) return true;

                String lastName = null,
                        firstName = null,
                        middleName = null,
                        company = null,
                        jobTitle = null,
                        phone = null,
                        email = null;

                Profile userProfile = DatabaseManager.loadProfileFromDB(getActivity());
                boolean profileExists = (userProfile != null);
                String comment = commentEditText.getText().toString();

                // With no profile, the form's fields are sent as typed; middle name and phone were
                // not validated, so they may be empty strings.
                if (!profileExists) {

                    lastName     = surnameEditText.getText().toString();
                    firstName    = nameEditText.getText().toString();
                    middleName   = middleNameEdiText.getText().toString();
                    company      = organizationEditText.getText().toString();
                    jobTitle     = positionEditText.getText().toString();
                    phone        = phoneEditText.getText().toString();
                    email        = emailEditText.getText().toString();

                } else {
                    // With a profile, its stored values are sent and anything typed in the hidden
                    // contact card is ignored.
                    lastName     = userProfile.lastName;
                    firstName    = userProfile.firstName;
                    middleName   = userProfile.middleName;
                    company      = userProfile.company;
                    jobTitle     = userProfile.jobTitle;
                    phone        = userProfile.phone;
                    email        = userProfile.email;
                }

                // The theme check only happens online; offline the toast is shown and nothing is
                // queued.
                if (NetworkUtils.hasConnection()) {

                    // With no themes loaded nothing is selected: they are loaded again, and the
                    // message waits until one is chosen.
                    if (chooseThemeSpinner.getSelectedItemPosition() < 0) {
                        Toast.makeText(getActivity(), R.string.error_load_data, Toast.LENGTH_SHORT).show();
                        prepareDataForSpinner();
                        break;
                    }

                    // The spinner shows a sorted copy, so take the theme from its adapter
                    FeedbackTheme selectedTheme = spinnerAdapter.getItem(chooseThemeSpinner.getSelectedItemPosition());
                    // The theme's _id is the code passed to the service, for example the theme at
                    // sorted position 0 rather than the first one loaded.
                    long themeCode = selectedTheme._id;


                    NetworkIntentService.startActionFeedback(getActivity(), themeCode, lastName, firstName, middleName, company, jobTitle, phone, email, comment);

                    // Whatever activity hosts the form, a new MainActivity is started, and the
                    // host is finished so back navigation does not return to the sent form.
                    if ( !(getActivity() instanceof MainActivity)) getActivity().finish();

                    Intent intent = new Intent(getContext(), MainActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), R.string.server_no_connection, Toast.LENGTH_SHORT).show();
                }

                break;
        }

        // Other menu items, and the send item after a hand-off, offline or no-theme toast, go
        // through the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * getView is null before the view exists or after it is destroyed, and in that case there is
     * no window token to hide the keyboard from.
     */
    private void hideKeyboard() {
        View view = getView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Reads the local database first and goes to the repository at high priority only when that
     * result is null or empty. On failure an empty list is used, so the spinner gets an empty
     * adapter and its selection stays below zero, which the send path checks for.
     */
    private void prepareDataForSpinner() {
        themeList = FeedbackThemesRepository.getInstance().getDataFromDb();
        if (themeList != null && themeList.size() != 0) {
            initSpinner();
        } else {
            FeedbackThemesRepository
                    .getInstance()
                    .getData(JobsScheduler.PRIORITY_HIGH, new BaseDataSource.LoadCallback<FeedbackTheme>() {
                        @Override
                        public void onLoaded(List<FeedbackTheme> data) {
                            themeList = data;
                            initSpinner();
                        }

                        @Override
                        public void onDataNotAvailable() {
                            themeList = new ArrayList<>();
                            initSpinner();
                        }
                    });
        }
    }

    /**
     * Sorts a copy so themeList keeps the source order. For example, titles "beta" and "Alpha"
     * appear as Alpha, beta because the comparison ignores case. Setting a new adapter discards
     * any earlier selection.
     */
    private void initSpinner() {

        List<FeedbackTheme> themeListCopy = new ArrayList<FeedbackTheme>(themeList);
        Collections.sort(themeListCopy, new Comparator<FeedbackTheme>() {
            @Override
            public int compare(FeedbackTheme lhs, FeedbackTheme rhs) {
                return lhs.title.compareToIgnoreCase(rhs.title);
            }
        });

        spinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.feedback_spinner_item, themeListCopy);
        spinnerAdapter.setDropDownViewResource(R.layout.feedback_spinner_item_dropdown);
        chooseThemeSpinner.setAdapter(spinnerAdapter);
    }

    /**
     * The contact card's visibility is decided once here, so a profile created while this view is
     * open does not hide the card until the view is recreated.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Profile userProfile = DatabaseManager.loadProfileFromDB(getActivity());
        boolean profileExists = (userProfile != null);
        if (profileExists) {
            contactInformationCard.setVisibility(View.GONE);
        } else {
            contactInformationCard.setVisibility(View.VISIBLE);
        }

        // Focus starts on the comment, the one field a user with a profile must fill.
        commentEditText.requestFocus();
    }

    /**
     * Without a profile, checks surname, name, organization, position and email in that order,
     * stopping with a toast at the first empty one. The comment itself is not checked on this
     * path. With a profile only the comment is required.
     */
    private boolean areMandatoryFieldsFilled() {

        Profile userProfile = DatabaseManager.loadProfileFromDB(getActivity());
        boolean profileExists = (userProfile != null);

        if (!profileExists) {
            if (TextUtils.isEmpty(surnameEditText.getText().toString())) {
                Toast.makeText(getActivity(), R.string.registration_error_surname_empty, Toast.LENGTH_SHORT).show();
                return false;
            }

            if (TextUtils.isEmpty(nameEditText.getText().toString())) {
                Toast.makeText(getActivity(), R.string.registration_error_name_empty, Toast.LENGTH_SHORT).show();
                return false;
            }

            if (TextUtils.isEmpty(organizationEditText.getText().toString())) {
                Toast.makeText(getActivity(), R.string.registration_error_company_empty, Toast.LENGTH_SHORT).show();
                return false;
            }

            if (TextUtils.isEmpty(positionEditText.getText().toString())) {
                Toast.makeText(getActivity(), R.string.registration_error_job_titlt_empty, Toast.LENGTH_SHORT).show();
                return false;
            }

            if (TextUtils.isEmpty(emailEditText.getText().toString())) {
                Toast.makeText(getActivity(), R.string.registration_error_email_empty, Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            if (TextUtils.isEmpty(commentEditText.getText().toString())) {
                Toast.makeText(getActivity(), R.string.feedback_error_comment_empty, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // Reached only when every check on the chosen path found text; whitespace counts as filled
        // because TextUtils.isEmpty tests length only.
        return true;
    }
}
