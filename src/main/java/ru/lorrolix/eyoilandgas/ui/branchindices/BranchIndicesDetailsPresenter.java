/*
 * Loads one branch index from the repository and turns its values into a line chart for the
 * details screen. start checks the id and then asks the repository for the index. The callback
 * either shows the no-data state or runs a background task. That task builds the chart data and
 * posts it to the main thread, and its onPostExecute then sets the index data and hides the
 * indicator. The view field is shared across these callbacks and threads: stop sets it to null,
 * and the view updates check it first.
 */
package ru.lorrolix.eyoilandgas.ui.branchindices;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;

import ru.lorrolix.eyoilandgas.EYApplication;
import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.BranchIndex;
import ru.lorrolix.eyoilandgas.data.repository.BranchIndexDataSource;
import ru.lorrolix.eyoilandgas.data.repository.BranchIndexRepository;

public class BranchIndicesDetailsPresenter implements BranchIndicesDetailsContract.Presenter {

    /**
     * -1 stands for no chosen index; start then shows the no-data state without asking the
     * repository.
     */
    private long indexId;
    private BranchIndicesDetailsContract.View view;

    public BranchIndicesDetailsPresenter(final long indexId, final BranchIndicesDetailsContract.View view) {
        this.indexId = indexId;
        this.view = view;

        // The presenter hands itself to the view here, so construction alone wires the pair
        // together.
        view.setPresenter(this);
    }

    @Override
    public void loadData(final long id) {

    }

    @Override
    public void start() {
        // With a real id the indicator stays on until one of the repository callbacks switches it
        // off.
        if (indexId != -1) {
            view.setLoadingIndicator(true);

            loadBranchIndexDetails();
        } else {
            view.setLoadingIndicator(false);
            view.showNoData();
        }
    }

    @Override
    public void stop() {
        view = null;
    }

    private void loadBranchIndexDetails() {
        BranchIndexRepository.getInstance().getDataById(indexId, new BranchIndexDataSource.LoadItemCallback() {

            @Override
            public void onItemLoaded(final BranchIndex branchIndex) {
                // stop() may have released the view while this loaded
                if (view == null) {
                    return;
                }
                //Parse data in separate thread
                if (branchIndex.valueList.size() == 0) {
                    view.setLoadingIndicator(false);
                    view.showNoData();
                }
                else {

                    // prepareDataForGraph posts setGraphData to the main thread from the worker
                    // thread. setData and hiding the indicator follow it there in onPostExecute.
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(final Void... params) {

                            prepareDataForGraph(branchIndex);

                            return null;
                        }

                        @Override
                        protected void onPostExecute(final Void v) {
                            // Checked again because stop can run while doInBackground is still
                            // working.
                            if (view != null) {
                                view.setData(branchIndex);
                                view.setLoadingIndicator(false);
                            }
                        }

                    }.execute();
                }
            }

            @Override
            public void onDataNotAvailable() {
                // Offline, the jobs' worker thread reports this: the view is updated on the main
                // thread, unless stop() has released it by then.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.setLoadingIndicator(false);
                            view.showNoData();
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds one slot per date from the index's minimal to maximal date, stepped by its update
     * interval; slot i holds getValueByIndex(i), which may be null. Only non-null values become
     * entries, with the slot number as x and the date/value pair attached, and only those count
     * toward min and max. Example: values 3, null, 7 give entries at x 0 and 2, with min 3, max 7
     * and range 4.
     */
    private void prepareDataForGraph(final BranchIndex branchIndex) {
        final List<DateTime> datesList = branchIndex.updateInterval.getDatesRange(branchIndex.getMinimalDate(), branchIndex.getMaximalDate());
        final List<BranchIndex.Value> valueList = new ArrayList<>(datesList.size());
        final List<String> stringValues = new ArrayList<>();
        final List<Entry> entries = new ArrayList<>();
        int index = 0;
        // Both bounds start at the opposite extreme so that the first value sets both.
        // -Float.MAX_VALUE is used because Float.MIN_VALUE is the smallest positive float, not the
        // most negative one.
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (DateTime dateTime : datesList) {
            // Each slot gets an empty x label, so gap dates still take up an x position on the
            // chart.
            stringValues.add("");

            final BranchIndex.Value value = branchIndex.getValueByIndex(index);
            valueList.add(value);

            if (null != value) {
                final Pair<DateTime, BranchIndex.Value> dateValuePair = new Pair<>(dateTime, value);
                final Entry entry = new Entry(value.value, index, dateValuePair);
                entries.add(entry);

                if (value.value < min) min = value.value;
                if (value.value > max) max = value.value;
            }

            index++;
        }

        // If every slot is null, min and max keep their start values and the subtraction overflows
        // to negative infinity.
        final float range = max - min;

        final LineDataSet dataSet = new LineDataSet(entries, null);
        dataSet.setMode(LineDataSet.Mode.LINEAR);
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setColor(EYApplication.getInstance().getResources().getColor(R.color.dark_grey));
        dataSet.setLineWidth(2f);
        dataSet.setDrawCircles(false);
        dataSet.setDrawCircleHole(false);
        dataSet.setDrawFilled(true);
        dataSet.setFillColor(0xFFDADADA);
        dataSet.setDrawValues(false);
        dataSet.setDrawHighlightIndicators(true);
        dataSet.setHighLightColor(EYApplication.getInstance().getResources().getColor(R.color.app_accent));
        dataSet.setHighlightLineWidth(2f);

        final LineData lineData = new LineData(stringValues, dataSet);

        // Views are updated on the main thread only, ahead of onPostExecute's setData
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The view may have been released by stop() while this ran in the background
                final BranchIndicesDetailsContract.View currentView = view;
                if (currentView != null) {
                    currentView.setGraphData(datesList, valueList, range, lineData);
                }
            }
        });
    }
}
