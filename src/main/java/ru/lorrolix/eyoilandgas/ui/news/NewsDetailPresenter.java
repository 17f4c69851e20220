/*
 * Looks up one news item by id in the shared news repository and hands it to its view. It
 * registers itself with the view on construction and forgets the view in onStop.
 */
package ru.lorrolix.eyoilandgas.ui.news;

import ru.lorrolix.eyoilandgas.data.NewsModel;
import ru.lorrolix.eyoilandgas.data.repository.NewsRepository;

public class NewsDetailPresenter implements NewsDetailContract.Presenter {

    private long newsId;
    private NewsDetailContract.View newsDetailView;

    public NewsDetailPresenter(long newsId, NewsDetailContract.View newsDetailView) {
        this.newsId = newsId;
        this.newsDetailView = newsDetailView;

        newsDetailView.setPresenter(this);
    }

    @Override
    public void start() {
        NewsModel news = getNewsModel();
        // An id not found in the repository leaves the view untouched.
        if (news != null) {
            newsDetailView.setData(news);
        }
    }

    @Override
    public void onStop() {
        // to avoid leakage
        newsDetailView = null;
    }

    @Override
    public NewsModel getNewsModel() {
        // The repository is queried on each call and nothing is cached, so start and sharing both
        // see the repository's current item.
        return NewsRepository.getInstance().getNewsById(newsId);
    }
}
