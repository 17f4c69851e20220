/*
 * Displays one of two legal texts stored as HTML string resources and sets the activity title to
 * match.
 */
package ru.lorrolix.eyoilandgas.ui.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.lorrolix.eyoilandgas.R;

public class DocumentActivityFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_document, container, false);
        TextView textView = (TextView)fragmentView.findViewById(R.id.documentText);
        // Needs arguments that hold DOCUMENT_TYPE; "privacy_policy" selects the privacy policy,
        // and any other value falls through to the terms of use.
        if (this.getArguments().getString("DOCUMENT_TYPE").equals("privacy_policy")){
            // Html.fromHtml turns the markup in the resource into styled text for the TextView.
            textView.setText(Html.fromHtml(this.getResources().getString(R.string.privacy_policy)));
            this.getActivity().setTitle(R.string.title_privacy_policy);
        }else{
            textView.setText(Html.fromHtml(this.getResources().getString(R.string.term_of_use)));
            this.getActivity().setTitle(R.string.title_term_of_use);
        }

        return fragmentView;
    }
}
