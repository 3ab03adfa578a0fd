/*
 * Runs the checkout payment screen. It lists the cart's payment options, records the user's choice
 * in the fragment's argument bundle, and places the order through the cart manager. onCreateView
 * inflates the layout once and calls init, which binds the views, takes mBundle from the
 * arguments, builds the adapter in updateUI and registers the Razorpay listener on MainActivity.
 * Choosing Razorpay asks the cart manager for an order id, then opens Razorpay Checkout, and
 * onSuccess keeps the reported payment id in mRazorPayPaymentId. Pressing submit runs validate,
 * blocks a Razorpay choice that has no payment id yet, and calls placeOrder, which leads either to
 * the order summary or to an alert dialog.
 */
package com.evvenor.nukkadshops.modules.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ns.arief.R;
import com.evvenor.nukkadshops.callbacks.ActivityCallbacks;
import com.evvenor.nukkadshops.util.CartHelper;
import com.evvenor.nukkadshops.util.ToastHelper;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.FormatUtils;
import com.evvenor.nukkadshops.util.AnalyticsHelper;
import com.evvenor.nukkadshops.util.dialog.DialogActionCallback;
import com.evvenor.nukkadshops.util.dialog.DialogHelper;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.stores.HomeFragment;
import com.evvenor.nukkadshops.modules.adapter.PaymentOptionsAdapter;
import com.evvenor.nukkadshops.modules.stores.BaseFragment;
import com.evvenor.nukkadshops.services.NukkadShopApplication;
import com.evvenor.nukkadshops.services.OperationCallback;
import com.evvenor.nukkadshops.services.PayableItem;
import com.evvenor.nukkadshops.services.model.LabelInfo;
import com.evvenor.nukkadshops.services.model.CartDetails;
import com.evvenor.nukkadshops.services.model.PaymentOrder;
import com.razorpay.Checkout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * onAttach must run before onCreateView, because it sets mContext and mActivityCallBacks and init
 * uses both. Many methods also cast mContext to MainActivity.
 */
public class PaymentOptionsFragment extends BaseFragment {

    private final String TAG = PaymentOptionsFragment.class.getSimpleName();
    /**
     * Taken in the constructor so it is ready before any lifecycle call; updateUI reads the cart
     * info through it, while other methods go through getApp().
     */
    private NukkadShopApplication app = null;

    /* Layouts */
    private LinearLayout mPaymentOptionsLayout;

    /* List Views */
    private RecyclerView mListView;

    /* Adapters */
    private PaymentOptionsAdapter paymentOptionsAdapter;

    /*Activity Ref*/
    private Activity mContext;

    /*Text Views*/
    private TextView mTotalAmount;

    /*View*/
    private View mRootView;

    /*Bundles*/
    private Bundle mBundle;

    private String changeIndex = "";

    /*Array Lists*/
    private ArrayList<LabelInfo> payOptions;

    /**
     * Filled from the cart's coupons in updateUI and read only by getAddress.
     */
    HashMap<String, String> address;
    /**
     * Filled from the cart's discounts in updateUI and passed to the adapter;
     * setGetChangeValueToBundle picks one of its keys using the adapter's changeIndex.
     */
    private HashMap<String, String> getChange;

    /*Hash Map*/
    HashMap<String, PayableItem> payables;

    private ActivityCallbacks mActivityCallBacks;
    /**
     * Set when checkout succeeds. onResume then opens the order summary and clears it, and
     * onDestroyView clears it as well.
     */
    private boolean isPaymentSuccess = false;
    /**
     * Last payment code chosen in the adapter, empty until a choice is made; paymentSelected
     * compares it with "razorpay", ignoring case.
     */
    private String mSelectedPaymentMode = "";
    /**
     * Payment id from a successful Razorpay checkout, or empty; setGetChangeValueToBundle sends it
     * with the order only when it is non-empty.
     */
    private String mRazorPayPaymentId = "";

    private final DialogActionCallback dialogActionCallback = new DialogActionCallback() {
        @Override
        public void negativeOnClick() {

        }

        @Override
        public void positiveOnClick() {
            ((MainActivity) mContext).resetBackStack();
            HomeFragment homeFragment = new HomeFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromCheckout", true);
            homeFragment.setArguments(bundle);
            fragmentTransaction(FragmentOrderSummary.class.getSimpleName(), new FragmentOrderSummary(), true, 1);
        }
    };

