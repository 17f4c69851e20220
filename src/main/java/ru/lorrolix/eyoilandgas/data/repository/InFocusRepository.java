/*
 * Fetches in-focus articles over the network through one lazily created instance that can be
 * discarded. Each job reads session and token when it runs, hands the received list to
 * DatabaseManager to update the stored articles, then informs the callback if there is one;
 * request failure and job error both lead to onDataNotAvailable.
 */
package ru.lorrolix.eyoilandgas.data.repository;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.lorrolix.eyoilandgas.EYApplication;
import ru.lorrolix.eyoilandgas.data.InFocusArticle;
import ru.lorrolix.eyoilandgas.data.TokenManager;
import ru.lorrolix.eyoilandgas.network.Job;
import ru.lorrolix.eyoilandgas.network.JobsScheduler;
import ru.lorrolix.eyoilandgas.network.RestClient;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;

public class InFocusRepository implements BaseDataSource<InFocusArticle> {
    private static InFocusRepository INSTANCE;

    private InFocusRepository() {
    }

    public static InFocusRepository getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new InFocusRepository();
        }
        return INSTANCE;
    }

    /**
     * Drops the shared instance so the next getInstance creates a new one; jobs already queued
     * keep their own callbacks.
     */
    public static void destroyInstance() {
        INSTANCE = null;
    }

    @Override
    public void getData(int priority, final LoadCallback<InFocusArticle> callback) {
        // Network only, with no early answer from stored articles.
        JobsScheduler.addJob(createJob(priority, callback));
    }

    @Override
    public void loadData() {
        // Preload uses priority 0 and no callback, so only the database is updated.
        JobsScheduler.addJob(createJob(JobsScheduler.PRIORITY_NORMAL, null));
    }

    /**
     * callback is null when called from loadData, so each use of it is guarded.
     */
    private Job createJob(int priority, final LoadCallback<InFocusArticle> callback) {
        Job.JobDescription jobDescription = new Job.JobDescription<List<InFocusArticle>>() {
            @Override
            public void request() {
                RestClient restClient = new RestClient("focus");
                restClient.getApiService().inFocusArticlesList(TokenManager.getInstance().getSession(),
                        TokenManager.getInstance().getToken(), new Callback<List<InFocusArticle>>() {
                            @Override
                            public void success(List<InFocusArticle> inFocusArticleList, Response response) {
                                // The database update comes before the callback in this handler,
                                // and both get the same list.
                                DatabaseManager.updateInFocusListInDB(EYApplication.getInstance(),
                                        inFocusArticleList);
                                if (callback != null)
                                    callback.onLoaded(inFocusArticleList);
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
