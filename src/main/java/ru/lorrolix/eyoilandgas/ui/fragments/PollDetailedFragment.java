/*
 * Shows one poll in a WebView: the poll's page while it is active, otherwise its results page,
 * which also requires an authorized user. The poll comes from the local database or, through the
 * base class retry loop, from the polls repository. The repository's full list is written to the
 * database before the poll with the requested id is picked out. With no id, the last active poll
 * is shown. If authorization was asked for and does not succeed, onActivityResult hides the view
 * inside the main activity or closes any other host.
 */
package ru.lorrolix.eyoilandgas.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import ru.lorrolix.eyoilandgas.EYApplication;
import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.Poll;
import ru.lorrolix.eyoilandgas.data.repository.BaseDataSource;
import ru.lorrolix.eyoilandgas.data.repository.PollsRespository;
import ru.lorrolix.eyoilandgas.network.JobsScheduler;
import ru.lorrolix.eyoilandgas.ui.activity.AuthRegisterTabsActivity;
import ru.lorrolix.eyoilandgas.ui.activity.MainActivity;
import ru.lorrolix.eyoilandgas.utils.AnalyticsUtils;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;
import ru.lorrolix.eyoilandgas.utils.UIUtils;
import ru.lorrolix.eyoilandgas.utils.UserPreferences;

public class PollDetailedFragment extends LoadableFragment {

    /**
     * Ties the authorization screen's result back to this fragment in onActivityResult.
     */
    private static final int POLLS_REQUEST_CODE = 997;

    /**
     * Set by loadEntityFromDb or by the match in startLoadNewData; showEntity reads it and expects
     * it to be non-null.
     */
    private Poll poll;

    private WebView contentWebView;

    private Button repeatButton;

    private LinearLayout errorContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_poll_detailed, container, false);

        contentWebView = rootView.findViewById(R.id.pollDetailedContentWebView);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        // A WebViewClient makes links open inside this WebView rather than being handed to another
        // app.
        contentWebView.setWebViewClient(new WebViewClient());

        errorContainer = rootView.findViewById(R.id.errorContainer);
        // Stays hidden until showErrorLoadData reports that every attempt failed.
        errorContainer.setVisibility(View.GONE);

        TextView errorText = rootView.findViewById(R.id.errorTextView);
        UIUtils.setEYRegularFont(getActivity(), errorText);

        repeatButton = rootView.findViewById(R.id.errorRepeatButton);
        return rootView;
    }

    @Override
    public void showEntity() {
        // active is compared with 1 exactly; any other value, such as 0, takes the results branch.
        if (poll.active == 1)
            contentWebView.loadUrl(poll.url);
        else {
            if (!UserPreferences.isAuthorized(getActivity())) {
                Toast.makeText(getActivity(), R.string.auth_registration_needed, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getActivity(), AuthRegisterTabsActivity.class);
                // The results page below is loaded whether or not authorization is requested; the
                // outcome of the authorization screen is handled in onActivityResult.
                startActivityForResult(intent, POLLS_REQUEST_CODE);
            }
            contentWebView.loadUrl(poll.urlResult);
        }
        AnalyticsUtils.addAnalyticsEvent("view.item.polls", Long.toString(entityId));
    }

    @Override
    public void showErrorLoadData() {
        errorContainer.setVisibility(View.VISIBLE);
        // The repeat button starts a new round of attempts, because the base class has set
        // retryCount back to 0 before calling this method.
        repeatButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                errorContainer.setVisibility(View.GONE);
                tryLoadNewData();
            }
        });
    }

    @Override
    public void startLoadNewData() {
        PollsRespository repository = PollsRespository.getInstance();
        repository.getData(JobsScheduler.PRIORITY_NORMAL, new BaseDataSource.LoadCallback<Poll>() {

            @Override
            public void onLoaded(List<Poll> dataList) {
                // The whole list is stored first, so a later open of any poll in it can be served
                // from the database.
                DatabaseManager.updatePollsListInDB(EYApplication.getInstance(), dataList);
                // With no id, the last active poll is read back from what was just stored.
                if (entityId <= 0 && isAdded())
                    loadEntityFromDb(entityId);
                // Only a poll whose _id equals entityId replaces the current value; with no id,
                // the poll read above is kept unless one has _id 0.
                for (Poll poll : dataList) {
                    // Matched by exact _id.
                    if (poll._id == entityId) {
                        PollDetailedFragment.this.poll = poll;
                        break;
                    }
                }
                // A poll that is not found counts as a failed attempt and goes through the retry
                // limit; tryLoadNewData also stops a fragment that is no longer added.
                if (PollDetailedFragment.this.poll != null && isAdded()) {
                    hideProgressLoadingEntity();
                    showEntity();
                }
                else
                    tryLoadNewData();
            }

            @Override
            public void onDataNotAvailable() {
                tryLoadNewData();
            }
        });
    }

    @Override
    public Object loadEntityFromDb(long entityId) {
        // A positive id selects that poll, and 0 or a negative id selects the last active poll. A
        // null result sends onViewCreated to the network.
        poll = (entityId > 0) ? DatabaseManager.getPollFromDb(getActivity(), entityId) : DatabaseManager.getLastActivePoll(getActivity());
        return poll;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a successful authorization the poll results are hidden
        if (POLLS_REQUEST_CODE != requestCode || resultCode != Activity.RESULT_OK) {
            // Inside MainActivity the fragment stays in place but invisible; any other host
            // activity is closed.
            if (getActivity() instanceof MainActivity) {
                if (getView() != null)
                    getView().setVisibility(View.INVISIBLE);
            }
            else
                getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
