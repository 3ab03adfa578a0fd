/*
 * Runs the checkout screen. On its first view it sends the local cart counts to the server,
 * reloads the pre-checkout data, and then builds the price rows from maps of PayableItem. The user
 * can apply a coupon and redeem points; each is a server call whose result redraws the rows. Two
 * FragmentDelivery pages in a ViewPager share one requestParms map. On submit that map is copied
 * into a Bundle, which either places the order directly when nothing is payable or opens
 * PaymentOptionsFragment. State is shared through fields such as amount_payable, pickup_payable
 * and currentPosition, and through PrefsHelper flags such as "iscoupon_applied", "redeemApplied"
 * and "discountAmount".
 */
package com.evvenor.nukkadshops.modules.cart;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.callbacks.ActivityCallbacks;
import com.evvenor.nukkadshops.util.CartHelper;
import com.evvenor.nukkadshops.util.FormatUtils;
import com.evvenor.nukkadshops.util.NetworkUtils;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;
import com.evvenor.nukkadshops.util.dialog.DialogActionCallback;
import com.evvenor.nukkadshops.util.dialog.DialogHelper;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.customcomponents.NSBoldTextView;
import com.evvenor.nukkadshops.modules.customcomponents.SlidingTabLayout;
import com.evvenor.nukkadshops.modules.stores.BaseFragment;
import com.evvenor.nukkadshops.services.OperationCallback;
import com.evvenor.nukkadshops.services.PayableItem;
import com.evvenor.nukkadshops.services.model.CartDetails;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Startup runs in this order: onCreateView, updateCart, getCartUpdate, then getAPIData, whose
 * success calls init and initViews. The redeem widgets are bound only later, when getViews calls
 * loadRedeemViews.
 */
@SuppressWarnings("deprecation")
public class FragmentCheckOut extends BaseFragment {
    /**
     * Amount from the payables key "200", shown under the totals on page 0 and sent as
     * "Amount_Payable". A value of zero makes submit place the order without payment options.
     */
    float amount_payable;
    /**
     * Built in the constructor because its callbacks read instance fields. initViews also calls it
     * directly once, so the page 0 amounts get set up.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Inflated once and kept across onCreateView calls, so view state and fields outlive a
     * destroyed and recreated fragment view.
     */
    private ViewGroup view;
    private TextView nsCoinsRange;
    private RelativeLayout applyReedemParent, clearReedemParent;
    private TextView clearReedemBtn;
    private View redeemView;
    private RelativeLayout redeemParent;
    private TextView redeemText, redeempoints;
    private TextView redeem_button;
    private TextView balancePointsText;
    private EditText editText_points;
    private TextView applyRedeem;
    /**
     * points holds the points the server last accepted, and is empty when none are redeemed.
     * availablePoints is the upper bound checked against typed input, so it must hold a number
     * when apply is tapped.
     */
    private String points = "", balancePoints = "", availablePoints = "";
    /**
     * Passed by reference to both FragmentDelivery pages. Submit copies its entries into a Bundle
     * in insertion order.
     */
    private HashMap<String, String> requestParms = new LinkedHashMap<>();
    private RelativeLayout.LayoutParams parentParams;
    private Button buttonForCheckout;
    private Button payNow;
    private TextView mPromoCodeApply;
    private EditText mPromoCodeEdt;
    private NSBoldTextView mhave_coupon;
    private LinearLayout parentCouponLayout;
    private RelativeLayout balancePointslayout;
    private TextView balancetextLable;
    private ViewPager mPager;
    private ViewPagerAdapter mPagerAdapter;
    /**
     * Index of the selected page: 0 is the page of type "homeDelivery" and 1 is the page of type
     * "pickUp". The amount code chooses which total to display by this index.
     */
    private int currentPosition = 0;
    private TextView amount_payable_text, amount_payable_value;
    /**
     * Map last rendered by loadAmountViews or the cancel paths.
     */
    HashMap<String, PayableItem> payables;
    private HashMap<String, PayableItem> payableDefault = null;
    private HashMap<String, PayableItem> payablesRedeem = null;
    private Activity context;
    private HashMap<String, String> payablesBoth = null;
    private String bkPromoCode = "";
    private ActivityCallbacks mActivityCallBacks;
    String deliveryCharges = "";
    private CartDetails defaultPreCheckoutModel = new CartDetails();
    String usedPoints = "";
    /**
     * True while the promo field has text. It decides whether a tap on the coupon button applies a
     * coupon or cancels it.
     */
    private boolean shouldCallCouponApi;
    /**
     * Overwritten by getViews for each non-total row, so it holds the value of the last row in
     * sorted key order. onPageSelected reads it for page 0, so a row must have been rendered
     * first.
     */
    private String pay;
    float total_amount;
    String payType;
    private SlidingTabLayout slidingTabLayout;
    String eventID = "";
    View[] layouts;
    boolean isCouponApplied;
    /**
     * Digits taken from the value of row "130". It falls back to 0 when parsing fails and keeps
     * its old value when a map has no "130" row.
     */
    private int used_nsCoins;
    private static final String ALPHANUMERIC_REGEX = "^[a-zA-Z0-9]+$";
    /**
     * Amount from the payables key "201", shown under the totals on page 1.
     */
    float pickup_payable;
    /**
     * Refers to the value view of the most recently inflated row. onPageSelected writes "N/A" or
     * pay into that row only.
     */
    private TextView payValue;
    Animation animation;
    private Bundle mBundle;
    private String couponCode = "";
    /**
     * When true, the redeem apply button validates and submits the typed points. When false, the
     * same button clears the applied redemption.
     */
    private boolean pointsEnabled = true;
    /**
     * While true, emptying the points field does not switch the apply button into clear mode. A
     * successful redeemApiCall sets it to false.
     */
    private boolean editTextEnabled = true;

    public FragmentCheckOut() {
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                //do nothing
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //do nothing
            }

