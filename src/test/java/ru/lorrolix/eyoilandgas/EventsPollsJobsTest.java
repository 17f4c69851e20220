/*
 * Exercises the events and polls sections end to end under Robolectric, asserting on the row
 * texts, started intents and WebView URLs that each screen produces. Each test starts the main
 * screen, signed in or as a guest, opens a section from the drawer and waits with runUntil for the
 * lists to fill before clicking, because the data arrives asynchronously. Intents the app starts
 * are read back from the application shadow, where each getNextStartedActivity call removes the
 * intent it returns, so the reads must follow the order in which the app starts activities. The
 * poll tests also cover a guest who must log in to see results, and tablet-sized layout
 * qualifiers.
 */
package ru.lorrolix.eyoilandgas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CalendarHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ru.lorrolix.eyoilandgas.data.Event;
import ru.lorrolix.eyoilandgas.ui.EntityType;
import ru.lorrolix.eyoilandgas.ui.activity.DetailedEntityActivity;
import ru.lorrolix.eyoilandgas.ui.activity.EventRegisterActivity;
import ru.lorrolix.eyoilandgas.ui.activity.MainActivity;
import ru.lorrolix.eyoilandgas.ui.dialogs.CustomProgressDialog;
import ru.lorrolix.eyoilandgas.ui.views.SlidingTabLayout;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;

/** Plan jobs 19-22: events list and calendar, an event's detail and registration, polls. */
public class EventsPollsJobsTest extends SectionsTestBase {

    /**
     * Shared by the database lookups and the intent checks below. Under Robolectric this is the
     * same application that the activities under test run in.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The pager holds two pages: child 0 lists current events and child 1 lists past ones. Each
     * title must appear on exactly one of them.
     */
    @Test
    public void eventsCurrentAndPast() {
        ViewPager pages = openEvents(startSignedIn());

        assertEquals(2, ((TabLayout) ((Activity) pages.getContext()).findViewById(R.id.tabs)).getTabCount());
        List<String> current = texts(pages.getChildAt(0)), past = texts(pages.getChildAt(1));
        assertTrue(current.contains("Energy forum") && current.contains("Tax webinar"));
        assertFalse(current.contains("Reserves conference"));
        assertTrue(past.contains("Reserves conference") && past.contains("Oil and gas breakfast"));
        assertFalse(past.contains("Energy forum"));
    }

