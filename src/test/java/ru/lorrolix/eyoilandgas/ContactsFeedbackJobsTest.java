/*
 * Drives the contacts list and its details dialog, the feedback form and the analytics upload from
 * a guest or signed-in start against the local server, checking both what the screens show and
 * what the server stores. Before a step that may send something, the feedback and analytics tests
 * read how many entries the server already holds, so only entries added after that point are
 * compared. hasEvent scans the analytics events kept in the app's database, which tells whether a
 * recorded event is still waiting to be sent.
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
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import ru.lorrolix.eyoilandgas.data.AnalyticsModel;
import ru.lorrolix.eyoilandgas.ui.activity.ContactDetailsActivity;
import ru.lorrolix.eyoilandgas.ui.activity.FeedbackActivity;
import ru.lorrolix.eyoilandgas.ui.activity.MainActivity;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;

/** Plan jobs 23, 24 and 32: contacts, feedback, analytics. */
public class ContactsFeedbackJobsTest extends SectionsTestBase {

    /**
     * One application object serves the started-activity queue, string lookups and database reads
     * in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void contactsListDetailsCallEmailAddAndAskAQuestion() {
        MainActivity main = startAsGuest();
        main.findViewById(R.id.navigationMenuContacts).performClick();
        // The contacts list may not exist right after the tap, so the test waits for the view
        // before it waits for the rows.
        runUntil(() -> main.findViewById(R.id.contacts_recycler_view) != null, 3000);
        RecyclerView list = main.findViewById(R.id.contacts_recycler_view);
        runUntil(() -> list.getChildCount() == 3, 3000);

        // The tapped row starts ContactDetailsActivity, and the details appear in a dialog, so the
        // dialog is read through ShadowDialog rather than from the activity's views.
        list.getChildAt(0).performClick();
        Activity details = next();
        assertEquals(ContactDetailsActivity.class, details.getClass());
        Dialog contact = ShadowDialog.getLatestDialog();
        // The name shown in the dialog must also appear in the tapped row, which ties the dialog
        // to the first contact.
        String name = texts(contact.findViewById(R.id.contactFullNameTextView)).get(0);
        assertTrue(texts(list.getChildAt(0)).contains(name));
        // getNextStartedActivity removes each intent it returns, so every tap below is checked
        // against its own intent: dial, then mailto, then insert-contact carrying the same name.
        contact.findViewById(R.id.contactFullPhoneTextView).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
        contact.findViewById(R.id.contactFullEmailTextView).performClick();
        assertEquals("mailto", shadowOf(app).getNextStartedActivity().getData().getScheme());
        contact.findViewById(R.id.contactFullAddContactButton).performClick();
        assertEquals(name, shadowOf(app).getNextStartedActivity().getStringExtra(ContactsContract.Intents.Insert.NAME));
        // Dismissing the dialog ends the activity that hosts it.
        contact.dismiss();
        assertTrue(runUntil(details::isFinishing, 1000));

        shadowOf(main).clickMenuItem(R.id.feedbackSendButton);
        Activity question = next();
        assertEquals(FeedbackActivity.class, question.getClass());
        Spinner themes = question.findViewById(R.id.feedback_choose_theme_spinner);
        assertTrue(runUntil(() -> themes.getCount() == 3, 5000));
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp-port-mdpi")
    public void contactsGridOnATablet() {
        MainActivity main = startAsGuest();
        main.findViewById(R.id.navigationMenuContacts).performClick();
        runUntil(() -> main.findViewById(R.id.contactsGridView) != null, 3000);
        GridView grid = main.findViewById(R.id.contactsGridView);
        assertEquals(3, grid.getAdapter().getCount());

        // The view for position 0 is built by the adapter itself, so the click works without a
        // laid-out child; on a tablet it opens the dialog in place instead of starting an
        // activity.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Dialog contact = ShadowDialog.getLatestDialog();
        assertTrue(contact.isShowing());
        assertFalse(texts(contact.findViewById(R.id.jobsContainer)).isEmpty());

        main.findViewById(R.id.contactsAskQuestionButton).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackIsSentWithATheme() {
        MainActivity main = startAsGuest();
        main.findViewById(R.id.navigationMenuFeedback).performClick();
        runUntil(() -> main.findViewById(R.id.feedback_choose_theme_spinner) != null
                && ((Spinner) main.findViewById(R.id.feedback_choose_theme_spinner)).getCount() == 3, 5000);
        // Baseline count: at index sent, server.feedback() holds the first entry this test adds.
        int sent = server.feedback().size();

        shadowOf(main).clickMenuItem(R.id.sendFeedbackButton);
        // A condition that never holds makes runUntil wait its full 500 ms, leaving time for a
        // request that must not happen.
        runUntil(() -> false, 500);
        assertEquals(app.getString(R.string.registration_error_surname_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.feedback().size());

        Spinner themes = main.findViewById(R.id.feedback_choose_theme_spinner);
        themes.setSelection(2); // sorted: Events, General question, Publications
        type(main, R.id.feedbackCommentEditText, "When is the next forum?");
        type(main, R.id.feedbackSurnameEditText, "Petrova");
        type(main, R.id.feedbackNameEditText, "Olga");
        type(main, R.id.feedbackOrganizationEditText, "Gas Co");
        type(main, R.id.feedbackPositionEditText, "Engineer");
        type(main, R.id.feedbackEmailEditText, "olga@example.com");
        shadowOf(main).clickMenuItem(R.id.sendFeedbackButton);
        runUntil(() -> server.feedback().size() > sent, 10000);

        Map<String, String> feedback = server.feedback().get(sent);
        // Selecting position 2 sends theme_id "2".
        assertEquals("2", feedback.get("theme_id"));
        assertEquals("When is the next forum?", feedback.get("comment"));
        assertEquals("olga@example.com", feedback.get("email"));
    }

    @Test
    public void feedbackWithNoThemesLoadedLoadsThemAgainInsteadOfSending() {
        MainActivity main = startAsGuest();
        // The section opens while offline, so its theme list stays empty until the connection
        // returns.
        setConnected(false);
        main.findViewById(R.id.navigationMenuFeedback).performClick();
        runUntil(() -> false, 500);
        setConnected(true);
        type(main, R.id.feedbackSurnameEditText, "Petrova");
        type(main, R.id.feedbackNameEditText, "Olga");
        type(main, R.id.feedbackOrganizationEditText, "Gas Co");
        type(main, R.id.feedbackPositionEditText, "Engineer");
        type(main, R.id.feedbackEmailEditText, "olga@example.com");
        int sent = server.feedback().size();

        shadowOf(main).clickMenuItem(R.id.sendFeedbackButton);
        // Checked right after the click: with no themes the send is refused at once and a new load
        // of the themes starts, which then fills the spinner with three.
        assertEquals(app.getString(R.string.error_load_data), ShadowToast.getTextOfLatestToast());
        Spinner themes = main.findViewById(R.id.feedback_choose_theme_spinner);
        assertTrue(runUntil(() -> themes.getCount() == 3, 5000));
        assertEquals(sent, server.feedback().size());
    }

    @Test
    public void analyticsRecordedThenReceivedByTheServerAtTheNextStart() {
        MainActivity main = startSignedIn();
        main.findViewById(R.id.navigationMenuEventsItem).performClick();
        runUntil(() -> false, 500);
        // Opening Events records view.events in the local database.
        assertTrue(hasEvent("view.events"));
        int received = server.analytics().size();

        // A fresh launch sends the stored events; the test waits until the event has left the
        // database, then looks for it among the entries the server received after the baseline.
        follow(launchApp(), 20000);
        runUntil(() -> !hasEvent("view.events"), 10000);

        assertTrue(server.analytics().subList(received, server.analytics().size()).toString().contains("\"view.events\""));
        assertFalse(hasEvent("view.events"));
    }

    private boolean hasEvent(String name) {
        for (AnalyticsModel event : DatabaseManager.getAnalyticsEventsFromDB(app))
            if (name.equals(event.eventName)) return true;
        return false;
    }

    /**
     * Calls in this class resolve to this EditText version rather than the inherited TextView
     * helper.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
