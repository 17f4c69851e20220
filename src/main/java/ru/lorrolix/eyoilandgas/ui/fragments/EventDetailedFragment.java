/*
 * Shows one event's full details once LoadableFragment's loading flow has produced an Event,
 * either from the local database through loadEntityFromDb or from the repository through
 * startLoadNewData. Both paths store the result in the event field. showEntity, the two button
 * listeners and the share menu item all read that field, so showEntity must only run once event is
 * non-null. The icons and button row start hidden and showEntity reveals them. A failed load shows
 * an error panel whose repeat button retries through tryLoadNewData.
 */
package ru.lorrolix.eyoilandgas.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import ru.lorrolix.eyoilandgas.EYApplication;
import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.Event;
import ru.lorrolix.eyoilandgas.data.repository.BaseDataSource;
import ru.lorrolix.eyoilandgas.data.repository.EventsRepository;
import ru.lorrolix.eyoilandgas.network.JobsScheduler;
import ru.lorrolix.eyoilandgas.ui.activity.EventRegisterActivity;
import ru.lorrolix.eyoilandgas.utils.AnalyticsUtils;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

public class EventDetailedFragment extends LoadableFragment{

    private View mainView;
    private TextView titleTextView;
    private TextView descTextView;
    private TextView dateTextView;
    private TextView fullPlaceTextView;
    private Button addToCalendarButton;
    private Button registerButton;
    private LinearLayout errorContainer;
    private Button repeatButton;

    private Event event;


