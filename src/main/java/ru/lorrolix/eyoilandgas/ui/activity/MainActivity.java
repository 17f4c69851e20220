/*
 * Hosts the app's main sections and switches between them. A navigation menu picks a section: it
 * is a drawer when the portrait_only flag is set and a cross-fade sliding pane otherwise.
 * onNavigationDrawerItemSelected puts a list fragment into the container and, on landscape
 * layouts, a matching detail fragment into detailedContainer. List clicks and push-notification
 * extras take one shared detail path: they replace detailedContainer in landscape, and otherwise
 * start DetailedEntityActivity. Remote config flags decide which menu rows are visible, and the
 * badges compare database counts with counts stored in AppPreferences. The methods share entityId
 * and selectedView, which are saved on rotation, and onCreate has to call its setup steps in the
 * order written.
 */
package ru.lorrolix.eyoilandgas.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrolix.eyoilandgas.EYApplication;
import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.domain.heplers.BiometricHelper;
import ru.lorrolix.eyoilandgas.ui.EntityType;
import ru.lorrolix.eyoilandgas.ui.branchindices.BranchIndicesDetailsPresenter;
import ru.lorrolix.eyoilandgas.ui.branchindices.BranchIndicesPresenter;
import ru.lorrolix.eyoilandgas.ui.branchindices.FragmentBranchIndices;
import ru.lorrolix.eyoilandgas.ui.branchindices.FragmentBranchIndicesDetails;
import ru.lorrolix.eyoilandgas.ui.callbacks.OnListItemClickListener;
import ru.lorrolix.eyoilandgas.ui.fragments.ContactsFragment;
import ru.lorrolix.eyoilandgas.ui.fragments.EventDetailedFragment;
import ru.lorrolix.eyoilandgas.ui.fragments.EventsCalendarFragment;
import ru.lorrolix.eyoilandgas.ui.fragments.EventsFragment;
import ru.lorrolix.eyoilandgas.ui.fragments.FeedbackFragment;
import ru.lorrolix.eyoilandgas.ui.fragments.InFocusDetailedFragment;
import ru.lorrolix.eyoilandgas.ui.fragments.InFocusFragment;
import ru.lorrolix.eyoilandgas.ui.fragments.NavigationContentFragment;
import ru.lorrolix.eyoilandgas.ui.fragments.NavigationDrawerFragment;
import ru.lorrolix.eyoilandgas.ui.fragments.PollDetailedFragment;
import ru.lorrolix.eyoilandgas.ui.fragments.PollsFragment;
import ru.lorrolix.eyoilandgas.ui.fragments.ProfileFragment;
import ru.lorrolix.eyoilandgas.ui.fragments.PublicationFileFragment;
import ru.lorrolix.eyoilandgas.ui.fragments.PublicationsFragment;
import ru.lorrolix.eyoilandgas.ui.news.FragmentNews;
import ru.lorrolix.eyoilandgas.ui.news.FragmentNewsDetailed;
import ru.lorrolix.eyoilandgas.ui.news.NewsDetailPresenter;
import ru.lorrolix.eyoilandgas.ui.news.NewsPresenter;
import ru.lorrolix.eyoilandgas.ui.pin.SecuredActivity;
import ru.lorrolix.eyoilandgas.ui.views.CrossFadeSlidingPaneLayout;
import ru.lorrolix.eyoilandgas.utils.AdvancedLogger;
import ru.lorrolix.eyoilandgas.utils.AppPreferences;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;
import ru.lorrolix.eyoilandgas.utils.Log;
import ru.lorrolix.eyoilandgas.utils.StateUtils;
import ru.lorrolix.eyoilandgas.utils.UIUtils;
import ru.lorrolix.eyoilandgas.utils.UserPreferences;

