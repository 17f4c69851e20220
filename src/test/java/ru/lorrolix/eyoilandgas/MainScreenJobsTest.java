/*
 * Tests the main screen as the user meets it: which drawer sections show, the new-item count
 * badges, and where a chosen item's detail opens. On phones the detail opens in
 * DetailedEntityActivity; on landscape tablets a fragment fills the detailedContainer pane. Other
 * tests launch the app with a "message" extra holding JSON with a type, title and id, and check
 * that the named item is opened once, even after the activity is recreated. The last test checks
 * that the hidden error-report item attaches a log file to a mail chooser. The static helpers at
 * the end wait for asynchronous results, and other tests in the package can use them.
 */
package ru.lorrolix.eyoilandgas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import ru.lorrolix.eyoilandgas.ui.EntityType;
import ru.lorrolix.eyoilandgas.ui.activity.DetailedEntityActivity;
import ru.lorrolix.eyoilandgas.ui.activity.MainActivity;
import ru.lorrolix.eyoilandgas.ui.fragments.InFocusDetailedFragment;
import ru.lorrolix.eyoilandgas.ui.fragments.PublicationDetailedFragment;
import ru.lorrolix.eyoilandgas.ui.views.CrossFadeSlidingPaneLayout;
import ru.lorrolix.eyoilandgas.utils.AppPreferences;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;

/**
 * Jobs 10, 29, 30: the main screen (sections per remote config, new-item badges, detail in an
 * activity on phones or beside the list on landscape tablets), a launch with a push "message", and
 * the error report.
 */
public class MainScreenJobsTest extends SectionsTestBase {

    @Test
    public void phoneShowsSectionsAndBadgesAndOpensDetailInActivity() {
        Context app = startSignedIn().getApplicationContext();
        // The badge is computed against stored data, so the test waits for all four events to be
        // stored before changing the last-seen count.
        assertTrue(runUntil(() -> DatabaseManager.getEventsFromDB(app).size() == 4, 10000));
        AppPreferences.setLastEventSize(app, 1);
        // A fresh main screen is started so the badges are computed from the stored values set
        // above.
        MainActivity main = (MainActivity) start(new Intent(app, MainActivity.class));

        for (int id : new int[]{R.id.navigationMenuInFocus, R.id.navigationMenuNews, R.id.navigationMenuIndices,
                R.id.navigationMenuPublicationsItem, R.id.navigationMenuEventsItem, R.id.navigationMenuPollsItem,
                R.id.navigationMenuContacts, R.id.navigationMenuFeedback}) {
            // The resource entry name is the failure message, so a hidden item is named in the
            // report.
            assertEquals(main.getResources().getResourceEntryName(id), View.VISIBLE, main.findViewById(id).getVisibility());
        }
        TextView eventsBadge = main.findViewById(R.id.navigationMenuNewEventsCount);
        assertEquals(View.VISIBLE, eventsBadge.getVisibility());
        // With four events stored and one recorded as last seen, the badge is expected to show the
        // difference: 4 − 1 = 3.
        assertEquals("3", eventsBadge.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.navigationMenuNewPollsCount).getVisibility());

        main.findViewById(R.id.navigationMenuNews).performClick();
        // The condition never holds, so this just lets the section switch finish for 300 ms.
        runUntil(() -> false, 300);
        assertEquals(main.getString(R.string.navigation_menu_news), title(main));
        RecyclerView news = main.findViewById(R.id.news_recycler_view);
        row(news, 0).performClick();
        Intent detail = nextStarted();
        assertEquals(DetailedEntityActivity.class.getName(), detail.getComponent().getClassName());
        // On a phone, the detail for a news row opens as its own activity, which tells it what to
        // show through the DETAILED_FRAGMENT_TYPE extra.
        assertEquals(EntityType.NEWS, detail.getSerializableExtra("DETAILED_FRAGMENT_TYPE"));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void landscapeTabletShowsDetailBesideList() {
        MainActivity main = startSignedIn();
        assertTrue(main.findViewById(R.id.navigationCrossFadeLayout) instanceof CrossFadeSlidingPaneLayout);
        assertEquals(main.getString(R.string.navigation_menu_in_focus), title(main));
        // With no article chosen yet, the pane shows the newest one.
        assertTrue(runUntil(() -> shownPage(main).contains("Upstream spending recovers"), 5000));

        // Choosing row 0 must replace the pane's fragment with item 3 and start no activity.
        row(main.findViewById(R.id.listRecyclerView), 0).performClick();
        runUntil(() -> false, 500);

        Fragment detail = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.detailedContainer);
        assertTrue(detail instanceof InFocusDetailedFragment);
        assertEquals(3L, detail.getArguments().getLong("ENTITY_ID"));
        // The pane has to hold the detail without any new activity being started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A newly opened Events section shows its first current event beside the list.
        main.findViewById(R.id.navigationMenuEventsItem).performClick();
        assertTrue(runUntil(() -> texts(main.findViewById(R.id.detailedContainer)).contains("Energy forum"), 5000));

