/*
 * Records analytics events locally and uploads them later in batches. addAnalyticsEvent stamps
 * each event with the current time and saves it to the local database through DatabaseManager.
 * sendAnalyticsEvents queues a normal-priority job that reads the stored events and posts them
 * together with the current token and session. Events stay in the database between the two calls,
 * so recording an event needs no network access.
 */
package ru.lorrolix.eyoilandgas.utils;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import ru.lorrolix.eyoilandgas.EYApplication;
import ru.lorrolix.eyoilandgas.data.AnalyticsModel;
import ru.lorrolix.eyoilandgas.data.TokenManager;
import ru.lorrolix.eyoilandgas.network.Job;
import ru.lorrolix.eyoilandgas.network.JobsScheduler;
import ru.lorrolix.eyoilandgas.network.RestClient;

public class AnalyticsUtils {
    /**
     * Event names passed as eventName: keys starting with "view." mark a screen or item being
     * viewed, and keys starting with "share." mark an item being shared.
     */
    public static final String KEY_ITEM_IN_FOCUS = "view.item.focus";
    public static final String KEY_ITEM_POLLS = "view.item.polls";
    public static final String KEY_ITEM_EVENTS = "view.item.events";
    public static final String KEY_ITEM_PUBLICATIONS = "view.item.publish";

    public static final String KEY_PUBLICATIONS = "view.publish";
    public static final String KEY_IN_FOCUS = "view.focus";
    public static final String KEY_EVENTS = "view.events";
    public static final String KEY_POLLS = "view.polls";
    public static final String KEY_BRANCH_INDICES = "view.branch";
    public static final String KEY_NEWS = "view.rss-news";
    public static final String KEY_FEEDBACK = "view.feedback";

    public static final String KEY_SHARE_IN_FOCUS = "share.item.focus";
    public static final String KEY_SHARE_PUBLICATIONS = "share.item.publish";
    public static final String KEY_SHARE_NEWS = "share.item.rss-news";
    public static final String KEY_SHARE_EVENTS = "share.item.events";

    public static void addAnalyticsEvent(String eventName, String eventParams) {
        AnalyticsModel model = new AnalyticsModel();
        // The time is stored in whole seconds rather than milliseconds; for example,
        // 1,500,000,000,123 ms becomes 1,500,000,000.
        model.date = System.currentTimeMillis() / 1000;
        model.eventName = eventName;
        model.eventParams = eventParams;

        DatabaseManager.saveAnalyticsEventToDB(EYApplication.getInstance(), model);
    }

    /**
     * Sends the stored events to the server's metrics call in one batch and deletes those sent;
     * on failure they stay for the next send.
     */
    public static void sendAnalyticsEvents() {
        JobsScheduler.addJob(new Job(JobsScheduler.PRIORITY_NORMAL, new Job.JobDescription<Response>() {
            @Override
            public void request() {
                // The events are read when the job runs rather than when it is queued, so events
                // recorded in between are included in the batch.
                final List<AnalyticsModel> events = DatabaseManager.getAnalyticsEventsFromDB(EYApplication.getInstance());
                // When nothing is stored, no request is sent at all.
                if (events.isEmpty()) {
                    return;
                }
                // The token and session are fetched at request time, so the request uses whatever
                // values TokenManager holds when the job runs.
                new RestClient("").getApiService().analytics(TokenManager.getInstance().getToken(),
                        TokenManager.getInstance().getSession(), events, new Callback<Response>() {
                            @Override
                            public void success(Response response, Response rawResponse) {
                                // Only the list read before the request is deleted, so events
                                // saved while the request was in flight remain for a later send.
                                DatabaseManager.deleteAnalyticsEventsFromDB(EYApplication.getInstance(), events);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                            }
                        });
            }

            @Override
            public void onError() {
            }
        }));
    }
}
