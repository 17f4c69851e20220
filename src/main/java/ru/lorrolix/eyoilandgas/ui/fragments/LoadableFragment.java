/*
 * Base for screens that show one entity chosen by the "ENTITY_ID" argument. onViewCreated first
 * asks the local database through loadEntityFromDb and calls showEntity on a hit; otherwise
 * tryLoadNewData starts up to three network attempts behind a progress dialog. Subclasses supply
 * the four abstract steps and call tryLoadNewData again after a failed attempt, so the count spans
 * callbacks.
 */
package ru.lorrolix.eyoilandgas.ui.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import ru.lorrolix.eyoilandgas.ui.dialogs.CustomProgressDialog;
import ru.lorrolix.eyoilandgas.utils.NetworkUtils;

public abstract class LoadableFragment extends Fragment {

    protected final static int MAX_RETRY_COUNT = 3;

    /**
     * Attempts made in the current round; set back to 0 only once the limit is passed.
     */
    protected int retryCount;

    protected long entityId;

    protected CustomProgressDialog progressDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 0 is the id used when no argument bundle is given.
        entityId = 0;
        if (getArguments() != null)
            entityId = getArguments().getLong("ENTITY_ID");

        if (loadEntityFromDb(entityId) != null)
            showEntity();
        else
            tryLoadNewData();
    }

    public void tryLoadNewData() {
        // A fragment no longer added (replaced while it loaded) stops: it neither loads nor shows
        // dialogs, and its progress dialog is closed.
        if (!isAdded()) {
            hideProgressLoadingEntity();
            return;
        }
        // With no connection the call recurses at once: counts 1, 2 and 3 recurse, and 4 shows the
        // error and resets to 0, giving a repeat three more tries.
        retryCount++;
        if (retryCount <= MAX_RETRY_COUNT) {
            if (NetworkUtils.hasConnection()) {
                showProgressLoadingEntity();
                startLoadNewData();
            }
            else
                tryLoadNewData();
        }
        else {
            hideProgressLoadingEntity();
            retryCount = 0;
            showErrorLoadData();
        }
    }

    protected void showProgressLoadingEntity() {
        // A retry replaces the dialog of the attempt before, which is closed first.
        hideProgressLoadingEntity();
        progressDialog = CustomProgressDialog.show(getContext(), "", true, false);
    }

    protected void hideProgressLoadingEntity() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    public abstract void startLoadNewData();

    public abstract Object loadEntityFromDb(long entityId);

    public abstract void showEntity();

    public abstract void showErrorLoadData();
}
