/*
 * Lists polls with a cover image, title and date, and reports taps as EntityType.POLL with the
 * poll id. Rows use one of two layouts, chosen once per adapter by isNew. The flag goes both to
 * onCreateViewHolder, which picks the layout, and to the ViewHolder, which looks up the matching
 * view ids, so the two must agree. Covers load through Glide into a custom target. On success it
 * hides the progress bar and reveals the image; on failure it swaps in a logo instead.
 */
package ru.lorrolix.eyoilandgas.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

import java.util.List;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.Poll;
import ru.lorrolix.eyoilandgas.ui.EntityType;
import ru.lorrolix.eyoilandgas.ui.callbacks.OnListItemClickListener;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

public class PollsAdapter extends RecyclerView.Adapter<PollsAdapter.ViewHolder> {

    /**
     * Passed to Glide.with for every cover load, which ties those requests to this context's
     * lifecycle.
     */
    private Context context;
    private List<Poll> polls;
    /**
     * Fixed at construction, so a single adapter never mixes new-style and old-style rows.
     */
    private boolean isNew;
    private OnListItemClickListener listener;


    public PollsAdapter(Context context, List<Poll> polls, boolean isNew, OnListItemClickListener listener) {
        this.context = context;
        this.polls = polls;
        this.isNew = isNew;
        this.listener = listener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int layoutId = isNew ? R.layout.item_poll_new : R.layout.item_poll_old;

        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

        return new ViewHolder(view, new ViewHolder.OnHolderClickListener() {
            @Override
            public void OnHolderClick(int position) {
                // A position of -1 from a pending layout, or a stale one past the end, is ignored.
                if (position >= 0 && position < polls.size()) {
                    Poll poll  = polls.get(position);
                    listener.onListItemClick(EntityType.POLL, poll._id);
                }
            }
        }, isNew);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Poll currentPoll = polls.get(position);

        // The cover is hidden first so a recycled row does not show the previous poll's image
        // while the new one loads. Both callbacks below make it visible again.
        viewHolder.coverImageView.setVisibility(View.INVISIBLE);

        // The target wraps this holder's cover view, which ViewTarget exposes as this.view. The
        // same target also toggles the holder's progress bar.
        Glide.with(context).load(currentPoll.imageUrl).into(new ViewTarget<ImageView, GlideDrawable>(viewHolder.coverImageView) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                viewHolder.progressBar.setVisibility(View.INVISIBLE);
                viewHolder.coverImageView.setVisibility(View.VISIBLE);
                this.view.setImageDrawable(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                viewHolder.progressBar.setVisibility(View.INVISIBLE);
                viewHolder.coverImageView.setVisibility(View.VISIBLE);
                // If a load fails, for example from a bad or missing URL, the row still shows an
                // image: the bundled logo.
                this.view.setImageResource(R.drawable.logo_ey_tablet);
            }
        });

        viewHolder.titleTextView.setText(currentPoll.title);
        viewHolder.dateTextView.setText(currentPoll.getDate());
    }

    @Override
    public int getItemCount() {
        return polls.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView coverImageView;
        private ProgressBar progressBar;
        private TextView titleTextView;
        private TextView dateTextView;

        private OnHolderClickListener onHolderClickListener;


        public ViewHolder(View itemView, OnHolderClickListener listener, boolean isNew) {
            super(itemView);

            // The progress bar uses one id in both layouts, unlike the other three views, which
            // have layout-specific ids.
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar2);

            // These ids must match the layout inflated for the same isNew value; otherwise
            // findViewById returns null and later binds fail.
            if (isNew) {
                titleTextView = (TextView) itemView.findViewById(R.id.pollNewItemTitleTextView);
                dateTextView = (TextView) itemView.findViewById(R.id.pollNewItemDateTextView);
                coverImageView = (ImageView) itemView.findViewById(R.id.pollNewItemCoverImageView);
            } else {
                titleTextView = (TextView) itemView.findViewById(R.id.pollOldItemTitleTextView);
                dateTextView = (TextView) itemView.findViewById(R.id.pollOldItemDateTextView);
                coverImageView = (ImageView) itemView.findViewById(R.id.pollOldItemCoverImageView);
            }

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
         * Implemented by the adapter, which receives the unchecked adapter position.
         */
        public interface OnHolderClickListener {
            void OnHolderClick(int position);
        }
    }

}
