/*
 * Lists publications with a cover, a download-state icon and a title, and filters them by title
 * through Filterable. Two list fields are kept: publicationsOrig holds the full list and
 * publications holds the rows shown. Binding, counting and clicks all read the shown list. A
 * filter run builds a new list from the full one on Filter's worker thread. publishResults then
 * swaps that list in and redraws, so positions reported by taps refer to the filtered rows.
 */
package ru.lorrolix.eyoilandgas.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.Publication;
import ru.lorrolix.eyoilandgas.ui.EntityType;
import ru.lorrolix.eyoilandgas.ui.callbacks.OnListItemClickListener;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

public class PublicationsAdapter extends RecyclerView.Adapter<PublicationsAdapter.ViewHolder> implements Filterable {


    private Context context;
    /**
     * Holds the rows currently displayed. It starts as the constructor's list and is replaced by
     * each filter result.
     */
    private List<Publication> publications;
    /**
     * Holds the full, unfiltered list that every filter run searches. Because of this, widening a
     * query after narrowing it brings back rows that were dropped.
     */
    private List<Publication> publicationsOrig;
    private OnListItemClickListener listener;


    public PublicationsAdapter(Context context, List<Publication> publicationsList, OnListItemClickListener listener) {
        this.context = context;
        this.publications = publicationsList;
        // Both fields start out pointing at the same list object.
        this.publicationsOrig = publications;
        this.listener = listener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_publication, parent, false);

        return new ViewHolder(view, new ViewHolder.OnHolderClickListener() {
            @Override
            public void OnHolderClick(int position) {
                // This reads the filtered list, so after a search position 0 is the first match,
                // not the first publication overall.
                if (position >= 0 && position < publications.size()) {
                    Publication publication = publications.get(position);
                    listener.onListItemClick(EntityType.PUBLICATION, publication._id);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Publication publication = publications.get(position);

        // The placeholder image stays until the cover loads, so recycled rows do not flash an old
        // cover.
        Glide.with(context).
                load(publication.imageURL)
                .placeholder(R.drawable.publication_image_cap)
                .into(holder.coverImageView);

        // The icon reflects isDownloaded at bind time, so a change shows only after the row is
        // rebound.
        if (publication.isDownloaded) {
            holder.isDownloadIndicatorView.setImageResource(R.drawable.ic_file_downloaded);
        } else {
            holder.isDownloadIndicatorView.setImageResource(R.drawable.ic_file_download);
        }

        holder.titleTextView.setText(publication.title);
    }

    @Override
    public int getItemCount() {
        return publications.size();
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final FilterResults results = new FilterResults();
                // A new list is built on each run, so the currently shown list is never changed in
                // place.
                final List<Publication> filteredList = new ArrayList<Publication>();

                // saves the original data in publicationsOrig
                if (publicationsOrig == null) {
                    publicationsOrig = publications;
                }

                if (constraint != null) {
                    if (publicationsOrig != null & publicationsOrig.size() > 0) {
                        for (final Publication publication : publicationsOrig) {
                            // Title and query are both lowercased, so "Oil" and "oil" both match
                            // "Oil Report". An empty query matches every title.
                            if (publication.title.toLowerCase().contains(constraint.toString().toLowerCase()))
                                filteredList.add(publication);
                        }
                    }
                    // A query with no matches yields an empty list, so the view shows no rows.
                    results.values = filteredList;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the shown list as a whole. publicationsOrig is left untouched, so the
                // next query searches the full set again.
                publications = (ArrayList<Publication>) results.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * The holder is static, so taps reach the adapter only through OnHolderClickListener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView coverImageView;
        private ImageView isDownloadIndicatorView;
        private TextView titleTextView;

        private OnHolderClickListener onHolderClickListener;


        public ViewHolder(View itemView, OnHolderClickListener listener) {
            super(itemView);

            coverImageView = (ImageView) itemView.findViewById(R.id.publicationItemCoverImageView);
            isDownloadIndicatorView = (ImageView) itemView.findViewById(R.id.publicationItemIsDownloaded);
            titleTextView = (TextView) itemView.findViewById(R.id.publicationItemTitleTextView);

            // Titles here use the bold font, unlike the other lists, which use the regular one.
            UIUtils.setEYBoldFont(itemView.getContext(), titleTextView);

            onHolderClickListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onHolderClickListener.OnHolderClick(getAdapterPosition());
        }

        /**
         * Receives the raw adapter position; the adapter's implementation checks the range against
         * the filtered list.
         */
        public interface OnHolderClickListener {
            void OnHolderClick(int position);
        }
    }

}
