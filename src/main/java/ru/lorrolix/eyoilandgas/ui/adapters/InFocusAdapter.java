/*
 * Shows in-focus articles as rows with a title and a formatted date, and passes taps upward as the
 * article id. onCreateViewHolder inflates each row and gives the holder a callback. On a tap, the
 * holder sends its adapter position to that callback. The adapter maps the position to an article
 * and calls the shared OnListItemClickListener with EntityType.IN_FOCUS. The list is held by
 * reference and never replaced here, so its current size always drives getItemCount.
 */
package ru.lorrolix.eyoilandgas.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.InFocusArticle;
import ru.lorrolix.eyoilandgas.ui.EntityType;
import ru.lorrolix.eyoilandgas.ui.callbacks.OnListItemClickListener;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

public class InFocusAdapter extends RecyclerView.Adapter<InFocusAdapter.ViewHolder> {

    private List<InFocusArticle> inFocusArticles;
    /**
     * Receives every tap as an entity type plus the article's _id, never the row position.
     */
    private OnListItemClickListener listener;

    public InFocusAdapter(List<InFocusArticle> inFocusArticles, OnListItemClickListener listener) {
        this.inFocusArticles = inFocusArticles;
        this.listener = listener;
    }


    @Override
    public InFocusAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_in_focus_article, parent, false);
        return new InFocusAdapter.ViewHolder(view, new ViewHolder.OnHolderClickListener() {
            @Override
            public void OnHolderClick(int position) {
                // getAdapterPosition returns -1 (NO_POSITION) while a layout is pending, so this
                // range check drops such taps instead of letting get throw.
                if (position >= 0 && position < inFocusArticles.size()) {
                    InFocusArticle article = inFocusArticles.get(position);
                    listener.onListItemClick(EntityType.IN_FOCUS, article._id);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(InFocusAdapter.ViewHolder holder, int position) {
        InFocusArticle article = inFocusArticles.get(position);
        holder.titleTextView.setText(article.title);
        // The date text comes from the article's own getDateInFocusFormat, so changing its format
        // needs no change here.
        holder.dateTextView.setText(article.getDateInFocusFormat());
    }

    @Override
    public int getItemCount() {
        return inFocusArticles.size();
    }


    /**
     * Static, so it holds no adapter reference; taps reach the adapter only through the
     * OnHolderClickListener handed in at construction.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleTextView;
        private TextView dateTextView;

        private OnHolderClickListener onHolderClickListener;


        public ViewHolder(View itemView, OnHolderClickListener listener) {
            super(itemView);

            titleTextView = (TextView) itemView.findViewById(R.id.inFocusItemTitle);
            dateTextView = (TextView) itemView.findViewById(R.id.inFocusItemDate);

            // Fonts are applied once when the row is inflated, so rebinding a recycled holder does
            // not repeat the work.
            UIUtils.setEYRegularFont(itemView.getContext(), titleTextView);
            UIUtils.setEYRegularFont(itemView.getContext(), dateTextView);

            onHolderClickListener = listener;
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            onHolderClickListener.OnHolderClick(getAdapterPosition());
        }


        /**
         * Receives the raw adapter position, which may be -1; the implementer does the range
         * check.
         */
        public interface OnHolderClickListener {
            void OnHolderClick(int position);
        }

    }


}
