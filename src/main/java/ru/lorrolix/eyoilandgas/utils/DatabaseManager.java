/*
 * Keeps the app's local copy of server content (news, in-focus articles, publications, events,
 * polls and one profile) plus queued analytics events in an SQLCipher-encrypted database, reading
 * and writing through Cupboard. Every method fetches the shared CupboardDBHelper, opens the
 * database with the same passphrase, does one job and closes the helper in a finally block, so
 * callers need no setup or teardown and no open database outlives a call. The update…ListInDB
 * methods sync a downloaded list inside a single transaction. They delete stored rows the list
 * lacks (news excepted), update the rows it matches and insert the rest. The read methods build
 * their whole result before the helper is closed, and updatePublication and updateEvent write back
 * the local flags that the list syncs leave alone.
 */
package ru.lorrolix.eyoilandgas.utils;

import android.content.ContentValues;
import android.content.Context;

import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import nl.littlerobots.cupboard.tools.sqlcipher.SQLCipherCupboardDatabase;
import nl.qbusict.cupboard.Cupboard;

import ru.lorrolix.eyoilandgas.data.AnalyticsModel;
import ru.lorrolix.eyoilandgas.data.BranchIndex;
import ru.lorrolix.eyoilandgas.data.CupboardDBHelper;
import ru.lorrolix.eyoilandgas.data.Event;
import ru.lorrolix.eyoilandgas.data.InFocusArticle;
import ru.lorrolix.eyoilandgas.data.NewsModel;
import ru.lorrolix.eyoilandgas.data.Poll;
import ru.lorrolix.eyoilandgas.data.Profile;
import ru.lorrolix.eyoilandgas.data.Publication;
import ru.lorrolix.eyoilandgas.data.PublicationCategory;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * Holds only static methods and the passphrase constant; nothing is cached between calls, so each
 * call opens the database again.
 */
public class DatabaseManager {

    // SQLCipher passphrase of the local database
    private static final String DATABASE_PASSWORD = "DATABASE_PASSWORD_PLACEHOLDER";

