/*
 * Builds a scrolling row of tab views for a ViewPager and draws a bar under the page on show.
 * setViewPager clears the strip, registers the inner page listener, adds one tab per adapter page
 * and marks the pager's current item. The inner listener stores the page position and swipe
 * fraction. dispatchDraw reads those two values to place the bar, sliding it between two
 * neighbouring tabs while the user swipes.
 */
package com.evvenor.nukkadshops.modules.customcomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager, one per page, titled with the adapter's page titles and inflated
 * from the custom tab view. A tap on a tab shows its page; a bar in the indicator colour follows
 * the selected page. Page events are handed on to the listener set with setOnPageChangeListener.
 * The tab view, text size and indicator colour must be set before setViewPager.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * The scroll view's only child; tab i is child i, so a page position can be used directly as a
     * child index.
     */
    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint();
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private int tabTitleTextSize;
    private boolean distributeEvenly;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;
    /**
     * Leftmost page of the current swipe, or the selected page; written by the inner listener and
     * by selectTab, read by dispatchDraw.
     */
    private int selectedPosition;
    /**
     * Fraction from 0 up to 1 of the way from selectedPosition to the next tab; 0 when no swipe is
     * under way.
     */
    private float selectionOffset;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The bar is redrawn on every scroll event, so it follows the finger instead of
            // jumping once the page settles.
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // selectTab clears the swipe fraction, so the bar settles exactly under the chosen
            // tab.
            selectTab(position);
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the full width, which the weighted tab widths of
        // setDistributeEvenly need in order to share it.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Only the first colour is used, so at least one colour must be passed.
        indicatorPaint.setColor(colors[0]);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setTabTitleTextSize(int size) {
        tabTitleTextSize = size;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Without this, calling setViewPager again would add a second set of tabs after the first.
        tabStrip.removeAllViews();
        // Removing first keeps the inner listener registered once when setViewPager is called
        // again with the same pager.
        viewPager.removeOnPageChangeListener(pageListener);
        viewPager.addOnPageChangeListener(pageListener);
        populateTabStrip();
        // Marks the opening page at once, without waiting for a page event.
        selectTab(viewPager.getCurrentItem());
    }


    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The strip is passed only for layout parameters (false); the tab is added at the end
            // of the loop.
            View tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            TextView tabTitleView = (TextView) tabView.findViewById(tabViewTextViewId);
            tabTitleView.setText(adapter.getPageTitle(i));
            // A size of 0 or less keeps the text size set in the tab layout; otherwise the value
            // is taken as sp.
            if (tabTitleTextSize > 0) {
                tabTitleView.setTextSize(tabTitleTextSize);
            }
            if (distributeEvenly) {
                // Width 0 with weight 1 gives every tab an equal share: for example, three tabs on
                // a 300 px strip get 100 px each.
                tabView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            }
            // Copied into a final local so that each click listener keeps its own page index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView);
        }
    }

    private void selectTab(int position) {
        selectedPosition = position;
        selectionOffset = 0f;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // Selected state lets state-list colours or drawables in the tab layout style the
            // current tab.
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the bar lies on top of the tabs.
        super.dispatchDraw(canvas);
        // getChildAt gives null when there is no tab at that index, for example before
        // setViewPager or with an empty adapter; then no bar is drawn.
        View selectedTab = tabStrip.getChildAt(selectedPosition);
        if (selectedTab == null) {
            return;
        }
        float left = selectedTab.getLeft();
        float right = selectedTab.getRight();
        View nextTab = tabStrip.getChildAt(selectedPosition + 1);
        if (selectionOffset > 0f && nextTab != null) {
            // Example: the tab spans 0 to 100, the next tab spans 100 to 250 and the offset is
            // 0.4, so left becomes 40 and right becomes 100 + 0.4 × 150 = 160.
            left += selectionOffset * (nextTab.getLeft() - left);
            right += selectionOffset * (nextTab.getRight() - right);
        }
        // 3 dp in pixels: at density 2 the bar is 6 px tall, drawn flush with the bottom edge.
        float indicatorHeight = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
