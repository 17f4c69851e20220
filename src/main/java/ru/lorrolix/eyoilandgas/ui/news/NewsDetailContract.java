/*
 * Pairs the news detail screen with its presenter, which pushes one item through setData and is
 * asked for that item and stopped by the screen.
 */
package ru.lorrolix.eyoilandgas.ui.news;

import ru.lorrolix.eyoilandgas.data.NewsModel;
import ru.lorrolix.eyoilandgas.ui.presenters.BasePresenter;
import ru.lorrolix.eyoilandgas.ui.presenters.BaseView;

public interface NewsDetailContract {

    interface View extends BaseView<Presenter> {
        void setData(NewsModel newsModel);
    }

    interface Presenter extends BasePresenter {
        void onStop();

        NewsModel getNewsModel();
    }
}