    /************************************************************************************************************/
    /*                                              Utils                                                       */
    /************************************************************************************************************/
    public static void saveAnalyticsEventToDB(Context context, AnalyticsModel event) {
        // Inserts the event with put when it has no _id yet, or rewrites the row with that _id
        // when it has one; a single write needs no explicit transaction.
        CupboardDBHelper instance = CupboardDBHelper.getInstance(context);
        try {
            SQLiteDatabase database = instance.getWritableDatabase(DATABASE_PASSWORD);
            cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).put(event);
        } finally {
            // The finally block closes the helper even when the open or the put throws, so the
            // exception still reaches the caller but no database stays open; each method below
            // repeats this open, act, close pattern.
            instance.close();
        }
    }

    public static List<AnalyticsModel> getAnalyticsEventsFromDB(Context context) {
        CupboardDBHelper instance = CupboardDBHelper.getInstance(context);
        try {
            SQLiteDatabase database = instance.getReadableDatabase(DATABASE_PASSWORD);
            // list() copies every stored event into memory before the finally block runs, which is
            // why the returned list stays readable after the helper is closed; an empty table
            // gives an empty list.
            return cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).query(AnalyticsModel.class).list();
        } finally {
            instance.close();
        }
    }

    public static void deleteAnalyticsEventsFromDB(Context context, List<AnalyticsModel> events) {
        CupboardDBHelper instance = CupboardDBHelper.getInstance(context);
        try {
            SQLiteDatabase database = instance.getWritableDatabase(DATABASE_PASSWORD);
            // Each event is deleted by its own _id, so each must carry the _id it was stored
            // under, as the objects from getAnalyticsEventsFromDB do; no transaction wraps the
            // loop, so if one delete throws, the ones before it stay deleted.
            for (AnalyticsModel event : events) {
                cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).delete(event);
            }
        } finally {
            instance.close();
        }
    }

    public static void saveListToDB(Context context, List<?> list) {
        CupboardDBHelper instance = CupboardDBHelper.getInstance(context);
        try {
            SQLiteDatabase database = instance.getWritableDatabase(DATABASE_PASSWORD);
            // put on a collection stores each element by its runtime class, inserting those
            // without an _id and rewriting those with one; every element's class must be one the
            // Cupboard instance knows as an entity.
            cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).put(list);
        } finally {
            instance.close();
        }
    }

    public static void saveIndicesToDB(Context context, List<BranchIndex> newIndices) {
        CupboardDBHelper instance = CupboardDBHelper.getInstance(context);
        try {
            SQLiteDatabase database = instance.getWritableDatabase(DATABASE_PASSWORD);
            // Uses the Cupboard instance that CupboardDBHelper supplies rather than the global
            // cupboard() the other methods use, and hands the whole list to one put.
            Cupboard cupboard = CupboardDBHelper.getDefaultCupboard();
            // The nested unit's title and id are copied into the flat unit_title and unit_id
            // fields before storing, so the stored row carries them as plain columns; every index
            // therefore needs a non-null unit, or this loop throws before anything is written.
            for (BranchIndex branchIndex : newIndices) {
                branchIndex.unit_title = branchIndex.unit.title;
                branchIndex.unit_id = branchIndex.unit.id;
            }
            cupboard.withDatabase(new SQLCipherCupboardDatabase(database)).put(newIndices);
        } finally {
            instance.close();
        }
    }

    /************************************************************************************************************/
    /*                                              NEWS                                                        */
    /************************************************************************************************************/
    public static void updateNewsListInDB(Context context, List<NewsModel> newsList) {
        // Merges a downloaded batch of news by newsId instead of by local _id: first every
        // incoming item that matches a stored row takes that row's _id, then each item is updated
        // or inserted. Example: stored rows {_id 5, newsId "a"} and {_id 6, newsId "b"} with
        // incoming "b" and "c": "b" takes _id 6 and is updated, "c" keeps a null _id and is
        // inserted, and row 5 stays as it was.
        CupboardDBHelper instance = CupboardDBHelper.getInstance(context);
        try {
            SQLiteDatabase database = instance.getWritableDatabase(DATABASE_PASSWORD);
            // The transaction makes the whole merge all or nothing: if any query or write throws,
            // setTransactionSuccessful is skipped and endTransaction rolls every change back.
            database.beginTransaction();
            try {
                // A page is merged: stored items missing from it are kept (paging adds to them).
                for (NewsModel newsFromDB : cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).query(NewsModel.class).list()) {
                    // Compares every stored row with every incoming item, so the work grows with
                    // stored count times batch size; each incoming newsId must be non-null here,
                    // and two incoming items with the same newsId both receive the same _id.
                    for (NewsModel newsFromServer : newsList) {
                        if (newsFromServer.newsId.equals(newsFromDB.newsId)) {
                            newsFromServer._id = newsFromDB._id;
                        }
                    }
                }
                for (NewsModel newsModel : newsList) {
                    // A null _id means no stored row matched, so the item goes in as a new row
                    // with a fresh _id.
                    if (newsModel._id == null) {
                        cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).put(newsModel);
                    } else {
                        ContentValues contentValues = cupboard().withEntity(NewsModel.class).toContentValues(newsModel);
                        // update finds the row by the _id held in the values and overwrites all of
                        // its columns with the incoming copy.
                        int rowCount = cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).update(NewsModel.class, contentValues);
                        // A count of zero means no row had that _id, so put stores the item rather
                        // than dropping it.
                        if (rowCount == 0) {
                            cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).put(newsModel);
                        }
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            instance.close();
        }
    }

    /************************************************************************************************************/
    /*                                             IN FOCUS                                                     */
    /************************************************************************************************************/

    public static void updateInFocusListInDB(Context context, List<InFocusArticle> articleList) {
        // Replaces the stored in-focus articles with the given list, matching by the _id each
        // incoming article already carries: stored rows whose _id the list lacks are deleted, then
        // each article is updated or inserted. Example: stored ids 1, 2, 3 and incoming ids 2, 3,
        // 4 delete row 1, update rows 2 and 3 and insert 4. An empty list therefore deletes every
        // stored article.
        CupboardDBHelper instance = CupboardDBHelper.getInstance(context);
        try {
            SQLiteDatabase database = instance.getWritableDatabase(DATABASE_PASSWORD);
            // Deletes, updates and inserts commit together, so a failure halfway leaves the
            // previous table intact.
            database.beginTransaction();
            try {
                for (InFocusArticle articleFromDB : cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).query(InFocusArticle.class).list()) {
                    // Starts as true and is cleared by any _id match; the inner loop does not stop
                    // early, so duplicate ids in the list make no difference here.
                    boolean deleted = true;
                    for (InFocusArticle articleFromServer : articleList) {
                        if (articleFromDB._id.equals(articleFromServer._id)) {
                            deleted = false;
                        }
                    }
                    if (deleted) {
                        cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).delete(InFocusArticle.class, articleFromDB._id);
                    }
                }
                for (InFocusArticle article : articleList) {
                    ContentValues contentValues = cupboard().withEntity(InFocusArticle.class).toContentValues(article);
                    // update matches the row by the _id in the values and overwrites every column
                    // with the incoming copy.
                    int rowCount = cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).update(InFocusArticle.class, contentValues);
                    if (rowCount == 0) {
                        // put keeps the article's own _id, so the new row can be matched again on
                        // the next sync.
                        cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).put(article);
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            instance.close();
        }
    }

    /************************************************************************************************************/
    /*                                               Books                                                      */
    /************************************************************************************************************/
    public static void updatePublicationsListInDB(Context context, List<Publication> publicationList) {
        // Syncs publications the same way as in-focus articles: rows missing from the list are
        // deleted and the rest are updated or inserted by _id, all in one transaction.
        CupboardDBHelper instance = CupboardDBHelper.getInstance(context);
        try {
            SQLiteDatabase database = instance.getWritableDatabase(DATABASE_PASSWORD);
            database.beginTransaction();
            try {
                for (Publication publicationFromDB : cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).query(Publication.class).list()) {
                    boolean deleted = true;
                    for (Publication publicationFromServer : publicationList) {
                        if (publicationFromDB._id.equals(publicationFromServer._id)) {
                            deleted = false;
                        }
                    }
                    if (deleted) {
                        cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).delete(Publication.class, publicationFromDB._id);
                    }
                }
                for (Publication publication : publicationList) {
                    ContentValues contentValues = cupboard().withEntity(Publication.class).toContentValues(publication);
                    // Removing isDownloaded leaves that column out of the UPDATE, so the download
                    // flag stored for an existing publication survives the sync; a newly inserted
                    // publication takes whatever value its object holds.
                    contentValues.remove("isDownloaded");
                    int rowCount = cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).update(Publication.class, contentValues);
                    if (rowCount == 0) {
                        cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).put(publication);
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            instance.close();
        }
    }

    /************************************************************************************************************/
    /*                                               Events                                                     */
    /************************************************************************************************************/

    public static void updateEventListInDB(Context context, List<Event> eventList) {
        // Syncs events by _id like the other lists, deleting the stored events the list lacks, all
        // in one transaction.
        CupboardDBHelper instance = CupboardDBHelper.getInstance(context);
        try {
            SQLiteDatabase database = instance.getWritableDatabase(DATABASE_PASSWORD);
            database.beginTransaction();
            try {
                for (Event eventFromDB : cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).query(Event.class).list()) {
                    boolean deleted = true;
                    for (Event eventFromServer : eventList) {
                        if (eventFromDB._id.equals(eventFromServer._id)) {
                            deleted = false;
                        }
                    }
                    if (deleted) {
                        cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).delete(Event.class, eventFromDB._id);
                    }
                }
                for (Event event : eventList) {
                    ContentValues contentValues = cupboard().withEntity(Event.class).toContentValues(event);
                    // Leaving isOpened out keeps the stored opened flag of an existing event
                    // across syncs; updateEvent is where it gets written for rows already present.
                    contentValues.remove("isOpened");
                    int rowCount = cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).update(Event.class, contentValues);
                    if (rowCount == 0) {
                        cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).put(event);
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            instance.close();
        }
    }

    /************************************************************************************************************/
    /*                                              Polls                                                       */
    /************************************************************************************************************/
    public static void updatePollsListInDB(Context context, List<Poll> pollsList) {
        // Syncs polls by _id in one transaction; no column is held back, so every stored field,
        // the active flag included, is overwritten with the incoming copy.
        CupboardDBHelper instance = CupboardDBHelper.getInstance(context);
        try {
            SQLiteDatabase database = instance.getWritableDatabase(DATABASE_PASSWORD);
            database.beginTransaction();
            try {
                for (Poll pollFromDB : cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).query(Poll.class).list()) {
                    boolean deleted = true;
                    for (Poll pollFromServer : pollsList) {
                        if (pollFromDB._id.equals(pollFromServer._id)) {
                            deleted = false;
                        }
                    }
                    if (deleted) {
                        cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).delete(Poll.class, pollFromDB._id);
                    }
                }
                for (Poll poll : pollsList) {
                    ContentValues contentValues = cupboard().withEntity(Poll.class).toContentValues(poll);
                    int rowCount = cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).update(Poll.class, contentValues);
                    if (rowCount == 0) {
                        cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).put(poll);
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            instance.close();
        }
    }


    /************************************************************************************************************/
    /*                                              OTHER                                                       */
    /************************************************************************************************************/
    public static List<InFocusArticle> getInFocusArticlesFromDB(Context context) {
        // Returns all stored in-focus articles, newest date first.
        CupboardDBHelper instance = CupboardDBHelper.getInstance(context);
        try {
            SQLiteDatabase database = instance.getWritableDatabase(DATABASE_PASSWORD);
            return cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).query(InFocusArticle.class).orderBy("date DESC").list();
        } finally {
            instance.close();
        }
    }

    public static InFocusArticle getInFocusArticleFromDb(Context context, long id) {
        CupboardDBHelper instance = CupboardDBHelper.getInstance(context);
        try {
            SQLiteDatabase database = instance.getReadableDatabase(DATABASE_PASSWORD);
            // An id of zero or below yields null without a query; otherwise the article stored
            // under that _id is returned, or null when none matches.
            return id > 0 ? cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).get(InFocusArticle.class, id) : null;
        } finally {
            instance.close();
        }
    }


    /**
     * Returns every stored category in whatever order the query yields, with no sorting applied.
     */
    public static List<PublicationCategory> getPublicationCategoriesFromDB(Context context) {
        CupboardDBHelper instance = CupboardDBHelper.getInstance(context);
        try {
            SQLiteDatabase database = instance.getReadableDatabase(DATABASE_PASSWORD);
            return cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).query(PublicationCategory.class).list();
        } finally {
            instance.close();
        }
    }

    public static List<Publication> getPublicationsFromDB(Context context, int categoryId) {
        CupboardDBHelper instance = CupboardDBHelper.getInstance(context);
        try {
            SQLiteDatabase database = instance.getReadableDatabase(DATABASE_PASSWORD);
            // A positive categoryId narrows the result to that category, while zero or less
            // returns all publications. Both branches put the newest date first and order equal
            // dates by the higher _id. Example: categoryId 0 lists every publication.
            return (categoryId > 0)
                    ? cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).query(Publication.class).distinct().withSelection("categoryId = ?", String.valueOf(categoryId)).orderBy("date DESC, _id DESC").list()
                    : cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).query(Publication.class).orderBy("date DESC, _id DESC").list();
        } finally {
            instance.close();
        }
    }

    public static Publication getPublicationFromDb(Context context, long id) {
        CupboardDBHelper instance = CupboardDBHelper.getInstance(context);
        try {
            SQLiteDatabase database = instance.getReadableDatabase(DATABASE_PASSWORD);
            return id > 0 ? cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).get(Publication.class, id) : null;
        } finally {
            instance.close();
        }
    }

    public static List<Event> getEventsFromDB(Context context) {
        CupboardDBHelper instance = CupboardDBHelper.getInstance(context);
        try {
            SQLiteDatabase database = instance.getWritableDatabase(DATABASE_PASSWORD);
            // Returns all events with the latest start first, without filtering by date.
            return cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).query(Event.class).orderBy("dateStart DESC").list();
        } finally {
            instance.close();
        }
    }

    public static List<Event> getEventsFromDB(Context context, boolean isFutureEvents) {
        // Picks the comparison and the order together: future events finish at or after the
        // current time and are listed soonest start first; past events finished before now and are
        // listed latest start first.
        String operater = isFutureEvents ? ">=" : "<";
        String sort = isFutureEvents ? "dateStart" : "dateStart DESC";
        CupboardDBHelper instance = CupboardDBHelper.getInstance(context);
        try {
            SQLiteDatabase database = instance.getWritableDatabase(DATABASE_PASSWORD);
            // Because the filter is on dateFinish, an event that started yesterday and ends
            // tomorrow counts as a future event; the bound is the current epoch time in
            // milliseconds, so dateFinish must be stored in the same unit.
            return cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).query(Event.class).withSelection("dateFinish " + operater + " ?", String.valueOf(new Date().getTime())).orderBy(sort).list();
        } finally {
            instance.close();
        }
    }

    public static Event getEventFromDb(Context context, long id) {
        CupboardDBHelper instance = CupboardDBHelper.getInstance(context);
        try {
            SQLiteDatabase database = instance.getReadableDatabase(DATABASE_PASSWORD);
            return id > 0 ? cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).get(Event.class, id) : null;
        } finally {
            instance.close();
        }
    }


    public static List<Poll> getPollsFromDB(Context context) {
        CupboardDBHelper instance = CupboardDBHelper.getInstance(context);
        try {
            SQLiteDatabase database = instance.getWritableDatabase(DATABASE_PASSWORD);
            return cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).query(Poll.class).list();
        } finally {
            instance.close();
        }
    }

    public static List<Poll> getPollsFromDB(Context context, boolean isActive) {
        // The active flag is stored as 1 or 0, so true selects rows with active = 1 and false
        // selects rows with 0.
        String activeValue = isActive ? "1" : "0";
        CupboardDBHelper instance = CupboardDBHelper.getInstance(context);
        try {
            SQLiteDatabase database = instance.getWritableDatabase(DATABASE_PASSWORD);
            return cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).query(Poll.class).withSelection("active = ?", activeValue).list();
        } finally {
            instance.close();
        }
    }

    public static Poll getPollFromDb(Context context, long id) {
        CupboardDBHelper instance = CupboardDBHelper.getInstance(context);
        try {
            SQLiteDatabase database = instance.getReadableDatabase(DATABASE_PASSWORD);
            // As with the other single-item reads, an id of zero or below returns null without
            // querying.
            return id > 0 ? cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).get(Poll.class, id) : null;
        } finally {
            instance.close();
        }
    }

    public static Poll getLastActivePoll(Context context) {
        CupboardDBHelper instance = CupboardDBHelper.getInstance(context);
        try {
            SQLiteDatabase database = instance.getReadableDatabase(DATABASE_PASSWORD);
            // get() returns the first poll the query yields among those with active = 1, or null
            // when no poll is active.
            return cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).query(Poll.class).withSelection("active = ?", "1").get();
        } finally {
            instance.close();
        }
    }

    /************************************************************************************************************/
    /*                                              PROFILE                                                     */
    /************************************************************************************************************/
    public static Profile loadProfileFromDB(Context context) {
        CupboardDBHelper instance = CupboardDBHelper.getInstance(context);
        try {
            SQLiteDatabase database = instance.getReadableDatabase(DATABASE_PASSWORD);
            // The table is read as holding one profile: limit(1) returns the first row, or null
            // when none has been saved.
            return cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).query(Profile.class).limit(1).get();
        } finally {
            instance.close();
        }
    }

    public static void saveOrUpdateProfile(Context context, Profile newProfile) {
        CupboardDBHelper instance = CupboardDBHelper.getInstance(context);
        try {
            SQLiteDatabase database = instance.getWritableDatabase(DATABASE_PASSWORD);
            // Only checks whether any profile row exists yet; the stored row is tested for null
            // and not otherwise used.
            Profile profile = cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).query(Profile.class).get();
            if (profile == null) {
                cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).put(newProfile);
            } else {
                // The update is matched by the _id inside newProfile's values, so newProfile must
                // carry the stored profile's _id for the stored row to change.
                ContentValues contentValues = cupboard().withEntity(Profile.class).toContentValues(newProfile);
                cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).update(Profile.class, contentValues);
            }
        } finally {
            instance.close();
        }
    }

    /************************************************************************************************************/
    /*                                               UPDATE PUBLICATION                                                  */
    /************************************************************************************************************/

    public static void updatePublication(Context context, Publication publication) {
        CupboardDBHelper instance = CupboardDBHelper.getInstance(context);
        try {
            SQLiteDatabase database = instance.getWritableDatabase(DATABASE_PASSWORD);
            // Writes every column of the publication, isDownloaded included, which is how the
            // local flag kept by updatePublicationsListInDB gets set; a publication with no stored
            // row is not inserted.
            ContentValues contentValues = cupboard().withEntity(Publication.class).toContentValues(publication);
            cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).update(Publication.class, contentValues);
        } finally {
            instance.close();
        }
    }

    /************************************************************************************************************/
    /*                                               UPDATE EVENT                                               */
    /************************************************************************************************************/

    public static void updateEvent(Context context, Event event) {
        CupboardDBHelper instance = CupboardDBHelper.getInstance(context);
        try {
            SQLiteDatabase database = instance.getWritableDatabase(DATABASE_PASSWORD);
            // Likewise writes all event columns, isOpened included, matched by _id; nothing is
            // inserted when the row is absent.
            ContentValues contentValues = cupboard().withEntity(Event.class).toContentValues(event);
            cupboard().withDatabase(new SQLCipherCupboardDatabase(database)).update(Event.class, contentValues);
        } finally {
            instance.close();
        }
    }

}
