/*
 * Displays BranchIndex values in a RecyclerView with one extra header row at position 0, so every
 * adapter position is one higher than its list index. getItemViewType reports HEADER for position
 * 0 and INDEX for the rest. onCreateViewHolder turns that ordinal back into a layout, and
 * onBindViewHolder fills only the index rows. Through the sticky-headers interface, all data rows
 * share header id 1, so one pinned header built by onCreateHeaderViewHolder spans them. Row taps
 * go through BranchIndexViewHolder to the listener with the item's _id, and replaceData swaps the
 * list and rebinds every row.
 */
package ru.lorrolix.eyoilandgas.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.List;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.BranchIndex;
import ru.lorrolix.eyoilandgas.ui.EntityType;
import ru.lorrolix.eyoilandgas.ui.callbacks.OnListItemClickListener;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

public class BranchIndicesAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * The ordinals of these constants are the view-type ints; getItemViewType and
     * onCreateViewHolder both convert through ordinal() and values(), so the two stay in step if
     * constants are added.
     */
    private enum ViewType {HEADER, INDEX}

    /**
     * Held by reference; the row count is always its size plus one for the header row.
     */
    private List<BranchIndex> branchIndices;

    /**
     * Receives EntityType.BRANCH_INDEX and the tapped item's _id, not its position.
     */
    private OnListItemClickListener listItemClickListener;

    public BranchIndicesAdapter(List<BranchIndex> branchIndices, OnListItemClickListener listItemClickListener) {
        this.branchIndices = branchIndices;
        this.listItemClickListener = listItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the ordinal produced by getItemViewType; any other int would make
        // values()[viewType] throw ArrayIndexOutOfBoundsException.
        ViewType vType = ViewType.values()[viewType];
        RecyclerView.ViewHolder vh;
        LayoutInflater inflate = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v;
        switch (vType) {
            case HEADER:
                v = inflate.inflate(R.layout.item_header_branch_index, parent, false);
                vh = new HeaderItemViewHolder(v);
                return vh;
            case INDEX:
                v = inflate.inflate(R.layout.item_branch_index, parent, false);
                vh = new BranchIndexViewHolder(v);
                return vh;
        }
        // javac does not treat a switch over an enum as exhaustive, so this fallback lets the
        // method compile; since both constants return above, it builds an index row.
        v = inflate.inflate(R.layout.item_branch_index, parent, false);
        vh = new BranchIndexViewHolder(v);
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        ViewType type;
        // Position 0 is the header even for an empty list, where getItemCount returns 1 and only
        // the header shows.
        if (position == 0) {
            type = ViewType.HEADER;
        } else {
            type = ViewType.INDEX;
        }
        return type.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The HEADER case binds nothing; its content comes from the inflated layout and the font
        // set in HeaderItemViewHolder.
        ViewType vType = ViewType.values()[getItemViewType(position)];
        switch (vType) {
            case HEADER:
                break;
            case INDEX:
                BranchIndexViewHolder vh = (BranchIndexViewHolder) holder;
                // Shifts back by one for the header row, e.g. adapter position 3 shows
                // branchIndices.get(2).
                BranchIndex item = branchIndices.get(position - 1);
                Context ctx = vh.title.getContext();
                vh.title.setText(item.title);
                // Double.toString gives e.g. "12.5" for 12.5, and switches to scientific form such
                // as "1.0E7" for magnitudes of 10^7 and above.
                vh.lastValue.setText(Double.toString(item.lastValue));
                vh.unit.setText(item.unit_title);
                //format Last_diff text
                StringBuilder builder = new StringBuilder();
                // Chooses sign, colour and arrow: 1.5 gives "+1.5%" in green with the up icon,
                // -0.3 gives "-0.3%" (Double.toString supplies the minus) in tomato with the down
                // icon, 0 gives "0.0%" in the primary colour with no arrow.
                if (item.lastDiff == 0) {
                    builder.append(Double.toString(item.lastDiff));
                    vh.lastDiff.setTextColor(ctx.getResources().getColor(R.color.app_primary));
                    // INVISIBLE rather than GONE, so the arrow keeps its space in the layout.
                    vh.indicatorImageView.setVisibility(View.INVISIBLE);
                } else if (item.lastDiff > 0) {
                    builder.append("+");
                    builder.append(Double.toString(item.lastDiff));
                    // Visibility is set again because a recycled holder may last have shown a zero
                    // diff with the arrow hidden.
                    vh.indicatorImageView.setVisibility(View.VISIBLE);
                    vh.lastDiff.setTextColor(ctx.getResources().getColor(R.color.darkish_green));
                    vh.indicatorImageView.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icn_up));
                } else {
                    builder.append(Double.toString(item.lastDiff));
                    vh.indicatorImageView.setVisibility(View.VISIBLE);
                    vh.lastDiff.setTextColor(ctx.getResources().getColor(R.color.tomato));
                    vh.indicatorImageView.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icn_down));
                }
                // The percent sign is appended after whichever of the three branches ran.
                builder.append("%");
                vh.lastDiff.setText(builder.toString());
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One more than the data for the header row at position 0.
        return branchIndices.size() + 1;
    }

    /**
     * notifyDataSetChanged rebinds every row with no per-item animations.
     */
    public void replaceData(List<BranchIndex> branchIndices) {
        this.branchIndices = branchIndices;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Inflates the pinned header, a separate layout from the header row at position 0.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_branch_index_sticky_header, parent, false);
        return new StickyHeaderViewHolder(view);
    }

    @Override
    public long getHeaderId(int position) {
        // The sticky-headers library treats a negative id as "no header", so the header row gets
        // none, and the shared id 1 groups all data rows under one header.
        if (position == 0) return -1; //no header for header item
        else return 1;
    }

    /**
     * Nothing to bind; the pinned header's text comes from its layout.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * Looks up the pinned header's title views and sets their fonts once; no per-position data is
     * bound.
     */
    class StickyHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView indicatorTitle;
        TextView unitsTitle;
        TextView diffTitle;

        public StickyHeaderViewHolder(View itemView) {
            super(itemView);
            indicatorTitle = (TextView) itemView.findViewById(R.id.branch_index_indicator_title);
            unitsTitle = (TextView) itemView.findViewById(R.id.branch_index_indicator_title);
            diffTitle = (TextView) itemView.findViewById(R.id.branch_index_diff_title);
            UIUtils.setEYRegularFont(itemView.getContext(), indicatorTitle);
            UIUtils.setEYRegularFont(itemView.getContext(), unitsTitle);
            UIUtils.setEYRegularFont(itemView.getContext(), diffTitle);
        }
    }


    class HeaderItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;

        public HeaderItemViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            UIUtils.setEYBoldFont(itemView.getContext(), titleTextView);
        }
    }

    /**
     * The holder registers itself as the click listener for the whole row when created.
     */
    class BranchIndexViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView lastValue;
        TextView unit;
        TextView lastDiff;
        ImageView indicatorImageView;

        public BranchIndexViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            title = (TextView) itemView.findViewById(R.id.item_title);
            lastValue = (TextView) itemView.findViewById(R.id.item_last_value);
            unit = (TextView) itemView.findViewById(R.id.item_unit);
            lastDiff = (TextView) itemView.findViewById(R.id.item_last_diff);
            indicatorImageView = (ImageView) itemView.findViewById(R.id.indicatorImageView);

            UIUtils.setEYRegularFont(itemView.getContext(), title);
            UIUtils.setEYRegularFont(itemView.getContext(), lastValue);
            UIUtils.setEYRegularFont(itemView.getContext(), unit);
            UIUtils.setEYRegularFont(itemView.getContext(), lastDiff);

        }

        @Override
        public void onClick(View view) {
            int adapterPosition = getAdapterPosition();
            // The adapter position counts the header row, so subtract one to reach the data
            // element. It is NO_POSITION (-1) between replaceData and the next layout, and such a
            // tap is dropped.
            if (adapterPosition > 0 && adapterPosition <= branchIndices.size()) {
                BranchIndex index = branchIndices.get(adapterPosition - 1);
                listItemClickListener.onListItemClick(EntityType.BRANCH_INDEX, index._id);
            }
        }
    }
}