public class MainActivity extends SecuredActivity
        implements NavigationDrawerFragment.NavigationDrawerCallback, OnListItemClickListener {

    /**
     * Name of the log file that AdvancedLogger is asked for when the user reports an error; the
     * file goes into the mail as an attachment.
     */
    public static final String LOGS_FILENAME_WITH_EXTENSION = "logs.txt";
    /**
     * Scheme prefix joined to the recipient to build the ACTION_SENDTO data URI, so that only apps
     * able to handle mail addresses resolve the intent.
     */
    public static final String PREFIX_MAIL_TO = "mailto:";
    /**
     * Bundle key that holds entityId across recreation; onSaveInstanceState writes it and onCreate
     * reads it back.
     */
    private static final String STATE_DETAILED_ENTITY_ID = "DETAILED_ENTITY_ID";
    private static final String LOG_TAG = MainActivity.class.getSimpleName();
    /**
     * Request code that onActivityResult matches to tell that the auth/register activity has
     * returned.
     */
    private static final int AUTH_REGISTER_ACTIVITY_REQUEST_CODE = 999;

    /**
     * Used to store our Firebase remote config
     */
    private FirebaseRemoteConfig firebaseRemoteConfig = null;

    /**
     * KEY to application's state persistence used to save selected menu item on device rotation
     */
    private String EXTRA_SELECTED_MENU_ITEM_ID = "SELECTED_MENU_ITEM_ID";

    /**
     * Section title set by onSectionAttached and shown in toolbar_title; it is empty for
     * publications, where the toolbar shows a spinner in place of the title.
     */
    private CharSequence title;

    /**
     * Set only by configureDrawer, so it is non-null only when portrait_only is true;
     * onOptionsItemSelected, onPostCreate and onConfigurationChanged use its null check to pick
     * the navigation mode.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;

    /**
     * Set only by configureCrossFadeLayout, that is, only when portrait_only is false; the open,
     * close and isOpened helpers use it in that case.
     */
    private CrossFadeSlidingPaneLayout crossFadeSlidingPaneLayout;

    private Toolbar mainToolbar;

    /**
     * Menu row that is currently highlighted. selectMenuItem clears the flag on the old row before
     * moving it, so this code leaves at most one row selected. onSaveInstanceState saves its id.
     */
    private View selectedView = null;

    /**
     * Id of the entity whose detail should be shown, with -1 for none chosen. It is set by list
     * clicks and notifications, reset when leaving a detail view, passed to new detail fragments
     * as ENTITY_ID, and saved on rotation.
     */
    private long entityId = -1;

    /**
     * Built while the activity object is constructed, before onCreate runs, with this activity
     * passed in; it is public so other classes can reach it.
     */
    public BiometricHelper biometricHelper = new BiometricHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup steps run in a fixed order: content view, remote config, menu visibility,
        // orientation, toolbar, navigation mode, badges, initial section, auth prompt, and then
        // notification handling.
        super.onCreate(savedInstanceState);
        // Must come first, because every later findViewById, including the menu rows in
        // setItemMenuVisible, needs the inflated layout.
        setContentView(R.layout.activity_navigation);

        // Must run before setItemMenuVisible, which reads firebaseRemoteConfig through
        // setVisibilityFromRemoteConfig.
        setFirebaseRemoteConfig();
        setItemMenuVisible();

        // Удаляем сохраненное состояние при создании активити.
        StateUtils.removeAllFieldsStates(this);

        //если приложение настроено для работы только в портретном режиме, принудительно переводим его в портретный
        if (getResources().getBoolean(R.bool.portrait_only)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Installs the toolbar as the support action bar; this must happen before
        // configureCrossFadeLayout, which calls getSupportActionBar().setHomeAsUpIndicator.
        configureToolbar();

        // The same portrait_only flag is checked again in openNavigationMenu, closeNavigationMenu
        // and isNavigationMenuOpened. Only one of mDrawerLayout or crossFadeSlidingPaneLayout gets
        // set here, so those helpers rely on the flag staying the same.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            configureDrawer();
        } else {
            configureCrossFadeLayout();
        }

        // Badges are computed once per creation from the current database sizes; opening a section
        // later hides its badge, but nothing here recomputes the badges until the next onCreate.
        setupMenuNewEntitiesIndicators();

        if (savedInstanceState == null) {
            // на старте приложения открываем секцию 'В фокусе'
            onNavigationDrawerItemSelected(R.id.navigationMenuInFocus, false);
        } else {
            // Detailed entity id
            entityId = savedInstanceState.getLong(STATE_DETAILED_ENTITY_ID);
            // UI State
            int selectedMenuItemId = savedInstanceState.getInt(EXTRA_SELECTED_MENU_ITEM_ID);
            // fromDetailedView is false, so the restored entityId is not cleared and reaches the
            // detail fragment as its ENTITY_ID argument. In landscape the same item comes back
            // after rotation.
            onNavigationDrawerItemSelected(selectedMenuItemId, false);
        }
        // The prompt appears only when the stored count is exactly 5 and the user is not
        // authorized; a count of 4 or 6 shows nothing here.
        if (UserPreferences.getFreeEntersCount(this) == 5) {
            if (!UserPreferences.isAuthorized(this)) {
                showAuthDialog();
            }
        }
        // This runs after the initial section has been committed. In landscape the notification's
        // detailed fragment replaces the section's default detail, because the later replace on
        // detailedContainer wins. A recreated activity handled it already and keeps its restored
        // detail.
        if (savedInstanceState == null) {
            handlingPushNotificationMessage();
        }

    }

    /**
     * Takes the Firebase remote config from the application instance
     */
    private void setFirebaseRemoteConfig() {
        this.firebaseRemoteConfig = EYApplication.getInstance().getFirebaseRemoteConfig();

    }

    /**
     * Auth dialog - offers to open the profile section
     */
    private void showAuthDialog() {
        // Create the alert dialog
        new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                .setTitle(R.string.auth_dialog_title)
                .setMessage(R.string.auth_dialog_text)
                .setPositiveButton(R.string.auth_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Goes to the profile just as a menu tap would; if the user is still not
                        // authorized, that path shows a toast and starts AuthRegisterTabsActivity
                        // instead of opening a fragment.
                        onNavigationDrawerItemSelected(R.id.navigationMenuProfile, false);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.auth_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * This method handles incoming messages delegated by FCM client
     */
    private void handlingPushNotificationMessage() {
        // Only an extra named "message" whose value is a JSON string with type, title and id is
        // acted on. Example: {"type":"event","title":"T","id":42}, with event notifications
        // enabled, leads to showDetailedViewFromNotification(EVENT, 42).
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                if (key.equals("message")) {
                    String payload = getIntent().getExtras().getString(key);
                    Log.i(LOG_TAG, "Data['message'] = " + payload);
                    Log.i(LOG_TAG, "Data['message'] == null => " + (payload == null));
                    // value assertion gate
                    if (payload == null) {
                        // stop looking for values
                        return;
                    } else {
                        Log.d(LOG_TAG, "Message: " + payload);
                        try {
                            // Reading the message metadata
                            JSONObject jsonObject = new JSONObject(payload);
                            // getString and getLong throw JSONException when a key is missing or
                            // has the wrong type, so a payload without "id" ends in the catch
                            // below and no detail is shown.
                            final String msgType = jsonObject.getString("type");
                            final String msgTitle = jsonObject.getString("title");
                            final long msgID = jsonObject.getLong("id");
                            Context context = getApplicationContext();
                            Log.i(LOG_TAG, "Application context => " + context);
                            Log.i(LOG_TAG, "Message['id']    = " + msgID);
                            Log.i(LOG_TAG, "Message['title'] = " + msgTitle);
                            Log.i(LOG_TAG, "Message['type']  = " + msgType);
                            // Show detailed view if user enabled showing messages of @msgType
                            switch (msgType) {
                                // Each case checks the user's notification setting for that type
                                // before opening anything; a type other than these four strings
                                // matches no case and is ignored.
                                case "publication":
                                    Log.i(LOG_TAG, "Found type = " + msgType);
                                    Log.i(LOG_TAG, "Has allowed to show messages of this type to user = "
                                            + UserPreferences.isNewPublicationsNotify(context));
                                    if (UserPreferences.isNewPublicationsNotify(context)) {
                                        showDetailedViewFromNotification(EntityType.PUBLICATION, msgID);
                                        Log.i(LOG_TAG, "Show notification.... ");
                                    }
                                    break;
                                case "event":
                                    Log.i(LOG_TAG, "Found type = " + msgType);
                                    Log.i(LOG_TAG, "Has allowed to show messages of this type to user = "
                                            + UserPreferences.isNewEventsNotify(context));
                                    if (UserPreferences.isNewEventsNotify(context)) {
                                        showDetailedViewFromNotification(EntityType.EVENT, msgID);
                                        Log.i(LOG_TAG, "Show notification.... ");
                                    }
                                    break;
                                case "poll":
                                    Log.i(LOG_TAG, "Found type = " + msgType);
                                    Log.i(LOG_TAG, "Has allowed to show messages of this type to user = "
                                            + UserPreferences.isNewPollsNotify(context));
                                    if (UserPreferences.isNewPollsNotify(context)) {
                                        showDetailedViewFromNotification(EntityType.POLL, msgID);
                                        Log.i(LOG_TAG, "Show notification.... ");
                                    }
                                    break;
                                case "focus":
                                    Log.i(LOG_TAG, "Found type = " + msgType);
                                    Log.i(LOG_TAG, "Has allowed to show messages of this type to user = "
                                            + UserPreferences.isNewInFocusNotify(context));
                                    if (UserPreferences.isNewInFocusNotify(context)) {
                                        showDetailedViewFromNotification(EntityType.IN_FOCUS, msgID);
                                        Log.i(LOG_TAG, "Show notification.... ");
                                    }
                                    break;
                            }
                        } catch (JSONException e) {
                            // A parse failure is logged and swallowed; the section that onCreate
                            // already opened stays on screen.
                            e.printStackTrace();
                            Log.e(LOG_TAG, "An exception occurred", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the id in entityId before branching, so in both orientations a later rotation saves
     * this entity as the current detail.
     */
    private void showDetailedViewFromNotification(EntityType type, long entityId) {
        // Entity id
        this.entityId = entityId;

        // Uses the landscape resource flag, which is separate from portrait_only; only layouts
        // with the flag set get a detail pane beside the list.
        if (getResources().getBoolean(R.bool.landscape)) {
            // DetailedEntityActivity.createDetailedFragment builds the fragment for the given type
            // and id, so this pane and the standalone detail screen use the same factory.
            Fragment detailedFragment = DetailedEntityActivity.createDetailedFragment(type, entityId);

            getSupportFragmentManager().beginTransaction().replace(R.id.detailedContainer, detailedFragment).commit();

            // findViewById can return null when the current layout has no detailedContainer, hence
            // the check before changing visibility.
            View detailedContainer = findViewById(R.id.detailedContainer);
            if (detailedContainer != null) {
                detailedContainer.setVisibility(View.VISIBLE);
            }

        } else {
            // Without a side pane, the detail opens in its own activity through the same helper
            // that list clicks use.
            showDetailedViewInNewActivity(type, entityId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Setup navigation menu items visibility
     */
    private void setItemMenuVisible() {
        // Rows are looked up inside the navigation_drawer view. Profile and report-an-error are
        // not in this list, so remote config never hides them here.
        View drawerView = findViewById(R.id.navigation_drawer);
        View navigationMenuInFocus = drawerView.findViewById(R.id.navigationMenuInFocus);
        View navigationMenuNews = drawerView.findViewById(R.id.navigationMenuNews);
        View navigationMenuIndices = drawerView.findViewById(R.id.navigationMenuIndices);
        View navigationMenuPublicationItem = drawerView.findViewById(R.id.navigationMenuPublicationsItem);
        View navigationMenuEventItem = drawerView.findViewById(R.id.navigationMenuEventsItem);
        View navigationMenuPollItem = drawerView.findViewById(R.id.navigationMenuPollsItem);
        View navigationMenuContacts = drawerView.findViewById(R.id.navigationMenuContacts);
        View navigationMenuFeedback = drawerView.findViewById(R.id.navigationMenuFeedback);

        // Each string is the remote config boolean key for one row; note that the indices row
        // reads the key "indexes".
        setVisibilityFromRemoteConfig(navigationMenuInFocus, "inFocus");
        setVisibilityFromRemoteConfig(navigationMenuNews, "news");
        setVisibilityFromRemoteConfig(navigationMenuIndices, "indexes");
        setVisibilityFromRemoteConfig(navigationMenuPublicationItem, "publications");
        setVisibilityFromRemoteConfig(navigationMenuEventItem, "events");
        setVisibilityFromRemoteConfig(navigationMenuPollItem, "polls");
        setVisibilityFromRemoteConfig(navigationMenuContacts, "contacts");
        setVisibilityFromRemoteConfig(navigationMenuFeedback, "feedback");
    }

    /**
     * Shows or hides the menu item depending on the remote config flag with the given name
     */
    private void setVisibilityFromRemoteConfig(View view, String itemName) {
        // GONE rather than INVISIBLE, so a hidden row takes no space and the rows below it move
        // up.
        if (firebaseRemoteConfig.getBoolean(itemName)) {
            // getting view visible
            view.setVisibility(View.VISIBLE);
        } else {
            // making hidden otherwise
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Initializes menu items new entities indicators
     * Numeric endicator - number of new entities added to DB
     */
    private void setupMenuNewEntitiesIndicators() {
        // Badge views placed next to the publications, events and polls rows;
        // setupMenuNewEntityItem shows or hides each one.
        TextView publicationsIndicator = (TextView) findViewById(R.id.navigationMenuNewPubicationsCount);
        TextView eventsIndicator = (TextView) findViewById(R.id.navigationMenuNewEventsCount);
        TextView pollsIndicator = (TextView) findViewById(R.id.navigationMenuNewPollsCount);

        // Each call pairs the current database list with the size saved the last time the user
        // opened that section; the saved size is the baseline for the badge.
        setupMenuNewEntityItem(DatabaseManager.getPublicationsFromDB(this, -1),
                AppPreferences.getLastPublicationSize(this), publicationsIndicator);

        setupMenuNewEntityItem(DatabaseManager.getEventsFromDB(this),
                AppPreferences.getLastEventSize(this), eventsIndicator);

        setupMenuNewEntityItem(DatabaseManager.getPollsFromDB(this),
                AppPreferences.getLastPollsSize(this), pollsIndicator);
    }

    /**
     * This method handles number of new added entities.
     * Number of new entities shows as new elements number added to DB.
     */
    private <T> void setupMenuNewEntityItem(List<T> entityList, long entityLastSize, TextView newEntityItemsCount) {
        // A badge needs a non-null list and a positive saved size, so a section never opened
        // (saved size 0) shows no badge. Example: 12 rows in the database with 9 saved shows "3";
        // 9 rows with 12 saved gives -3, and the badge is hidden.
        if ((entityList != null) && (entityLastSize > 0)) {
            long downloadedElementsCount = entityList.size();
            long newElementsCount = downloadedElementsCount - entityLastSize;
            if (newElementsCount > 0) {
                newEntityItemsCount.setText(String.valueOf(newElementsCount));
                newEntityItemsCount.setVisibility(View.VISIBLE);
            } else {
                newEntityItemsCount.setVisibility(View.GONE);
            }
        } else {
            newEntityItemsCount.setVisibility(View.GONE);
        }
    }

    private void configureToolbar() {
        // Заменяем обычный екшн бар на кастомный тулбар
        mainToolbar = (Toolbar) findViewById(R.id.toolbar);

        //By default, android's Toolbar uses the default system provided TextView
        //which we can't application style to, thus, the font used doesn't show our default font defined
        View toolbar_title = mainToolbar.findViewById(R.id.toolbar_title);
        //so we set the font manually
        UIUtils.setEYRegularFont(this, toolbar_title);
        setSupportActionBar(mainToolbar);

        // The toolbar's navigation icon toggles whichever menu mode was configured, using the same
        // open/close helpers as the back button.
        mainToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNavigationMenuOpened()) {
                    closeNavigationMenu();
                } else {
                    openNavigationMenu();
                }
            }
        });

        // Shows the home icon that opens the menu. The built-in title is turned off because the
        // custom toolbar_title TextView, filled by onSectionAttached, is used in its place.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    protected void configureDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle ties the drawer to the home icon; onOptionsItemSelected, onPostCreate and
        // onConfigurationChanged forward to it whenever it is non-null.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                // Invalidating the options menu makes the framework rebuild it to match the
                // drawer's new state.
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Hides the soft keyboard, for example one raised by the feedback form, before the
                // drawer covers the content.
                hideKeyboard();
                supportInvalidateOptionsMenu();
            }
        };
        // Registers the toggle as the drawer's listener; without this its open and close callbacks
        // above would never run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    private void configureCrossFadeLayout() {
        //CrossFadeDrawer configure
        crossFadeSlidingPaneLayout = (CrossFadeSlidingPaneLayout) findViewById(R.id.navigationCrossFadeLayout);
        // A transparent fade colour leaves the content pane unshaded while the menu pane slides
        // over it.
        crossFadeSlidingPaneLayout.setSliderFadeColor(Color.TRANSPARENT);
        // In pane mode there is no drawer toggle to supply the home icon, so a menu icon is set
        // directly.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_home);
    }

    /**
     * Publications show a navigation spinner in the toolbar in place of the title; every other
     * section calls hideActionBarSpinner to undo this.
     */
    private void showActionBarSpinner() {
        if (mainToolbar != null) {
            mainToolbar.findViewById(R.id.toolbar_title).setVisibility(View.GONE);
            mainToolbar.findViewById(R.id.spinnerNavigation).setVisibility(View.VISIBLE);
        }
    }

    private void hideActionBarSpinner() {
        // The null check only matters before configureToolbar; onCreate configures the toolbar
        // before any section is selected.
        if (mainToolbar != null) {
            mainToolbar.findViewById(R.id.toolbar_title).setVisibility(View.VISIBLE);
            mainToolbar.findViewById(R.id.spinnerNavigation).setVisibility(View.GONE);
        }
    }

    /**
     * Public entry point so other classes can switch to events exactly as a menu tap would,
     * keeping entityId unchanged.
     */
    public void selectEventsItem() {
        onNavigationDrawerItemSelected(R.id.navigationMenuEvents, false);
    }

    /**
     * Public entry point to open feedback; like a menu tap it also raises the keyboard.
     */
    public void selectFeedbackItem() {
        onNavigationDrawerItemSelected(R.id.navigationMenuFeedback, false);
    }

    @Override
    public void onNavigationDrawerItemSelected(int menuItemResourceId, boolean fromDetailedView) {
        // Builds the list fragment for the section and, on landscape layouts, a matching detail
        // fragment, then commits both and highlights the row. Unauthorized profile and
        // report-an-error return early, leaving the container, the detail pane and the highlight
        // unchanged.
        NavigationContentFragment fragment = null;

        Fragment detailedFragment = null;

        if (fromDetailedView) {
            // Clearing entity id to select first item in new fragment
            entityId = -1;
        }

        //Hide soft keyboard of changing nav drawer item
        hideKeyboard();

        // Runs before the switch, so the menu also closes in the early-return cases.
        closeNavigationMenu();

        // The tabs view is hidden on every section change; the null check covers layouts without a
        // tabs view.
        View tabsNavigation = findViewById(R.id.tabs);
        if (tabsNavigation != null) {
            tabsNavigation.setVisibility(View.GONE);
        }

        switch (menuItemResourceId) {
            case R.id.navigationMenuInFocus:
                hideActionBarSpinner();
                fragment = InFocusFragment.newInstance(InFocusFragment.class, menuItemResourceId);

                // Detailed portion of view
                if (getResources().getBoolean(R.bool.landscape)) {
                    detailedFragment = new InFocusDetailedFragment();
                }
                break;
            case R.id.navigationMenuNews:
                hideActionBarSpinner();
                fragment = FragmentNews.newInstance(FragmentNews.class, menuItemResourceId);
                // The presenter is built around the fragment and is not stored in this activity;
                // the indices and detail presenters below are handled the same way.
                new NewsPresenter((FragmentNews) fragment);
                // Detailed portion of view
                if (getResources().getBoolean(R.bool.landscape)) {
                    detailedFragment = new FragmentNewsDetailed();
                    new NewsDetailPresenter(-1, (FragmentNewsDetailed) detailedFragment);
                }
                break;
            case R.id.navigationMenuIndices:
                hideActionBarSpinner();
                fragment = FragmentBranchIndices.newInstance(FragmentBranchIndices.class, menuItemResourceId);
                new BranchIndicesPresenter((FragmentBranchIndices) fragment);
                // Detailed portion of view
                if (getResources().getBoolean(R.bool.landscape)) {
                    detailedFragment = new FragmentBranchIndicesDetails();
                    new BranchIndicesDetailsPresenter(-1, (FragmentBranchIndicesDetails) detailedFragment);
                }
                break;
            case R.id.navigationMenuPublications: {
                showActionBarSpinner();

                // Remember the current number of publications in DB and hide the new items indicator
                View newPublicationsCount = findViewById(R.id.navigationMenuNewPubicationsCount);
                // A visible badge means there are new items: storing the current count and hiding
                // the badge means the next onCreate counts only items added after this visit. When
                // there is no badge and the stored size is 0 (first visit), the count is stored to
                // start a baseline. Example: stored 0 and 7 in the database stores 7; later 10
                // rows show a badge of 3.
                if (newPublicationsCount.getVisibility() == View.VISIBLE) {
                    AppPreferences.setLastPublicationSize(this,
                            DatabaseManager.getPublicationsFromDB(this, -1).size());
                    newPublicationsCount.setVisibility(View.GONE);
                } else if (AppPreferences.getLastPublicationSize(this) == 0) {
                    AppPreferences.setLastPublicationSize(this,
                            DatabaseManager.getPublicationsFromDB(this, -1).size());
                }

                fragment = PublicationsFragment.newInstance(PublicationsFragment.class, menuItemResourceId);

                if (getResources().getBoolean(R.bool.landscape)) {
                    detailedFragment = new PublicationFileFragment();
                }
                break;
            }
            case R.id.navigationMenuEvents: {
                hideActionBarSpinner();

                //регистрация по кол-ву событий в БД
                View newEventsCount = findViewById(R.id.navigationMenuNewEventsCount);
                // Same baseline rule as publications, using the event count.
                if (newEventsCount.getVisibility() == View.VISIBLE) {
                    AppPreferences.setLastEventSize(this, DatabaseManager.getEventsFromDB(this).size());
                    newEventsCount.setVisibility(View.GONE);
                } else if (AppPreferences.getLastEventSize(this) == 0) {
                    AppPreferences.setLastEventSize(this, DatabaseManager.getEventsFromDB(this).size());
                }

                // The user's preference picks the calendar or list view of events; both use
                // EventDetailedFragment in the landscape pane.
                if (AppPreferences.isShowEventsInCalendar(this)) {
                    fragment = EventsCalendarFragment.newInstance(EventsCalendarFragment.class, menuItemResourceId);
                } else {
                    fragment = EventsFragment.newInstance(EventsFragment.class, menuItemResourceId);
                }
                // Detailed portion of view
                if (getResources().getBoolean(R.bool.landscape)) {
                    detailedFragment = new EventDetailedFragment();
                }
                break;
            }
            case R.id.navigationMenuPolls: {
                hideActionBarSpinner();

                // Remember the current number of polls in DB and hide the new items indicator
                View newPollsCount = findViewById(R.id.navigationMenuNewPollsCount);
                // Same baseline rule as publications, using the poll count.
                if (newPollsCount.getVisibility() == View.VISIBLE) {
                    AppPreferences.setLastPollsSize(this, DatabaseManager.getPollsFromDB(this).size());
                    newPollsCount.setVisibility(View.GONE);
                } else if (AppPreferences.getLastPollsSize(this) == 0) {
                    AppPreferences.setLastPollsSize(this, DatabaseManager.getPollsFromDB(this).size());
                }

                fragment = PollsFragment.newInstance(PollsFragment.class, menuItemResourceId);
                // Detailed portion of view
                if (getResources().getBoolean(R.bool.landscape)) {
                    detailedFragment = new PollDetailedFragment();
                }
                break;
            }
            case R.id.navigationMenuContacts:
                hideActionBarSpinner();
                // Contacts builds no detail fragment, so the code below hides detailedContainer
                // and the list takes the screen.
                fragment = ContactsFragment.newInstance(ContactsFragment.class, menuItemResourceId);
                break;
            case R.id.navigationMenuFeedback:
                hideActionBarSpinner();
                // Feedback menu item pressed
                showKeyboard();
                fragment = FeedbackFragment.newInstance(FeedbackFragment.class, menuItemResourceId);
                break;
            case R.id.navigationMenuProfile:
                hideActionBarSpinner();
                //если не авторизован - показываем окно авторизации-регистрации, иначе профиль
                if (UserPreferences.isAuthorized(this)) {
                    fragment = ProfileFragment.newInstance(ProfileFragment.class, menuItemResourceId);
                } else {
                    Toast.makeText(this, R.string.auth_registration_needed, Toast.LENGTH_LONG).show();
                    Intent authIntent = new Intent(this, AuthRegisterTabsActivity.class);
                    startActivityForResult(authIntent, AUTH_REGISTER_ACTIVITY_REQUEST_CODE);
                    return;
                }
                break;
            case R.id.navigationMenuReportAnError:
                hideKeyboard();

                Uri uriFile = null;
                // AdvancedLogger may return null or throw IOException; in both cases uriFile stays
                // null and the mail is sent without an attachment.
                try {
                    File file = AdvancedLogger.getLogToSend(this, LOGS_FILENAME_WITH_EXTENSION);

                    if (file != null) {
                        uriFile = Uri.fromFile(file);
                    }
                } catch (IOException e) {
                    // empty
                }

                Intent emailIntent = new Intent();
                // ACTION_SENDTO with a mailto: URI matches only apps that handle mail addresses.
                emailIntent.setAction(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse(PREFIX_MAIL_TO + "bugreports@mail.example"));

                if (uriFile != null) {
                    emailIntent.putExtra(Intent.EXTRA_STREAM, uriFile);
                }

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.report_an_error_email_subject));

                final PackageManager pm = getPackageManager();
                // Checks that some activity can handle the intent before showing the chooser; with
                // no matches, a toast is shown instead of starting an activity.
                final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);

                if (matches.size() > 0) {
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.report_an_error_email_dialog_chooser_title)));
                } else {
                    Toast.makeText(this, getString(R.string.report_an_error_email_no_available_clients), Toast.LENGTH_LONG).show();
                }
                // Returns without replacing the container, so the current section stays on screen
                // and the highlighted row does not change.
                return;
        }

        // The list fragment and the detail fragment are replaced in two separate transactions,
        // committed in that order.
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Replace full fragment
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();

        // Detailed portion of view
        if (detailedFragment != null) {
            Bundle args = new Bundle();
            // ENTITY_ID carries entityId: -1 after a fromDetailedView reset, or the id restored
            // from the saved state.
            args.putLong("ENTITY_ID", entityId);
            detailedFragment.setArguments(args);

            fragmentManager.beginTransaction().replace(R.id.detailedContainer, detailedFragment).commit();

            View detailedContainer = findViewById(R.id.detailedContainer);
            if (detailedContainer != null) {
                detailedContainer.setVisibility(View.VISIBLE);
            }
        } else {
            // Sections without a detail fragment hide the pane, so a detail left over from the
            // previous section is no longer shown.
            View detailedContainer = findViewById(R.id.detailedContainer);
            if (detailedContainer != null) {
                detailedContainer.setVisibility(View.GONE);
            }
        }

        // The menu item id is also the id of its row view, so the row found by this id is the one
        // highlighted.
        selectMenuItem(menuItemResourceId);
    }

    /**
     * Maps a section id to the toolbar title; an id not listed keeps the previous title, and
     * publications get an empty one because the spinner takes its place.
     */
    public void onSectionAttached(int id) {
        switch (id) {
            case R.id.navigationMenuInFocus:
                title = getString(R.string.navigation_menu_in_focus);
                break;
            case R.id.navigationMenuNews:
                title = getString(R.string.navigation_menu_news);
                break;
            case R.id.navigationMenuIndices:
                title = getString(R.string.navigation_menu_indices);
                break;
            case R.id.navigationMenuPublications:
                title = "";
                break;
            case R.id.navigationMenuEvents:
                title = getString(R.string.navigation_menu_events);
                break;
            case R.id.navigationMenuPolls:
                title = getString(R.string.navigation_menu_interviews);
                break;
            case R.id.navigationMenuContacts:
                title = getString(R.string.navigation_menu_contacts);
                break;
            case R.id.navigationMenuProfile:
                title = getString(R.string.navigation_menu_profile);
                break;
            case R.id.navigationMenuFeedback:
                title = getString(R.string.navigation_menu_feedback);
                break;
        }
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        if (toolbar_title != null) {
            toolbar_title.setText(title);
        }
    }

    /**
     * Clears the old row before looking up the new one, so switching from News to Events moves the
     * highlight rather than adding a second one.
     */
    private void selectMenuItem(int id) {
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        selectedView = findViewById(id);
        selectedView.setSelected(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home icon is handled in both modes: drawer mode delegates to the toggle, and pane
        // mode flips the pane and returns true to mark the event consumed.
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerToggle != null) {
                return mDrawerToggle.onOptionsItemSelected(item);

            } else if (crossFadeSlidingPaneLayout != null) {
                if (crossFadeSlidingPaneLayout.isOpen()) {
                    crossFadeSlidingPaneLayout.closePane();
                } else {
                    crossFadeSlidingPaneLayout.openPane();
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null) {
            // Syncing after the state is restored makes the home icon match whether the drawer
            // came back open or closed.
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        if (mDrawerToggle != null) {
            // Forwarding the new configuration lets the toggle update its icon.
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    private void openNavigationMenu() {
        if (getResources().getBoolean(R.bool.portrait_only)) {
            // mDrawerLayout exists only in portrait_only mode, which is why this flag must match
            // the branch taken in onCreate.
            mDrawerLayout.openDrawer(Gravity.START);
        } else {
            crossFadeSlidingPaneLayout.openPane();

        }
    }

    private void closeNavigationMenu() {
        if (getResources().getBoolean(R.bool.portrait_only)) {
            // The drawer closes without animation, so a section change does not play a closing
            // slide over the new content.
            mDrawerLayout.closeDrawer(Gravity.START, false);
        } else {
            crossFadeSlidingPaneLayout.closePane();
        }
    }

    private boolean isNavigationMenuOpened() {
        if (getResources().getBoolean(R.bool.portrait_only)) {
            return mDrawerLayout.isDrawerOpen(Gravity.START);
        } else {
            return crossFadeSlidingPaneLayout.isOpen();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu; only a second press reaches the default handling.
        if (isNavigationMenuOpened()) {
            closeNavigationMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (AUTH_REGISTER_ACTIVITY_REQUEST_CODE == requestCode) {
            // Only RESULT_OK reopens the profile; any other result leaves the current section as
            // it was.
            if (Activity.RESULT_OK == resultCode) {
                onNavigationDrawerItemSelected(R.id.navigationMenuProfile, false);
            }
        }
    }

    @Override
    // From list of items in left side of display
    public void onListItemClick(EntityType entityType, long entityListId) {
        // Entity id
        this.entityId = entityListId;

        if (getResources().getBoolean(R.bool.landscape)) {
            Fragment detailedFragment = DetailedEntityActivity.createDetailedFragment(entityType, entityListId);

            getSupportFragmentManager().beginTransaction().replace(R.id.detailedContainer, detailedFragment).commit();

            View detailedContainer = findViewById(R.id.detailedContainer);
            if (detailedContainer != null) {
                detailedContainer.setVisibility(View.VISIBLE);
            }
        } else {
            showDetailedViewInNewActivity(entityType, entityListId);
        }
    }

    private void showDetailedViewInNewActivity(EntityType entityTipe, long entityId) {
        // Passes the type and the id as extras named DETAILED_FRAGMENT_TYPE and ENTITY_ID;
        // ENTITY_ID is the same key used for detail fragment arguments in this file.
        Intent detailedIntent = new Intent(this, DetailedEntityActivity.class);
        detailedIntent.putExtra("DETAILED_FRAGMENT_TYPE", entityTipe);
        detailedIntent.putExtra("ENTITY_ID", entityId);
        startActivity(detailedIntent);
    }

    /**
     * Called by PublicationDetailedFragment in the landscape pane, from the JavaScript bridge
     * thread: the publication file takes its place in the pane.
     */
    public void showPublicationFile(final long entityId) {
        // The caller runs on another thread, so the transaction is posted to the UI thread before
        // the detail pane is touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fileFragment = new PublicationFileFragment();
                Bundle args = new Bundle();
                args.putLong("ENTITY_ID", entityId);
                fileFragment.setArguments(args);
                // Replaces only the detail pane; the list in the container and the entityId field
                // are left as they were.
                getSupportFragmentManager().beginTransaction().replace(R.id.detailedContainer, fileFragment).commit();
            }
        });
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard. With SHOW_FORCED the keyboard stays up until it is hidden
        // explicitly, which hideKeyboard does on the next section change or when the drawer opens.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_FORCED);
    }

    private void hideKeyboard() {
        // Hiding needs the window token of a focused view; when nothing has focus, the method does
        // nothing.
        final View currentFocusedView = this.getCurrentFocus();
        if (currentFocusedView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // View state
        int selectedMenuItemId = selectedView.getId();
        // Saves the highlighted row's id, which is also its section id, so that onCreate can
        // select the same section again after recreation.
        outState.putInt(EXTRA_SELECTED_MENU_ITEM_ID, selectedMenuItemId);

        // Entity id
        outState.putLong(STATE_DETAILED_ENTITY_ID, entityId);

        super.onSaveInstanceState(outState);
    }
}
