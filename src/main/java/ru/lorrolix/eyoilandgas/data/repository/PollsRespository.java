/*
 * Fetches polls from the network on every call, each as a scheduled Job, with no database read
 * first. getData passes through the caller's priority and callback. loadData queues a
 * PRIORITY_HIGH fetch with a null callback, whose only effect is the
 * DatabaseManager.updatePollsListInDB call.
 */
package ru.lorrolix.eyoilandgas.data.repository;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.lorrolix.eyoilandgas.EYApplication;
import ru.lorrolix.eyoilandgas.data.Poll;
import ru.lorrolix.eyoilandgas.data.TokenManager;
import ru.lorrolix.eyoilandgas.network.Job;
import ru.lorrolix.eyoilandgas.network.JobsScheduler;
import ru.lorrolix.eyoilandgas.network.RestClient;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;

public class PollsRespository implements BaseDataSource<Poll> {
    private static PollsRespository INSTANCE = null;

    public static PollsRespository getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PollsRespository();
        }
        return INSTANCE;
    }

    private PollsRespository() {

    }

    @Override
    public void getData(int priority, final LoadCallback<Poll> callback) {
        JobsScheduler.addJob(createJob(priority, callback));
    }

    @Override
    public void loadData() {
        // A null callback is allowed here because every use of callback in createJob is
        // null-checked.
        JobsScheduler.addJob(createJob(JobsScheduler.PRIORITY_HIGH, null));
    }

    private Job createJob(int priority, final LoadCallback<Poll> callback) {
        Job.JobDescription jobDescription = new Job.JobDescription<List<Poll>>() {
            @Override
            public void request() {
                RestClient client = new RestClient("polls");
                client.getApiService().pollsList(TokenManager.getInstance().getSession(), TokenManager.getInstance().getToken(), new Callback<List<Poll>>() {
                    @Override
                    public void success(List<Poll> polls, Response response) {
                        // The database update runs before the callback and also when there is no
                        // callback, so a fetch started by loadData is still stored.
                        DatabaseManager.updatePollsListInDB(EYApplication.getInstance(), polls);
                        if (callback != null) {
                            callback.onLoaded(polls);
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
                // A Job-level error is reported the same way as a failed HTTP call.
                if (callback != null) {
                    callback.onDataNotAvailable();
                }
            }
        };
        return new Job(priority, jobDescription);
    }
}
