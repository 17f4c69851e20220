/*
 * Binds news items to rows that show a title and a relative timestamp, and passes taps on as
 * EntityType.NEWS with the item's id. replaceData swaps the whole list and redraws. Each bind and
 * each click reads the current list, so holders never cache items. Dates arrive in seconds and
 * become a Date in onBindViewHolder. setDate then chooses a "today", "yesterday" or full-date
 * label by comparing the date with the current time in the default time zone.
 */
package ru.lorrolix.eyoilandgas.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hirondelle.date4j.DateTime;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.NewsModel;
import ru.lorrolix.eyoilandgas.ui.EntityType;
import ru.lorrolix.eyoilandgas.ui.callbacks.OnListItemClickListener;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    private OnListItemClickListener listItemClickListener;
    private List<NewsModel> news;


    public NewsAdapter(List<NewsModel> newsModels, OnListItemClickListener listener) {

        this.news = newsModels;
        this.listItemClickListener = listener;

    }


    /**
     * This replaces the list reference rather than its contents. notifyDataSetChanged then rebinds
     * every visible row, since no per-item change is computed.
     */
    public void replaceData(List<NewsModel> news) {
        this.news = news;
        notifyDataSetChanged();
    }


    @Override
    public NewsAdapter.NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_news, parent, false);

        return new NewsAdapter.NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsAdapter.NewsViewHolder holder, int position) {

        NewsModel newsItem = news.get(position);
        holder.setTitle(newsItem.title);
        // The model date is in seconds. The long literal 1000L makes the multiplication run in
        // long arithmetic, so 1,500 seconds becomes 1,500,000 ms.
        holder.setDate(new Date(newsItem.date * 1000L));
    }

    @Override
    public int getItemCount() {
        return news.size();
    }


    /**
     * This is an inner, non-static class, so onClick can read the adapter's current news list and
     * listener directly.
     */
    class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleTextView;
        TextView dateTextView;

        public NewsViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            titleTextView = (TextView) itemView.findViewById(R.id.news_title);
            dateTextView = (TextView) itemView.findViewById(R.id.news_date);

            UIUtils.setEYRegularFont(itemView.getContext(), titleTextView);
            UIUtils.setEYRegularFont(itemView.getContext(), dateTextView);
        }


        public void setTitle(String title) {
            titleTextView.setText(title);
        }

        public void setDate(Date date) {

            // Both values use the device's default time zone, so "same day" means the same local
            // calendar day.
            DateTime today = DateTime.now(TimeZone.getDefault());
            DateTime newsDate = DateTime.forInstant(date.getTime(), TimeZone.getDefault());

            Context context = dateTextView.getContext();

            if (today.isSameDayAs(newsDate)) {
                // Locale.US keeps the %02d digits Western whatever the device locale. The label is
                // lowercased, giving text like "today, 09:05".
                dateTextView.setText(String.format(Locale.US, "%s, %02d:%02d", context.getString(R.string.today).toLowerCase(), newsDate.getHour(), newsDate.getMinute()));
            } else if (today.gt(newsDate) && newsDate.numDaysFrom(today) == 1) {
                // This branch applies only to an item that is strictly earlier and exactly one
                // calendar day back. For example, an item posted at 23:50 and viewed at 00:10 the
                // next day shows "yesterday, 23:50". An item two days back, or any future time,
                // falls through to the full date.
                dateTextView.setText(String.format(Locale.US, "%s, %02d:%02d", context.getString(R.string.yesterday).toLowerCase(), newsDate.getHour(), newsDate.getMinute()));
            } else {
                // The full form is day.month.year followed by hours and minutes, built from date4j
                // pattern tokens.
                dateTextView.setText(newsDate.format("DD.MM.YYYY, hh:mm"));
            }

        }

        @Override
        public void onClick(View v) {
            // The id is looked up in the current list at tap time. The position is NO_POSITION (-1)
            // between replaceData and the next layout, and such a tap is dropped.
            int position = getAdapterPosition();
            if (position >= 0 && position < news.size()) {
                listItemClickListener.onListItemClick(EntityType.NEWS, news.get(position)._id);
            }
        }
    }

}
