package ru.lorrolix.eyoilandgas.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.ui.activity.DocumentActivity;
import ru.lorrolix.eyoilandgas.utils.AppConstants;

/**
 * The full profile form: registration (no profile stored yet) or editing the stored profile. It is
 * the social profile form with the parts that one hides shown: the photo, which a tap changes,
 * the e-mail and, when registering, the password fields and the rules, whose links open the terms
 * of use and the privacy policy.
 */
public class EditProfileFragment extends FillSocialUserProfileFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        View photoImageView = view.findViewById(R.id.registerUserPhotoImageView);
        photoImageView.setVisibility(View.VISIBLE);
        photoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addImageDialog = new AddImageDialog(getActivity());
                addImageDialog.show();
            }
        });
        view.findViewById(R.id.registerEmailEditText).setVisibility(View.VISIBLE);

        if (isRegistration) {
            view.findViewById(R.id.additionalRegistrationInfo).setVisibility(View.VISIBLE);
            ((Button) view.findViewById(R.id.registerSaveButton)).setText(R.string.auth_register_button);
            TextView rulesTextView = (TextView) view.findViewById(R.id.registerAcceptingRules);
            rulesTextView.setVisibility(View.VISIBLE);
            rulesTextView.setText(linkDocuments(getString(R.string.registration_accepting_rules)));
            rulesTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return view;
    }

    /**
     * Each link of the rules text names a DOCUMENT_TYPE; a tap on it opens that document.
     */
    private CharSequence linkDocuments(String html) {
        SpannableString text = new SpannableString(Html.fromHtml(html));
        for (final URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(getActivity(), DocumentActivity.class);
                    intent.putExtra(AppConstants.ARG_DOC_TYPE, link.getURL());
                    startActivity(intent);
                }
            }, text.getSpanStart(link), text.getSpanEnd(link), text.getSpanFlags(link));
            text.removeSpan(link);
        }
        return text;
    }
}
