/*
 * Serves news items from the encrypted local database, falling back to a network request run as a
 * scheduled Job when the table is empty or a reload is asked for. getNews reads the NewsModel
 * table through Cupboard over SQLCipher and answers the callback at once if any rows exist.
 * Otherwise it queues a Job that fetches one page after lastId, merges it into the database, and
 * then reads the whole table back for the callback. A custom Gson adapter factory unwraps the
 * response body before it is mapped to NewsResponse.
 */
package ru.lorrolix.eyoilandgas.data.repository;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import nl.littlerobots.cupboard.tools.sqlcipher.SQLCipherCupboardDatabase;
import nl.qbusict.cupboard.CupboardFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.lorrolix.eyoilandgas.EYApplication;
import ru.lorrolix.eyoilandgas.data.CupboardDBHelper;
import ru.lorrolix.eyoilandgas.data.NewsModel;
import ru.lorrolix.eyoilandgas.data.TokenManager;
import ru.lorrolix.eyoilandgas.network.Job;
import ru.lorrolix.eyoilandgas.network.JobsScheduler;
import ru.lorrolix.eyoilandgas.network.RestClient;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;
import ru.lorrolix.eyoilandgas.utils.UserPreferences;

public class NewsRepository implements NewsDataSource {

    /**
     * Created by getInstance on its first call; every later call returns this same object.
     */
    private static NewsRepository INSTANCE = null;

    public static NewsRepository getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NewsRepository();
        }
        return INSTANCE;
    }

    private NewsRepository() {
    }

    @Override
    public void deleteAllNews() {
        SQLiteDatabase db = CupboardDBHelper.getInstance(EYApplication.getInstance()).getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");

        // A null selection deletes every NewsModel row, so the next getNews call with needLoad
        // false finds nothing cached and goes to the network.
        CupboardFactory.cupboard().withDatabase(new SQLCipherCupboardDatabase(db)).delete(NewsModel.class,null);
    }

    /**
     * With needLoad true the cache is skipped and a PRIORITY_HIGH job is queued. With needLoad
     * false, stored rows are returned synchronously; only an empty table queues a job, at
     * PRIORITY_NORMAL. For example, needLoad false with no rows stored leads to a normal-priority
     * fetch starting after lastId.
     */
    @Override
    public void getNews(int lastId, boolean needLoad, final LoadNewsCallback callback) {

        if (!needLoad) {

            SQLiteDatabase db = CupboardDBHelper.getInstance(EYApplication.getInstance()).getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");

            List<NewsModel> news = CupboardFactory.cupboard().withDatabase(new SQLCipherCupboardDatabase(db)).query(NewsModel.class).list();

            // An empty table counts as a cache miss, so control falls through to the network job
            // rather than returning an empty list.
            if (news.size() > 0) {
                callback.onNewsLoaded(news);
                return;
            }
        }
        JobsScheduler.addJob(createJob(lastId, needLoad ? JobsScheduler.PRIORITY_HIGH : JobsScheduler.PRIORITY_NORMAL, callback));
    }

    @Override
    public NewsModel getNewsById(long newsId) {
        SQLiteDatabase db = CupboardDBHelper.getInstance(EYApplication.getInstance()).getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");

        // The id is bound as a string argument to the _id selection.
        return CupboardFactory.cupboard().withDatabase(new SQLCipherCupboardDatabase(db)).query(NewsModel.class).withSelection("_id = ?", Long.toString(newsId)).get();
    }

    private Job createJob(final int lastId, int priority, final LoadNewsCallback callback) {
        Job.JobDescription jobDescription = new Job.JobDescription<List<NewsModel>>() {
            @Override
            public void request() {
                RestClient client = new RestClient(getTypeAdapterFactoryForNews());
                // The page size is fixed at 20, and lastId is passed along with the session, the
                // token and the news source id kept in UserPreferences.
                client.getApiService().newsList(TokenManager.getInstance().getSession(), TokenManager.getInstance().getToken(),
                        20, lastId, UserPreferences.getNewsSourceId(EYApplication.getInstance()), new Callback<NewsResponse>() {
                            @Override
                            public void success(NewsResponse newsResponse, Response response) {

                                // The page is merged into the database first and the full table is
                                // then re-read. The callback therefore receives the table's
                                // contents after the update, not only newsResponse.news.
                                DatabaseManager.updateNewsListInDB(EYApplication.getInstance(), newsResponse.news);

                                SQLiteDatabase db = CupboardDBHelper.getInstance(EYApplication.getInstance()).getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");

                                List<NewsModel> news = CupboardFactory.cupboard().withDatabase(new SQLCipherCupboardDatabase(db)).query(NewsModel.class).list();

                                callback.onNewsLoaded(news);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Both this HTTP failure and the Job's onError end in
                                // onDataNotAvailable. callback is used here without a null check,
                                // so getNews needs a non-null one.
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

    // Unwraps the "news_page" object of the response before regular deserialization
    private TypeAdapterFactory getTypeAdapterFactoryForNews() {
        return new TypeAdapterFactory() {
            @Override
            public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
                // The delegate is the adapter Gson would pick without this factory, so writing is
                // unchanged and reading ends in ordinary deserialization.
                final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
                final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
                return new TypeAdapter<T>() {
                    @Override
                    public void write(JsonWriter out, T value) throws IOException {
                        delegate.write(out, value);
                    }

                    @Override
                    public T read(JsonReader in) throws IOException {
                        // The value is read into a tree so that its top-level keys can be
                        // inspected. For example, {"news_page":{"news":[...],"limit":20}} is
                        // passed on as {"news":[...],"limit":20}, and any other shape is passed on
                        // as read. Since create wraps every type, nested objects with a news_page
                        // key are unwrapped too.
                        JsonElement jsonElement = elementAdapter.read(in);
                        if (!TextUtils.isEmpty("news_page") && jsonElement.isJsonObject()) {
                            JsonObject jsonObject = jsonElement.getAsJsonObject();
                            if (jsonObject.has("news_page")) {
                                jsonElement = jsonObject.get("news_page");
                            }
                        }
                        return delegate.fromJsonTree(jsonElement);
                    }
                }.nullSafe();
            }
        };
    }

    /**
     * This is the unwrapped page. Only news is read in this class, by the success handler.
     */
    public static class NewsResponse {
        public List<NewsModel> news;
        public int source;
        public int limit;
        public int since;
    }

}
