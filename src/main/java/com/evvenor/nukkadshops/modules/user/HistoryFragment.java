/*
 * Shows the user's orders in one of two expandable lists, chosen by the "historyType" argument:
 * "active" fetches primary orders with status "active", and any other value fetches secondary
 * orders with status "past". onCreateView inflates the layout once and runs init, which looks up
 * the views and then either starts a fetch or refreshes an adapter that already exists. Each fetch
 * goes through the app's orders service and applies its result on the UI thread. On success it
 * fills a list and wires child clicks that open HistoryOrderItemDetails; otherwise it shows the
 * empty layout. The host activity is cast to both MainActivity and BaseActivity, so it must be
 * both.
 */
package com.evvenor.nukkadshops.modules.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HistoryFragment extends BaseFragment implements FragmentLifeCycle {
    private final String TAG = HistoryFragment.class.getSimpleName();
    private View rootView;
    /**
     * Set in onAttach and dereferenced by every fetch, callback and click handler, so these
     * methods assume the fragment is attached.
     */
    private Activity mContext;
    private TextView tvForNoOrdersAlert;
    private ExpandableListView activeExpandList;
    private ExpandableListView historyExpandList;
    private ActiveOrdersExpandableListAdapter activeOrdersExpandableListAdapter;
    private ActiveOrdersExpandableListAdapter historyOrdersExpandableListAdapter;
    private LinearLayout mNoOrdersLayout;
    String eventID = "";

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Kept as the activity so later code can cast it to the host types and call runOnUiThread
        // on it.
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Only the first call inflates and runs init, which may start a network fetch; later calls
        // return the same view with its lists and adapters intact.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_history, container, false);
            init();
        } else {
            // A view can have only one parent, so it is removed from its old container before the
            // framework adds it again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void init() {
        // Order matters: registerEvents can lead to callbacks that use the views initViews looks
        // up.
        initViews();
        registerEvents();
    }

    private void showEmptyViews() {
        // Null until initViews has run.
        if (mNoOrdersLayout != null) {
            mNoOrdersLayout.setVisibility(View.VISIBLE);
            // The click listener is attached again on every call; it asks MainActivity to reset
            // its back stack.
            rootView.findViewById(R.id.start_shopping_orders).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mContext != null)
                        ((MainActivity) mContext).resetBackStack();
                }
            });
        }
    }

    public void getActiveOrderHistory(final String status) {

        // When offline, no request is made and no progress dialog is shown; instead a reload
        // listener capturing the same status is handed to MainActivity, so a later reload repeats
        // this exact fetch.
        if (!NetworkUtils.isConnected(mContext)) {
            ((MainActivity) mContext).setFragmentPageListener(new MainActivity.ReloadListener() {

                @Override
                public void reload(View view) {
                    getActiveOrderHistory(status);
                }
            });

            return;
        }
        // Dismissed at the end of the callback on both the success and failure paths.
        showProgressDialog();
        getApp().getOrdersService().fetchPrimaryOrders(status, new OperationCallback() {
            @Override
            public void operationComplete(final boolean success, int code, String message) {
                // The callback's thread is not assumed, so all view changes are posted to the UI
                // thread.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            // The result is read from the service, which holds the last fetched
                            // primary orders, not from the callback arguments.
                            if (getApp().getOrdersService().getPrimaryOrders().isOrdersEmpty()) {
                                showEmptyViews();
                                activeExpandList.setVisibility(View.GONE);
                            } else {
                                tvForNoOrdersAlert.setVisibility(View.GONE);
                                activeExpandList.setVisibility(View.VISIBLE);
                                final ArrayList<ShopGroup> orderDetailsList = getApp().getOrdersService().getPrimaryOrders().getResults();
                                // A fresh adapter for each successful fetch; registerEvents checks
                                // this field to decide between fetching again and just redrawing.
                                activeOrdersExpandableListAdapter = new ActiveOrdersExpandableListAdapter(mContext, orderDetailsList);
                                activeExpandList.setAdapter(activeOrdersExpandableListAdapter);
                                activeExpandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                                    @Override
                                    public boolean onChildClick(ExpandableListView parent, View v,
                                                                int groupPosition, int childPosition, long id) {
                                        Map<String, String> params = new HashMap<String, String>();
                                        Bundle bundle = null;
                                        String orderId;
                                        // groupPosition indexes shops and childPosition indexes
                                        // orders within that shop; for example, group 1 and child
                                        // 0 give the first order of the second shop.
                                        orderId = orderDetailsList.get(groupPosition).getOrders().get(childPosition).getOrderId();
                                        params.put("orderId", orderId);
                                        // The chosen order id is also saved to preferences under
                                        // "orderId".
                                        PrefsHelper.saveString(mContext, "orderId", orderId);

                                        HistoryOrderItemDetails orderItemDetails = new HistoryOrderItemDetails();
                                        // Reuses this fragment's own arguments when present, so
                                        // "historyType" and any other keys travel to the detail
                                        // screen along with the added storeId and orderId.
                                        bundle = getArguments();
                                        if (bundle == null)
                                            bundle = new Bundle();
                                        bundle.putString("storeId", orderDetailsList.get(groupPosition).getStoreId());
                                        bundle.putString("orderId", orderId);
                                        orderItemDetails.setArguments(bundle);
                                        ((BaseActivity) mContext).fragmentTransaction(HistoryOrderItemDetails.class.getSimpleName(), orderItemDetails
                                                , true, 1);
                                        // Returning false tells the list the click was not fully
                                        // handled here.
                                        return false;
                                    }
                                });
                                activeExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                    // Read from preferences once, when the listener is created,
                                    // with -1 if the key is absent; nothing in this class writes
                                    // that key.
                                    int previousItem = PrefsHelper.getInt(mContext, "group_position", -1);

                                    @Override
                                    public void onGroupExpand(int groupPosition) {
                                        // Keeps one group open at a time. For example, expanding 2
                                        // and then 5 collapses 2 and remembers 5; expanding the
                                        // remembered group again collapses nothing.
                                        if (groupPosition != previousItem)
                                            activeExpandList.collapseGroup(previousItem);
                                        previousItem = groupPosition;
                                    }
                                });
                            }
                        } else {
                            showEmptyViews();
                        }
                        dismissProgressDialog();
                    }
                });
            }
        });

    }

    private void getPastOrderHistory(final String status) {

        if (!NetworkUtils.isConnected(mContext)) {
            ((MainActivity) mContext).setFragmentPageListener(new MainActivity.ReloadListener() {

                @Override
                public void reload(View view) {
                    getPastOrderHistory(status);
                }
            });

            return;
        }
        showProgressDialog();
        getApp().getOrdersService().fetchSecondaryOrders(status, new OperationCallback() {
            @Override
            public void operationComplete(final boolean success, final int code, final String message) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the active path, a failure and an empty result both fall through
                        // to the empty view here.
                        if (success && !getApp().getOrdersService().getSecondaryOrders().isOrdersEmpty()) {
                            tvForNoOrdersAlert.setVisibility(View.GONE);
                            // The past list is looked up only here, on a successful non-empty
                            // fetch, so historyExpandList stays null until then.
                            historyExpandList = (ExpandableListView) rootView.findViewById(R.id.lvExp1);
                            historyExpandList.setGroupIndicator(null);
                            final ArrayList<ShopGroup> orderDetailsList = getApp().getOrdersService().getSecondaryOrders().getResults();
                            historyOrdersExpandableListAdapter = new ActiveOrdersExpandableListAdapter(mContext, orderDetailsList);
                            historyExpandList.setAdapter(historyOrdersExpandableListAdapter);
                            historyExpandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                                @Override
                                public boolean onChildClick(ExpandableListView parent, View v,
                                                            int groupPosition, int childPosition, long id) {
                                    Map<String, String> params = new HashMap<String, String>();
                                    Bundle bundle = null;
                                    String orderId;
                                    orderId = orderDetailsList.get(groupPosition).getOrders().get(childPosition).getOrderId();
                                    params.put("orderId", orderId);
                                    PrefsHelper.saveString(mContext, "orderId", orderId);

                                    HistoryOrderItemDetails orderItemDetails = new HistoryOrderItemDetails();
                                    bundle = getArguments();
                                    if (bundle == null)
                                        bundle = new Bundle();
                                    bundle.putString("storeId", orderDetailsList.get(groupPosition).getStoreId());
                                    // Past orders also pass the store's active flag and error
                                    // message to the detail screen.
                                    bundle.putBoolean("isStoreActive", orderDetailsList.get(groupPosition).isStoreActive());
                                    bundle.putString("storeErrorMessage", orderDetailsList.get(groupPosition).getStoreErrorMessage());
                                    bundle.putString("orderId", orderId);
                                    orderItemDetails.setArguments(bundle);
                                    ((BaseActivity) mContext).fragmentTransaction(HistoryOrderItemDetails
                                                    .class.getSimpleName(), orderItemDetails
                                            , true, 1);

                                    return false;
                                }
                            });
                            historyExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                int previousItem = PrefsHelper.getInt(mContext, "group_position", -1);

                                @Override
                                public void onGroupExpand(int groupPosition) {
                                    if (groupPosition != previousItem)
                                        historyExpandList.collapseGroup(previousItem);
                                    previousItem = groupPosition;
                                }
                            });
                        } else {
                            showEmptyViews();
                        }
                        ((MainActivity) mContext).operationComplete(success, code, message);
                        dismissProgressDialog();
                    }
                });
            }
        });
    }

    @Override
    protected void initViews() {
        // The text view is looked up for both lists but is only ever hidden, when data arrives.
        tvForNoOrdersAlert = (TextView) rootView.findViewById(R.id.tv_for_no_orders_athistoryfrgmnt);
        activeExpandList = (ExpandableListView) rootView.findViewById(R.id.lvExp);
        activeExpandList.setGroupIndicator(null);
        // Hidden at start; only showEmptyViews makes it visible.
        mNoOrdersLayout = (LinearLayout) rootView.findViewById(R.id.history_no_order_history_layout);
        mNoOrdersLayout.setVisibility(View.GONE);
    }

    @Override
    protected void registerEvents() {
        // With no arguments, or no "historyType" key, nothing is fetched and the lists stay empty.
        Bundle bundle = getArguments();

        if (bundle != null && bundle.containsKey("historyType")) {
            // The comparison ignores case, so "Active" also selects active orders; every other
            // value takes the past branch.
            if (bundle.getString("historyType").equalsIgnoreCase("active")) {
                // A fetch runs only when there is no adapter yet or it holds no rows; otherwise
                // the existing data is just redrawn.
                if (activeOrdersExpandableListAdapter == null || activeOrdersExpandableListAdapter.isEmpty()) {
                    getActiveOrderHistory("active");
                } else {
                    activeOrdersExpandableListAdapter.notifyDataSetChanged();
                }
            } else {
                if (historyOrdersExpandableListAdapter == null || historyOrdersExpandableListAdapter.isEmpty()) {
                    getPastOrderHistory("past");
                } else {
                    historyOrdersExpandableListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onPauseFragment() {

    }

    @Override
    public void onResumeFragment() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Logged with true on start and false on stop, so the two events bracket the time the
        // screen is visible.
        AnalyticsHelper.logEventWithFlag("HistorySelection", true);
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsHelper.logEventWithFlag("HistorySelection", false);
    }
}
