/*
 * Shows the user's orders, grouped by store, in an expandable list for the history type passed in
 * the arguments under "historyType". onCreateView reads that type and inflates the layout only
 * once, reusing it later. initViews binds the widgets and starts getOrderHistory, which asks the
 * orders service for data and builds the adapter on the UI thread from the service's stored
 * results. Tapping an order opens HistoryOrderItemDetails with its store and order ids. A failed
 * or offline fetch registers a reload listener on MainActivity that repeats the same fetch.
 */
package com.evvenor.nukkadshops.modules.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.ns.arief.R;
import com.evvenor.nukkadshops.services.OperationCallback;
import com.evvenor.nukkadshops.util.AnalyticsHelper;
import com.evvenor.nukkadshops.util.NetworkUtils;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.modules.activity.BaseActivity;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.adapter.ActiveOrdersExpandableListAdapter;
import com.evvenor.nukkadshops.modules.stores.BaseFragment;
import com.evvenor.nukkadshops.services.model.ShopGroup;
import com.evvenor.nukkadshops.services.model.ShopOffer;
import com.evvenor.nukkadshops.services.model.ShopSection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActiveOrderHistoryFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Kept across onCreateView calls, so the inflated layout and its adapter are reused when the
     * fragment is shown again.
     */
    public  View view;
    public ArrayList<Object> historyModelArrayList;
    public ArrayList<Object> historyArrayList;
    public FragmentTransaction fragmentTransaction;
    private Activity mContext;
    private LinearLayoutManager mLayoutManager;
    private LinearLayout secLayout;
    ViewSwitcher switcher;

    /**
     * Parallel lists for one group of orders. Index i of itemsGroupList pairs with index i of
     * itemsGroupOrderCount. The per-order lists (itemsCount, itemsPrice, itemsdatetime,
     * itemsstatus, statusIcon) share one index, and SetStandardGroups reads them in step, so they
     * must have the same length.
     */
    ArrayList<String> itemsGroupList;
    ArrayList<String> itemsGroupOrderCount;
    ArrayList<String> itemsCount;
    ArrayList<String> itemsPrice;
    ArrayList<String> itemsdatetime;
    ArrayList<String> itemsstatus;
    ArrayList<String> orderIdList;
    ArrayList<String> statusIcon;


    /**
     * Same layout as the group lists above, kept separately for past orders.
     */
    ArrayList<String> itemsPastGroupList;
    ArrayList<String> itemsPastGroupOrderCount;
    ArrayList<String> pastitemsCount;
    ArrayList<String> pastitemsPrice;
    ArrayList<String> pastitemsdatetime;
    ArrayList<String> pastitemsstatus;
    ArrayList<String> pastOrderIdList;
    ArrayList<String> paststatusIcon;

    ArrayList<ShopSection> list = null;
    private ExpandableListView ExpandList;

    private ActiveOrdersExpandableListAdapter ExpAdapter;
    private ArrayList<ShopSection> ExpListItems;
    private LinearLayout activeLayout;
    String eventId = "";
    private ArrayList<Object> pastExpListItems;
    private String mHistoryType;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored as an Activity because it is cast to MainActivity or BaseActivity and is used for
        // runOnUiThread in the fetch callbacks.
        mContext = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The same event name is logged with true here and false in onStop, which brackets the
        // time the screen is visible.
        AnalyticsHelper.logEventWithFlag("ActiveOrder_Screen", true);
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsHelper.logEventWithFlag("ActiveOrder_Screen", false);
    }

    /**
     * Builds one ShopSection per group title, with a description taken from the matching order
     * count and a list of ShopOffer objects filled from the per-order lists.
     */
    public ArrayList<ShopSection> SetStandardGroups() {

        ArrayList<ShopSection> list = new ArrayList<ShopSection>();

        int j = 0;
        for (int i = 0; i < itemsGroupList.size(); i++){

            ShopSection group = new ShopSection();
            group.setTitle(itemsGroupList.get(i));
            // The count string is parsed to choose the wording: "3" gives "3 orders" and "1" gives
            // "1 order". A count that is not numeric throws NumberFormatException.
            if(Integer.parseInt(itemsGroupOrderCount.get(i))>1) {
                group.setDescription(itemsGroupOrderCount.get(i) + " orders");
            }else{
                group.setDescription(itemsGroupOrderCount.get(i) + " order");
            }
            ArrayList<ShopOffer> promotionList = new ArrayList<ShopOffer>();

            for ( ;j<itemsCount.size();j++) {
                // The order's fields are stored in ShopOffer slots: date into validFrom, count
                // into validTo, price parsed as a float into discount, status into title and icon
                // into code. A price that is not numeric throws NumberFormatException.
                ShopOffer offer = new ShopOffer();
                offer.setValidFrom(itemsdatetime.get(j));
                offer.setValidTo(itemsCount.get(j));
                offer.setDiscount(Float.parseFloat(itemsPrice.get(j)));
                offer.setTitle(itemsstatus.get(j));
                offer.setCode(statusIcon.get(j));
                promotionList.add(offer);
            }

            group.setOffers(promotionList);
            list.add(group);
        }

        return list;
    }

    /**
     * Exposes Activity.RESULT_OK under this class's name.
     */
    public static final int RESULT_OK = Activity.RESULT_OK;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every list starts out empty here, so later code finds empty lists and never null.
        super.onCreate(savedInstanceState);

        historyModelArrayList = new ArrayList<Object>();
        historyArrayList = new ArrayList<Object>();

        itemsGroupList = new ArrayList<>();
        itemsGroupOrderCount = new ArrayList<>();
        itemsCount = new ArrayList<>();
        itemsPrice = new ArrayList<>();
        itemsstatus = new ArrayList<>();
        itemsdatetime = new ArrayList<>();
        statusIcon = new ArrayList<>();
        orderIdList = new ArrayList<>();


        itemsPastGroupList = new ArrayList<>();
        itemsPastGroupOrderCount = new ArrayList<>();
        pastitemsCount = new ArrayList<>();
        pastitemsPrice = new ArrayList<>();
        pastitemsstatus = new ArrayList<>();
        pastitemsdatetime = new ArrayList<>();
        pastOrderIdList = new ArrayList<>();
        paststatusIcon = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must be present and must hold "historyType". onResume and the fetch both
        // read mHistoryType and call methods on it.
        mHistoryType = getArguments().getString("historyType");
        // A view can have only one parent. The cached view is therefore detached from its old
        // container before being returned, or adding it again would throw IllegalStateException.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_order_history_fragment, container, false);
            initViews();
            registerEvents();
        } else {
            ViewParent parent = view.getParent();
            if (parent != null) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(view);
            }
        }
        return view;
    }

    @Override
    protected void registerEvents() {

    }

    @Override
    public void onClick(final View view) {
        switch(view.getId()){

        }
    }

    @Override
    public void initViews() {
        secLayout = (LinearLayout) view.findViewById(R.id.buttons_layout_history);
        switcher = (ViewSwitcher) view.findViewById(R.id.ViewSwitcher);
        ExpandList = (ExpandableListView) view.findViewById(R.id.lvExp);

        // Passing null removes the default expand indicator from the groups.
        ExpandList.setGroupIndicator(null);

        // The fetch starts here, so it runs only when the layout is first inflated, not on every
        // onCreateView.
        getOrderHistory(mHistoryType);
    }

    /**
     * The title comes from the history type: "active", in any case, gives the active-orders
     * string, and any other value gives the history string. mHistoryType is set in onCreateView,
     * which runs before onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)mContext).setTitleAndMenu(mHistoryType.equalsIgnoreCase("active")?getString(R.string.active_orders):getString(R.string.history), 1);
    }

    /**
     * When the device is offline, no request is sent and only the reload listener is registered.
     * When online, the service callback may arrive on another thread, so its work is posted with
     * runOnUiThread.
     */
    public void getOrderHistory(String historyType) {
        if (NetworkUtils.isConnected(mContext)) {
            getApp().getOrdersService().fetchPrimaryOrders(historyType, new OperationCallback(){
                @Override
                public void operationComplete(final boolean status, final int statusCode, final String message) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On success the list is built. On failure with status code -1 a
                            // reload listener is registered. In every case
                            // MainActivity.operationComplete then receives the status, code and
                            // message.
                            if(status){
                                // The data is read from the service's stored primary orders, not
                                // from the callback arguments.
                                final ArrayList<ShopGroup> orderDetailsList = getApp().getOrdersService().getPrimaryOrders().getResults();
                                ExpAdapter = new ActiveOrdersExpandableListAdapter(mContext, orderDetailsList);
                                ExpandList.setAdapter(ExpAdapter);
                                // Expands the group position saved under "group_position", or
                                // group 0 when nothing is saved. This expansion happens before the
                                // expand listener below is set.
                                ExpandList.expandGroup(PrefsHelper.getInt(mContext, "group_position", 0));

                                ExpandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                                    @Override
                                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                                                int childPosition, long id) {

                                        String orderId = "";
                                        Map<String, String> params = new HashMap<String, String>();
                                        // The group position selects the store, and the child
                                        // position selects the order within that store.
                                        orderId = orderDetailsList.get(groupPosition).getOrders()
                                                .get(childPosition).getOrderId();

                                               params.put("orderId", orderId);

                                        // The chosen order id is also saved to preferences under
                                        // "orderId".
                                        PrefsHelper.saveString(mContext, "orderId", orderId);

                                        HistoryOrderItemDetails orderfragment = new HistoryOrderItemDetails();
                                        // Reuses this fragment's own arguments Bundle when one
                                        // exists, so historyType travels with storeId and orderId,
                                        // and both fragments share that Bundle object.
                                        Bundle args = getArguments();
                                        if (args == null) {
                                            args = new Bundle();
                                        }
                                        args.putString("storeId", orderDetailsList.get(groupPosition).getStoreId());
                                        args.putString("orderId", orderId);
                                        orderfragment.setArguments(args);

                                        ((BaseActivity) mContext).fragmentTransaction(
                                                HistoryOrderItemDetails.class.getSimpleName(), orderfragment, true, 1);


                                        // Returning false reports the click as not consumed.
                                        return false;
                                    }
                                });

                                // Keep only one group expanded at a time
                                ExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                                    // Starts from the saved group position, or -1 when none is
                                    // saved.
                                    int previousItem = PrefsHelper.getInt(mContext, "group_position", -1);

                                    @Override
                                    public void onGroupExpand(int groupPosition) {
                                        // Collapses the last expanded group unless the same group
                                        // is opened again. For example, with 1 saved, expanding
                                        // group 3 collapses group 1, and previousItem becomes 3.
                                        if (groupPosition != previousItem)
                                            ExpandList.collapseGroup(previousItem);
                                        previousItem = groupPosition;
                                    }
                                });
                            } else if (statusCode == -1) {
                                ((MainActivity)mContext).setFragmentPageListener(new MainActivity.ReloadListener() {
                                    @Override
                                    public void reload(View view) {
                                        // Registered only for status code -1; the reload repeats
                                        // the fetch with the same stored history type.
                                        getOrderHistory(mHistoryType);
                                    }
                                });
                            }
                            ((MainActivity) mContext).operationComplete(status, statusCode, message);

                        }

                    });
                }
            });

        } else {
            ((MainActivity)mContext).setFragmentPageListener(new MainActivity.ReloadListener() {
                @Override
                public void reload(View view) {
                    // Offline path: no request is sent, and MainActivity's reload triggers a fresh
                    // connectivity check and fetch.
                    getOrderHistory(mHistoryType);
                }
            });
        }
    }
}
