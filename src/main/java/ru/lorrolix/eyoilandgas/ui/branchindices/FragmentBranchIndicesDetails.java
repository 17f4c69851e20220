/*
 * Shows one branch index as a draggable line chart, with a panel for the selected point and a row
 * of date-range buttons, and serves as the view side of a presenter contract. The presenter hands
 * over the graph lists through setGraphData and then calls setData, which reads those lists.
 * setData builds the buttons, sets the horizontal zoom from the chosen range, and zooms onto the
 * last non-null value. While the user drags, runnables posted on a main-thread handler update the
 * edge date labels. Once the motion settles, they re-fit the vertical zoom around the values near
 * the viewport centre.
 */
package ru.lorrolix.eyoilandgas.ui.branchindices;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.BranchIndex;
import ru.lorrolix.eyoilandgas.data.UpdateInterval;
import ru.lorrolix.eyoilandgas.utils.DIPConvertor;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

public class FragmentBranchIndicesDetails extends Fragment implements BranchIndicesDetailsContract.View {

	/**
	 * Main-looper handler that coalesces refresh runnables: every post is preceded by
	 * removeCallbacks, so at most one copy of each runnable is pending.
	 */
	private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
	private BranchIndicesDetailsContract.Presenter presenter;

	private View emptyPlacehodler;
	private View contentView;
	private ProgressBar loadingView;
	private TextView title;
	private ViewGroup selectedChartDataContainer;
	private ViewGroup selectedChartContainerFilled;
	private TextView selectedChartContainerEmpty;
	private TextView selectedValue;
	private TextView selectedDate;
	private TextView selectedChange;
	private ImageView selectedChangeIcon;

	private LineChart chart;

	private ViewGroup datesContainer;
	private ViewGroup minDateContainer;
	private TextView minDate;
	private TextView middleDate;
	private ViewGroup maxDateContainer;
	private TextView maxDate;
	private LinearLayout dateRangeSelectorContainer;

	private BranchIndex branchIndex;

	/**
	 * Range buttons in Scale declaration order, each tagged with its Scale so that
	 * setSelectedScale can match them.
	 */
	private List<View> dateRangeButtons;

	/**
	 * Indexed by chart x index, as refreshDates and refreshScale use them; allValues may contain
	 * nulls, which the min/max scan skips.
	 */
	private List<DateTime> allDates;
	private List<BranchIndex.Value> allValues;
	/**
	 * Full vertical spread from the presenter; the vertical zoom is spreadY divided by the spread
	 * of the values near the centre.
	 */
	private float spreadY;

	private LineData chartData;

	/**
	 * Points covered by the selected range; refreshScale also uses it as the half-width of the
	 * window it scans around the centre.
	 */
	private int visibleXValues;

	private float xZoom;

	/**
	 * Centre last passed to the animated zoom, reused when the next centre is within one unit of
	 * it.
	 */
	private float previousCenterX;
	private float previousCenterY;

	/**
	 * Each range gives week, month and year counts, and a rule for whether it suits the index's
	 * update interval and date span.
	 */
	private enum Scale {
		WEEK(R.string.date_scale_week, 1, 0, 0) {
			@Override
			public boolean isApplicable(BranchIndex branchIndex) {
				return branchIndex.updateInterval == UpdateInterval.DAY;
			}
		},
		MONTH(R.string.date_scale_month, 0, 1, 0) {
			@Override
			public boolean isApplicable(BranchIndex branchIndex) {
				return branchIndex.updateInterval == UpdateInterval.DAY || branchIndex.updateInterval == UpdateInterval.WEEK;
			}
		},
		THREE_MONTHS(R.string.date_scale_three_months, 0, 3, 0) {
			@Override
			public boolean isApplicable(BranchIndex branchIndex) {
				return branchIndex.updateInterval == UpdateInterval.DAY || branchIndex.updateInterval == UpdateInterval.WEEK;
			}
		},
		SIX_MONTHS(R.string.date_scale_six_months, 0, 6, 0) {
			@Override
			public boolean isApplicable(BranchIndex branchIndex) {
				// Always offered for non-daily data; for daily data only when numDaysFrom between
				// the maximal and minimal dates exceeds 90.
				return branchIndex.updateInterval != UpdateInterval.DAY || branchIndex.getMaximalDate().numDaysFrom(branchIndex.getMinimalDate()) > 90;
			}
		},
		YEAR(R.string.date_scale_year, 0, 0, 1) {
			@Override
			public boolean isApplicable(BranchIndex branchIndex) {
				// Never for daily data, for weekly data only past 180 days, and for monthly or any
				// other interval always.
				if (branchIndex.updateInterval == UpdateInterval.DAY) return false;
				else if (branchIndex.updateInterval == UpdateInterval.WEEK) return branchIndex.getMaximalDate().numDaysFrom(branchIndex.getMinimalDate()) > 180;
				else return true;
			}
		},
		THREE_YEARS(R.string.date_scale_three_years, 0, 0, 3) {
			@Override
			public boolean isApplicable(BranchIndex branchIndex) {
				if (branchIndex.updateInterval == UpdateInterval.DAY) return false;
				else return branchIndex.getMaximalDate().numDaysFrom(branchIndex.getMinimalDate()) > 360;
			}
		},
		FIVE_YEARS(R.string.date_scale_five_years, 0, 0, 5) {
			@Override
			public boolean isApplicable(BranchIndex branchIndex) {
				// Only for monthly data spanning more than 720 days.
				return branchIndex.updateInterval == UpdateInterval.MONTH && branchIndex.getMaximalDate().numDaysFrom(branchIndex.getMinimalDate()) > 720;
			}
		};

