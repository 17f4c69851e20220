package ru.lorrolix.eyoilandgas.data;

import java.util.List;
import java.util.Locale;

import hirondelle.date4j.DateTime;
import nl.qbusict.cupboard.annotation.Ignore;

/**
 * A branch index (price, rate) with its last value and change. The details call also fills the
 * update interval and the value series; unit and valueList are not stored, the unit's title and
 * id are copied into unit_title and unit_id before saving.
 */
public class BranchIndex {
    public Long _id;
    public String title;
    public double lastValue;
    public double lastDiff;
    @Ignore
    public Unit unit;
    public String unit_title;
    public Long unit_id;
    public UpdateInterval updateInterval;
    @Ignore
    public List<Value> valueList;

    public BranchIndex() {
    }

    public static class Unit {
        public Long id;
        public String title;
    }

    public static class Value {
        public DateTime date;
        public float value;

        public String getFormattedValue(BranchIndex index) {
            return String.format(Locale.US, "%.2f", value)
                    + (index.unit_title == null ? "" : " " + index.unit_title);
        }

        public String getFormattedDate(BranchIndex index) {
            return index.updateInterval.dateToString(date);
        }
    }

    public DateTime getMinimalDate() {
        DateTime min = null;
        for (Value value : valueList) {
            if (min == null || value.date.lt(min))
                min = value.date;
        }
        return min;
    }

    public DateTime getMaximalDate() {
        DateTime max = null;
        for (Value value : valueList) {
            if (max == null || value.date.gt(max))
                max = value.date;
        }
        return max;
    }

    /**
     * The value for the slot-th date of the interval's range between the minimal and maximal
     * dates, or null when there is none for that date.
     */
    public Value getValueByIndex(int slot) {
        List<DateTime> dates = updateInterval.getDatesRange(getMinimalDate(), getMaximalDate());
        if (slot < 0 || slot >= dates.size())
            return null;
        return getValueAt(dates.get(slot));
    }

    /**
     * The change at the given date relative to the value before it, as a fraction (0.0123 is
     * +1.23%); 0 when there is no earlier value.
     */
    public float getDiff(DateTime date) {
        Value current = getValueAt(date);
        if (current == null)
            return 0;
        Value previous = null;
        for (Value value : valueList) {
            if (value.date.lt(current.date) && (previous == null || value.date.gt(previous.date)))
                previous = value;
        }
        if (previous == null || previous.value == 0)
            return 0;
        return (current.value - previous.value) / previous.value;
    }

    private Value getValueAt(DateTime date) {
        Value found = null;
        for (Value value : valueList) {
            if (value.date.isSameDayAs(date))
                return value;
            if (found == null && date.lteq(value.date) && updateInterval.isDatesEqual(date, value.date))
                found = value;
        }
        return found;
    }
}
