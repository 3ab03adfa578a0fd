/*
 * Shows a store's name, tag line, opening and closing times and payment options. loadData runs on
 * each resume and takes them either from the store list at the argument position or, with no
 * arguments, from the cart details when its origin is non-empty; each time is split into value and
 * AM/PM parts. onResume then puts the title with the info suffix and any tag line on MainActivity,
 * which is why loadData must run first.
 */
package com.evvenor.nukkadshops.modules.stores;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.util.AnalyticsHelper;
import com.evvenor.nukkadshops.util.FormatUtils;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.adapter.PaymentOptionsAdapter;
import com.evvenor.nukkadshops.services.model.CategoryInfo;
import com.evvenor.nukkadshops.services.model.LabelInfo;

import java.util.ArrayList;

public class StoreInformationFragment extends BaseFragment {

    private Activity mContext = null;
    private RecyclerView mListView;
    private View mRootView;
    private TextView textViewOpenTimes, textViewOpenTimesAmPm, textViewCloseTimes, textViewCloseTimesAmPm,paymentOptionText;
    private String titleName = "";
    private String eventID = "";
    private String tagLine="";


    private void init() {
        initViews();
        registerEvents();

    }

    /**
     * Each to12HourTime result is split on spaces and must yield at least two parts, or reading
     * part 1 throws ArrayIndexOutOfBoundsException.
     */
    private void loadData() {
        Bundle arguments = getArguments();
        ArrayList<LabelInfo> paymentOptionsList = new ArrayList<>();
        String openTime, closeTime;
        if (getArguments() != null) {
            // Arguments without "position" read 0, the first store.
            int position = arguments.getInt("position");
            ArrayList<CategoryInfo> openCloseTimeList = getApp().getFetchService().getStoreLocation().getStores();
            // A null or empty store list leaves the views untouched and titleName at its earlier
            // value.
            if (openCloseTimeList != null && openCloseTimeList.size() > 0) {
                titleName = openCloseTimeList.get(position).getTitle();
                 tagLine = openCloseTimeList.get(position).getLogo().trim();
                openTime = openCloseTimeList.get(position).getBanner();
                closeTime = openCloseTimeList.get(position).getIcon();

                String[] openTimeWithAmPm = FormatUtils.to12HourTime(openTime).split(" ");
                String[] closeTimeWithAmPm = FormatUtils.to12HourTime(closeTime).split(" ");
                textViewOpenTimes.setText(openTimeWithAmPm[0]);
                textViewOpenTimesAmPm.setText(openTimeWithAmPm[1]);
                textViewCloseTimes.setText(closeTimeWithAmPm[0]);
                textViewCloseTimesAmPm.setText(closeTimeWithAmPm[1]);

                paymentOptionsList = openCloseTimeList.get(position).getSubCategories();

                PaymentOptionsAdapter mPaymentOptionsAdapter = new PaymentOptionsAdapter(mContext, paymentOptionsList, null, null, false);
                // The list only displays options; it is disabled so it takes no input.
                mListView.setEnabled(false);
                mListView.setAdapter(mPaymentOptionsAdapter);
                // Hiding the label and list for an empty payment list happens only in this branch;
                // the cart branch shows the list even when empty.
                if (paymentOptionsList.size() == 0) {
                    paymentOptionText.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                }
            }

        } else {
            // An empty origin leaves the screen unfilled and the title at its earlier value.
            if (!getApp().getFetchService().getCart().getOrigin().isEmpty()) {
                titleName = getApp().getFetchService().getCart().getOrigin();
                tagLine = getApp().getFetchService().getCart().getWarranty().trim();
                openTime = getApp().getFetchService().getCart().getCertification();
                closeTime = getApp().getFetchService().getCart().getMaterial();
                String[] openTimeWithAmPm = FormatUtils.to12HourTime(openTime).split(" ");
                String[] closeTimeWithAmPm = FormatUtils.to12HourTime(closeTime).split(" ");
                textViewOpenTimes.setText(openTimeWithAmPm[0]);
                textViewOpenTimesAmPm.setText(openTimeWithAmPm[1]);
                textViewCloseTimes.setText(closeTimeWithAmPm[0]);
                textViewCloseTimesAmPm.setText(closeTimeWithAmPm[1]);


                paymentOptionsList = getApp().getFetchService().getCart().getImages();
                mListView.setEnabled(false);

                PaymentOptionsAdapter mPaymentOptionsAdapter = new PaymentOptionsAdapter(mContext, paymentOptionsList, null, null, false);

                mListView.setAdapter(mPaymentOptionsAdapter);


            }
        }


    }


    @Override
    protected void initViews() {

        View openTimes =mRootView.findViewById(R.id.storesOpenTime);
        View closeTimes = mRootView.findViewById(R.id.storesCloseTime);
        // Both included layouts use the same child ids, so each lookup runs within its own parent
        // view.
        textViewOpenTimes = (TextView) openTimes.findViewById(R.id.time_layout_timevalue);
        textViewOpenTimesAmPm = (TextView) openTimes.findViewById(R.id.time_layout_timetype);
        textViewCloseTimes = (TextView) closeTimes.findViewById(R.id.time_layout_timevalue);
        textViewCloseTimesAmPm = (TextView) closeTimes.findViewById(R.id.time_layout_timetype);

        mListView = (RecyclerView) mRootView.findViewById(R.id.listView_store_payments);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(mLayoutManager);
        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        paymentOptionText=(TextView)mRootView.findViewById(R.id.paymentoption_text);

    }

    @Override
    protected void registerEvents() {

    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are found once per instance, while loadData runs on every resume, so returning to
        // the screen refreshes its data.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.store_info_layout, container, false);
            init();
        } else {
            // Do not inflate the layout again.
            // The returned View of onCreateView will be added into the fragment.
            // However it is not allowed to be added twice even if the parent is same.
            // So we must remove rootView from the existing parent view group
            // (it will be added back).
            ViewParent parent = mRootView.getParent();
            if (parent != null)
                ((ViewGroup) parent).removeView(mRootView);

        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
        ((MainActivity) mContext).setTitleAndMenu(titleName + " " + getString(R.string.info), 1);
         // The tag line is set only when non-empty after trimming.
         if(!TextUtils.isEmpty(tagLine))
             ((MainActivity) mContext).setTagLineAndMenu(tagLine);

    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsHelper.logEventWithFlag("StoreInfo_Screen", true);

    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsHelper.logEventWithFlag("StoreInfo_Screen", false);

    }
}