    public PaymentOptionsFragment() {
        app = NukkadShopApplication.getInstance();
    }

    /**
     * Returns the value of the first key present among "other", "office" and "home", in that
     * order, else an empty string. For example, with only home and office present, the office
     * value is returned.
     */
    private Object getAddress() {

        String value = address.containsKey("home") ? address.get("home") : "";
        String o = address.containsKey("office") ? address.get("office") : value;
        return address.containsKey("other") ? address.get("other") : o;

    }

    /**
     * Titles and ids
     */
    private void init() {

        // initViews must run first, because updateUI needs mBundle, mListView, mTotalAmount and
        // mPaymentOptionsLayout, which it sets.
        initViews();
        registerEvents();
        initObjects();
        // Registers the listener whose onSuccess supplies mRazorPayPaymentId; this step is skipped
        // when the host is not a MainActivity.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setRazorPayPaymentListener(mRazorPayPaymentListener);
        }
        mActivityCallBacks.canToolBarClickable(false);
        mActivityCallBacks.setLocationChangeViewVisiblity(View.GONE);
    }

    /**
     * Objects and their adapters
     */
    private void initObjects() {
        updateUI();
    }

    @Override
    protected void registerEvents() {
        mRootView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentSelected();
            }
        });
    }

    /**
     * Called only after generateOrderId reports success. Any exception while building the options
     * or opening checkout is caught and shown as a toast with its message, and checkout then does
     * not open.
     */
    private void launchRazorPaySDK() {
        final FragmentActivity activity = getActivity();
        Checkout checkout = new Checkout();

        try {
            // The key id is given to Checkout and the order id goes into the options, so the
            // payment is made against this order.
            PaymentOrder paymentOrder = getApp().getCartManager().getPaymentOrder();
            String razorPayKey = paymentOrder.getKeyId();
            String razorPayOrderId = paymentOrder.getOrderId();
            String razorPayTranscationId = paymentOrder.getTransactionId();

            // The cart origin becomes the checkout "name" and the category is sent as the NSCIN
            // note.
            String shopName = getApp().getFetchService().getCart().getOrigin();
            String nscin = getApp().getFetchService().getCart().getCategory();
            // Same preference that updateUI shows as the total, so the amount charged matches the
            // amount on screen.
            float cartPrice = PrefsHelper.getFloat(getContext(), "discountAmount", 0);

            checkout.setKeyID(razorPayKey);
            checkout.setImage(R.drawable.logonew);

            /**
             * Pass your payment options to the razorpay Checkout as a JSONObject
             */
            JSONObject options = new JSONObject();

            options.put("name", shopName);
            options.put("currency", "INR");
            // The amount payable (after coupon and points) in whole paise, so 249.5 rupees
            // becomes 24950. A missing "discountAmount" preference gives 0.
            options.put("amount", Math.round(cartPrice * 100));
            options.put("order_id", razorPayOrderId);


            JSONObject notes = new JSONObject();
            notes.put("NSCIN", nscin);
            options.put("notes", notes);

            /**
             * This is a pre-filled information of the user
             */
            JSONObject preFill = new JSONObject();
            preFill.put("email", "");
            // The contact is prefilled from the "mobile" argument and the email is left empty.
            preFill.put("contact", getArguments().getString("mobile"));
            options.put("prefill", preFill);

            /**
             * Open razor pay
             */
            checkout.open(activity, options);
        } catch (Exception e) {
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
        }
    }

    /**
     * Called from onResume when isPaymentSuccess is set. It clears the stored CART_ID and opens
     * FragmentOrderSummary with mBundle as its arguments, so the summary receives the payment mode
     * and getChange values.
     */
    private void navigateToOrderSummary() {

        PrefsHelper.saveString(mContext, "CART_ID", "");
        FragmentOrderSummary fragment = new FragmentOrderSummary();
        Bundle bundle = new Bundle();
        bundle.putString("paymentType", "paymentOption");
        bundle.putString("promoCode", getArguments().getString("promoCode"));
        fragment.setArguments(mBundle);
        fragmentTransaction(FragmentOrderSummary.class.getSimpleName(), fragment, true, 1);
    }

    /**
     * The adapter calls this when a row is picked. The values go into mBundle, where validate and
     * checkout read them.
     */
    private final PaymentOptionsAdapter.PaymentModeListener paymentModeListener = new PaymentOptionsAdapter.PaymentModeListener() {
        @Override
        public void onPaymentModeSelected(String paymentCode, String paymentOptions, String getChange) {
            // getChange is stored here as a string; setGetChangeValueToBundle later overwrites the
            // same key with an int before checkout.
            mBundle.putString("paymentMode", paymentCode);
            mBundle.putString("paymentOptions", paymentOptions);
            mBundle.putString("getChange", getChange);
            // A payment id belongs to the Razorpay order it paid; a new choice needs its own.
            mRazorPayPaymentId = "";
            mSelectedPaymentMode = paymentCode;
            onRazorPaySelected(paymentCode);
        }
    };

    /**
     * Does nothing for any code other than "razorpay" (case ignored); those modes need no server
     * order before submit.
     */
    private void onRazorPaySelected(String paymentCode) {
        if (paymentCode.equalsIgnoreCase("razorpay")) {
            showProgressDialog();
            // A missing deliveryType or couponId is sent as an empty string, so generateOrderId
            // never gets null for either.
            String deliveryType = mBundle.containsKey("deliveryType") ? mBundle.getString("deliveryType") : "";
            String couponId = mBundle.getString("couponId");
            if (couponId == null) {
                couponId = "";
            }

            // Same redeem_points preference, defaulting to 0, that placeOrder passes to checkout.
            int redeemPoints = PrefsHelper.getInt(getContext(), "redeem_points", 0);
            getApp().getCartManager().generateOrderId(deliveryType, couponId, redeemPoints, new OperationCallback() {
                @Override
                public void operationComplete(final boolean status, int errorCode, String errorMessage) {
                    // Skipped when the fragment is no longer attached, since getActivity is null
                    // then. Otherwise the work moves to the UI thread, because the dialog and
                    // Checkout touch views.
                    if (getActivity () != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                // On failure nothing else happens. The Razorpay row stays chosen
                                // without a payment id, so paymentSelected refuses to place the
                                // order.
                                if (status) {
                                    launchRazorPaySDK();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Prepares mBundle for checkout. It replaces the string getChange with an int and adds the
     * Razorpay ids when a payment has completed.
     */
    private void setGetChangeValueToBundle() {
        if (paymentOptionsAdapter != null) {
            if (paymentOptionsAdapter.changeIndex != -1) { //check if get change option is available
                // The TreeSet sorts keys as strings, and changeIndex is a position in that order.
                // For example, keys "50", "100" and "200" sort as "100", "200", "50", so
                // changeIndex 2 gives "50".
                Set<String> uniqueDiscounts = new TreeSet<>(getChange.keySet());
                List<String> lst = new ArrayList<>(uniqueDiscounts);
                String getChangeValue = lst.get(paymentOptionsAdapter.changeIndex);
                ToastHelper.logDebug("Get change Value is --> " + getChangeValue);
                // An empty key becomes 0; any other key must be a decimal whole number for
                // parseInt.
                if (TextUtils.isEmpty(getChangeValue)) {
                    getChangeValue = "0";
                }
                mBundle.putInt("getChange", Integer.parseInt(getChangeValue));
            } else {
                mBundle.putInt("getChange", 0);
            }
        } else {
            mBundle.putInt("getChange", 0);
        }
        // The ids are present only after onSuccess and before another mode is picked; the order id
        // comes from the cart manager's current payment order.
        if (!mRazorPayPaymentId.isEmpty()) {
            mBundle.putString("rzrOrderId", getApp().getCartManager().getPaymentOrder().getOrderId());
            mBundle.putString("rzrPayId", mRazorPayPaymentId);
        }
    }

    /**
     * On failure the selection is cleared, so the user must pick a mode again. On success the id
     * is kept until a payment mode is chosen again, and paymentSelected requires it before
     * placing a Razorpay order.
     */
    RazorPayPaymentListener mRazorPayPaymentListener = new RazorPayPaymentListener() {
        @Override
        public void onFailure(int i, String s) {
            // Redraws every row so none shows as chosen, then shows Razorpay's message as a toast.
            paymentOptionsAdapter.setSelectedPosition(-1);
            paymentOptionsAdapter.notifyDataSetChanged();
            ToastHelper.showShortToast(getContext(), s);
        }

        @Override
        public void onSuccess(String razorPayPaymentId) {
            mRazorPayPaymentId = razorPayPaymentId;
            ToastHelper.showShortToast(getContext(), getString(R.string.razor_pay_transaction_completed));
        }
    };

    /*Update all views such as adapters*/
    private void updateUI() {
        // "pickup" reads as false when absent. The cart info supplies the adapter rows
        // (payOptions) and the getChange map.
        boolean isPickUp = mBundle.getBoolean("pickup");
        CartDetails cartDetails = app.getCartManager().getCartInfo();
        payOptions = cartDetails.getCartItems();
        getChange = cartDetails.getDiscounts();

        payables = getApp().getCartManager().getCartInfo().getProducts();
        address = cartDetails.getCoupons();

        paymentOptionsAdapter = new PaymentOptionsAdapter(mContext, payOptions, getChange,
                paymentModeListener, isPickUp);
        mListView.setAdapter(paymentOptionsAdapter);
        // This layout stays hidden from initViews until the adapter has been set here.
        mPaymentOptionsLayout.setVisibility(View.VISIBLE);
        // A missing "discountAmount" preference shows as 0, formatted to two decimals.
        mTotalAmount.setText(FormatUtils.formatTwoDecimals("" + PrefsHelper.getFloat(mContext, "discountAmount", 0)));
    }

    /*initialize views
    * cast view id*/
    @Override
    protected void initViews() {

        mListView = mRootView.findViewById(R.id.listView_store_payments);
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(RecyclerView.VERTICAL);
        mListView.setLayoutManager(llm);

        mTotalAmount = mRootView.findViewById(R.id.paymentoption_total_amount);
        mPaymentOptionsLayout = mRootView.findViewById(R.id.layoutPaymentOptions);
        // Hidden until updateUI has filled the list.
        mPaymentOptionsLayout.setVisibility(View.GONE);
        // Later writes from the adapter listener and setGetChangeValueToBundle go into this
        // bundle, which is then passed whole to checkout and to FragmentOrderSummary.
        mBundle = getArguments();
    }

    /**
     * Navigate to Home
     */
    public void navigateToHome() {
        // CLEAR_TOP removes activities above an existing MainActivity; the current activity is
        // then finished.
        Intent intent = new Intent(mContext, MainActivity.class); //navigate to home
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        mContext.finish();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
        mActivityCallBacks = (ActivityCallbacks) activity;

        if (mActivityCallBacks == null)
            throw new RuntimeException(activity.getClass().getSimpleName()
                    + " must implements ActivityCallBacks");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is kept when the view is recreated, so init runs once per fragment
        // instance. A reused view is first detached from its old parent, because a View can have
        // only one parent.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_payment_options, container, false);
            init();
        } else {

            ViewParent parent = mRootView.getParent();
            if (parent != null)
                ((ViewGroup) parent).removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isPaymentSuccess = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) mContext).setTitleAndMenu(getString(R.string.payment_heading), 1);
        // Covers a checkout that succeeded while the screen was not resumed; the flag is cleared
        // so the summary opens only once.
        if (isPaymentSuccess) {
            navigateToOrderSummary();
            isPaymentSuccess = false;
        }
        ((MainActivity) mContext).needToShowBottomBar(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // analytics
        AnalyticsHelper.logEventWithFlag("PaymentModeSelection_Screen", true);
        AnalyticsHelper.logEventWithFlag("PaymentModeSelection_Screen", true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // analytics
        AnalyticsHelper.logEventWithFlag("PaymentModeSelection_Screen", false);
        AnalyticsHelper.logEventWithFlag("PaymentModeSelection_Screen", false);
        ((MainActivity) mContext).needToShowBottomBar(true);
    }

    String eventID = "";

    /**
     * Validate payment selected
     */
    private boolean validate() {
        // paymentMode is checked before paymentOptions, so with neither set the user sees the
        // select-mode message. True is returned only when both keys exist with non-empty values.
        String message = "";
        if (mBundle.containsKey("paymentMode")) {
            if (mBundle.containsKey("paymentOptions")) {
                if (mBundle.containsKey("paymentMode") && mBundle.getString("paymentMode").isEmpty()) {
                    message = getString(R.string.select_payment_mode);
                } else if (mBundle.containsKey("paymentOptions") && mBundle.getString("paymentOptions").isEmpty()) {
                    message = getString(R.string.select_payment_options);
                } else return true;
            } else {
                message = getString(R.string.select_payment_options);
            }
        } else {
            message = getString(R.string.select_payment_mode);
        }
        ToastHelper.showShortToast(mContext, message);
        return false;
    }

    /**
     * Place order after select payment mode
     */
    public void paymentSelected() {
        if (validate()) {
            // A Paytm option (any case) passes validation but places no order here.
            if (!mBundle.getString("paymentOptions").equalsIgnoreCase("Paytm")) {
                // Razorpay must have reached onSuccess for the current selection, because picking
                // a mode clears the payment id.
                if (mSelectedPaymentMode.equalsIgnoreCase("razorpay") && mRazorPayPaymentId.isEmpty()) {
                    ToastHelper.showShortToast(getContext(), "Please complete payment via Razorpay.");
                    return;
                }

                placeOrder();
            }

        }
    }

    /**
     * Place order based on select payment mode
     */
    public void placeOrder() {

        // Dismissed in the checkout callback, whatever the outcome.
        showProgressDialog();

        // Must run before checkout, so mBundle carries the int getChange and any Razorpay ids.
        setGetChangeValueToBundle();
        int redeemPoints = PrefsHelper.getInt(mContext, "redeem_points", 0);
        getApp().getCartManager().checkout(mBundle, redeemPoints, new OperationCallback() {
            @Override
            public void operationComplete(final boolean status, final int errorCode, final String errorMessage) {
                // The callback result is handled on the UI thread, because it shows dialogs and
                // changes fragments.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (status) {
                            isPaymentSuccess = true;
                            onOrderPlcesSuccessfully();
                        } else {
                            // A "Cart not found" failure (case ignored) takes the success path,
                            // but isPaymentSuccess stays false.
                            if (errorMessage.equalsIgnoreCase("Cart not found")) {
                                onOrderPlcesSuccessfully();
                            } else {
                                onOrderFailed(errorCode, errorMessage);
                            }
                        }
                        // MainActivity receives the raw result for every outcome after the dialog
                        // is dismissed.
                        dismissProgressDialog();
                        ((MainActivity) mContext).operationComplete(status, errorCode, errorMessage);
                    }

                    private void onOrderFailed(int errorCode, String errorMessage) {

                        Activity context;
                        String title, message, positiveBtnText, negativeBtnText;
                        DialogActionCallback dialogActionCallback;

                        // An error code other than -1 shows errorMessage with only an OK button
                        // and no callback. A code of -1 shows the order-failed message and resets
                        // the cart on OK.
                        if (errorCode != -1) {

                            context = mContext;
                            title = null;
                            message = errorMessage;
                            positiveBtnText = getString(R.string.ok);
                            negativeBtnText = null;
                            dialogActionCallback = null;


                        } else {

                            context = mContext;
                            // An empty errorMessage falls back to an icon string as the title.
                            title = (errorMessage.isEmpty() ? getString(R.string.icon_for_cross_rounded) : errorMessage);
                            message = getString(R.string.order_failed);
                            positiveBtnText = getString(R.string.ok);
                            negativeBtnText = null;                             // there is no negative button..
                            dialogActionCallback = new DialogActionCallback() {
                                @Override
                                public void negativeOnClick() {

                                }

                                @Override
                                public void positiveOnClick() {
                                    // Clears the cart, refreshes the options menu and returns the
                                    // back stack to its base.
                                    CartHelper.resetCart((MainActivity) mContext);
                                    mContext.invalidateOptionsMenu();
                                    ((MainActivity) mContext).resetBackStack();
                                }
                            };
                        }

                        DialogHelper.showAlertDialog(context, title, message,
                                positiveBtnText, negativeBtnText, dialogActionCallback);
                    }

                    // Clears the stored CART_ID and opens FragmentOrderSummary with mBundle, so
                    // the summary sees the payment mode, getChange and any Razorpay ids.
                    private void onOrderPlcesSuccessfully() {
                        PrefsHelper.saveString(mContext, "CART_ID", "");
                        FragmentOrderSummary fragment = new FragmentOrderSummary();
                        Bundle bundle = new Bundle();
                        bundle.putString("paymentType", "paymentOption");
                        bundle.putString("promoCode", getArguments().getString("promoCode"));
                        fragment.setArguments(mBundle);
                        fragmentTransaction(FragmentOrderSummary.class.getSimpleName(), fragment, true, 1);
                    }
                });
            }
        });
    }
}