    /**
     * Without this flag the host never calls onCreateOptionsMenu, so the share item would not
     * appear.
     */
    public EventDetailedFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_event_detailed, container, false);

        mainView = rootView.findViewById(R.id.detailedMainView);

        // Views are kept in fields because showEntity and the error handler fill them later, after
        // loading finishes.
        titleTextView = (TextView) rootView.findViewById(R.id.eventDetailedTitleTextView);
        descTextView = (TextView) rootView.findViewById(R.id.eventDetailedDescTextView);
        dateTextView = (TextView) rootView.findViewById(R.id.eventDetailedDateTextView);
        fullPlaceTextView = (TextView) rootView.findViewById(R.id.eventDetailedPlaceTextView);
        addToCalendarButton = (Button) rootView.findViewById(R.id.eventDetailedAddToCalendarButton);
        registerButton = (Button) rootView.findViewById(R.id.eventDetailedRegisterButton);

        UIUtils.setEYBoldFont(getActivity(), titleTextView);
        UIUtils.setEYRegularFont(getActivity(), descTextView);
        UIUtils.setEYRegularFont(getActivity(), dateTextView);
        UIUtils.setEYRegularFont(getActivity(), fullPlaceTextView);
        UIUtils.setEYRegularFont(getActivity(), addToCalendarButton);
        UIUtils.setEYRegularFont(getActivity(), registerButton);

        // Icons and the button row are invisible, not gone, so the layout keeps their space while
        // no event is shown; showEntity makes them visible.
        rootView.findViewById(R.id.iv_place).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.iv_events).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.buttons_container).setVisibility(View.INVISIBLE);

        errorContainer = (LinearLayout)rootView.findViewById(R.id.errorLoadingLayout);
        errorContainer.setVisibility(View.GONE);
        TextView errorText = (TextView)rootView.findViewById(R.id.errorLoadingTextView);
        UIUtils.setEYRegularFont(getActivity(),errorText);
        repeatButton = (Button)rootView.findViewById(R.id.repeatLoadingButton);

        return rootView;
    }


    @Override
    public void showEntity() {
        getView().findViewById(R.id.iv_place).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.iv_events).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.buttons_container).setVisibility(View.VISIBLE);

        // event must be non-null here; the texts come straight from its fields, with the date
        // range formatted by getDetailedDateInterval.
        titleTextView.setText(event.title);
        descTextView.setText(event.description);
        dateTextView.setText(event.getDetailedDateInterval());
        fullPlaceTextView.setText(event.locationFull);

        // Only events whose start is later than now can be added to a calendar or registered for;
        // an event that started a minute ago hides both buttons, even if it has not finished yet.
        Date currentDate = new Date();
        if (event.dateStart.after(currentDate)){
            addToCalendarButton.setVisibility(View.VISIBLE);
            registerButton.setVisibility(View.VISIBLE);
        }else {
            addToCalendarButton.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);
        }

        addToCalendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_EDIT with the calendar event item type opens the device calendar's editor
                // prefilled from these extras; beginTime and endTime are milliseconds since the
                // epoch, taken from the Date fields.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");

                intent.putExtra("beginTime", event.dateStart.getTime());
                intent.putExtra("endTime", event.dateFinish.getTime());
                intent.putExtra("title", event.title);
                intent.putExtra("eventLocation", event.locationFull);
                intent.putExtra("description", event.description);
                startActivity(intent);
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The registration screen gets only the event's url, under the EVENT_REGISTER_URL
                // key.
                Intent intent = new Intent(getActivity(), EventRegisterActivity.class);
                intent.putExtra("EVENT_REGISTER_URL", event.url);
                startActivity(intent);
            }
        });

        // Logged with entityId, the requested id, which can be zero or less when the first current
        // event was shown instead.
        AnalyticsUtils.addAnalyticsEvent("view.item.events", Long.toString(entityId));
    }

    @Override
    public void showErrorLoadData() {
        errorContainer.setVisibility(View.VISIBLE);
        // Each error sets a new listener that replaces the old one, so repeated failures don't
        // stack handlers; a tap hides the panel before retrying so it is not left over a later
        // success.
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorContainer.setVisibility(View.GONE);
                tryLoadNewData();
            }
        });
    }

    @Override
    public void startLoadNewData() {
        // Normal priority here; the list screen's pull-to-refresh asks for high priority.
        EventsRepository.getInstance().getData(JobsScheduler.PRIORITY_NORMAL, new BaseDataSource.LoadCallback<Event>() {
            @Override
            public void onLoaded(List<Event> eventsList) {

                // The fresh list is saved before any lookup so that loadEntityFromDb can read it
                // back from the database.
                DatabaseManager.updateEventListInDB(EYApplication.getInstance(),eventsList);
                // With no id, the first current event is read back from what was just stored.
                if (entityId <= 0 && isAdded())
                    loadEntityFromDb(entityId);
                // For a positive id, the matching event is picked from the delivered list itself;
                // the loop stops at the first match.
                for (Event currentEvent:eventsList){
                    if (currentEvent._id==entityId){
                        event = currentEvent;
                        break;
                    }
                }

                // tryLoadNewData also stops a fragment that is no longer added.
                if (event != null && isAdded()){
                    // The progress indicator is hidden before the details are filled in.
                    hideProgressLoadingEntity();
                    showEntity();
                }else {
                    tryLoadNewData();
                }
            }

            @Override
            public void onDataNotAvailable() {
               // A failed fetch goes back through tryLoadNewData instead of showing the error
               // panel directly.
               tryLoadNewData();
            }
        });
    }

    @Override
    public Object loadEntityFromDb(long eventId) {
        // Kept in the field as well as returned, because showEntity and the share action read
        // event directly.
        // No id (the landscape pane of a newly opened section) means the first event of the list of
        // current events.
        if (eventId > 0)
            event = DatabaseManager.getEventFromDb(getActivity(),eventId);
        else {
            List<Event> currentEvents = DatabaseManager.getEventsFromDB(getActivity(), true);
            // An empty current list leaves event null, which the caller has to handle.
            event = currentEvents.isEmpty() ? null : currentEvents.get(0);
        }
        return event;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_detailed_event, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the share item is handled here; every other item goes to the superclass.
        if (id == R.id.share){
            if (event != null) {
                AnalyticsUtils.addAnalyticsEvent("share.item.events", Long.toString(event._id));
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                // The subject comes from a format string resource with the title inserted; the
                // body is the description, a blank line, then the url.
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getContext().getString(R.string.in_focus_detailed_share_subject_temp), event.title));
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, event.description + "\n\n" + event.url);
                getContext().startActivity(Intent.createChooser(sharingIntent, getContext().getString(R.string.share_with)));
            }
            // Returns true even with no event loaded, so the tap is consumed and nothing happens.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
