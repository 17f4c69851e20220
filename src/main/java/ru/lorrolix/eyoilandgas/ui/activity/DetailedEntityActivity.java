package ru.lorrolix.eyoilandgas.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.ui.EntityType;
import ru.lorrolix.eyoilandgas.ui.branchindices.BranchIndicesDetailsPresenter;
import ru.lorrolix.eyoilandgas.ui.branchindices.FragmentBranchIndicesDetails;
import ru.lorrolix.eyoilandgas.ui.fragments.EventDetailedFragment;
import ru.lorrolix.eyoilandgas.ui.fragments.InFocusDetailedFragment;
import ru.lorrolix.eyoilandgas.ui.fragments.PollDetailedFragment;
import ru.lorrolix.eyoilandgas.ui.fragments.PublicationDetailedFragment;
import ru.lorrolix.eyoilandgas.ui.fragments.PublicationFileFragment;
import ru.lorrolix.eyoilandgas.ui.news.FragmentNewsDetailed;
import ru.lorrolix.eyoilandgas.ui.news.NewsDetailPresenter;
import ru.lorrolix.eyoilandgas.ui.pin.SecuredActivity;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

/**
 * Shows one entity full screen (phones, notifications, "show in full screen"). The extras
 * "DETAILED_FRAGMENT_TYPE" (EntityType) and "ENTITY_ID" choose the detailed fragment, which gets the
 * id as its "ENTITY_ID" argument; news and branch indices get their presenters as in MainActivity.
 */
public class DetailedEntityActivity extends SecuredActivity {

    private static final String ENTITY_ID = "ENTITY_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_one_fragment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        UIUtils.setEYRegularFont(this, toolbar.findViewById(R.id.toolbar_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        EntityType type = (EntityType) getIntent().getSerializableExtra("DETAILED_FRAGMENT_TYPE");
        long entityId = getIntent().getLongExtra(ENTITY_ID, -1);

        // Also on recreation: a restored news or index fragment would have lost its presenter.
        showFragment(createDetailedFragment(type, entityId), false);
    }

    /**
     * The detailed fragment for the entity type, also used by MainActivity's landscape pane. NEWS and
     * BRANCH_INDEX receive the id through their presenters; every fragment gets it as its
     * "ENTITY_ID" argument.
     */
    public static Fragment createDetailedFragment(EntityType type, long entityId) {
        Fragment detailedFragment = null;
        switch (type) {
            case IN_FOCUS:
                detailedFragment = new InFocusDetailedFragment();
                break;
            case NEWS:
                detailedFragment = new FragmentNewsDetailed();
                new NewsDetailPresenter(entityId, (FragmentNewsDetailed) detailedFragment);
                break;
            case BRANCH_INDEX:
                detailedFragment = new FragmentBranchIndicesDetails();
                new BranchIndicesDetailsPresenter(entityId, (FragmentBranchIndicesDetails) detailedFragment);
                break;
            case PUBLICATION:
                detailedFragment = new PublicationDetailedFragment();
                break;
            case EVENT:
                detailedFragment = new EventDetailedFragment();
                break;
            case POLL:
                detailedFragment = new PollDetailedFragment();
                break;
        }
        return withEntityId(detailedFragment, entityId);
    }

    private static Fragment withEntityId(Fragment fragment, long entityId) {
        Bundle args = new Bundle();
        args.putLong(ENTITY_ID, entityId);
        fragment.setArguments(args);
        return fragment;
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Called by PublicationDetailedFragment from the JavaScript bridge thread: the publication file
     * replaces the description, and back returns to it.
     */
    public void showPublicationFile(final long entityId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showFragment(withEntityId(new PublicationFileFragment(), entityId), true);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
