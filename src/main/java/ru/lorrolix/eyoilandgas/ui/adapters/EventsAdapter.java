/*
 * Lists events in a RecyclerView as a timeline. Depending on isLongerThanDay, each row shows
 * either a single date badge or a start–end interval. Its colours depend on whether the event was
 * opened, and the connecting line is hidden on the last row. A tap reaches the ViewHolder, which
 * passes its adapter position to the OnHolderClickListener built in onCreateViewHolder. That
 * listener marks the event opened, saves it with DatabaseManager.updateEvent and notifies the
 * outer listener. applyKerning tightens month labels by putting a horizontally scaled non-breaking
 * space between letters.
 */
package ru.lorrolix.eyoilandgas.ui.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.Event;
import ru.lorrolix.eyoilandgas.ui.EntityType;
import ru.lorrolix.eyoilandgas.ui.callbacks.OnListItemClickListener;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.ViewHolder> {

    /**
     * Passed to applyKerning as the ScaleXSpan factor of every inserted space.
     */
    private static final float monthKerning = -0.25f;

    /**
     * Held by reference; the click handler reads it at tap time, so it sees the current list.
     */
    private List<Event> events;
    private OnListItemClickListener listener;

    public EventsAdapter(List<Event> events, OnListItemClickListener listener) {
        this.events = events;
        this.listener = listener;
    }

    @Override
    public EventsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event, parent, false);
        // One listener is made per holder; it captures the inflated row to get a Context for the
        // database update.
        return new EventsAdapter.ViewHolder(view, new ViewHolder.OnHolderClickListener() {
            @Override
            public void OnHolderClick(int position) {
                // Drops RecyclerView.NO_POSITION (-1) and any position past the end of the list.
                if (position >= 0 && position < events.size()) {
                    Event event = events.get(position);
                    // isOpened is set before the update so the stored event records it; nothing
                    // here rebinds the row, so the grey styling shows on its next bind.
                    event.isOpened = true;
                    DatabaseManager.updateEvent(view.getContext(), event);
                    listener.onListItemClick(EntityType.EVENT, event._id);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(EventsAdapter.ViewHolder holder, int position) {
        Event event = events.get(position);
        Context context = holder.startDayTextView.getContext();
        // Side padding is the same on every row; only position 0 also gets content_padding on top,
        // and others get 0. This is set on every bind because holders are recycled.
        int leftPadding = (int)context.getResources().getDimension(R.dimen.content_padding);
        int rightPadding = (int)context.getResources().getDimension(R.dimen.content_padding);
        int topPadding = 0;
        if (position == 0)
            topPadding = (int)context.getResources().getDimension(R.dimen.content_padding);

        holder.root.setPadding(leftPadding, topPadding, rightPadding, 0);

        // Both layouts' visibilities are set on every bind, since a recycled holder may have shown
        // the other form.
        if (event.isLongerThanDay()) {
            holder.intervalView.setVisibility(View.VISIBLE);
            holder.dateView.setVisibility(View.GONE);
            // Unopened events use event_circle and the primary colour; opened ones use
            // event_circle_closed and dark grey.
            if (!event.isOpened) {

                holder.eventIntervalEndCircle.setBackgroundResource(R.drawable.event_circle);
                holder.eventIntervalStartCircle.setBackgroundResource(R.drawable.event_circle);
                holder.startDayTextView.setTextColor(context.getResources().getColor(R.color.app_primary));
                holder.finishDayTextView.setTextColor(context.getResources().getColor(R.color.app_primary));
                holder.finishMonthTextView.setTextColor(context.getResources().getColor(R.color.app_primary));
            } else {
                holder.eventIntervalEndCircle.setBackgroundResource(R.drawable.event_circle_closed);
                holder.eventIntervalStartCircle.setBackgroundResource(R.drawable.event_circle_closed);
                holder.startDayTextView.setTextColor(context.getResources().getColor(R.color.dark_grey));
                holder.finishDayTextView.setTextColor(context.getResources().getColor(R.color.dark_grey));
                holder.finishMonthTextView.setTextColor(context.getResources().getColor(R.color.dark_grey));
            }
            holder.startDayTextView.setText(event.getStartDay());
            holder.finishDayTextView.setText(event.getEndDay());
            // An interval shows only its end month; the start shows just the day.
            Spannable spannableMonth = applyKerning(event.getEndMonth(), monthKerning);
            holder.finishMonthTextView.setText(spannableMonth);
        } else {
            holder.intervalView.setVisibility(View.GONE);
            holder.dateView.setVisibility(View.VISIBLE);
            if (!event.isOpened) {


                holder.dateView.setBackgroundResource(R.drawable.event_circle);
                holder.dayTextView.setTextColor(context.getResources().getColor(R.color.app_primary));
                holder.monthTextView.setTextColor(context.getResources().getColor(R.color.app_primary));
            } else {
                holder.dateView.setBackgroundResource(R.drawable.event_circle_closed);
                holder.dayTextView.setTextColor(context.getResources().getColor(R.color.dark_grey));
                holder.monthTextView.setTextColor(context.getResources().getColor(R.color.dark_grey));
            }
            holder.dayTextView.setText(event.getStartDay());
            Spannable spannableMonth = applyKerning(event.getStartMonth(), monthKerning);
            holder.monthTextView.setText(spannableMonth);
        }

        // The last row hides its connecting line so the line does not run past the final event.
        if (position == getItemCount() - 1)
            holder.lineView.setVisibility(View.GONE);
        else{
            holder.lineView.setVisibility(View.VISIBLE);
        }

        holder.titleTextView.setText(event.title);
        holder.placeTextView.setText(event.locationShort);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    public static Spannable applyKerning(CharSequence txt, float kernValue) {

        if (txt == null) return null;
        if (txt.length() < 2) return (txt instanceof Spannable) ? (Spannable) txt : new SpannableString(txt);

        final String NON_BREAKING_SPACE = "\u00A0";
        SpannableStringBuilder ssb = txt instanceof SpannableStringBuilder
                ? (SpannableStringBuilder) txt
                : new SpannableStringBuilder(txt);

        for (int ii = txt.length() - 1; ii >= 1; ii--) {
            ssb.insert(ii, NON_BREAKING_SPACE);
            ssb.setSpan(
                    new ScaleXSpan(kernValue),
                    ii,
                    ii + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * Static, so it keeps no reference to the adapter; clicks go out through
     * OnHolderClickListener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View root;

        private View dateView;
        private View intervalView;

        private TextView dayTextView;
        private TextView monthTextView;
        private TextView startDayTextView;
        private TextView finishDayTextView;
        private TextView finishMonthTextView;

        private TextView titleTextView;
        private TextView placeTextView;
        private View eventIntervalEndCircle;
        private View eventIntervalStartCircle;
        private View lineView;


        private OnHolderClickListener onHolderClickListener;

        public ViewHolder(View view, OnHolderClickListener onHolderClickListener) {
            super(view);
            this.root = view;
            dateView = view.findViewById(R.id.eventItemDateLayout);
            intervalView = view.findViewById(R.id.eventItemIntervalLayout);

            dayTextView = (TextView) view.findViewById(R.id.eventItemDayTextView);
            monthTextView = (TextView) view.findViewById(R.id.eventItemMonthTextView);

            startDayTextView = (TextView) view.findViewById(R.id.eventItemStartDayTextView);
            finishDayTextView = (TextView) view.findViewById(R.id.eventItemEndDayTextView);
            finishMonthTextView = (TextView) view.findViewById(R.id.eventItemEndMonthTextView);

            titleTextView = (TextView) view.findViewById(R.id.eventItemTitleTextView);
            placeTextView = (TextView) view.findViewById(R.id.eventItemPlaceTextView);
            eventIntervalEndCircle = view.findViewById(R.id.eventIntervalEndCircle);
            eventIntervalStartCircle = view.findViewById(R.id.eventIntervalStartCircle);
            lineView = view.findViewById(R.id.lineView);


            UIUtils.setEYBoldFont(view.getContext(), titleTextView);
            UIUtils.setEYBoldFont(view.getContext(), dayTextView);
            UIUtils.setEYBoldFont(view.getContext(), monthTextView);
            UIUtils.setEYBoldFont(view.getContext(), startDayTextView);
            UIUtils.setEYBoldFont(view.getContext(), finishDayTextView);
            UIUtils.setEYBoldFont(view.getContext(), finishMonthTextView);

            UIUtils.setEYRegularFont(view.getContext(), placeTextView);

            this.onHolderClickListener = onHolderClickListener;
            view.setOnClickListener(this);
        }

        /**
         * getAdapterPosition can be NO_POSITION; the listener built in onCreateViewHolder
         * range-checks it.
         */
        @Override
        public void onClick(View view) {
            onHolderClickListener.OnHolderClick(getAdapterPosition());
        }


        /**
         * Implemented by the adapter to turn a row position into an event action.
         */
        public interface OnHolderClickListener {
            void OnHolderClick(int position);
        }
    }

}