        // The News pane with no item chosen has no link to follow.
        main.findViewById(R.id.navigationMenuNews).performClick();
        runUntil(() -> false, 300);
        // A click on the link that starts nothing is what this test counts as having no link.
        main.findViewById(R.id.news_details_link).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void pushMessageLaunchOpensNamedContent() {
        Context app = startSignedIn().getApplicationContext();
        // Builds the same launch intent the system would use and adds a push payload naming In
        // Focus item 2.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("ru.lorrolix.eyoilandgas")
                .putExtra("message", "{\"type\":\"focus\",\"title\":\"Upstream\",\"id\":2}");

        // Whatever screen the launch ends on within 20 seconds must be the In Focus detail for id
        // 2.
        Activity shown = follow(start(launch), 20000);

        assertTrue(shown instanceof DetailedEntityActivity);
        assertEquals(EntityType.IN_FOCUS, shown.getIntent().getSerializableExtra("DETAILED_FRAGMENT_TYPE"));
        assertEquals(2L, shown.getIntent().getLongExtra("ENTITY_ID", -1));
        WebView page = shown.findViewById(R.id.inFocusDetailedContentWebView);
        // The article body is loaded as HTML data rather than from a URL, so its text is read from
        // the shadow's last loadDataWithBaseURL call.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("LNG contracts get shorter"));
    }

    @Test
    public void recreatedMainDoesNotOpenThePushMessageAgain() {
        Context app = startSignedIn().getApplicationContext();
        // setup() takes the activity through create, start and resume, which is enough for it to
        // act on the message once.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("message", "{\"type\":\"focus\",\"title\":\"LNG\",\"id\":2}")).setup();
        assertEquals(2L, nextStarted().getLongExtra("ENTITY_ID", -1));

        // Recreation keeps the same intent, message extra included. Any detail started now would
        // mean the message was handled a second time.
        main.recreate();
        runUntil(() -> false, 500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void landscapePushMessageShowsTheItemInThePane() {
        Context app = startSignedIn().getApplicationContext();
        // Nothing stored yet: the section's own pane loads too, and is replaced while it loads.
        DatabaseManager.updateInFocusListInDB(app, List.of());
        MainActivity main = (MainActivity) start(new Intent(app, MainActivity.class)
                .putExtra("message", "{\"type\":\"focus\",\"title\":\"LNG\",\"id\":2}"));
        assertTrue(runUntil(() -> shownPage(main).contains("LNG contracts get shorter"), 10000));
        // The extra second lets any late load of the section's own page finish, so the check below
        // would see it if it replaced the pushed item.
        runUntil(() -> false, 1000);
        assertEquals(2L, main.getSupportFragmentManager().findFragmentById(R.id.detailedContainer).getArguments().getLong("ENTITY_ID"));

        // A second launch, with a publication message, must put a PublicationDetailedFragment for
        // id 2 in the pane and load that publication's content.
        MainActivity other = (MainActivity) start(new Intent(app, MainActivity.class)
                .putExtra("message", "{\"type\":\"publication\",\"title\":\"Tax\",\"id\":2}"));
        runUntil(() -> false, 1000);
        Fragment pane = other.getSupportFragmentManager().findFragmentById(R.id.detailedContainer);
        assertTrue(pane instanceof PublicationDetailedFragment);
        assertEquals(2L, pane.getArguments().getLong("ENTITY_ID"));
        assertTrue(shadowOf((WebView) other.findViewById(R.id.publicationDetailedWebView)).getLastLoadDataWithBaseURL().data.contains("Tax guide"));
    }

    /** The page the In Focus pane shows, or "" before it shows one. */
    private static String shownPage(MainActivity main) {
        WebView page = main.findViewById(R.id.inFocusDetailedContentWebView);
        // There are two empty cases: the pane's WebView may not be inflated yet, or it may exist
        // but have nothing loaded.
        return page == null || shadowOf(page).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void hiddenErrorReportItemSendsLogFile() throws Exception {
        MainActivity main = startSignedIn();
        Context app = main.getApplicationContext();
        // Makes the package manager resolve a mailto send to one mail app, so that a mail handler
        // exists when the report is built.
        Intent mail = new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:bugreports@mail.example"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(mail, mailApp);

        main.findViewById(R.id.navigationMenuReportAnError).performClick();

        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent, and the log file travels as its EXTRA_STREAM
        // URI.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri log = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(log);
        String text = new String(Files.readAllBytes(new File(log.getPath()).toPath()));
        // The log must hold an info-level line tagged GCMHelper. The whole text is the failure
        // message, so a failure shows what the log did contain.
        assertTrue(text, text.contains(" I [GCMHelper] "));
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    static View row(RecyclerView list, int position) {
        // Rows are bound only after layout passes, so the test waits up to 10 seconds for the
        // holder at this position before clicking.
        assertTrue(runUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 10000));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static Intent nextStarted() {
        // A one-element array lets the lambda keep what it read. getNextStartedActivity removes
        // the intent it returns, so calling it again afterwards would return the next intent or
        // null.
        Intent[] next = new Intent[1];
        assertTrue(runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000));
        return next[0];
    }
}