		private int titleRes;
		private int weeksCount;
		private int monthsCount;
		private int yearsCount;

		Scale(int titleRes, int weeksCount, int monthsCount, int yearsCount) {
			this.titleRes = titleRes;
			this.weeksCount = weeksCount;
			this.monthsCount = monthsCount;
			this.yearsCount = yearsCount;
		}

		public abstract boolean isApplicable(BranchIndex branchIndex);

		public int getTitleRes() {
			return titleRes;
		}

		/**
		 * Converts the range into a point count for the interval, e.g. THREE_MONTHS gives 90
		 * daily, 12 weekly or 3 monthly points, and YEAR gives 52 weekly points; any other
		 * interval throws.
		 */
		public int getPointsCount(UpdateInterval updateInterval) {
			switch (updateInterval) {
				case DAY:
					return weeksCount * 7 + monthsCount * 30 + yearsCount * 365;
				case WEEK:
					return weeksCount + monthsCount * 4 + yearsCount * 52;
				case MONTH:
					return monthsCount + yearsCount * 12;
				default:
					throw new RuntimeException();
			}
		}
	};

	/**
	 * Kept across setData calls, so rebuilding the buttons reselects the range the user chose
	 * before.
	 */
	private Scale selectedScale;

	/**
	 * X index of the entry shown in the panel, or null when nothing is selected.
	 */
	private Integer selectedPoint;

	public FragmentBranchIndicesDetails() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		View result = inflater.inflate(R.layout.fragment_branch_index_details, container, false);

		emptyPlacehodler = result.findViewById(R.id.empty_placeholder);
		contentView = result.findViewById(R.id.branch_index_content);
		loadingView = (ProgressBar) result.findViewById(R.id.loading);

		title = (TextView) result.findViewById(R.id.branch_index_title);

		dateRangeSelectorContainer = (LinearLayout) result.findViewById(R.id.dateRangeSelectorContainer);

		selectedChartDataContainer = (ViewGroup) result.findViewById(R.id.selectedChartDataContainer);
		selectedChartContainerFilled = (ViewGroup) result.findViewById(R.id.selectedChartDataContainerFilled);
		selectedChartContainerEmpty = (TextView) result.findViewById(R.id.selectedChartDataContainerEmpty);
		selectedValue = (TextView) result.findViewById(R.id.branch_index_value);
		selectedDate = (TextView) result.findViewById(R.id.branch_index_date);
		selectedChange = (TextView) result.findViewById(R.id.last_diff);
		selectedChangeIcon = (ImageView) result.findViewById(R.id.last_diff_image);

		chart = (LineChart) result.findViewById(R.id.chart);
		datesContainer = (ViewGroup) result.findViewById(R.id.datesContainer);
		minDateContainer = (ViewGroup) result.findViewById(R.id.minDateContainer);
		minDate = (TextView) result.findViewById(R.id.minDate);
		middleDate = (TextView) result.findViewById(R.id.middleDate);
		maxDateContainer = (ViewGroup) result.findViewById(R.id.maxDateContainer);
		maxDate = (TextView) result.findViewById(R.id.maxDate);

		UIUtils.setEYBoldFont(getActivity(), title);
		UIUtils.setEYBoldFont(getActivity(), selectedValue);
		UIUtils.setEYBoldFont(getActivity(), selectedDate);
		UIUtils.setEYBoldFont(getActivity(), selectedChange);
		UIUtils.setEYBoldFont(getActivity(), selectedChartContainerEmpty);

