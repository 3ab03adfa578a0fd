/*
 * Hosts a two-page ViewPager of HistoryFragment pages, "active" and "past", under a
 * SlidingTabLayout. On each page change the listener pauses the previously shown page and resumes
 * the new one through FragmentLifeCycle, using the pages the pager already holds. The layout,
 * adapter and tabs are built once; later onCreateView calls reuse the root view. On resume, a
 * refresh flag in the orders service clears both cached order lists and resets the adapter.
 */
package com.evvenor.nukkadshops.modules.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.ns.arief.R;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.customcomponents.SlidingTabLayout;
import com.evvenor.nukkadshops.modules.stores.BaseFragment;
import com.evvenor.nukkadshops.util.AnalyticsHelper;

public class HistoryTabFragment extends BaseFragment implements FragmentLifeCycle {
    public ViewPager mPager;
    public SlidingTabLayout slidingTabLayout;
    private final String TAG = HistoryTabFragment.class.getSimpleName();
    private ViewPagerAdapter mPagerAdapter;
    private View rootView;
    private Activity mContext;
    String eventID = "";
    /**
     * Listener for ViewPager page change
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Last selected page; starts at 0 to match the first page shown.
        private int currentPosition = 0;

        @Override
        public void onPageSelected(int position) {
            hideSoftKeyboard();
            // getItem builds a new HistoryFragment on every call, so the pages the pager shows are
            // taken from instantiateItem, which answers the page already there.
            FragmentLifeCycle fragmentToHide = (FragmentLifeCycle) mPagerAdapter
                    .instantiateItem(mPager, currentPosition);
            // Every page must implement FragmentLifeCycle, or these casts fail.
            fragmentToHide.onPauseFragment();

            FragmentLifeCycle fragmentToShow = (FragmentLifeCycle) mPagerAdapter
                    .instantiateItem(mPager, position);
            fragmentToShow.onResumeFragment();
            // Stored after both calls so the next change pauses this page.
            currentPosition = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void init() {
        initViews();
        registerEvents();
    }

    @Override
    protected void initViews() {
        final Handler handler = new Handler();
        // Child fragment manager, because the pages live inside this fragment.
        mPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        mPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(0);

        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) rootView
                .findViewById(R.id.sliding_tabs);
        slidingTabLayout.setTabTitleTextSize(15);
        slidingTabLayout.setCustomTabView(R.layout.user_tab_view,
                R.id.tab_view);
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(
                R.color.white));
        slidingTabLayout.setDistributeEvenly(true);

        // The listener is given to the tab layout, which is then bound to the pager.
        slidingTabLayout.setOnPageChangeListener(pageChangeListener);
        slidingTabLayout.setViewPager(mPager);
        // Setting the adapter does not call onPageSelected for page 0, so it is called by hand 300
        // ms later; with currentPosition at 0 it pauses and then resumes page 0.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                pageChangeListener.onPageSelected(0);
            }
        }, 300);
    }

    @Override
    public void onResumeFragment() {

    }

    // Invoked when this fragment is no more visible
    @Override
    public void onPauseFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) mContext).setTitleAndMenu(getString(R.string.orders_screen), 1);
        // Only after the views exist, and only when the orders service is flagged as refreshing.
        if (mPagerAdapter != null && getApp().getOrdersService().isRefreshing()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Both cached lists are emptied before the adapter is set again, so the pages
                    // start from empty lists; the flag is cleared so this runs once per refresh.
                    getApp().getOrdersService().getPrimaryOrders().getResults()
                            .clear();
                    getApp().getOrdersService().getSecondaryOrders().getResults()
                            .clear();
                    getApp().getOrdersService().setRefreshing(false);
                    mPager.setAdapter(mPagerAdapter);
                }
            }, 300);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_history_tab,
                    container, false);
            init();
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    protected void registerEvents() {
    }

    public void onStart() {
        super.onStart();
        // Paired with onStop, logging the same event with true on start and false on stop.
        AnalyticsHelper.logEventWithFlag("HistorySelection", true);
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsHelper.logEventWithFlag("HistorySelection", false);
    }

    /**
     * Titles and getItem share page order: index 0 is active orders, index 1 is history.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        String[] titles = new String[]{getString(R.string.active_orders),
                getString(R.string.history)};

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh page each call; the history type tells it which orders to show. getCount is
            // 2, so only positions 0 and 1 reach here.
            Fragment fragment = new HistoryFragment();
            Bundle bundle = new Bundle();
            String historyType;
            switch (position) {
                case 0:
                    historyType = "active";
                    bundle.putString("historyType",
                            historyType);
                    break;

                case 1:
                    historyType = "past";
                    bundle.putString("historyType",
                            historyType);
                    break;

            }
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
