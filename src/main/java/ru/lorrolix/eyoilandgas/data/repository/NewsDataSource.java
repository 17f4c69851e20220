/*
 * Declares news loading from a last id with a needLoad flag and a callback, plus lookup by id and
 * removal of all news.
 */
package ru.lorrolix.eyoilandgas.data.repository;

import java.util.List;

import ru.lorrolix.eyoilandgas.data.NewsModel;

public interface NewsDataSource {

    interface LoadNewsCallback {
        void onNewsLoaded(List<NewsModel> news);
        void onDataNotAvailable();
    }

    void getNews(int lastId, boolean needLoad, LoadNewsCallback callback);

    NewsModel getNewsById(long newsId);

    void deleteAllNews();

}
