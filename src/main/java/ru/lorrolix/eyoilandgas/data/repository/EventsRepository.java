/*
 * Fetches events over the network through one lazily created instance, with no read of stored data
 * first. Each job reads session and token when it runs, hands the received list to DatabaseManager
 * to update the stored events, then informs the callback if there is one; request failure and job
 * error both end in onDataNotAvailable.
 */
package ru.lorrolix.eyoilandgas.data.repository;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.lorrolix.eyoilandgas.EYApplication;
import ru.lorrolix.eyoilandgas.data.Event;
import ru.lorrolix.eyoilandgas.data.TokenManager;
import ru.lorrolix.eyoilandgas.network.Job;
import ru.lorrolix.eyoilandgas.network.JobsScheduler;
import ru.lorrolix.eyoilandgas.network.RestClient;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;

public class EventsRepository implements BaseDataSource<Event> {

    private static EventsRepository INSTANCE;

    private EventsRepository() {
    }

    public static EventsRepository getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new EventsRepository();
        }
        return INSTANCE;
    }

    @Override
    public void getData(int priority, final LoadCallback<Event> callback) {
        // Network only: nothing reaches the caller before the job finishes, even when events are
        // stored.
        JobsScheduler.addJob(createJob(priority, callback));
    }

    @Override
    public void loadData() {
        // Preload uses priority 0 and no callback, so only the database is updated.
        JobsScheduler.addJob(createJob(JobsScheduler.PRIORITY_NORMAL, null));
    }

    /**
     * callback is null when called from loadData, so every use of it is guarded.
     */
    private Job createJob(int priority, final LoadCallback<Event> callback) {
        Job.JobDescription jobDescription = new Job.JobDescription<List<Event>>() {
            @Override
            public void request() {
                RestClient restClient = new RestClient("events");
                restClient.getApiService().eventsList(
                        TokenManager.getInstance().getSession(),
                        TokenManager.getInstance().getToken(), new Callback<List<Event>>() {
                            @Override
                            public void success(List<Event> eventList, Response response) {
                                // The stored list is updated before the callback runs, and both
                                // get the same list.
                                DatabaseManager.updateEventListInDB(EYApplication.getInstance(),
                                        eventList);
                                if (callback != null)
                                    callback.onLoaded(eventList);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                if (callback != null)
                                    callback.onDataNotAvailable();
                            }
                        });
            }

            @Override
            public void onError() {
                if (callback != null)
                    callback.onDataNotAvailable();
            }
        };
        return new Job(priority, jobDescription);
    }
}
