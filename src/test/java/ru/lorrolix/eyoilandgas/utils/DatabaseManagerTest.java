/*
 * Checks DatabaseManager's event, poll and publication tables under Robolectric, which supplies
 * the application context held in the context field. Each test first writes a list through the
 * matching update...ListInDB call, then reads it back through a getter and compares the returned
 * _id values in order. The ids helper builds that list of ids, so each assertion fixes both which
 * rows a filter keeps and how they are sorted. The factory helpers fill only a title and the
 * fields the queries are checked on. Event and publication dates are offsets from
 * System.currentTimeMillis(), so the split between current and past does not depend on the day the
 * tests run.
 */
package ru.lorrolix.eyoilandgas.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import ru.lorrolix.eyoilandgas.data.Event;
import ru.lorrolix.eyoilandgas.data.Poll;
import ru.lorrolix.eyoilandgas.data.Publication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The database reads the list screens rest on: current and past events, active and finished polls,
 * publications of one category.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    /**
     * Durations are in milliseconds because the factory helpers pass them straight to the Date
     * constructor.
     */
    private static final long HOUR = 3600 * 1000L;
    private static final long DAY = 24 * HOUR;
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eventsAreCurrentUntilTheyFinishAndPastOnesComeNewestFirst() {
        long now = System.currentTimeMillis();
        // Event 2 started a day ago and ends in an hour, so it still counts as current beside the
        // future event 1, and it is expected ahead of event 1. Events 4 and 3 have both finished,
        // and 4, which ended two days ago, is expected before 3, which ended nine days ago.
        DatabaseManager.updateEventListInDB(context, Arrays.asList(
                event(1, now + 2 * DAY, now + 3 * DAY),
                event(2, now - DAY, now + HOUR),
                event(3, now - 10 * DAY, now - 9 * DAY),
                event(4, now - 3 * DAY, now - 2 * DAY)));

        assertEquals(Arrays.asList(2L, 1L), ids(DatabaseManager.getEventsFromDB(context, true), e -> e._id));
        assertEquals(Arrays.asList(4L, 3L), ids(DatabaseManager.getEventsFromDB(context, false), e -> e._id));
    }

    @Test
    public void aNewEventListDropsEventsNoLongerSentAndKeepsWhichWereOpened() {
        long now = System.currentTimeMillis();
        DatabaseManager.updateEventListInDB(context, Arrays.asList(event(1, now, now + DAY), event(2, now, now + DAY)));
        Event opened = DatabaseManager.getEventFromDb(context, 1);
        opened.isOpened = true;
        // The opened flag is saved to the stored row here, before the list is replaced.
        DatabaseManager.updateEvent(context, opened);

        // The new list leaves out event 2, so the store must delete it. Event 1 arrives again with
        // isOpened unset, yet the flag saved through updateEvent must survive the rewrite.
        DatabaseManager.updateEventListInDB(context, Arrays.asList(event(1, now, now + DAY)));

        assertEquals(Arrays.asList(1L), ids(DatabaseManager.getEventsFromDB(context), e -> e._id));
        assertTrue(DatabaseManager.getEventFromDb(context, 1).isOpened);
    }

    @Test
    public void pollsAreSplitIntoActiveAndFinished() {
        DatabaseManager.updatePollsListInDB(context, Arrays.asList(poll(1, 1), poll(2, 0), poll(3, 1)));

        // The polls with active 1 (ids 1 and 3) make up the active list in id order, and the one
        // with active 0 is the only finished poll.
        assertEquals(Arrays.asList(1L, 3L), ids(DatabaseManager.getPollsFromDB(context, true), p -> p._id));
        assertEquals(Arrays.asList(2L), ids(DatabaseManager.getPollsFromDB(context, false), p -> p._id));
    }

    @Test
    public void publicationsOfACategoryOrAllComeNewestFirst() {
        long now = System.currentTimeMillis();
        DatabaseManager.updatePublicationsListInDB(context, Arrays.asList(
                publication(1, 1, now - 5 * DAY), publication(2, 2, now - DAY), publication(3, 1, now - 2 * DAY)));

        // Category 1 holds publications 1 and 3, and 3 is expected first because it is two days
        // old against five.
        assertEquals(Arrays.asList(3L, 1L), ids(DatabaseManager.getPublicationsFromDB(context, 1), p -> p._id));
        // A category of -1 reads every publication, newest first: 2 (one day old), then 3 (two
        // days), then 1 (five days).
        assertEquals(Arrays.asList(2L, 3L, 1L), ids(DatabaseManager.getPublicationsFromDB(context, -1), p -> p._id));
    }

    private static Event event(long id, long start, long finish) {
        Event event = new Event();
        event._id = id;
        event.title = "Event " + id;
        event.dateStart = new Date(start);
        event.dateFinish = new Date(finish);
        return event;
    }

    private static Poll poll(long id, int active) {
        Poll poll = new Poll();
        poll._id = id;
        poll.title = "Poll " + id;
        poll.active = active;
        return poll;
    }

    private static Publication publication(long id, int categoryId, long date) {
        Publication publication = new Publication();
        publication._id = id;
        publication.categoryId = categoryId;
        publication.title = "Publication " + id;
        publication.date = new Date(date);
        return publication;
    }

    /**
     * Keeps the items' order, so comparing the result with assertEquals checks sorting as well as
     * membership.
     */
    private static <T> List<Long> ids(List<T> items, Function<T, Long> id) {
        List<Long> ids = new ArrayList<>();
        for (T item : items)
            ids.add(id.apply(item));
        return ids;
    }
}
