/*
 * Pairs the news list screen with its presenter. The View side is what the presenter calls to
 * update the screen, and the Presenter side is what the screen calls on user actions such as
 * refresh, source change and scrolling to the end.
 */
package ru.lorrolix.eyoilandgas.ui.news;

import java.util.List;

import ru.lorrolix.eyoilandgas.data.NewsModel;
import ru.lorrolix.eyoilandgas.data.NewsSource;
import ru.lorrolix.eyoilandgas.ui.presenters.BasePresenter;
import ru.lorrolix.eyoilandgas.ui.presenters.BaseView;

/**
 * Interface for News module
 */
public interface NewsContract {

    interface View extends BaseView<Presenter> {
        void setLoadingIndicator(boolean active);

        void showNews(List<NewsModel> newsModelList);

        void showNoNews();

        void showSpinner(NewsSource[] sourceArray, int selectedPosition);

        void showLoadingNewsError();
    }

    interface Presenter extends BasePresenter {
        void reloadNews();

        void changeSource(long sourceId);

        /**
         * Receives the number of items the list already holds.
         */
        void loadMoreNews(int totalItemsCount);
    }
}