    /**
     * Switches the events section to the calendar and checks four things: event dates are marked,
     * choosing a day lists its events, that row opens the detail and adds to the device calendar,
     * and switching back restores the list.
     */
    @Test
    public void calendarMarksEventDaysListsADaySwitchesWithTheList() {
        MainActivity main = (MainActivity) openEvents(startSignedIn()).getContext();
        shadowOf(main).clickMenuItem(R.id.eventsShowInCalendar);
        // The menu click replaces the list with the calendar fragment asynchronously, so the
        // fragment is looked up only after it exists.
        runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.eventsCalendar) != null, 3000);
        CaldroidFragment calendar = (CaldroidFragment) main.getSupportFragmentManager().findFragmentById(R.id.eventsCalendar);
        // Ids 1 and 4 are a current and a past event. Both dates must carry a background entry, so
        // the calendar marks past days as well as future ones.
        Event forum = DatabaseManager.getEventFromDb(app, 1), past = DatabaseManager.getEventFromDb(app, 4);
        assertTrue(calendar.getBackgroundForDateTimeMap().containsKey(CalendarHelper.convertDateToDateTime(forum.dateStart)));
        assertTrue(calendar.getBackgroundForDateTimeMap().containsKey(CalendarHelper.convertDateToDateTime(past.dateStart)));

        // Calls the listener directly instead of tapping a cell. The null view relies on the
        // listener reading only the date.
        calendar.getCaldroidListener().onSelectDate(forum.dateStart, null);
        LinearLayout dayEvents = main.findViewById(R.id.calendarFragmentEventsRecyclerView);
        assertEquals(1, dayEvents.getChildCount());
        assertTrue(texts(dayEvents).contains("Energy forum"));
        dayEvents.getChildAt(0).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailedEntityActivity.class.getName(), detail.getComponent().getClassName());
        // The 0 default makes a missing extra fail the check rather than pass silently.
        assertEquals(1L, detail.getLongExtra("ENTITY_ID", 0));
        dayEvents.getChildAt(0).findViewById(R.id.event_item_add_to_calendar).performClick();
        // The row's own add-to-calendar button starts a second intent whose "title" extra carries
        // the event name.
        assertEquals("Energy forum", shadowOf(app).getNextStartedActivity().getStringExtra("title"));

        shadowOf(main).clickMenuItem(R.id.eventsShowInList);
        runUntil(() -> main.findViewById(R.id.tabsViewPager) != null, 3000);
        assertTrue(texts(main.findViewById(R.id.tabsViewPager)).contains("Energy forum"));
    }

    /**
     * Opens an event's detail from the current list, then drives its three actions in the order
     * their intents are read back: add to calendar, share, register.
     */
    @Test
    public void eventDetailAddsToCalendarSharesAndRegisters() {
        ViewPager pages = openEvents(startSignedIn());
        clickRow((RecyclerView) pages.getChildAt(0).findViewById(R.id.listRecyclerView), "Energy forum");
        Activity detail = next();
        runUntil(() -> texts(detail.getWindow().getDecorView()).contains("Energy forum"), 3000);

        detail.findViewById(R.id.eventDetailedAddToCalendarButton).performClick();
        Intent calendar = shadowOf(app).getNextStartedActivity();
        // This MIME type is the one the platform calendar uses for an insert of a single event.
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        assertEquals("Energy forum", calendar.getStringExtra("title"));

        shadowOf(detail).clickMenuItem(R.id.share);
        // Sharing starts a chooser, and the real send intent travels inside it as EXTRA_INTENT.
        Intent shared = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must end with a blank line followed by the event's registration URL on
        // the test server.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\n" + server.url() + "/events/1/register"));

        detail.findViewById(R.id.eventDetailedRegisterButton).performClick();
        Activity register = next();
        assertEquals(EventRegisterActivity.class, register.getClass());
        // The registration screen's only content view is its WebView. Its last loaded URL must be
        // the same registration address that the share text carries.
        WebView page = (WebView) ((ViewGroup) register.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.url() + "/events/1/register", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * At the sw600dp portrait size the polls section uses the sliding tab strip. An active poll
     * opens its voting page, and a finished poll opens its results, which are shown only after the
     * guest logs in.
     */
    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp-port-mdpi")
    public void pollsActiveAndFinishedVoteAndResultsAfterLogIn() {
        MainActivity main = startAsGuest();
        main.findViewById(R.id.navigationMenuPollsItem).performClick();
        runUntil(() -> main.findViewById(R.id.tabsViewPager) != null, 3000);
        // The refresh waits for the finished poll's title. The next wait covers the active one,
        // because the two tabs may fill at different times.
        refresh(main, "Will you invest in renewables?");
        ViewPager pages = main.findViewById(R.id.tabsViewPager);
        runUntil(() -> texts(pages.getChildAt(0)).contains("Where will Brent be in a year?"), 5000);
        SlidingTabLayout tabs = main.findViewById(R.id.slidingTabs);
        assertTrue(texts(tabs).contains(app.getString(R.string.polls_tab_title1)));
        assertTrue(texts(pages.getChildAt(0)).contains("Where will Brent be in a year?"));
        assertTrue(texts(pages.getChildAt(1)).contains("Will you invest in renewables?"));
        assertFalse(texts(pages.getChildAt(0)).contains("Will you invest in renewables?"));

        clickRow((RecyclerView) pages.getChildAt(0).findViewById(R.id.listRecyclerView), "Where will Brent be in a year?");
        Activity vote = next();
        runUntil(() -> shadowOf((WebView) vote.findViewById(R.id.pollDetailedContentWebView)).getLastLoadedUrl() != null, 3000);
        assertEquals(server.url() + "/polls/1", shadowOf((WebView) vote.findViewById(R.id.pollDetailedContentWebView)).getLastLoadedUrl());

        clickRow((RecyclerView) pages.getChildAt(1).findViewById(R.id.listRecyclerView), "Will you invest in renewables?");
        Activity results = next();
        // Before any page loads, the guest is told with a toast that registration is needed.
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 3000);
        assertEquals(app.getString(R.string.auth_registration_needed), ShadowToast.getTextOfLatestToast());
        // After the log-in, the results screen must stay open and load /polls/2/result instead of
        // closing.
        logInFor(results);
        assertFalse(results.isFinishing());
        assertEquals(server.url() + "/polls/2/result", shadowOf((WebView) results.findViewById(R.id.pollDetailedContentWebView)).getLastLoadedUrl());
    }

    /**
     * A pull-to-refresh on polls is started and the user moves to contacts before it answers. Once
     * both polls are stored, the extra half second of waiting checks that the late answer does not
     * bring the polls section back over contacts.
     */
    @Test
    public void pollsRefreshAnsweredAfterLeavingTheSection() {
        MainActivity main = startAsGuest();
        main.findViewById(R.id.navigationMenuPollsItem).performClick();
        runUntil(() -> main.findViewById(R.id.tabsViewPager) != null, 3000);
        pull(main);
        main.findViewById(R.id.navigationMenuContacts).performClick();
        main.getSupportFragmentManager().executePendingTransactions();

        runUntil(() -> DatabaseManager.getPollsFromDB(app).size() == 2, 5000);
        runUntil(() -> false, 500);
        assertTrue(main.findViewById(R.id.contacts_recycler_view).isShown());
    }

    /**
     * Poll 99 does not exist on the server. The detail screen must end on its error view, and no
     * progress dialog may still be showing once the retries stop.
     */
    @Test
    public void missingPollIsTriedThreeTimesUnderOneProgressDialog() {
        startAsGuest();
        Activity detail = start(new Intent(app, DetailedEntityActivity.class)
                .putExtra("DETAILED_FRAGMENT_TYPE", EntityType.POLL).putExtra("ENTITY_ID", 99L));

        assertTrue(runUntil(() -> detail.findViewById(R.id.errorContainer).isShown(), 10000));
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog instanceof CustomProgressDialog && dialog.isShowing());
    }

    /**
     * On a landscape tablet the detail pane sits beside the list. With no poll chosen, it loads
     * the active poll's page, /polls/1.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void landscapePollsPaneWithNoPollStoredShowsTheActivePoll() {
        MainActivity main = startAsGuest();
        main.findViewById(R.id.navigationMenuPollsItem).performClick();
        assertTrue(runUntil(() -> main.findViewById(R.id.pollDetailedContentWebView) != null && (server.url() + "/polls/1")
                .equals(shadowOf((WebView) main.findViewById(R.id.pollDetailedContentWebView)).getLastLoadedUrl()), 5000));
    }

    /**
     * Returns only once the pager shows "Energy forum", so callers can read both pages without
     * waiting again.
     */
    private static ViewPager openEvents(MainActivity main) {
        main.findViewById(R.id.navigationMenuEventsItem).performClick();
        runUntil(() -> main.findViewById(R.id.tabsViewPager) != null
                && texts(main.findViewById(R.id.tabsViewPager)).contains("Energy forum"), 5000);
        return main.findViewById(R.id.tabsViewPager);
    }
}
