package com.evvenor.nukkadshops.modules.activity.categeries;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvenor.nukkadshops.modules.activity.BottomBarBaseFragment;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.services.model.MenuSection;
import com.evvenor.nukkadshops.util.PrefsHelper;

import java.util.ArrayList;

/**
 * The categories tab: the store's categories as a list, loaded afresh when the tab opens. A tap
 * opens the category with its sub-category tabs.
 */
public class CategeryFragment extends BottomBarBaseFragment {
    private Activity mContext;
    private ListView mCategoryListView;
    private ArrayAdapter<String> mCategoryAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCategoryListView = new ListView(mContext);
        initViews();
        registerEvents();
        fetchDataFromServer();
        return mCategoryListView;
    }

    @Override
    protected void initViews() {
        mCategoryAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, new ArrayList<String>());
        mCategoryListView.setAdapter(mCategoryAdapter);
    }

    @Override
    protected void registerEvents() {
        mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mHomeClickListener.onCategeryClicked(position);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) mContext).setTitleAndMenu(PrefsHelper.getString(mContext, "storeName", ""), 0);
    }

    @Override
    public MenuSection getCategoryFromList(int position) {
        return categorylist.get(position);
    }

    @Override
    public void replaceFragment(Fragment fragment, String simpleName, boolean isTobeAdd, int animID) {
        fragmentTransaction(simpleName, fragment, isTobeAdd, animID);
    }

    /**
     * The service may answer off the main thread. Without a network answer (-1) the retry page
     * loads again.
     */
    @Override
    public void onApiResponseReceived(final boolean status, final int code, final String message) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status) {
                    categorylist.clear();
                    categorylist.addAll(getApp().getFetchService().getCategories());
                    mCategoryAdapter.clear();
                    for (MenuSection category : categorylist) {
                        mCategoryAdapter.add(category.getDescription());
                    }
                    saveStoreAndCartDetails();
                    mContext.invalidateOptionsMenu();
                } else if (code == -1) {
                    ((MainActivity) mContext).setFragmentPageListener(new MainActivity.ReloadListener() {
                        @Override
                        public void reload(View v) {
                            fetchDataFromServer();
                        }
                    });
                }
                ((MainActivity) mContext).operationComplete(status, code, message);
                ((MainActivity) mContext).dismissProgressDialog();
            }
        });
    }

    @Override
    public void onBannersDataReceived() {
        // This tab shows no banners.
    }

    @Override
    public void setStoreName(String name) {
        ((MainActivity) mContext).setTitleAndMenu(name, 0);
    }
}
