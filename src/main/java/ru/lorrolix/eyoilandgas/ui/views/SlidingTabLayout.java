/*
 * Builds one tab per page of a ViewPager's adapter inside a TabStrip, a LinearLayout that draws
 * the selection line under the chosen tab itself. Swiping the pager and tapping a tab both end in
 * selectTab. selectTab marks the chosen child, scrolls to it and redraws the strip. Tabs are
 * created only in setViewPager, so setCustomTabView has to come before it.
 */
package ru.lorrolix.eyoilandgas.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab bar for a ViewPager: a horizontal strip with one tab per page title and a line under the
 * selected tab. Used by fragments whose activity has no TabLayout of its own.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Only child of this scroll view; holds the tabs and the position the line is drawn under.
     */
    private final TabStrip tabStrip;
    /**
     * Zero means each tab is a centred TextView built in code.
     */
    private int tabViewLayoutId;
    /**
     * Zero means the tab's root view is itself the title TextView.
     */
    private int tabViewTextViewId;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the view's width when it is narrower, so the weighted tabs share
        // that width.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Each tab is inflated from layoutResId; its title goes into the TextView textViewId, or into
     * the root itself when textViewId is 0.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /** Colours of the selection line, cycled by tab position. */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.colors = colors;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager pager) {
        // Tabs from an earlier call are dropped first, so a second call rebuilds the strip rather
        // than appending to it.
        tabStrip.removeAllViews();
        viewPager = pager;
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The pager must already have its adapter, since the tabs are counted from it here.
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = createTabView();
            // When textViewId is 0 the inflated root, or the built TextView, must itself be a
            // TextView for this cast.
            TextView title = tabViewTextViewId == 0 ? (TextView) tab : (TextView) tab.findViewById(tabViewTextViewId);
            title.setText(adapter.getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share, e.g. three tabs across 360 px
            // get 120 px each.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Selects the pager's current page, e.g. a pager already on page 2 starts with the third
        // tab marked.
        selectTab(pager.getCurrentItem());
    }

    private View createTabView() {
        if (tabViewLayoutId != 0) {
            return LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
        }
        TextView textView = new TextView(getContext());
        // 16 dp in pixels: at density 2.0 this is 32 px of padding on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(android.view.Gravity.CENTER);
        return textView;
    }

    private void selectTab(int position) {
        tabStrip.selectedPosition = position;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // Setting the selected state lets tab layouts switch to selected-state colours or
            // drawables.
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        View selected = tabStrip.getChildAt(position);
        if (selected != null) {
            // Scrolls so the chosen tab's left edge sits at the left of the view, as far as the
            // scroll range allows.
            smoothScrollTo(selected.getLeft(), 0);
        }
        // The strip must redraw itself, because moving the line changes none of its children.
        tabStrip.invalidate();
    }

    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private final int thickness;
        /**
         * Single default colour, used until setSelectedIndicatorColors replaces it.
         */
        int[] colors = new int[]{0xFF33B5E5};
        int selectedPosition;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this the selection line never appears.
            setWillNotDraw(false);
            thickness = (int) (3 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selected = getChildAt(selectedPosition);
            // An empty colour array, or a position with no tab, draws no line.
            if (selected != null && colors.length > 0) {
                // Colours cycle by position: with two colours, tab 3 gets colors[1] (3 % 2 = 1).
                paint.setColor(colors[selectedPosition % colors.length]);
                // The line runs from the tab's left to right edge across the bottom thickness
                // pixels of the strip.
                canvas.drawRect(selected.getLeft(), getHeight() - thickness, selected.getRight(), getHeight(), paint);
            }
        }
    }
}
