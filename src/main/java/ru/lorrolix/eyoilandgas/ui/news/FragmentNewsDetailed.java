/*
 * Shows one news item in detail: image, title, formatted date, description and a tappable link
 * that opens the item's link through ACTION_VIEW. The data comes from a
 * NewsDetailContract.Presenter set through setPresenter. The presenter is asked to start on every
 * resume and is stopped and dropped on destroy. setData stores the model and fills the views. The
 * options menu shares the title and link as plain text, reading the item from the presenter at the
 * moment of the tap.
 */
package ru.lorrolix.eyoilandgas.ui.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import hirondelle.date4j.DateTime;

import java.util.Locale;
import java.util.TimeZone;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.NewsModel;
import ru.lorrolix.eyoilandgas.utils.AnalyticsUtils;
import ru.lorrolix.eyoilandgas.utils.DateUtils;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

public class FragmentNewsDetailed extends Fragment implements NewsDetailContract.View {

    private NewsDetailContract.Presenter detailPresenter;
    private ImageView image;
    private TextView title;
    private TextView date;
    private TextView mainText;
    private TextView link;
    private View emptyView;

    /**
     * The last item given to setData; the link click handler reads it.
     */
    private NewsModel model;

    public FragmentNewsDetailed() {
        // The options menu is enabled from construction, so the share item appears as soon as the
        // fragment is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_news_detailed, container, false);

        image = (ImageView) root.findViewById(R.id.news_details_image);
        title = (TextView) root.findViewById(R.id.news_details_title);
        date = (TextView) root.findViewById(R.id.news_details_date);
        mainText = (TextView) root.findViewById(R.id.news_details_text);
        link = (TextView) root.findViewById(R.id.news_details_link);

        // The placeholder stays visible until setData hides it, so it remains shown when the id is
        // not found.
        emptyView = root.findViewById(R.id.empty_placeholder);

        UIUtils.setEYBoldFont(getContext(), title);
        UIUtils.setEYRegularFont(getContext(), date);
        UIUtils.setEYRegularFont(getContext(), mainText);
        UIUtils.setEYRegularFont(getContext(), link);

        // read more
        link.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // model is assigned in setData; before that, or when the id was not found, there is
                // no link to open.
                if (model != null) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // The link string is parsed as a URI and left to the system to resolve to an
                    // app.
                    i.setData(Uri.parse(model.link));
                    startActivity(i);
                }
            }
        });


        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_detailed_news, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The item is asked of the presenter again instead of using the stored model, so sharing
        // works as long as the repository has the item, even if setData never ran.
        if (item.getItemId() == R.id.share) {
            // handle share event
            NewsModel news = detailPresenter.getNewsModel();
            if (news != null) {
                // sending analytics event
                AnalyticsUtils.addAnalyticsEvent("share.item.rss-news", news.newsId);

                // sharing
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, news.title);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, news.link);

                getContext().startActivity(Intent.createChooser(intent, getContext().getString(R.string.share_with)));
            }
            // The event is consumed even when no item was found, so nothing else handles the share
            // tap.
            return true;
        }

        // calling superclass
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // There may be no presenter here if none was ever set or onDestroy already dropped it.
        if (detailPresenter != null) {
            detailPresenter.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // disposing the presenter
        if (detailPresenter != null) {
            // The presenter is stopped before it is dropped, so it releases its own reference to
            // this view.
            detailPresenter.onStop();
            detailPresenter = null;
        }
    }

    /**
     * Stores the item for the link handler, fills the text views and hides the placeholder; Glide
     * loads the image from the enclousre field, bound to this fragment.
     */
    @Override
    public void setData(NewsModel news) {
        model = news;

        title.setText(news.title);
        mainText.setText(news.description);

        // setting the date
        DateTime dateTime = DateTime.forInstant(news.date * 1000L, TimeZone.getDefault());
        // news.date is in seconds and is multiplied by 1000 to get milliseconds in the default
        // time zone; for example, 9 hours 5 minutes renders as "<day name>, 09:05".
        date.setText(String.format(Locale.getDefault(), "%s, %02d:%02d", DateUtils.getDayName(getContext(), news.date * 1000L),
                dateTime.getHour(), dateTime.getMinute()));

        // loading image
        Glide.with(this).load(news.enclousre).into(image);

        // hiding empty view
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void setPresenter(NewsDetailContract.Presenter presenter) {
        detailPresenter = presenter;
    }
}
