/*
 * Supplies the list of news sources, reading the encrypted local database first and falling back
 * to a single network fetch queued as a Job. getData answers synchronously whenever any NewsSource
 * row exists. Because a fetched list is saved with DatabaseManager.saveListToDB before the
 * callback runs, later calls are served locally.
 */
package ru.lorrolix.eyoilandgas.data.repository;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import nl.littlerobots.cupboard.tools.sqlcipher.SQLCipherCupboardDatabase;
import nl.qbusict.cupboard.CupboardFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.lorrolix.eyoilandgas.EYApplication;
import ru.lorrolix.eyoilandgas.data.CupboardDBHelper;
import ru.lorrolix.eyoilandgas.data.NewsSource;
import ru.lorrolix.eyoilandgas.data.TokenManager;
import ru.lorrolix.eyoilandgas.network.Job;
import ru.lorrolix.eyoilandgas.network.JobsScheduler;
import ru.lorrolix.eyoilandgas.network.RestClient;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;

public class NewsSourcesRepository implements BaseDataSource<NewsSource> {

    private static NewsSourcesRepository INSTANCE = null;

    public static NewsSourcesRepository getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NewsSourcesRepository();
        }
        return INSTANCE;
    }

    private NewsSourcesRepository() {
    }

    @Override
    public void loadData() {

    }

    /**
     * priority matters only on a cache miss; a non-empty table returns without scheduling
     * anything.
     */
    @Override
    public void getData(int priority, final LoadCallback<NewsSource> callback) {

        SQLiteDatabase db = CupboardDBHelper.getInstance(EYApplication.getInstance()).getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");

        List<NewsSource> newsSources = CupboardFactory.cupboard().withDatabase(new SQLCipherCupboardDatabase(db)).query(NewsSource.class).list();

        if (newsSources.size() > 0) {
            callback.onLoaded(newsSources);
            return;
        }

        JobsScheduler.addJob(createJob(priority, callback));
    }

    private Job createJob(int priority, final LoadCallback<NewsSource> callback) {
        Job.JobDescription jobDescription = new Job.JobDescription<List<NewsSource>>() {
            @Override
            public void request() {
                RestClient client = new RestClient("sources");
                client.getApiService().newsSourcesList(TokenManager.getInstance().getSession(), TokenManager.getInstance().getToken(), new Callback<List<NewsSource>>() {
                    @Override
                    public void success(List<NewsSource> newsSources, Response response) {
                        // Saving before notifying lets the next getData find the rows locally.
                        // Unlike the news repository, the callback receives the list from the
                        // response rather than a re-read of the table.
                        DatabaseManager.saveListToDB(EYApplication.getInstance(), newsSources);
                        // callback may be null. Each path checks for null, and the save above
                        // happens either way.
                        if (callback != null) {
                            callback.onLoaded(newsSources);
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
                // This is the Job-level error hook; the caller gets the same answer as for a
                // failed request.
                if (callback != null) {
                    callback.onDataNotAvailable();
                }
            }
        };
        return new Job(priority, jobDescription);
    }
}