            @Override
            public void onPageSelected(int position) {
                hideSoftKeyboard();
                ((FragmentDelivery) mPagerAdapter.getItem(currentPosition)).onPauseFragment();
                FragmentDelivery item = ((FragmentDelivery) mPagerAdapter.getItem(position));
                item.onResumeFragment();
                currentPosition = position;
                // Page 1 shows the pickup total and "N/A" in the last row. Page 0 restores the
                // delivery total and the row value. Example: with amount_payable 250.5 and
                // pickup_payable 220, selecting page 1 shows the formatted 220 and saves 220.0 as
                // "discountAmount"; going back to page 0 saves 250.5.
                if (currentPosition == 1) {
                    payValue.setText("N/A");

                    amount_payable_value.setText(generateAmountFormatValue("" + pickup_payable));
                    PrefsHelper.saveFloat(context, "discountAmount", pickup_payable);
                } else if (!pay.isEmpty()) {
                    amount_payable_value.setText(generateAmountFormatValue("" + amount_payable));
                    PrefsHelper.saveFloat(context, "discountAmount", amount_payable);
                    payValue.setText(pay);
                }
                item.onResumeFragment();
                // Redraws the activity's options menu for the newly selected page.
                context.invalidateOptionsMenu();
            }
        };
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast below throws ClassCastException when the host activity does not implement
        // ActivityCallbacks.
        super.onAttach(activity);
        this.context = activity;

        mActivityCallBacks = ((ActivityCallbacks) this.context);
        if (mActivityCallBacks == null) {
            throw new RuntimeException(context.getClass().getSimpleName()
                    + " must implements ActivityCallBacks");
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated, and the cart sync started, only the first time. It stays invisible
        // until getAPIData succeeds.
        if (view == null) {
            view = (ViewGroup) inflater.inflate(R.layout.checkout_tab, container, false);
            view.setVisibility(View.INVISIBLE);
            getBundleArguments();
            updateCart();
        } else {
            // A reused view must be detached from its old parent, because a View can have only one
            // parent and adding it again would throw.
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }
        }
        // Runs on every call, first or reused: toolbar clicks are disabled and the location-change
        // view is hidden.
        mActivityCallBacks.canToolBarClickable(false);
        mActivityCallBacks.setLocationChangeViewVisiblity(View.GONE);
        return view;
    }

    private void getBundleArguments() {
        mBundle = getArguments();
    }

    /**
     * Formats the two-decimal text through the rupee_format resource. Callers pass floats as "" +
     * value, so 220f arrives as "220.0".
     */
    private String generateAmountFormatValue(String amount) {
        return String.format(getString(R.string.rupee_format), FormatUtils.formatTwoDecimals(amount));
    }

    /**
     * Runs after every successful preCheckout, so the pager, adapter and listeners are built again
     * on each load. The coupon section opens expanded when the coupon flag is set and stays
     * collapsed behind the "have promo" text otherwise.
     */
    private void init() {
        initViews();
        registerEvents();
        if (!PrefsHelper.getBoolean(context, "iscoupon_applied", false)) {
            mhave_coupon.setVisibility(View.VISIBLE);
            parentCouponLayout.setVisibility(View.GONE);
            mPromoCodeEdt.setText("");
        } else {
            parentCouponLayout.setVisibility(View.VISIBLE);
            mhave_coupon.setVisibility(View.GONE);
        }
        // Base cart rows (code 0) are drawn only when no coupon and no redemption is applied. With
        // a coupon, getAPIData has already drawn the payment-data rows. With only a redemption,
        // the rows on screen are kept.
        if (!PrefsHelper.getBoolean(context, "iscoupon_applied", false)
                && !PrefsHelper.getBoolean(context, "redeemApplied", false)) {
            loadAmountViews(view, 0);
        }
        mPromoCodeEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text arms the apply action, and relabels the button to apply unless a
                // coupon is already applied. Empty text labels it cancel, so a tap closes the
                // coupon section.
                if (s.length() > 0) {
                    shouldCallCouponApi = true;
                    if (PrefsHelper.getBoolean(context, "iscoupon_applied", false)) return;
                    mPromoCodeApply.setText(getString(R.string.apply));
                } else {
                    shouldCallCouponApi = false;
                    mPromoCodeApply.setText(getString(R.string.cancel));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    protected void initViews() {
        buttonForCheckout = (Button) view.findViewById(R.id.checkout_checkoutButton_at_pickupScreen);
        payNow = (Button) view.findViewById(R.id.submit);

        mPromoCodeEdt = (EditText) view.findViewById(R.id.checkout_promo_code);
        parentCouponLayout = (LinearLayout) view.findViewById(R.id.checkout_coupons_layout);
        // Promo codes are limited to 20 characters and upper-cased as they are typed.
        InputFilter[] editFilters = new InputFilter[2];
        InputFilter editLengthfilter = new InputFilter.LengthFilter(20);
        editFilters[0] = editLengthfilter;
        editFilters[1] = new InputFilter.AllCaps();
        mPromoCodeEdt.setFilters(editFilters);

        mhave_coupon = (NSBoldTextView) view.findViewById(R.id.have_promo_text);
        mPromoCodeApply = (TextView) view.findViewById(R.id.checkout_coupon_valid_image);

        balancetextLable = (TextView) view.findViewById(R.id.redeem_text_type);
        balancePointsText = (TextView) view.findViewById(R.id.redeem_points);
        nsCoinsRange = (TextView) view.findViewById(R.id.coins_range);

        balancePointslayout = (RelativeLayout) view.findViewById(R.id.balance_points_layout);

        isCouponApplied = PrefsHelper.getBoolean(context, "iscoupon_applied", false);

        mPromoCodeApply.setVisibility(View.VISIBLE);

        // An applied coupon leaves the button labelled cancel, and shouldCallCouponApi stays false
        // until the user types, so a tap cancels the coupon.
        if (isCouponApplied) {
            mPromoCodeApply.setText(getString(R.string.cancel));
        }
        mPromoCodeApply.setOnClickListener(clickListener);

        mhave_coupon.setOnClickListener(clickListener);
        // Created while running on the UI thread, so the delayed Runnable below also runs on that
        // thread.
        Handler handler = new Handler();
        // Uses the child fragment manager, so the delivery pages belong to this fragment rather
        // than to the activity.
        mPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        mPager = (ViewPager) view.findViewById(R.id.viewpager);
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(0);

        payNow.setOnClickListener(clickListener);

        slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        slidingTabLayout.setCustomTabView(R.layout.user_tab_view, R.id.tab_view);

        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setOnPageChangeListener(pageChangeListener);
        slidingTabLayout.setViewPager(mPager);
        // The tabs show only for a paid cart. The adapter uses the same test, so an unpaid cart
        // gets a single delivery page.
        slidingTabLayout.setVisibility(getApp().getCartManager().getCartInfo().isPaid() ? View.VISIBLE : View.GONE);
        // After 300 ms the page 0 selection logic runs once: the page is paused and resumed, and
        // the totals are filled from the rendered amounts.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageChangeListener.onPageSelected(0);
            }
        }, 300);
    }

    /**
     * Left empty because init and initViews attach the listeners.
     */
    @Override
    protected void registerEvents() {
        //do nothing
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        DialogHelper.dismissPickerDialog();
        ((MainActivity) context).setTitleAndMenu(getString(R.string.check_out), 1);
        // The "refresh_checkout" flag triggers a full reload with the view hidden. getAPIData
        // clears the flag again.
        if (PrefsHelper.getBoolean(context, "refresh_checkout", false)) {
            view.setVisibility(View.INVISIBLE);
            showProgressDialog();
            getAPIData();
        }
        // A redemption already applied restores the green apply button and the used points, and
        // sets pointsEnabled to false so the next apply tap clears it. This needs applyRedeem and
        // editText_points, which only loadRedeemViews binds.
        if (PrefsHelper.getBoolean(context, "redeemApplied", false)) {
            applyRedeem.setBackgroundResource(R.drawable.rectangular_light_green);
            editText_points.setText(usedPoints);
            pointsEnabled = false;

        }
        ((MainActivity) context).needToShowBottomBar(false);
    }

    @Override
    public void onStop() {
        // Brings back the bottom bar that onResume hid.
        super.onStop();
        ((MainActivity) context).needToShowBottomBar(true);
    }

    private void showFieldsAlert(String message) {
        ToastHelper.showShortToast(context, message);
    }

    //Click Listener
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.checkout_coupon_valid_image:
                    // The promo field is disabled after a successful apply, so any tap after that
                    // goes to the cancel branch.
                    if (shouldCallCouponApi && mPromoCodeEdt.isEnabled()) {
                        if (NetworkUtils.isConnected(context)) {
                            applyCoupon();
                        } else {
                            ToastHelper.showShortToast(context, getString(R.string.no_internet_found));
                        }
                    } else {
                        hideSoftKeyboard();
                        // Read before clearCoupon empties the field: the coupon being cancelled.
                        String coupon = mPromoCodeEdt.getText().toString().trim();
                        clearCoupon();
                        couponCode = "";
                        animation = AnimationUtils.loadAnimation(context, R.anim.slide_left_bounce);
                        mhave_coupon.startAnimation(animation);
                        // With points redeemed and a coupon being cancelled, the points are priced
                        // again with an empty coupon. With points but an empty field, nothing is
                        // priced again. Without points, the rows are redrawn from the latest
                        // payables.
                        if (points.isEmpty() == false) {
                            // Redeemed points are priced again, now without the coupon.
                            if (!TextUtils.isEmpty(coupon)) {
                                redeemApiCall(points, couponCode);
                            }
                        } else {
                            payables = getApp().getCartManager().getLatestPayables().getProducts();
                            payableDefault = payables;
                            // A null map returns early and leaves the rows as they were.
                            if (payableDefault == null) return;
                            loadAmountViewsAfterCancel(view, payableDefault);
                        }

                    }
                    break;

                case R.id.have_promo_text:
                    mhave_coupon.setVisibility(View.GONE);
                    parentCouponLayout.setVisibility(View.VISIBLE);
                    animation = AnimationUtils.loadAnimation(context, R.anim.slide_left_bounce);
                    parentCouponLayout.startAnimation(animation);

                    break;

                case R.id.parent_redeem:
                    // The tap is ignored once the redeem text is hidden, that is, when the row is
                    // already in input mode.
                    if (v.findViewById(R.id.redeem).getVisibility() == View.GONE) {
                        return;
                    }
                    applyRedeem.setEnabled(true);
                    applyRedeem.setClickable(true);
                    editText_points.setVisibility(View.VISIBLE);
                    redeem_button.setVisibility(View.GONE);

                    redeem_button.setEnabled(false);
                    redeem_button.setFocusable(false);
                    animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_left_bounce);
                    v.findViewById(R.id.parent_redeem).startAnimation(animation);


                    break;

                case R.id.redeem_apply_button:
                    // The coupon code goes along with redeemed points only while the coupon flag
                    // is set.
                    couponCode = (PrefsHelper.getBoolean(context, "iscoupon_applied", false)) ? mPromoCodeEdt.getText().toString().trim() : "";
                    // The typed value. The points field takes it only once the server has applied
                    // it, so a refused or failed value is never sent later as redeemed points.
                    String points = editText_points.getText().toString().trim();
                    // Apply mode checks the typed value: empty, more than availablePoints, or zero
                    // is rejected. Example: with "120" available, typing "150" shows the
                    // validation message and clears the field, "0" asks for the minimum, and "40"
                    // is sent to the server.
                    if (pointsEnabled) {
                        if (points.isEmpty()) {
                            ToastHelper.showShortToast(context, getString(R.string.enter_points));
                        } else if (Integer.parseInt(points) > Integer.parseInt(availablePoints)) {
                            ToastHelper.showShortToast(context, getString(R.string.validation_msg));
                            editText_points.setText("");
                        } else if (Integer.parseInt(points) == 0) {
                            ToastHelper.showShortToast(context, getString(R.string.minimum_points));
                        } else {
                            redeemApiCall(points, couponCode);
                        }
                    } else {

                        // Clear mode undoes the redemption locally: the prefs, points and widgets
                        // are reset and the redeem text is shown again.
                        pointsEnabled = true;
                        editTextEnabled = true;
                        PrefsHelper.saveInt(context, "redeem_points", 0);
                        PrefsHelper.saveBoolean(context, "redeemApplied", false);
                        FragmentCheckOut.this.points = "";
                        applyRedeem.setEnabled(false);
                        applyRedeem.setClickable(false);
                        applyRedeem.setText("");
                        editText_points.setVisibility(View.GONE);
                        redeem_button.setVisibility(View.VISIBLE);
                        editText_points.setText("");
                        redeem_button.setEnabled(true);
                        editText_points.setEnabled(true);
                        editText_points.setClickable(true);

                        // Prices are then redrawn. Without a coupon the latest payables are used;
                        // with a coupon, applyCoupon runs again, now sending the empty points.
                        if (couponCode.isEmpty()) {
                            payables = getApp().getCartManager().getLatestPayables().getProducts();
                            payableDefault = payables;
                            if (payableDefault == null) return;
                            loadAmountViewsAfterCancel(view, payableDefault);
                        } else {
                            applyCoupon();
                        }

                    }


                    break;
                case R.id.submit:
                    if (mPagerAdapter != null) {
                        // The visible delivery page is paused before requestParms is copied.
                        FragmentDelivery fragmentDelivery = (FragmentDelivery) mPagerAdapter.getItem(currentPosition);
                        fragmentDelivery.onPauseFragment();
                    }

                    if (requestParms != null) {
                        Iterator<String> mIterator = requestParms.keySet().iterator();
                        String key = null;
                        Bundle values = new Bundle();
                        while (mIterator.hasNext()) {
                            key = mIterator.next();
                            values.putString(key, requestParms.get(key));
                        }

                        // couponId comes from the payment data title while a coupon is applied,
                        // and is removed otherwise, even when a page put it into requestParms.
                        if (PrefsHelper.getBoolean(context, "iscoupon_applied", false))
                            values.putString("couponId", getApp().getCartManager().getPaymentData().getTitle());
                        else
                            values.remove("couponId");
                        values.putFloat("Amount_Payable", amount_payable);
                        values.putFloat("Total_AMount", total_amount);
                        values.putString("promoCode", couponCode);

                        // Requires requestParms to hold "deliveryType" and "mobile", since
                        // getString returns null for a missing key. A deliveryType of "1" marks
                        // pickup.
                        if (values.getString("deliveryType").equalsIgnoreCase("1")) {

                            values.putBoolean("pickup", true);

                        } else {
                            values.putBoolean("pickup", false);
                        }

                        values.putLong("pressedTime", Calendar.getInstance().getTimeInMillis());
                        // The mobile number must have at least 10 characters. validateAllFields
                        // checks it again, together with the address.
                        if (!values.getString("mobile").isEmpty() && values.getString("mobile").length() >= 10) {
                            String mobileNo = values.getString("mobile");
                            PaymentOptionsFragment paymentOptionsFragment = new PaymentOptionsFragment();
                            paymentOptionsFragment.setArguments(values);
                            if (validateAllFields(values)) {

                                // Example: a coupon plus points that bring the total to 0 skip the
                                // payment options and place the order at once.
                                if (amount_payable == 0) {
                                    placeOrder(values);
                                } else {
                                    fragmentTransaction(PaymentOptionsFragment.class.getSimpleName(), paymentOptionsFragment, true, 1);
                                }
                            }

                        } else {
                            ToastHelper.showShortToast(context, getString(R.string.mobile_valid_text));
                        }
                    }
                    // Reset to a single space after every submit tap, whatever the outcome.
                    PrefsHelper.saveString(context, "delivery_time", " ");
                    break;

            }

        }
    };

    /**
     * Also clears any error shown on the field. Returns true when the trimmed text is non-empty.
     */
    public boolean hasText(EditText editText) {

        String text = editText.getText().toString().trim();
        editText.setError(null);


        if (text.length() == 0) {
            return false;
        }

        return true;

    }

    /**
     * Detects only the ' ' character; tabs and other whitespace are not counted.
     */
    private boolean checkForSpaces(String string) {
        char[] array = string.toCharArray();
        boolean hasSpace = false;
        for (int i = 0; i < string.length(); i++) {
            if (array[i] == ' ') {
                hasSpace = true;
                break;
            }
        }
        return hasSpace;
    }

    public boolean isAlphaNumericNumber(EditText editText, boolean required) {
        return isValid(editText, ALPHANUMERIC_REGEX, required);
    }

    /**
     * A field that is not required always passes. A required field must be non-empty after
     * trimming and match the regex in full. Example: "AB12" passes the alphanumeric pattern and
     * "AB 12" fails.
     */
    public boolean isValid(EditText editText, String regex, boolean required) {

        String text = editText.getText().toString().trim();
        editText.setError(null);


        if (required && !hasText(editText)) {
            return false;
        }

        if (required && !Pattern.matches(regex, text)) {
            return false;
        }

        return true;

    }

    /**
     * Loads the pre-checkout data for the store id kept in prefs. The result is handled on the UI
     * thread, and MainActivity also receives it through operationComplete.
     */
    private void getAPIData() {
        if (NetworkUtils.isConnected(context)) {
            getApp().getCartManager().preCheckout(PrefsHelper.getString(context, "storeId", ""), new OperationCallback() {
                @Override
                public void operationComplete(final boolean success, final int errorCode, final String message) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared whatever the outcome, so onResume does not reload again.
                            PrefsHelper.saveBoolean(context, "refresh_checkout", false);
                            if (success) {
                                view.setVisibility(View.VISIBLE);
                                // An applied coupon means the rows come from the payment data
                                // (code 1) rather than the base cart.
                                if (PrefsHelper.getBoolean(context, "iscoupon_applied", false))
                                    loadAmountViews(view, 1);

                                // The out-of-area notice shows once; setting the flag to true
                                // stops it from repeating on later loads.
                                if (!PrefsHelper.getBoolean(context, "isAvailableInServingArea", false)) {
                                    ToastHelper.showLongToast(context, getString(R.string.out_of_store_service_area));
                                    PrefsHelper.saveBoolean(context, "isAvailableInServingArea", true);
                                }
                                init();

                            } else if (errorCode == -1) {
                                ((MainActivity) context).setFragmentPageListener(new MainActivity.ReloadListener() {
                                    @Override
                                    public void reload(View view) {
                                        getAPIData();
                                    }
                                });

                            }

                            dismissProgressDialog();
                            ((MainActivity) context).operationComplete(success, errorCode, message);
                        }
                    });
                }
            });
        } else {
            ((MainActivity) context).setFragmentPageListener(new MainActivity.ReloadListener() {
                @Override
                public void reload(View view) {
                    getAPIData();
                }
            });

        }
    }

    /**
     * The address is required only for deliveryType "2", and a missing key counts as empty. Only
     * the first failure is shown.
     */
    private boolean validateAllFields(final Bundle values) {
        boolean isAllFieldsValid = true;

        String deliveryType = values.getString("deliveryType");
        isAllFieldsValid = !(deliveryType.equalsIgnoreCase("2") && (!values.containsKey("address") || values.getString("address").isEmpty()));
        if (!isAllFieldsValid) {
            showFieldsAlert(getString(R.string.toast_msg_fill_address));
        } else if (values.getString("mobile").isEmpty() || values.getString("mobile").length() < 10) {
            showFieldsAlert(getString(R.string.mobile_valid_text));
            isAllFieldsValid = false;

        }

        return isAllFieldsValid;
    }

    /**
     * Always creates two FragmentDelivery instances that share the cart info and requestParms.
     * getCount follows titles, so an unpaid cart shows one page, but getItem(1) still returns the
     * pickup instance.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private FragmentDelivery deliveryFragment;
        private FragmentDelivery pickUpFragment;
        private FragmentDelivery[] fragments;
        private String[] titles;

        public ViewPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
            titles = getApp().getCartManager().getCartInfo().isPaid() ? new String[]{getString(R.string.delivery), getString(R.string.pickup)} : new String[]{getString(R.string.delivery)};
            deliveryFragment = new FragmentDelivery();
            pickUpFragment = new FragmentDelivery();
            fragments = new FragmentDelivery[]{deliveryFragment, pickUpFragment};
            deliveryFragment.setData(getApp().getCartManager().getCartInfo());
            deliveryFragment.setApiReqestParms(requestParms);
            deliveryFragment.setType("homeDelivery");

            pickUpFragment.setData(getApp().getCartManager().getCartInfo());
            pickUpFragment.setApiReqestParms(requestParms);
            pickUpFragment.setType("pickUp");
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * Builds two comma-separated lists, ids and counts, in the same loop, so position i in one
     * matches position i in the other. Example: a map {"12": 2.0, "15": 1.0} gives ids "12,15" and
     * counts "2.0,1.0". An empty map sends nothing.
     */
    public void getCartUpdate() {
        HashMap<String, Float> mCartMap = CartHelper.getCartCountMap(context);
        if (!mCartMap.isEmpty()) {

            Iterator<String> mCartIterator = mCartMap.keySet().iterator();
            //CountValues
            StringBuilder mCountIds = new StringBuilder();
            //ItemsIds
            StringBuilder mItemIds = new StringBuilder();
            StringBuilder mItemNames = new StringBuilder();
            StringBuilder mPrices = new StringBuilder();
            while (mCartIterator.hasNext()) {

                String key = mCartIterator.next();

                mCountIds.append(mCartMap.get(key));
                mCountIds.append("");
                mCountIds.append(",");

                mItemIds.append(key);
                mItemIds.append(",");


            }
            // Removes the trailing comma from each list.
            int lastIndex = mItemIds.length();
            if (lastIndex != 0) {
                mCountIds.deleteCharAt(mCountIds.length() - 1);
                mItemIds.deleteCharAt(mItemIds.length() - 1);

                // mItemNames and mPrices are never filled, so these log empty text.
                ToastHelper.logDebug(mItemNames.toString());
                ToastHelper.logDebug(mPrices.toString());
                getApp().getCartManager().updateCartItems(mItemIds.toString(), mCountIds.toString(), new OperationCallback() {
                    @Override
                    public void operationComplete(final boolean success, final int errorCode, final String message) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (context != null) {
                                    // The checkout is reloaded after the update whether or not it
                                    // succeeded.
                                    getAPIData();
                            /*Updating latest amount*/
                                    ((MainActivity) context).operationComplete(success, errorCode, message);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    private void updateCart() {
        // Cleared before recomputation so a stale amount is not carried over. A new screen has no
        // coupon or points applied yet, whatever an earlier checkout left in the flags.
        PrefsHelper.saveFloat(context, "discountAmount", 0.0f);
        PrefsHelper.saveBoolean(context, "iscoupon_applied", false);
        PrefsHelper.saveBoolean(context, "redeemApplied", false);
        if (NetworkUtils.isConnected(context)) {
            showProgressDialog();
            getCartUpdate();
        } else {
            ToastHelper.showShortToast(context, getString(R.string.internet_error));
        }

    }

    /**
     * Sends the normalized code with the current points, an empty string when none are redeemed.
     * On success, couponCode keeps the field's trimmed text and bkPromoCode keeps the normalized
     * code for the order summary.
     */
    private void applyCoupon() {
        final String coupon = FormatUtils.normalize(mPromoCodeEdt.getText().toString().trim());
        // An empty code shakes the coupon section instead of calling the server.
        if (coupon.isEmpty()) {
            ToastHelper.showShortToast(context, getString(R.string.enter_coupon));
            animation = AnimationUtils.loadAnimation(context, R.anim.vibrate_animation);
            parentCouponLayout.startAnimation(animation);
        } else if (NetworkUtils.isConnected(context)) {
            showProgressDialog();
            getApp().
                    getCartManager().
                    applyCoupon(PrefsHelper.getString(
                            context, "storeId", ""),
                            coupon,
                            points,
                            new OperationCallback() {
                                @Override
                                public void operationComplete(final boolean success, int errorCode, final String message) {
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Success locks the field and labels the button
                                            // cancel, then draws the payment-data rows. Failure
                                            // empties the field, which the watcher turns into a
                                            // cancel button.
                                            if (success) {
                                                PrefsHelper.saveBoolean(context, "iscoupon_applied", true);
                                                couponCode = mPromoCodeEdt.getText().toString().trim();
                                                mPromoCodeApply.setText(getString(R.string.cancel));
                                                mPromoCodeEdt.setEnabled(false);
                                                mPromoCodeEdt.setClickable(false);
                                                loadAmountViews(view, 1);
                                                bkPromoCode = coupon;
                                            } else {
                                                animation = AnimationUtils.loadAnimation(context, R.anim.vibrate_animation);
                                                parentCouponLayout.startAnimation(animation);
                                                bkPromoCode = "";
                                                PrefsHelper.saveBoolean(context, "iscoupon_applied", false);
                                                mPromoCodeEdt.setEnabled(true);
                                                mPromoCodeEdt.setClickable(true);
                                                mPromoCodeEdt.setText("");
                                            }
                                            ToastHelper.showShortToast(context, message);
                                            dismissProgressDialog();
                                        }
                                    });
                                }
                            }
                    );

        } else {
            ((MainActivity) context).setFragmentPageListener(new MainActivity.ReloadListener() {
                @Override
                public void reload(View view) {
                    getAPIData();

                }
            });
        }
    }

    /**
     * Clears the rows, then draws them from the map chosen by code: 0 uses the cart info products
     * (also saved as payableDefault), 1 the payment data products, and 2 the redeem info filters.
     * Any other code leaves the rows empty and returns the previous layouts. The result is null
     * when the chosen map is null.
     */
    private View[] loadAmountViews(View view, int code) {
        ((MainActivity) context).invalidateOptionsMenu();
        LinearLayout parent = (LinearLayout) view.findViewById(R.id.payment_items_parent);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        parent.removeAllViews();
        if (code == 0) {
            payables = getApp().getCartManager().getCartInfo().getProducts();
            payableDefault = payables;
            layouts = getViews(view, parent, mInflater, payableDefault);
        } else if (code == 1) {
            payables = getApp().getCartManager().getPaymentData().getProducts();
            layouts = getViews(view, parent, mInflater, payables);
        } else if (code == 2) {
            payablesRedeem = getApp().getCartManager().getRedeemInfo().getFilters();
            layouts = getViews(view, parent, mInflater, payablesRedeem);
        }

        ((MainActivity) context).invalidateOptionsMenu();
        if (layouts == null) return null;
        else return layouts;
    }


    /**
     * Draws the latest payables after a cancel. The total is formatted with the rupee format, and
     * only row "110" is padded. Unlike getViews it leaves pay, total_amount and payType unchanged,
     * and it reuses the existing redeemView, which an earlier loadRedeemViews must have created.
     */
    private View[] loadAmountViewsAfterCancel(View view, HashMap<String, PayableItem> payable) {
        LinearLayout parent = (LinearLayout) view.findViewById(R.id.payment_items_parent);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        parent.removeAllViews();
        if (payable == null) return null;
        View[] views = new View[payable.size()];
        // To sort payable keys
        List<String> keys = new ArrayList<>(payable.keySet());
        int viewIndex = 0;
        Collections.sort(keys);
        for (String key : keys) {
            PayableItem item = payable.get(key);
            // Keys "200" and "201" set the totals under the rows rather than adding a row, so the
            // array keeps null slots. Example: 5 keys including both give 3 rows in an array of
            // length 5.
            if (key.equalsIgnoreCase("200") || key.equalsIgnoreCase("201")) {
                TextView paymentText = (TextView) view.findViewById(R.id.payable_amount_text);
                final TextView paymentValue = (TextView) view.findViewById(R.id.payable_amount_value);
                // On page 0, "200" fills the total label and "201" only stores the pickup amount.
                // Page 1 does the reverse.
                if (currentPosition == 0 && key.equalsIgnoreCase("200")) {
                    amount_payable = item.getAmount();
                    paymentText.setText(item.getTitle());
                    paymentValue.setText(generateAmountFormatValue("" + amount_payable));
                    PrefsHelper.saveFloat(context, "discountAmount", amount_payable);
                } else if (currentPosition == 0 && key.equalsIgnoreCase("201")) {
                    pickup_payable = item.getAmount();
                } else if (currentPosition == 1 && key.equalsIgnoreCase("201")) {
                    paymentValue.setText(item.getValue());
                    pickup_payable = item.getAmount();
                    PrefsHelper.saveFloat(context, "discountAmount", pickup_payable);
                } else if (currentPosition == 1 && key.equalsIgnoreCase("200")) {
                    amount_payable = item.getAmount();
                }
            } else {
                View payView = mInflater.inflate(R.layout.inflate_payments, parent, false);
                TextView payType = (TextView) payView.findViewById(R.id.payments_paytype);
                payValue = (TextView) payView.findViewById(R.id.payments_payValue);
                payType.setTextColor(getResources().getColor(R.color.hint_color));


                payType.setText(item.getTitle());
                if (key.equalsIgnoreCase("140") && currentPosition == 1) {
                    deliveryCharges = "N/A";
                    payValue.setText("N/A");
                } else {
                    payValue.setText((key.equalsIgnoreCase("110")) ? FormatUtils.padDecimal(item.getValue()) : item.getValue());
                }
                views[viewIndex] = payView;
                parent.addView(payView, viewIndex);
                viewIndex++;
            }
        }
        String balance_points = getApp().getCartManager().getCartInfo().getNote();
        // The redeem row is added only when the cart note is non-empty and not "0", the
        // "cartPrice" pref is above 0, the cart is ready, and the item count is below the parsed
        // cart id. Here the test is strict, while getViews uses <=.
        if (!balance_points.isEmpty() && !balance_points.equalsIgnoreCase("0") && PrefsHelper.getFloat(context, "cartPrice", 0.0f) > 0) {
            if (getApp().getCartManager().getCartInfo().isReady()) {
                if (getApp().getCartManager().getCartInfo().getItemCount() < Integer.parseInt(getApp().getCartManager().getCartInfo().getCartId())) {
                    parent.addView(redeemView, viewIndex);
                    resetReedemView();
                }

            }
        }

        ((MainActivity) context).invalidateOptionsMenu();
        return views;
    }


    /**
     * Inflates one row per non-total key in sorted order and fills the totals from "200" and
     * "201". deliveryCharges, payType, total_amount and pay are overwritten for each row, so they
     * end up holding the last row. Returns null for a null map.
     */
    private View[] getViews(View view, LinearLayout parent, LayoutInflater inflater, HashMap<String, PayableItem> payable) {
        if (payable == null) return null;
        View[] views = new View[payable.size()];
        // To sort payable keys
        List<String> keys = new ArrayList<>(payable.keySet());
        int viewIndex = 0;
        Collections.sort(keys);
        for (String key : keys) {
            PayableItem item = payable.get(key);
            if (key.equalsIgnoreCase("200") || key.equalsIgnoreCase("201")) {
                amount_payable_text = ((TextView) view.findViewById(R.id.payable_amount_text));
                amount_payable_value = ((TextView) view.findViewById(R.id.payable_amount_value));
                if (currentPosition == 0 && key.equalsIgnoreCase("200")) {
                    amount_payable = item.getAmount();
                    amount_payable_text.setText(item.getTitle());
                    amount_payable_value.setText(item.getValue());
                    PrefsHelper.saveFloat(context, "discountAmount", amount_payable);

                } else if (currentPosition == 0 && key.equalsIgnoreCase("201")) {
                    pickup_payable = item.getAmount();
                } else if (currentPosition == 1 && key.equalsIgnoreCase("201")) {
                    amount_payable_value.setText(item.getValue());
                    pickup_payable = item.getAmount();
                    PrefsHelper.saveFloat(context, "discountAmount", pickup_payable);
                } else if (currentPosition == 1 && key.equalsIgnoreCase("200")) {
                    amount_payable = item.getAmount();
                }
            } else {
                View payView = inflater.inflate(R.layout.inflate_payments, parent, false);
                TextView payType = (TextView) payView.findViewById(R.id.payments_paytype);
                payValue = (TextView) payView.findViewById(R.id.payments_payValue);
                payType.setTextColor(getResources().getColor(R.color.hint_color));
                // A value of "130" that cannot be parsed gives 0 coins.
                if (key.equalsIgnoreCase("130")) {
                    try {
                        used_nsCoins = Integer.parseInt(FormatUtils.digitsOnly(item.getValue()));
                    } catch (Exception e) {
                        used_nsCoins = 0;
                    }
                }
                // Saved for every row, so the stored value is the last "130" amount seen, or the
                // previous one when there is none.
                PrefsHelper.saveInt(context, "totalNsCoins", used_nsCoins);
                if (key.equalsIgnoreCase("140") && currentPosition == 1) {
                    deliveryCharges = "N/A";
                    payValue.setText("N/A");
                } else {
                    deliveryCharges = payable.get(key).getValue();
                    payValue.setText(FormatUtils.padDecimal(item.getValue()));
                }

                payType.setText(payable.get(key).getTitle());
                this.payType = key;
                total_amount = payable.get(key).getAmount();

                pay = item.getValue();

                views[viewIndex] = payView;
                parent.addView(payView, viewIndex);
                viewIndex++;
            }
        }
        String balance_points = getApp().getCartManager().getCartInfo().getNote();
        // The same visibility test as the cancel path, except that an item count equal to the cart
        // id still shows the redeem row.
        if (!balance_points.isEmpty() && !balance_points.equalsIgnoreCase("0") && PrefsHelper.getFloat(context, "cartPrice", 0.0f) > 0) {
            if (getApp().getCartManager().getCartInfo().isReady()) {
                if (getApp().getCartManager().getCartInfo().getItemCount() <= Integer.parseInt(getApp().getCartManager().getCartInfo().getCartId())) {
                    loadRedeemViews(parent, inflater, viewIndex, views);
                }

            }

        }
        return views;
    }

    /**
     * Inflates a new redeem row on every render and binds every redeem field to it, replacing
     * earlier references. It fills the slot after the last price row.
     */
    private void loadRedeemViews(LinearLayout layout, LayoutInflater inflater, int viewIndex, View[] views) {
        redeemView = inflater.inflate(R.layout.inflate_payments, layout, false);
        redeemText = (TextView) redeemView.findViewById(R.id.payments_paytype);
        redeempoints = (TextView) redeemView.findViewById(R.id.redeem_points);
        redeem_button = (TextView) redeemView.findViewById(R.id.redeem);
        redeemParent = (RelativeLayout) redeemView.findViewById(R.id.parent_redeem);
        editText_points = (EditText) redeemView.findViewById(R.id.edittext_redeem);
        applyRedeem = (TextView) redeemView.findViewById(R.id.redeem_apply_button);
        applyReedemParent = (RelativeLayout) redeemView.findViewById(R.id.redeem_apply_button_parent);
        clearReedemParent = (RelativeLayout) redeemView.findViewById(R.id.redeem_clear_button_parent);
        clearReedemBtn = (TextView) redeemView.findViewById(R.id.redeem_clear_button);
        parentParams = (RelativeLayout.LayoutParams) redeemParent.getLayoutParams();
        redeemParent.setVisibility(View.VISIBLE);
        redeemText.setVisibility(View.VISIBLE);
        redeemText.setText(getString(R.string.apply_ns));

        redeemParent.setOnClickListener(clickListener);
        applyRedeem.setOnClickListener(clickListener);
        applyReedemParent.setOnClickListener(clickListener);
        balancePointslayout.setVisibility(View.VISIBLE);
        balancetextLable.setText(getString(R.string.balance));

        usedPoints = getApp().getCartManager().getRedeemInfo().getQuery();

        // With points applied, the field shows the used points and the balance comes from the
        // redeem info. Without them, the balance comes from the cart info and apply stays
        // disabled.
        if (!points.isEmpty()) {
            redeem_button.setVisibility(View.GONE);
            editText_points.setVisibility(View.VISIBLE);
            applyRedeem.setVisibility(View.VISIBLE);
            editText_points.setText(usedPoints);
            //getting values from the redeem balance
            balancePoints = getApp().getCartManager().getRedeemInfo().getCategory();
            availablePoints = getApp().getCartManager().getRedeemInfo().getSortOrder();

            balancePointsText.setText(balancePoints);
            applyRedeem.setText("");
            //changing the background of apply
            applyRedeem.setBackgroundResource(R.drawable.rectangular_light_green);


        } else {

            applyRedeem.setText("");
            applyRedeem.setBackgroundResource(R.drawable.rectangle_with_half_height);
            availablePoints = getApp().getCartManager().getCartInfo().getNote();
            balancePoints = getApp().getCartManager().getCartInfo().getCartId();
            balancePointsText.setText(balancePoints);
            applyRedeem.setEnabled(false);
            applyRedeem.setClickable(false);

        }
        // Caps the input at the digit count of availablePoints; for example "120" allows 3
        // characters.
        if (availablePoints.isEmpty() == false) {
            int maxLength = availablePoints.length();
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(maxLength);
            editText_points.setFilters(filters);
        }

        String availableCoins = getApp().getCartManager().getCartInfo().getTaxLabel();
        nsCoinsRange.setText(availableCoins);

        redeemText.setTextColor(getResources().getColor(R.color.hint_color));
        views[viewIndex] = redeemView;
        layout.addView(redeemView, viewIndex);

        editText_points.addTextChangedListener(new TextWatcher() {

            // Text equal to the applied points shows the green button; other text shows the plain
            // one and puts the button in apply mode. Emptying the field after a redemption sets
            // pointsEnabled to false, so the next tap clears the redemption.
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    if (s.toString().equalsIgnoreCase(points)) {
                        applyRedeem.setBackgroundResource(R.drawable.rectangular_light_green);
                    } else {
                        applyRedeem.setBackgroundResource(R.drawable.rectangle_with_half_height);
                    }
                    pointsEnabled = true;
                } else {
                    if (editTextEnabled) return;
                    applyRedeem.setBackgroundResource(R.drawable.rectangular_light_green);
                    pointsEnabled = false;
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });
    }

    /**
     * points is emptied first, so the row is reset to the cart-info balance with a disabled apply
     * button.
     */
    private void resetReedemView() {
        usedPoints = getApp().getCartManager().getRedeemInfo().getQuery();
        points = "";
        if (!points.isEmpty()) {
            redeem_button.setVisibility(View.GONE);
            editText_points.setVisibility(View.VISIBLE);
            applyRedeem.setVisibility(View.VISIBLE);
            editText_points.setText(usedPoints);
            //getting values from the redeem balance
            balancePoints = getApp().getCartManager().getRedeemInfo().getCategory();
            availablePoints = getApp().getCartManager().getRedeemInfo().getSortOrder();

            balancePointsText.setText(balancePoints);
            applyRedeem.setText("");
            applyRedeem.setBackgroundResource(R.drawable.rectangular_light_green);


        } else {

            applyRedeem.setText("");
            applyRedeem.setBackgroundResource(R.drawable.rectangle_with_half_height);
            availablePoints = getApp().getCartManager().getCartInfo().getNote();
            balancePoints = getApp().getCartManager().getCartInfo().getCartId();
            balancePointsText.setText(balancePoints);
            applyRedeem.setEnabled(false);
            applyRedeem.setClickable(false);

        }
    }

    /**
     * Resets only the coupon UI and flag; callers redraw the prices themselves.
     */
    private void clearCoupon() {
        parentCouponLayout.setVisibility(View.GONE);
        mhave_coupon.setVisibility(View.VISIBLE);
        bkPromoCode = "";
        mPromoCodeApply.setText(getString(R.string.apply));
        mPromoCodeEdt.setText("");
        mPromoCodeEdt.setEnabled(true);
        mPromoCodeEdt.setClickable(true);
        PrefsHelper.saveBoolean(context, "iscoupon_applied", false);
    }

    /**
     * The points parameter hides the field of the same name, so FragmentCheckOut.this.points
     * changes only on success. A failure just shows the message.
     */
    private void redeemApiCall(final String points, final String couponCode) {

        showProgressDialog();
        getApp().getCartManager().redeemPoints(
                PrefsHelper.getString(context, "storeId", ""),
                points, couponCode,
                new OperationCallback() {
                    @Override
                    public void operationComplete(final boolean success, final int errorCode, final String message) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (success) {
                                    FragmentCheckOut.this.points = points;
                                    PrefsHelper.saveInt(context, "redeem_points", Integer.parseInt(points));
                                    PrefsHelper.saveBoolean(context, "redeemApplied", true);
                                    // When the server's redeem info is not enabled, the coupon is
                                    // dropped from the UI.
                                    if (getApp().getCartManager().getRedeemInfo().isEnabled() == false) {
                                        clearCoupon();
                                    }
                                    // Switches the apply button into clear mode and redraws the
                                    // redeem rows (code 2), which rebuilds the redeem row showing
                                    // the applied points.
                                    pointsEnabled = false;
                                    editTextEnabled = false;
                                    loadAmountViews(view, 2);
                                }
                                ToastHelper.showShortToast(context, message);
                                dismissProgressDialog();
                            }
                        });
                    }
                });
    }

    public void placeOrder(final Bundle data) {
        showProgressDialog();
        // Empty points become "0" and stay stored in the field, so the order is sent with zero
        // points.
        if (points.isEmpty())
            points = "0";
        getApp().getCartManager().checkout(data, Integer.parseInt(points), new OperationCallback() {
            @Override
            public void operationComplete(final boolean success, final int errorCode, final String message) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A "Cart not found" message is treated like success and opens the order
                        // summary. Error code -1 shows an alert whose OK resets the cart and the
                        // back stack; other errors show a plain alert.
                        if (success || message.equalsIgnoreCase("Cart not found")) {
                            onOrderPlcesSuccessfully();
                        } else {
                            String buttonTxt = getString(R.string.ok);
                            String positiveButtonTxt = buttonTxt;
                            String negativeButtonText = null;
                            if (errorCode == -1) {

                                DialogHelper.showAlertDialog(context, getString(R.string.icon_for_cross_rounded), message.isEmpty() ? getString(R.string.order_failed) : message, positiveButtonTxt, negativeButtonText, new DialogActionCallback() {
                                    @Override
                                    public void positiveOnClick() {
                                        CartHelper.resetCart(((MainActivity) context));
                                        context.invalidateOptionsMenu();
                                        ((MainActivity) context).resetBackStack();
                                    }

                                    @Override
                                    public void negativeOnClick() {

                                    }

                                });
                            } else {
                                DialogHelper.showAlertDialog(context, null, message, positiveButtonTxt, negativeButtonText, null);
                            }
                        }

                        ((MainActivity) context).operationComplete(success, errorCode, message);
                        dismissProgressDialog();
                    }

                    // Copies the submitted data and adds the promo code and the payable amount for
                    // the summary screen.
                    private void onOrderPlcesSuccessfully() {
                        context.invalidateOptionsMenu();
                        FragmentOrderSummary orderSummary = new FragmentOrderSummary();
                        Bundle mBundle = new Bundle();
                        mBundle.putAll(data);
                        mBundle.putString("promoCode", bkPromoCode);
                        mBundle.putFloat("amountPayable", amount_payable);
                        orderSummary.setArguments(mBundle);
                        fragmentTransaction(FragmentOrderSummary.class.getSimpleName(), orderSummary, true, 1);
                    }
                });
            }
        });
    }

    /**
     * Runs the same path as tapping submit, and does nothing before initViews has bound payNow.
     */
    public void proceesToPayment() {

        if (payNow != null) payNow.performClick();
    }

}
