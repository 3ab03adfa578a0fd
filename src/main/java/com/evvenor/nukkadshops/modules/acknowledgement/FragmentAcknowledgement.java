/*
 * Shows the hub's pending acknowledgements in a list and lets the user acknowledge one through a
 * dialog. The view is inflated once and reused. On first creation the hub's order list is cleared,
 * bound to the adapter, and a fetch is started. Fetch and acknowledge results come back through
 * callbacks and are posted to the UI thread. There the adapter is refreshed, the row count is
 * saved to preferences, and an empty list gets a back-stack reset action. onResume and onStop set
 * and restore the hosting activity's title, toolbar and bottom-bar state.
 */
package com.evvenor.nukkadshops.modules.acknowledgement;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.callbacks.ActivityCallbacks;
import com.evvenor.nukkadshops.services.OperationCallback;
import com.evvenor.nukkadshops.services.model.Acknowledgement;
import com.evvenor.nukkadshops.util.NetworkUtils;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;
import com.evvenor.nukkadshops.util.dialog.DialogHelper;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.adapter.AdapterAcknowledgement;
import com.evvenor.nukkadshops.modules.stores.BaseFragment;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class FragmentAcknowledgement extends BaseFragment {

    private Activity context;
    private ViewGroup rootView;
    private ActivityCallbacks mActivityCallBacks;
    private AdapterAcknowledgement adapter;
    /**
     * Starts false and is set true after a fetch result or a pause; nothing here sets it back.
     * showEmptyViews does nothing until it is true.
     */
    private boolean isfromBackground;
    private String eventId = "";

    /**
     * When offline, this shows no progress dialog and registers a reload listener that retries the
     * fetch. When online, the callback refreshes from the hub list; a failed fetch leaves the saved
     * count and registers the same reload listener instead of showing an empty list.
     */
    private void getApiData() {
        if (!NetworkUtils.isConnected(context)) {
            mActivityCallBacks.setFragmentPageListener(new MainActivity.ReloadListener() {
                @Override
                public void reload(View v) {
                    getApiData();
                }
            });
        } else {
            showProgressDialog();
            // The result is handled inside runOnUiThread. This keeps adapter, dialog and
            // preference updates on the main thread whatever thread the hub calls back on.
            getApp().getHub().fetchPendingAcknowledgements(new OperationCallback() {
                @Override
                public void operationComplete(final boolean status, final int error_code, final String message) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Set before the refresh so that showEmptyViews, reached below when
                            // the list is empty, registers its reset listener instead of returning
                            // early.
                            isfromBackground = true;
                            adapter.notifyDataSetChanged();
                            dismissProgressDialog();
                            if (!status) {
                                // On failure the activity handles the error code and the reload
                                // listener offers a retry. The count is not saved on this path.
                                mActivityCallBacks.operationComplete(status, error_code, message);
                                mActivityCallBacks.setFragmentPageListener(new MainActivity.ReloadListener() {
                                    @Override
                                    public void reload(View v) {
                                        getApiData();
                                    }
                                });
                                return;
                            }
                            // The saved count is the adapter's row count after the refresh. For
                            // example, if the hub filled no orders the count is 0, which then
                            // leads to showEmptyViews.
                            PrefsHelper.saveInt(context, "pendingAcknowledgementsCount", adapter.getCount());
                            if (adapter.getCount() == 0) {
                                showEmptyViews();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Views must exist before the fetch, because the fetch callback calls notifyDataSetChanged and
     * getCount on the adapter built in initViews.
     */
    private void init() {
        initViews();
        getApiData();
    }

    /**
     * Acts only when the adapter exists, has no rows, and isfromBackground is true. It then makes
     * the page listener reset the activity back stack, passing 3 as the extra argument. Called
     * from the first onResume before any fetch finishes, it does nothing.
     */
    private void showEmptyViews() {
        if (adapter != null && adapter.isEmpty()) {
            if (isfromBackground) {
                mActivityCallBacks.setFragmentPageListener(new MainActivity.ReloadListener() {
                    @Override
                    public void reload(View v) {
                        mActivityCallBacks.resetBackStack();
                    }
                }, 3);
            }
        }
    }

    /**
     * Offline, it only shows a toast and registers no reload listener. Online, it sends the
     * acknowledgement for row pos with the dialog's name-value pairs and refreshes the list when
     * the hub answers.
     */
    private void submit(int pos, ArrayList<NameValuePair> data) {
        if (!NetworkUtils.isConnected(context)) {
            ToastHelper.showShortToast(context, getString(R.string.no_internet_found));
        } else {
            showProgressDialog();
            getApp().getHub().acknowledgeOrder(pos, data,
                    new OperationCallback() {

                        @Override
                        public void operationComplete(final boolean status, final int error_code, final String message) {
                            context.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // The hub's message is shown whether status is true or false.
                                    // The activity's operationComplete runs last, after the list
                                    // and saved count are refreshed.
                                    ToastHelper.showShortToast(context, message);
                                    adapter.notifyDataSetChanged();
                                    dismissProgressDialog();
                                    PrefsHelper.saveInt(context, "pendingAcknowledgementsCount", adapter.getCount());
                                    if (adapter.getCount() == 0) {
                                        showEmptyViews();
                                    }
                                    mActivityCallBacks.operationComplete(status, error_code, message);
                                }
                            });
                        }
                    });

        }
    }

    @Override
    protected void initViews() {
        // The hub's list is emptied before the adapter is built, so rows from an earlier visit are
        // not shown while the new fetch runs. The adapter is given the list getOrders returns.
        // Later callbacks only call notifyDataSetChanged, so rows appear only through changes the
        // hub makes to that list.
        getApp().getHub().getOrders().clear();
        ListView listView = (ListView) rootView.findViewById(R.id.ack_list_view);
        final ArrayList<Acknowledgement> acknowledgements = getApp().getHub().getOrders();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adapter = new AdapterAcknowledgement(context,
                acknowledgements,inflater);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
                // pos is the clicked row and indexes the same list the adapter shows. The dialog
                // passes pos back with the entered pairs, and submit forwards both to the hub.
                DialogHelper.showAcknowledgementDialog(context,pos, acknowledgements.get(pos), new AcknowledgementCallBack() {

                            @Override
                            public void onAcknowledge(int pos, ArrayList<NameValuePair> pairs) {
                                submit(pos, pairs);
                            }
                        });
            }
        });
    }

    @Override
    protected void registerEvents() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // The host activity must implement ActivityCallbacks. Every lifecycle and result step
        // below calls through this reference.
        mActivityCallBacks = (ActivityCallbacks) activity;
        if (mActivityCallBacks == null) {
            throw new RuntimeException(context.getClass().getSimpleName()
                    + " must implements ActivityCallBacks");
        }
    }

    /**
     * Lets the acknowledgement dialog return the row position and the name-value pairs to send,
     * without knowing about this fragment.
     */
    public interface AcknowledgementCallBack {
        public void onAcknowledge(int pos, ArrayList<NameValuePair> pair);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // rootView is kept across view recreation, so init, and with it the list clear and fetch,
        // runs only the first time.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_acknowledgement, container, false);
            init();
        } else {
            // A reused view may still belong to the previous container. It is removed first,
            // because a view that already has a parent cannot be added to another one.
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the fragment as returning from the background, so the next onResume can register
        // the empty-list reset.
        isfromBackground = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivityCallBacks.setTitleAndMenu(getString(R.string.acknowledgement_screen), 1);
        mActivityCallBacks.setLocationChangeViewVisiblity(View.GONE);
        // Covers returning to an already empty list. The fetch callback covers the first load.
        showEmptyViews();
        mActivityCallBacks.hideEniteBottomBarWithCartPayProceed(false);
        mActivityCallBacks.canToolBarClickable(false);

    }


    @Override
    public void onStop() {
        super.onStop();
        hideSoftKeyboard();
        // Clears the page listener and passes the opposite values to those set in onResume, so the
        // next screen does not inherit this screen's toolbar and bar state.
        mActivityCallBacks.setFragmentPageListener(null);
        mActivityCallBacks.hideEniteBottomBarWithCartPayProceed(true);
        mActivityCallBacks.setLocationChangeViewVisiblity(View.VISIBLE);
        mActivityCallBacks.canToolBarClickable(true);
    }
}
