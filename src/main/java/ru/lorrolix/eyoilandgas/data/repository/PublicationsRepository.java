/*
 * Fetches publications from the network on every request, queued as Jobs, and stores each result
 * through DatabaseManager.updatePublicationsListInDB. getData forwards the result to the caller.
 * loadData queues a PRIORITY_NORMAL fetch whose only effect is the database update.
 */
package ru.lorrolix.eyoilandgas.data.repository;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.lorrolix.eyoilandgas.EYApplication;
import ru.lorrolix.eyoilandgas.data.Publication;
import ru.lorrolix.eyoilandgas.data.TokenManager;
import ru.lorrolix.eyoilandgas.network.Job;
import ru.lorrolix.eyoilandgas.network.JobsScheduler;
import ru.lorrolix.eyoilandgas.network.RestClient;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;

public class PublicationsRepository implements BaseDataSource<Publication> {

    private static PublicationsRepository INSTANCE = null;

    public static PublicationsRepository getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PublicationsRepository();
        }
        return INSTANCE;
    }

    private PublicationsRepository() {
    }

    /**
     * No local read happens first, so each call costs one network request even when publications
     * are already stored.
     */
    @Override
    public void getData(int priority, LoadCallback<Publication> callback) {
        JobsScheduler.addJob(createJob(priority, callback));
    }

    @Override
    public void loadData() {
        JobsScheduler.addJob(createJob(JobsScheduler.PRIORITY_NORMAL, null));
    }

    private Job createJob(int priority, final LoadCallback<Publication> callback) {
        Job.JobDescription jobDescription = new Job.JobDescription<List<Publication>>() {
            @Override
            public void request() {
                RestClient client = new RestClient("publications");
                client.getApiService().publicationsList(TokenManager.getInstance().getSession(), TokenManager.getInstance().getToken(), new Callback<List<Publication>>() {
                    @Override
                    public void success(List<Publication> publications, Response response) {
                        // Storing happens before the callback and regardless of it. A null
                        // callback, as passed by loadData, skips only the notification.
                        DatabaseManager.updatePublicationsListInDB(EYApplication.getInstance(), publications);
                        if (callback != null) {
                            callback.onLoaded(publications);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Both this HTTP failure and the Job's onError end in onDataNotAvailable
                        // when a callback exists.
                        if (callback != null) {
                            callback.onDataNotAvailable();
                        }
                    }
                });
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onDataNotAvailable();
                }
            }
        };
        return new Job(priority, jobDescription);
    }
}
