/*
 * Provides feedback themes through one lazily created instance, both from the network and straight
 * from the encrypted database. getData and loadData queue a job that reads session and token when
 * it runs, hands the received list to DatabaseManager and then informs the callback if one was
 * given. getDataFromDb runs a blocking query on the calling thread and is not combined with the
 * network path.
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
import ru.lorrolix.eyoilandgas.data.FeedbackTheme;
import ru.lorrolix.eyoilandgas.data.TokenManager;
import ru.lorrolix.eyoilandgas.network.Job;
import ru.lorrolix.eyoilandgas.network.JobsScheduler;
import ru.lorrolix.eyoilandgas.network.RestClient;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;

public class FeedbackThemesRepository implements FeedbackThemesDataSource {
    private static FeedbackThemesRepository INSTANCE;

    private FeedbackThemesRepository() {
    }

    public static FeedbackThemesRepository getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FeedbackThemesRepository();
        }
        return INSTANCE;
    }

    @Override
    public void getData(int priority, LoadCallback<FeedbackTheme> callback) {
        // Network only; a caller that wants stored themes first must call getDataFromDb itself.
        JobsScheduler.addJob(createJob(priority, callback));
    }

    @Override
    public List<FeedbackTheme> getDataFromDb() {
        // Returns every stored theme, or an empty list when none are saved; nothing is fetched.
        SQLiteDatabase db = CupboardDBHelper.getInstance(EYApplication.getInstance())
                .getWritableDatabase("DATABASE_KEY_PLACEHOLDER");
        return CupboardFactory.cupboard().withDatabase(new SQLCipherCupboardDatabase(db)).query(
                FeedbackTheme.class).list();
    }

    @Override
    public void loadData() {
        // Preload uses priority 0 and no callback; the result is only saved.
        JobsScheduler.addJob(createJob(JobsScheduler.PRIORITY_NORMAL, null));
    }

    /**
     * callback is null when called from loadData, so each use of it is guarded.
     */
    private Job createJob(int priority, final LoadCallback<FeedbackTheme> callback) {
        Job.JobDescription jobDescription = new Job.JobDescription<List<FeedbackTheme>>() {
            @Override
            public void request() {
                RestClient restClient = new RestClient("themes");
                restClient.getApiService().feedbackThemes(
                        TokenManager.getInstance().getSession(),
                        TokenManager.getInstance().getToken(), new Callback<List<FeedbackTheme>>() {
                            @Override
                            public void success(List<FeedbackTheme> themeList, Response response) {
                                // The list goes to DatabaseManager before the callback, which then
                                // receives the same list.
                                DatabaseManager.saveListToDB(EYApplication.getInstance(), themeList);
                                if (callback != null)
                                    callback.onLoaded(themeList);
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
