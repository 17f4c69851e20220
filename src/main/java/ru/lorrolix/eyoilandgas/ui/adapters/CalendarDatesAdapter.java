/*
 * Draws each day cell of a Caldroid month grid with the app's fonts and backgrounds. getView
 * reuses or inflates a CellView and hides days that fall outside the displayed month. It marks
 * today and any selected dates with backgrounds and writes the day number. It then runs the base
 * class's customizeTextView and restores the padding captured at the start.
 */
package ru.lorrolix.eyoilandgas.ui.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CellView;

import hirondelle.date4j.DateTime;

import java.util.Map;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

public class CalendarDatesAdapter extends CaldroidGridAdapter {
    /**
     * Used for inflation and font lookup in getView.
     */
    private Context context;

    public CalendarDatesAdapter(Context context, int month, int year, Map<String, Object> caldroidData, Map<String, Object> extraData) {
        super(context, month, year, caldroidData, extraData);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        CellView cellView = (CellView) convertView;
        // Size and bold typeface are set only when a cell is inflated; the setEYRegularFont call
        // below runs on every bind, so only today's cell ends up bold.
        if (convertView == null) {
            cellView = (CellView) inflate.inflate(R.layout.custom_cell, parent, false);
            cellView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            cellView.setTypeface(UIUtils.getEYBoldFont(context));
        }
        // Padding is read before backgrounds change, because setBackgroundResource can replace a
        // view's padding with the drawable's own padding.
        int topPadding = cellView.getPaddingTop();
        int leftPadding = cellView.getPaddingLeft();
        int bottomPadding = cellView.getPaddingBottom();
        int rightPadding = cellView.getPaddingRight();

        UIUtils.setEYRegularFont(context, cellView);
        DateTime dateTime = this.datetimeList.get(position);

        // The grid includes days from neighbouring months; those cells are GONE so only this
        // month's days appear.
        if (dateTime.getMonth() != month) {
            cellView.setVisibility(View.GONE);
        } else {
            cellView.setVisibility(View.VISIBLE);
        }

        if (dateTime.equals(getToday())) {
            UIUtils.setEYBoldFont(context, cellView);
            cellView.setBackgroundResource(R.drawable.bg_calendar_cell);
        }

        // Checked after the today check, so a selected today shows the selected background.
        if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {
            cellView.setBackgroundResource(R.drawable.bg_calendar_cell_selected);
        }

        cellView.setText("" + dateTime.getDay());

        // Restore the padding saved before the cell was styled
        customizeTextView(position, cellView);
        cellView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

        return cellView;
    }
}
