/*
 * Shows events on a Caldroid month calendar, with the events of the selected day listed beneath
 * it. onAttach adds the calendar fragment. onViewCreated then loads all events from the database,
 * marks each start date, selects today and wires the date listener. Each cell background carries
 * two facts: whether the day has events and whether it is selected. So every selection change
 * first restores the old day's background and then styles the new one. The eventsToShow list is
 * shared with the adapter, and its row views are copied by hand into a plain LinearLayout.
 */
package ru.lorrolix.eyoilandgas.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.Event;
import ru.lorrolix.eyoilandgas.ui.activity.MainActivity;
import ru.lorrolix.eyoilandgas.ui.adapters.CalendarEventsAdapter;
import ru.lorrolix.eyoilandgas.utils.AppPreferences;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

public class EventsCalendarFragment extends NavigationContentFragment {

    private CalendarFragment caldroidFragment;
    private LinearLayout eventsListLayout;
    CalendarEventsAdapter adapter;

    private Date selectedDate;
    private List<Event> events;
    private List<Event> eventsToShow;

    public EventsCalendarFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The calendar goes into the activity's fragment manager, not a child manager, and
        // replaces whatever sits in the eventsCalendar container.
        caldroidFragment = new CalendarFragment();

        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so March is 2 and is passed as 3.
        args.putInt("month", cal.get(Calendar.MONTH) + 1);
        args.putInt("year", cal.get(Calendar.YEAR));
        args.putInt("themeResource", R.style.CalendarTheme);
        args.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);

        caldroidFragment.setArguments(args);

        FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
        t.replace(R.id.eventsCalendar, caldroidFragment);
        t.commit();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events_calendar, container, false);
        eventsListLayout = (LinearLayout) view.findViewById(R.id.calendarFragmentEventsRecyclerView);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onSelectDate uses eventsToShow and adapter, which are created further down this method;
        // it runs only on a date tap, after both exist.
        final CaldroidListener listener = new CaldroidListener() {
            @Override
            public void onCaldroidViewCreated() {
                super.onCaldroidViewCreated();
                UIUtils.setEYBoldFont(getActivity(),caldroidFragment.getMonthTitleTextView());
            }

            @Override
            public void onSelectDate(Date date, View view) {

                // Cleared first because fillEventsToShow only appends.
                eventsToShow.clear();

                // The previous day goes back to its dotted or plain background before the new day
                // is highlighted; selectedDate is null only before any selection.
                if (selectedDate != null){
                    if (isEventOnDate(selectedDate)){
                        caldroidFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.drawable.bg_calendar_cell_with_events),selectedDate);
                    }else {
                        caldroidFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.drawable.bg_calendar_cell),selectedDate);
                    }
                }

                selectedDate = date;
                fillEventsToShow(selectedDate);

                if (eventsToShow.size()>0){
                    caldroidFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.drawable.bg_calendar_cell_selected_with_events),selectedDate);
                }else {
                    caldroidFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.drawable.bg_calendar_cell_selected),selectedDate);
                }

                // refreshView redraws the cells with their new backgrounds. The adapter already
                // holds eventsToShow, so notifyDataSetChanged and then updateEventsList rebuild
                // the rows below.
                caldroidFragment.refreshView();
                adapter.notifyDataSetChanged();

                updateEventsList();



            }

        };

        caldroidFragment.setCaldroidListener(listener);

        // events must be loaded before addDotsToCalendar and selectTodayDate, because both iterate
        // over it.
        events = DatabaseManager.getEventsFromDB(getActivity());
        addDotsToCalendar();
        selectTodayDate();

        // Starts empty, so no rows show until a date is tapped, even when today has events.
        eventsToShow = new ArrayList<>();
        adapter = new CalendarEventsAdapter(getActivity(),android.R.layout.simple_list_item_1,eventsToShow);

        updateEventsList();

    }

    private void updateEventsList(){

        // Old rows are removed first, and each adapter view is created fresh with no recycled view
        // and no parent.
        eventsListLayout.removeAllViews();

        for (int i = 0;i<adapter.getCount();i++){
            eventsListLayout.addView(adapter.getView(i,null,null));
        }

    }

    private void selectTodayDate(){
        // Stores the current moment, not midnight; the day checks compare only year and day of
        // year, so the time of day does not matter.
        selectedDate = new Date();
        if (isEventOnDate(selectedDate)){
            caldroidFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.drawable.bg_calendar_cell_selected_with_events),selectedDate);
        }else {
            caldroidFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.drawable.bg_calendar_cell_selected),selectedDate);
        }
    }

    private void fillEventsToShow(Date date){

        Calendar inputDateCal = Calendar.getInstance();
        Calendar eventsDateCal = Calendar.getInstance();


        inputDateCal.setTime(date);


        for (Event event:events){
            eventsDateCal.setTime(event.dateStart);

            // Same day means the same year and the same day of year in the default time zone.
            // Events at 10:00 and 23:59 on one date both match, but an event that started the
            // previous day does not, even if it lasts several days.
            if (inputDateCal.get(Calendar.YEAR)==eventsDateCal.get(Calendar.YEAR) && inputDateCal.get(Calendar.DAY_OF_YEAR)==eventsDateCal.get(Calendar.DAY_OF_YEAR)){
                eventsToShow.add(event);
            }
        }

    }

    private boolean isEventOnDate(Date date){
        boolean hasEvents = false;

        Calendar inputDateCal = Calendar.getInstance();
        Calendar eventsDateCal = Calendar.getInstance();


        inputDateCal.setTime(date);


        for (Event event:events){
            eventsDateCal.setTime(event.dateStart);

            if (inputDateCal.get(Calendar.YEAR)==eventsDateCal.get(Calendar.YEAR) && inputDateCal.get(Calendar.DAY_OF_YEAR)==eventsDateCal.get(Calendar.DAY_OF_YEAR)){
                hasEvents = true;
                break;
            }
        }

        return hasEvents;
    }


    /**
     * Only the start date of each event gets the dotted background; later days of a multi-day
     * event stay plain.
     */
    private void addDotsToCalendar(){

        for (Event event:events){
            caldroidFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.drawable.bg_calendar_cell_with_events),event.dateStart);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_events_calendar, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The preference switches the section to list mode, then MainActivity reselects the events
        // item; the cast requires that host activity. The superclass result is returned even when
        // the item is handled.
        if (id == R.id.eventsShowInList){
            AppPreferences.setShowEventsInCalendar(getActivity(),false);
            ((MainActivity)getActivity()).selectEventsItem();
        }

        return super.onOptionsItemSelected(item);
    }
}
