/*
 * Drives the news list screen. On start it loads the first page of news with the refresh indicator
 * shown, and loads the news sources for the spinner. Changing the source saves its id in user
 * preferences, clears the stored news and loads again from zero. Scrolling to the end requests
 * more items without the indicator. Each load turns the indicator off when it finishes, then shows
 * the list, the empty placeholder or an error.
 */
package ru.lorrolix.eyoilandgas.ui.news;

import java.util.List;

import ru.lorrolix.eyoilandgas.EYApplication;
import ru.lorrolix.eyoilandgas.data.NewsModel;
import ru.lorrolix.eyoilandgas.data.NewsSource;
import ru.lorrolix.eyoilandgas.data.repository.BaseDataSource;
import ru.lorrolix.eyoilandgas.data.repository.NewsDataSource;
import ru.lorrolix.eyoilandgas.data.repository.NewsRepository;
import ru.lorrolix.eyoilandgas.data.repository.NewsSourcesRepository;
import ru.lorrolix.eyoilandgas.network.JobsScheduler;
import ru.lorrolix.eyoilandgas.utils.UserPreferences;

/**
 * Presenter to work with News
 */
public class NewsPresenter implements NewsContract.Presenter {

    /**
     * Set once in the constructor; the same view is used for the presenter's whole life.
     */
    private final NewsContract.View newsView;

    public NewsPresenter(NewsContract.View newsView) {
        this.newsView = newsView;

        newsView.setPresenter(this);
    }

    @Override
    public void start() {
        loadNews(false, true, 0);
        loadNewsSources();
    }

    /**
     * The id is saved first, so loadNewsSources on a later start selects the same spinner
     * position.
     */
    @Override
    public void changeSource(long sourceId) {
        // saving in preferences
        UserPreferences.setNewsSourceId(EYApplication.getInstance(), sourceId);

        // do reload
        reloadNews();
    }

    @Override
    public void reloadNews() {
        // Stored news is deleted, so the reload starts from an empty store rather than keeping the
        // earlier items.
        NewsRepository.getInstance().deleteAllNews();
        loadNews(false, true, 0);
    }

    private void loadNewsSources() {
        NewsSourcesRepository.getInstance().getData(JobsScheduler.PRIORITY_HIGH, new BaseDataSource.LoadCallback<NewsSource>(){

            @Override
            public void onLoaded(List<NewsSource> model) {
                // let's see if we have a source saved in settings
                long sourceId = UserPreferences.getNewsSourceId(EYApplication.getInstance());
                // Position 0 is kept when the saved id matches no source.
                int newsSrcPosition = 0;
                for (int i = 0; i < model.size(); i++) {
                    // For example, a saved id of 7 with source ids 3, 7 and 9 selects position 1;
                    // the primitive sourceId is boxed for equals.
                    if (model.get(i)._id.equals(sourceId)) {
                        newsSrcPosition = i;
                        break;
                    }
                }

                newsView.showSpinner(model.toArray(new NewsSource[model.size()]), newsSrcPosition);
            }

            // On failure the spinner is not filled by this call.
            @Override
            public void onDataNotAvailable() {
                // DO NOTHING YET
            }
        });
    }

    /**
     * forceUpdate and items are passed straight to the repository; showIndicator only decides
     * whether the indicator is turned on first.
     */
    private void loadNews(boolean forceUpdate, boolean showIndicator, int items) {
        if (showIndicator) {
            newsView.setLoadingIndicator(true);
        }

        NewsRepository.getInstance().getNews(items, forceUpdate, new NewsDataSource.LoadNewsCallback() {
            @Override
            public void onNewsLoaded(List<NewsModel> news) {
                // The indicator is turned off even when showIndicator was false; that call only
                // clears a state that was never set.
                newsView.setLoadingIndicator(false);
                processNews(news);
            }

            @Override
            public void onDataNotAvailable() {
                newsView.setLoadingIndicator(false);
                newsView.showLoadingNewsError();
            }
        });
    }

    @Override
    public void loadMoreNews(int totalItemsCount) {
        // More items are forced from the repository, starting from the count already shown, with
        // no indicator.
        loadNews(true, false, totalItemsCount);
    }

    private void processNews(List<NewsModel> news) {
        // An empty result shows the placeholder instead of an empty list.
        if (news.isEmpty()) {
            newsView.showNoNews();
        } else {
            newsView.showNews(news);
        }
    }
}
