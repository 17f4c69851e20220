/*
 * Serves branch indices from the encrypted local database and the network through one lazily
 * created instance. getData answers at once from stored rows when any exist and then always queues
 * a network job, whose result goes to DatabaseManager before the callback hears of it. getDataById
 * fetches one item over the network only and saves it the same way. Session and token are read
 * from TokenManager when a job runs, not when it is queued.
 */
package ru.lorrolix.eyoilandgas.data.repository;

import java.util.Collections;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import nl.littlerobots.cupboard.tools.sqlcipher.SQLCipherCupboardDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.lorrolix.eyoilandgas.EYApplication;
import ru.lorrolix.eyoilandgas.data.BranchIndex;
import ru.lorrolix.eyoilandgas.data.CupboardDBHelper;
import ru.lorrolix.eyoilandgas.data.TokenManager;
import ru.lorrolix.eyoilandgas.network.Job;
import ru.lorrolix.eyoilandgas.network.JobsScheduler;
import ru.lorrolix.eyoilandgas.network.RestClient;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;

public class BranchIndexRepository implements BranchIndexDataSource {

    private static BranchIndexRepository INSTANCE;

    private BranchIndexRepository() {
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static BranchIndexRepository getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BranchIndexRepository();
        }
        return INSTANCE;
    }

    @Override
    public void getData(int priority, final LoadCallback<BranchIndex> callback) {
        SQLiteDatabase db = CupboardDBHelper.getInstance(EYApplication.getInstance())
                .getWritableDatabase("DATABASE_KEY_PLACEHOLDER");
        List<BranchIndex> indicesList = CupboardDBHelper.getDefaultCupboard()
                .withDatabase(new SQLCipherCupboardDatabase(db))
                .query(BranchIndex.class).list();
        // An empty table gives no early answer, so the caller waits for the network result.
        if (indicesList.size() > 0)
            callback.onLoaded(indicesList);
        // Queued even after a cached answer, so a caller may get onLoaded twice (cached, then
        // fresh) or onLoaded followed by onDataNotAvailable.
        JobsScheduler.addJob(createJob(priority, callback));
    }

    @Override
    public void getDataById(Long id, LoadItemCallback callback) {
        // Detail requests always use priority 1.
        JobsScheduler.addJob(createJobForDetails(JobsScheduler.PRIORITY_HIGH, id, callback));
    }

    @Override
    public void loadData() {
        // Preload uses priority 0 and no callback, so the result only reaches the database.
        JobsScheduler.addJob(createJob(JobsScheduler.PRIORITY_NORMAL, null));
    }

    /**
     * callback may be null, as it is from loadData, so each use of it is guarded.
     */
    private Job createJob(int priority, final LoadCallback<BranchIndex> callback) {
        Job.JobDescription jobDescription = new Job.JobDescription<List<BranchIndex>>() {
            @Override
            public void request() {
                RestClient restClient = new RestClient("indexes");
                restClient.getApiService().branchIndexList(
                        TokenManager.getInstance().getSession(),
                        TokenManager.getInstance().getToken(), new Callback<List<BranchIndex>>() {
                            @Override
                            public void success(List<BranchIndex> indicesList, Response response) {
                                // Handed to DatabaseManager before the callback runs, and the
                                // callback receives the same list.
                                DatabaseManager.saveIndicesToDB(EYApplication.getInstance(), indicesList);
                                if (callback != null)
                                    callback.onLoaded(indicesList);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                if (callback != null)
                                    callback.onDataNotAvailable();
                            }
                        });
            }

            // Job-level error path, reported to the caller the same way as a request failure.
            @Override
            public void onError() {
                if (callback != null)
                    callback.onDataNotAvailable();
            }
        };
        return new Job(priority, jobDescription);
    }

    /**
     * Unlike createJob, the callback is used with no null check, so getDataById needs a non-null
     * callback.
     */
    private Job createJobForDetails(int priority, final Long branchIndexId, final LoadItemCallback callback) {
        Job.JobDescription jobDescription = new Job.JobDescription<BranchIndex>() {
            @Override
            public void request() {
                RestClient restClient = new RestClient("index");
                restClient.getApiService().branchIndexDetails(
                        TokenManager.getInstance().getSession(),
                        TokenManager.getInstance().getToken(),
                        branchIndexId,
                        new Callback<BranchIndex>() {
                            @Override
                            public void success(BranchIndex branchIndex, Response response) {
                                // The single result is wrapped in a one-element list so the list
                                // saver can store it.
                                DatabaseManager.saveIndicesToDB(EYApplication.getInstance(),
                                        Collections.singletonList(branchIndex));
                                callback.onItemLoaded(branchIndex);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                callback.onDataNotAvailable();
                            }
                        });
            }

            @Override
            public void onError() {
                callback.onDataNotAvailable();
            }
        };
        return new Job(priority, jobDescription);
    }
}
