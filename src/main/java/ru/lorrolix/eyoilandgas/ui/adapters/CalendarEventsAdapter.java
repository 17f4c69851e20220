/*
 * Lists Event objects for the calendar screen through an ArrayAdapter. getView recycles rows,
 * keeping their child views in a ViewHolder tag, and fills the title and short location. Tapping a
 * row opens DetailedEntityActivity for that event. Tapping the add icon sends the event's title,
 * times and description to the system calendar editor through openCalendarItent.
 */
package ru.lorrolix.eyoilandgas.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.Event;
import ru.lorrolix.eyoilandgas.ui.EntityType;
import ru.lorrolix.eyoilandgas.ui.activity.DetailedEntityActivity;

public class CalendarEventsAdapter extends ArrayAdapter<Event> {

    /**
     * The same list handed to the superclass; getView and getCount read it directly.
     */
    private List<Event> events;

    public CalendarEventsAdapter(Context context, int textViewResourceId, List<Event> eventList) {
        super(context, textViewResourceId, eventList);
        events = eventList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // assign the view we are converting to a local variable
        View v = convertView;
        ViewHolder holder;
        // first check to see if the view is null. if so, we have to inflate it.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_event_calendar, parent, false);
            holder = new ViewHolder();
            holder.titleTextView = (TextView) v.findViewById(R.id.eventItemCalendarTitle);
            holder.placeTextView = (TextView) v.findViewById(R.id.eventItemCalendarPlace);
            holder.addEventToCalendar = (ImageView) v.findViewById(R.id.event_item_add_to_calendar);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final Event event = events.get(position);

        if (event != null) {
            // Both click listeners are replaced on each bind, so a recycled row acts on the event
            // it currently shows.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    Intent intent = new Intent(getContext(), DetailedEntityActivity.class);
                    // These extras carry the entity type and id; the receiving activity has to
                    // read the same keys.
                    intent.putExtra("DETAILED_FRAGMENT_TYPE", EntityType.EVENT);
                    intent.putExtra("ENTITY_ID", event._id);
                    getContext().startActivity(intent);
                }
            });

            holder.titleTextView.setText(event.title);
            holder.placeTextView.setText(event.locationShort);
            holder.addEventToCalendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCalendarItent(event);
                }
            });
        }

        return v;
    }

    private void openCalendarItent(Event event) {
        // ACTION_EDIT with the calendar event MIME type asks a calendar app to open a prefilled
        // event; allDay false makes it use the given begin and end times.
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("title", event.title);
        intent.putExtra("beginTime", event.dateStart.getTime());
        intent.putExtra("endTime", event.dateFinish.getTime());
        intent.putExtra("allDay", false);
        intent.putExtra("description", event.description);

        getContext().startActivity(intent);
    }

    @Override
    public int getCount() {
        // A null list is shown as zero rows instead of failing.
        return events == null ? 0 : events.size();
    }

    /**
     * Caches the three child views of a row so that rebinding it needs no lookups.
     */
    public static class ViewHolder {
        public TextView titleTextView;
        public TextView placeTextView;
        public ImageView addEventToCalendar;
    }
}
