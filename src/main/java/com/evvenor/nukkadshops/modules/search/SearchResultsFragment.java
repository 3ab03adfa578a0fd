/*
 * Shows store search results for the key passed in the fragment arguments under "searchKey". The
 * root view is inflated once and reused. On first creation, init reads the arguments and builds
 * the list around the fetch service's search-results object. After 300 ms it calls getAPIData,
 * which logs an analytics event and starts the search. The callback then refreshes the list or
 * shows the returned message on the UI thread. Without a connection, getAPIData registers a reload
 * listener on MainActivity that calls it again.
 */
package com.evvenor.nukkadshops.modules.search;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.adapter.SubCategoryItemsRecyclerAdapter;
import com.evvenor.nukkadshops.modules.stores.BaseFragment;
import com.evvenor.nukkadshops.services.OperationCallback;
import com.evvenor.nukkadshops.util.AnalyticsHelper;
import com.evvenor.nukkadshops.util.NetworkUtils;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SearchResultsFragment extends BaseFragment {

	/**
	 * Set in onAttach and cast to MainActivity in several places, so this fragment must be hosted
	 * by MainActivity.
	 */
	private Activity mContext = null;
	private Bundle mBundle = null;
	private RecyclerView mSubCategoryItemsRecyclerView = null;
	private SubCategoryItemsRecyclerAdapter mSubCategoryItemsRecyclerAdapter = null;
	private ViewGroup mRootView = null;
    private String eventID = "";


    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Keeping mRootView keeps the built list and loaded results when the view is recreated;
        // the old parent must drop it before it is returned again.
        if (mRootView == null) {
			mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_sub_category, container, false);
            init();
		} else {
			ViewParent parent = mRootView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(mRootView);
			}
		}
		return mRootView;
	}

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)mContext).setTitleAndMenu(mBundle.getString("searchKey"),1);
    }

	private void init() {
		mBundle = getArguments();
		initViews();
		initObjects();
		registerEvents();
        // The Handler is created on the main thread here, so getAPIData and its progress dialog
        // run there after the 300 ms delay.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getAPIData();
            }
        },300);

	}

	@Override
	protected void initViews() {
        mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mSubCategoryItemsRecyclerView = (RecyclerView) mRootView.findViewById(R.id.sub_category_items_recycler_view);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
		mSubCategoryItemsRecyclerView.setLayoutManager(linearLayoutManager);
		// Allows up to 20 spare rows of view type 0 to be kept for reuse.
		mSubCategoryItemsRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 20);

	}

	@Override
	protected void registerEvents() {
	}
	private void initObjects()
	{
		// The list label comes from the stored "onlineSpLable" preference, falling back to
		// R.string.sp when none is saved.
		mSubCategoryItemsRecyclerAdapter = new SubCategoryItemsRecyclerAdapter(mContext, getApp().getFetchService().getSearchResults(), 2, new LinkedHashMap<String, String>(), null, PrefsHelper.getString(mContext, "onlineSpLable", getString(R.string.sp)));
		mSubCategoryItemsRecyclerView.setAdapter(mSubCategoryItemsRecyclerAdapter);
		mSubCategoryItemsRecyclerAdapter.categoryName = mBundle.getString("searchKey");
	}
	private void getAPIData()
	{
		if(!NetworkUtils.isConnected(mContext)) {
			// retry once the user asks to reload
			((MainActivity) mContext).setFragmentPageListener(new MainActivity.ReloadListener() {
				@Override
				public void reload(View v) {
					// Retries the whole request, including the connectivity check, each time the
					// user asks to reload.
					getAPIData();
				}


			});

			return;
		}
		showProgressDialog();
		// A missing store id is sent as an empty string rather than stopping the search.
		String storeId = PrefsHelper.getString(mContext, "storeId", "");
		String searchKey = mBundle.getString("searchKey");
		ToastHelper.logInfo("STORE_ID" + storeId);
		ToastHelper.logInfo("searchKey" + searchKey);

        Map<String,String> eventValues = new HashMap<String,String>();
        eventValues.put("StoreId",storeId);
        eventValues.put("Search Key",searchKey);

        AnalyticsHelper.logEventWithParams("Text Search",eventValues);
		getApp().getFetchService().searchStores(storeId,1,searchKey, new OperationCallback() {
			@Override
			public void operationComplete(final boolean status, int requestCode, final String message) {

				// The callback may arrive off the UI thread, so every view change is posted to it.
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if(status) {
							// Success only triggers a refresh, so the rows shown are whatever the
							// search left in the object given to the adapter.
							mSubCategoryItemsRecyclerAdapter.notifyDataSetChanged();
						}
						else {
							mRootView.findViewById(R.id.sub_categories_text_for_nodata).setVisibility(View.VISIBLE);
							((TextView)mRootView.findViewById(R.id.sub_categories_text_for_nodata)).setText(message);

						}
						// A successful search with no rows still shows the no-data view, keeping
						// the layout's own text.
						if(mSubCategoryItemsRecyclerAdapter.getItemCount() == 0){
							mRootView.findViewById(R.id.sub_categories_text_for_nodata).setVisibility(View.VISIBLE);
						}
						// Reached on both outcomes, closing the dialog opened before the request.
						dismissProgressDialog();
					}
				});
			}
		});
	}
    @Override
    public void onStart() {
        super.onStart();
        // Paired with the false flag in onStop to mark when the search screen is visible.
        AnalyticsHelper.logEventWithFlag("Search_Screen",true);

    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsHelper.logEventWithFlag("Search_Screen",false);

    }
}
