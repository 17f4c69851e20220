/*
 * Loads publication categories from the network as scheduled Jobs and saves them with
 * DatabaseManager.saveListToDB; nothing is read from the database here. getData hands the result
 * to the caller. loadData queues a PRIORITY_NORMAL fetch with no callback, which only stores the
 * result. destroyInstance clears the singleton, so the next getInstance call builds a new one.
 */
package ru.lorrolix.eyoilandgas.data.repository;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.lorrolix.eyoilandgas.EYApplication;
import ru.lorrolix.eyoilandgas.data.PublicationCategory;
import ru.lorrolix.eyoilandgas.data.TokenManager;
import ru.lorrolix.eyoilandgas.network.Job;
import ru.lorrolix.eyoilandgas.network.JobsScheduler;
import ru.lorrolix.eyoilandgas.network.RestClient;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;

public class PublicationCategoryRepository implements BaseDataSource<PublicationCategory> {

    private static PublicationCategoryRepository INSTANCE = null;

    public static PublicationCategoryRepository getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PublicationCategoryRepository();
        }
        return INSTANCE;
    }

    private PublicationCategoryRepository() {
    }

    /**
     * The class has no instance fields, so references obtained before this call keep working the
     * same way.
     */
    public static void destroyInstance() {
        INSTANCE = null;
    }

    @Override
    public void getData(int priority, final LoadCallback<PublicationCategory> callback) {
        JobsScheduler.addJob(createJob(priority,callback));
    }

    @Override
    public void loadData() {
        // The priority value is handed to Job, and ordering against other queued jobs is decided
        // by JobsScheduler.
        JobsScheduler.addJob(createJob(JobsScheduler.PRIORITY_NORMAL, null));
    }

    private Job createJob(int priority, final LoadCallback<PublicationCategory> callback) {
        Job.JobDescription jobDescription = new Job.JobDescription<List<PublicationCategory>>() {
            @Override
            public void request() {
                RestClient client = new RestClient("publicationcategory");
                client.getApiService().publicationCategoriesList(TokenManager.getInstance().getSession(), TokenManager.getInstance().getToken(), new Callback<List<PublicationCategory>>() {
                    @Override
                    public void success(List<PublicationCategory> categories, Response response) {
                        // The list is saved as received and passed to the callback unchanged. A
                        // null callback, as from loadData, skips only the notification.
                        DatabaseManager.saveListToDB(EYApplication.getInstance(), categories);
                        if (callback != null) {
                            callback.onLoaded(categories);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (callback != null) {
                            callback.onDataNotAvailable();
                        }
                    }
                });
            }

            @Override
            public void onError() {
                // This Job-level error path reaches the caller just as a failed request does, and
                // only when a callback was given.
                if (callback != null) {
                    callback.onDataNotAvailable();
                }
            }
        };
        return new Job(priority, jobDescription);
    }
}