		UIUtils.setEYRegularFont(getActivity(), minDate);
		UIUtils.setEYRegularFont(getActivity(), middleDate);
		UIUtils.setEYRegularFont(getActivity(), maxDate);

		contentView.setVisibility(View.INVISIBLE);

		setupChart();

		return result;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setLoadingIndicator(true);
	}

	/**
	 * User pinch and scale are off, so the only zoom comes from refreshScale; zero viewport
	 * offsets let the line span the whole view.
	 */
	private void setupChart() {
		chart.setBackgroundColor(Color.TRANSPARENT);
		chart.setBorderColor(Color.TRANSPARENT);

		chart.setNoDataText(null);
		chart.setNoDataTextDescription(getString(R.string.branch_index_details_no_data));

		chart.setDescription("");
		chart.setDrawBorders(false);
		chart.setDrawGridBackground(false);
		chart.setTouchEnabled(true);
		chart.setDragEnabled(true);
		chart.setScaleEnabled(false);
		chart.setPinchZoom(false);

		chart.setViewPortOffsets(0, 0, 0, 0);

		chart.setMarkerView(new BranchMarkerView(getActivity(), R.layout.graph_marker));

		// Dragging pans the chart instead of moving the highlighted point.
		chart.setHighlightPerDragEnabled(false);

		YAxis axisLeft = chart.getAxisLeft();
		axisLeft.setEnabled(true);
		axisLeft.setDrawAxisLine(false);
		axisLeft.setDrawGridLines(false);
		axisLeft.setDrawLabels(true);
		axisLeft.setTypeface(UIUtils.getEYRegularFont(getActivity()));
		axisLeft.setTextColor(getResources().getColor(R.color.dark_grey));
		axisLeft.setTextSize(14);
		axisLeft.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
		axisLeft.setXOffset(16);

		chart.getAxisRight().setEnabled(false);
		chart.getXAxis().setEnabled(false);
		chart.getLegend().setEnabled(false);

		// The custom renderer replaces the default one, and its paint is given round caps and
		// joins.
		chart.setRenderer(new GapLineChartRenderer(chart, chart.getAnimator(), chart.getViewPortHandler()));
		Paint paintRender = chart.getRenderer().getPaintRender();
		paintRender.setStrokeCap(Paint.Cap.ROUND);
		paintRender.setStrokeJoin(Paint.Join.ROUND);
		paintRender.setAntiAlias(true);

		// A tapped value fills the panel; clearing the selection shows the empty text.
		chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			@Override
			public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
				setSelectedEntry(e, dataSetIndex);
			}

			@Override
			public void onNothingSelected() {
				setSelectedEntry(null, null);
			}
		});

		// The touch listener is held in a local so onChartTranslate can stop its deceleration.
		final BarLineChartTouchListener touchListener = new BarLineChartTouchListener(chart, chart.getViewPortHandler().getMatrixTouch());
		chart.setOnTouchListener(touchListener);
		chart.setOnChartGestureListener(new OnChartGestureListener() {
			// True between gesture start and end; a translate with the finger up comes from
			// deceleration.
			boolean fingerDown;

			@Override
			public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
				fingerDown = true;
			}

			@Override
			public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
				fingerDown = false;
				mainThreadHandler.removeCallbacks(refreshScaleRunnable);
				// Vertical refit runs 100 ms after the finger lifts; removing first collapses
				// repeated ends into one run.
				mainThreadHandler.postDelayed(refreshScaleRunnable, 100);
			}

			private float previousDX;
			private float previousDY;

			@Override
			public void onChartLongPressed(MotionEvent me) {

			}

			@Override
			public void onChartDoubleTapped(MotionEvent me) {

			}

			@Override
			public void onChartSingleTapped(MotionEvent me) {

			}

			@Override
			public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

			}

			@Override
			public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

			}

			@Override
			public void onChartTranslate(MotionEvent me, float dX, float dY) {
				// When both deltas differ from the previous ones by under 0.3, for instance dX 5.1
				// then 5.2, the motion is taken as stalled and deceleration stops. Otherwise,
				// while decelerating, the refit is pushed back so it runs 100 ms after the last
				// move, and the date labels refresh on every move.
				if (Math.abs(previousDX - dX) < 0.3 && Math.abs(previousDY - dY) < 0.3) {
					touchListener.stopDeceleration();
					previousDX = dX;
					previousDY = dY;
				} else {
					previousDX = dX;
					previousDY = dY;
					if (!fingerDown) {
						mainThreadHandler.removeCallbacks(refreshScaleRunnable);
						mainThreadHandler.postDelayed(refreshScaleRunnable, 100);
					}
					mainThreadHandler.removeCallbacks(refreshDatesRunnable);
					mainThreadHandler.post(refreshDatesRunnable);
				}
			}
		});
	}

	/**
	 * For example, clamp(-3, 0, 9) is 0 and clamp(12, 0, 9) is 9.
	 */
	private int clamp(int value, int min, int max) {
		return Math.min(max, Math.max(min, value));
	}

	/**
	 * The visible x range can run past the data, e.g. a lowest index of -1, so both ends are
	 * clamped into allDates before their dates are shown.
	 */
	private void refreshDates() {
		DateTime min = allDates.get(clamp(chart.getLowestVisibleXIndex(), 0, allDates.size() - 1));
		DateTime max = allDates.get(clamp(chart.getHighestVisibleXIndex(), 0, allDates.size() - 1));
		minDate.setText(branchIndex.updateInterval.dateToString(min));
		maxDate.setText(branchIndex.updateInterval.dateToString(max));
	}

	/**
	 * When resetSelected is false, it centres on and selects the last non-null value. When it is
	 * true, it keeps the x under the chart centre and the current selection. It then finds the min
	 * and max in a window of visibleXValues points either side, turns them into a vertical zoom,
	 * and zooms with or without animation.
	 */
	private void refreshScale(final boolean animated, boolean resetSelected) {
		float selectedPosition;
		float maxValue;
		float minValue;
		int beginIndex;
		int endIndex;
		if (!resetSelected) {
			selectedPosition = 0;
			// Scans backwards for the last non-null value; if every value is null, the position
			// stays 0.
			for (int i = allValues.size() - 1; i >= 0; i--) {
				if (allValues.get(i) != null) {
					selectedPosition = i;
					break;
				}
			}
			ILineDataSet lineDataSet = chartData.getDataSetByIndex(0);
			int selectedPositionRounded = (int) selectedPosition;
			setSelectedEntry(lineDataSet.getEntryForXIndex(selectedPositionRounded), selectedPositionRounded);
			//TODO what if no leveles
			chart.highlightValue(selectedPositionRounded, 0,
					false
			);
		} else {
			final PointF center = chart.getCenter();
			// Converts the chart's centre pixel into an x value through the left-axis transformer.
			selectedPosition = (float) chart.getTransformer(YAxis.AxisDependency.LEFT).getValuesByTouchPoint(center.x, center.y).x;
		}
		int selectedPositionInt = (int) selectedPosition;
		// E.g. position 100 with visibleXValues 30 over 120 values gives the window 70..119 after
		// clamping.
		beginIndex = clamp(selectedPositionInt - visibleXValues, 0, allValues.size() - 1);
		endIndex = clamp(selectedPositionInt + visibleXValues, 0, allValues.size() - 1);
		// The bounds start inverted, so a window of only nulls leaves maxValue below minValue.
		minValue = Float.MAX_VALUE;
		maxValue = -Float.MAX_VALUE;
		for (int i = beginIndex; i <= endIndex; i++) {
			BranchIndex.Value value = allValues.get(i);
			if (value != null) {
				if (value.value < minValue) minValue = value.value;
				if (value.value > maxValue) maxValue = value.value;
			}
		}

		float newSpreadY;
		float top;
		if (maxValue < minValue) {//no data
			// With no values in the window, the full spread is kept, giving a vertical zoom of 1
			// centred at 0.
			newSpreadY = spreadY;
			top = 0;
		} else {
			// Range plus a 10% margin of the full spread, capped at the full spread. For example,
			// with spreadY 100 and values 40..60, 20 + 10 = 30, so yZoom is 100/30 ≈ 3.33,
			// centered on 50. Not rounded, so a small spread never becomes 0.
			newSpreadY = Math.min(spreadY, maxValue - minValue + spreadY * 0.1f);
			top = (maxValue + minValue) / 2;
		}

		// An index whose values are all equal has no spread to zoom into.
		final float yZoom = newSpreadY > 0 ? spreadY / newSpreadY : 1;
		final float centerX = selectedPosition;
		final float centerY = top;

		if (animated) {
			// A shift under one unit reuses the previous centre, so slight drift does not trigger
			// a visible re-zoom.
			if (Math.abs(previousCenterX - centerX) < 1) {
				selectedPosition = previousCenterX; //prevent zoom blinks
			}
			if (Math.abs(previousCenterY - centerY) < 1) {
				top = previousCenterY;  //prevent zoom blinks
			}
			chart.zoomAndCenterAnimated(xZoom, yZoom, selectedPosition, top, YAxis.AxisDependency.LEFT, 300);
			previousCenterX = selectedPosition;
			previousCenterY = top;
		} else {
			chart.zoom(xZoom, yZoom, selectedPosition, top, YAxis.AxisDependency.LEFT);
		}

		// The 310 ms delay lets the 300 ms animation finish, so the date labels read the final
		// viewport.
		new Handler().postDelayed(refreshDatesRunnable, animated ? 310 : 10);
	}

	/**
	 * Refits around the current centre without changing the selected point.
	 */
	private Runnable refreshScaleRunnable = new Runnable() {
		@Override
		public void run() {
			refreshScale(true, true);
		}
	};

	private Runnable refreshDatesRunnable = new Runnable() {
		@Override
		public void run() {
			refreshDates();
		}
	};

	/**
	 * The entry's data is cast to a Pair of date and value. The change is shown green with a plus
	 * sign when it is zero or more, and red otherwise. With Locale.US, a diff of 0.0123 prints as
	 * "+1.23%" and -0.005 as "-0.50%".
	 */
	private void setSelectedEntry(Entry e, Integer i) {
		if (e == null) {
			selectedChartContainerEmpty.setVisibility(View.VISIBLE);
			selectedChartContainerFilled.setVisibility(View.INVISIBLE);
			selectedPoint = null;
		} else {
			selectedChartContainerEmpty.setVisibility(View.INVISIBLE);
			selectedChartContainerFilled.setVisibility(View.VISIBLE);
			selectedPoint = i;
			DateTime date = (DateTime) ((Pair) e.getData()).first;
			BranchIndex.Value value = (BranchIndex.Value) ((Pair) e.getData()).second;
			selectedValue.setText(value.getFormattedValue(branchIndex));
			selectedDate.setText(value.getFormattedDate(branchIndex));
			float diff = branchIndex.getDiff(date);
			if (diff >= 0) selectedChange.setTextColor(getResources().getColor(R.color.darkish_green));
			else selectedChange.setTextColor(getResources().getColor(R.color.tomato));
			selectedChange.setText(String.format(Locale.US, "%s%.2f%%", diff >= 0 ? "+" : "", diff * 100));

			selectedChangeIcon.setImageResource(diff >= 0 ? R.drawable.icn_up : R.drawable.icn_down);
		}
	}

	/**
	 * The Scale tag is what setSelectedScale and the default selection read; the background is
	 * replaced by the caller according to the button's position.
	 */
	private View createDateRangeButton(final Scale scale) {
		Button result = new Button(getActivity());
		result.setTag(scale);
		result.setText(scale.getTitleRes());
		UIUtils.setEYRegularFont(getContext(), result);
		result.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		result.setTextColor(getResources().getColor(R.color.black));
		result.setGravity(Gravity.CENTER);
		result.setBackgroundResource(R.drawable.btn_tab_whole);

		result.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setSelectedScale(scale, true);
			}
		});

		return result;
	}

	private View createDateRangeDelimeter() {
		View result = new View(getActivity());
		result.setBackgroundColor(getResources().getColor(R.color.graph_secondary));
		return result;
	}

	/**
	 * Applicable scales keep their declaration order, and at least one always applies: WEEK for
	 * daily data, SIX_MONTHS otherwise. So get(0) below has a button to read.
	 */
	private void recreateDateRangeButtons() {
		dateRangeSelectorContainer.setVisibility(View.VISIBLE);

		dateRangeSelectorContainer.removeAllViews();

		dateRangeButtons = new ArrayList<View>();

		List<Scale> buttonsToAdd = new ArrayList<Scale>();

		for (Scale scale : Scale.values()) {
			if (scale.isApplicable(branchIndex)) {
				buttonsToAdd.add(scale);
			}
		}

		for (int i = 0; i < buttonsToAdd.size(); i++) {
			Scale itm = buttonsToAdd.get(i);
			View nu = createDateRangeButton(itm);
			// A single button gets the whole-tab shape; otherwise the first is left, the last is
			// right, and the rest are centre.
			if (i == 0 && buttonsToAdd.size() == 1) {
				nu.setBackgroundResource(R.drawable.btn_tab_whole);
			} else if (i == 0) {
				nu.setBackgroundResource(R.drawable.btn_tab_left);
			} else if (i == buttonsToAdd.size() - 1) {
				nu.setBackgroundResource(R.drawable.btn_tab_right);
			} else {
				nu.setBackgroundResource(R.drawable.btn_tab_center);
			}
			nu.setPadding(0,0,0,0);

			dateRangeButtons.add(nu);
		}

		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
		buttonParams.weight = 1.0f;
		LinearLayout.LayoutParams delimiterParams = new LinearLayout.LayoutParams(DIPConvertor.dptopx(1), ViewGroup.LayoutParams.MATCH_PARENT);
		// Weight sum equals the button count with weight 1 each, so the buttons share the width
		// equally around the 1 dp delimiters.
		dateRangeSelectorContainer.setWeightSum(dateRangeButtons.size());
		for (int i = 0; i < dateRangeButtons.size(); i++) {
			View dateRangeButton = dateRangeButtons.get(i);

			dateRangeSelectorContainer.addView(dateRangeButton, buttonParams);

			if (i != dateRangeButtons.size() - 1) {
				dateRangeSelectorContainer.addView(createDateRangeDelimeter(), delimiterParams);
			}
		}

		// Defaults to the first applicable range, otherwise re-marks the stored one; no refresh
		// here because setData refits right after.
		if (selectedScale == null) {
			setSelectedScale((Scale) dateRangeButtons.get(0).getTag(), false);
		} else {
			setSelectedScale(selectedScale, false);
		}
	}

	/**
	 * Marks only the matching button as selected. The refit runs only when refresh is requested
	 * and graph data is present, since refreshViewport reads allDates.
	 */
	private void setSelectedScale(Scale scale, boolean refresh) {
		selectedScale = scale;

		for (View button : dateRangeButtons) {
			Scale tagScale = (Scale) button.getTag();
			if (tagScale == scale) {
				button.setSelected(true);
			} else {
				button.setSelected(false);
			}
		}


		if (allDates != null && refresh) {
			refreshViewport();
			refreshScale(true, true);
		}
	}

	/**
	 * Needs selectedScale and allDates set; e.g. THREE_MONTHS on weekly data sets visibleXValues
	 * to 12.
	 */
	private void refreshViewport() {
		visibleXValues = selectedScale.getPointsCount(branchIndex.updateInterval);
		// Divided as floats, so 400 dates at 90 points gives 4.44, not 4.
		xZoom = (float) allDates.size() / visibleXValues;
	}

	@Override
	public void onResume() {
		// The presenter is started on each resume; onStop drops it, so a later resume starts
		// nothing until setPresenter is called again.
		super.onResume();
		if(presenter != null) presenter.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		if(presenter != null) {
			presenter.stop();
			presenter = null;
		}
	}

	@Override
	public void setLoadingIndicator(boolean active) {
		if (active) {
			loadingView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.INVISIBLE);
			// Before Android M the spinner's animation drawable is started in a post on the view;
			// from M on it starts at once.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				loadingView.post(new Runnable() {
					@Override
					public void run() {
						((AnimationDrawable) loadingView.getIndeterminateDrawable()).start();
					}
				});
			} else {
				((AnimationDrawable) loadingView.getIndeterminateDrawable()).start();
			}
		} else {
			loadingView.setVisibility(View.INVISIBLE);
			contentView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showNoData() {
		emptyPlacehodler.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.INVISIBLE);
		selectedChartContainerEmpty.setVisibility(View.INVISIBLE);
		selectedChartContainerFilled.setVisibility(View.INVISIBLE);
		dateRangeSelectorContainer.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setData(BranchIndex branchIndex) {
		//show data
		emptyPlacehodler.setVisibility(View.GONE);
		this.branchIndex = branchIndex;
		contentView.setVisibility(View.VISIBLE);
		title.setText(branchIndex.title);
		recreateDateRangeButtons();

		refreshViewport();
		refreshScale(false, false);
		//show chart
		chart.animateY(500);
	}

	@Override
	public void setPresenter(BranchIndicesDetailsContract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void setGraphData(List<DateTime> allDates, List<BranchIndex.Value> allValues, float spreadY, LineData chartData) {
		//populate viewport for chart
		this.allDates = allDates;
		this.allValues = allValues;
		this.spreadY = spreadY;

		this.chartData = chartData;
		chart.setData(this.chartData);
	}
}
