package com.evvenor.nukkadshops.services;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.ViewTarget;
import com.brandkinesis.h_2;
import com.brandkinesis.j_2;
import com.ns.arief.R;
import com.evvenor.nukkadshops.analytics.AuthCallback;
import com.evvenor.nukkadshops.analytics.BkAuthenticator;
import com.evvenor.nukkadshops.analytics.DefaultTheme;
import com.evvenor.nukkadshops.analytics.RatingTheme;
import com.evvenor.nukkadshops.analytics.SurveyTheme;
import com.evvenor.nukkadshops.services.gcm.DeviceRegistrar;
import com.evvenor.nukkadshops.services.model.LocationLoader;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.razorpay.Checkout;

/**
 * Application object that holds the main activity, lazily created services and a count of started
 * activities. It is reached through getInstance().
 */
public class NukkadShopApplication extends io.branch.referral.BranchApp implements Application.ActivityLifecycleCallbacks
{
    @Override
    public void onCreate() {
        super.onCreate();
        ViewTarget.setTagId(R.id.glide_tag);
        // Set here so getInstance() returns the framework-created object instead of constructing a
        // new one.
        instance = this;
        appContext = getApplicationContext();
        Checkout.preload(this.getApplicationContext());
        // Registering itself keeps activityCount in step through onActivityStarted and
        // onActivityStopped.
        registerActivityLifecycleCallbacks(this);

        com.flurry.android.FlurryAgent.a(true);
        com.flurry.android.FlurryAgent.b(true);
        com.flurry.android.FlurryAgent.setFlurryAgentListener(new com.flurry.android.FlurryAgentListener(){
            @Override
            public void onSessionStarted() {
                ToastHelper.logInfo("Flurry-onSessionStarted");
            }}
        );

        com.flurry.android.FlurryAgent.init(this,"FLURRY_API_KEY");

    }

    private static Context appContext;
    private String deviceId;
    /**
     * Relies on onCreate having already set instance. If called earlier, a new object is built
     * here that never went through onCreate, and appContext stays null.
     */
    public static NukkadShopApplication getInstance() {
        if ( instance == null ) {
            instance = new NukkadShopApplication();
        }
        return instance;
    }

    public static void logResponse( String urlEndPoint, Object response ) {
        Log.d("response:", "url:" + urlEndPoint + " : " + response );
    }

    private static NukkadShopApplication instance;
    private MainActivity mainActivity;
    private GcmHelper gcmHelper;
    private StoreService fetchService;
    private ConsumerApiClient hub;
    private LocationLoader locationLoader;
    private CartService cartManager;
    private OrdersService ordersService;

    private int activityCount;

    /**
     * The latest MainActivity created is kept, so a recreated one replaces the first; it is
     * released when it is destroyed.
     */
    public void setMainActivity( MainActivity activity) {
        mainActivity = activity;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * This getter and the service getters below share one pattern: the object is created on first
     * call with this Application as context and then reused. The null check and creation are not
     * synchronized.
     */
    public GcmHelper getGcmHelper() {
        if( gcmHelper == null ){
            gcmHelper = new GcmHelper( this );
        }
        return gcmHelper;
    }


    public StoreService getFetchService() {
        if( this.fetchService == null ){
            this.fetchService = new StoreService(this);
        }
        return this.fetchService;
    }

    public ConsumerApiClient getHub() {
        if( this.hub == null ) {
            this.hub = new ConsumerApiClient(this);
        }
        return this.hub;
    }

    public LocationLoader getLocationLoader() {
        if( this.locationLoader == null ){
            this.locationLoader = new LocationLoader( this );
        }
        return this.locationLoader;
    }

    public CartService getCartManager() {
        if( this.cartManager == null ){
            this.cartManager = new CartService( this );
        }
        return this.cartManager;
    }

    public OrdersService getOrdersService() {
        if( this.ordersService == null ){
            this.ordersService = new OrdersService(this);
        }
        return this.ordersService;
    }

    /**
     * The received id is stored both in preferences under "deviceId" and in the field.
     * authenticateBrandKinesis sends the field value, which is still null if registration has not
     * answered yet.
     */
    public void registerGcm() {
        String theSenderID = "GCM_SENDER_ID";
        new DeviceRegistrar(this, theSenderID, new DeviceRegistrar.DeviceIdListener() {
            @Override
            public void onDeviceIdReceived(String aDeviceId) {
                ToastHelper.logError("Device ID = " + aDeviceId);
                PrefsHelper.saveString( appContext, "deviceId", aDeviceId );
                deviceId = aDeviceId;
            }
        });
    }

    public void authenticateBrandKinesis() {
        ToastHelper.logDebug("Entered");
        // On success the handler is registered first. The device id is then sent in a Bundle under
        // the "gcm" key.
        new BkAuthenticator(this, new AuthCallback() {
            @Override
            public void onBKAuthneticationDone(boolean success) {
                if( success ) {
                    j_2.e().a(brandKinesisHandler);
                    ToastHelper.logDebug("Success====" + NukkadShopApplication.this.deviceId);

                    Bundle dimensions = new Bundle();
                    dimensions.putString("gcm", deviceId );

                    if( j_2.e() != null ) {
                        j_2.e().a(dimensions, new com.brandkinesis.b_2.g() {});
                    }
                }
            }
        });
    }

    /**
     * Routes each BrandKinesis styling callback to the survey, rating or default theme by activity
     * type. Any other activity type falls to default and is left unstyled.
     */
    h_2 brandKinesisHandler = new h_2() {


        // The three themes are created once with the handler and reused for every styling call.
        SurveyTheme surveyTheme                 = new SurveyTheme( NukkadShopApplication.this );
        RatingTheme ratingTheme                 = new RatingTheme( NukkadShopApplication.this );
        DefaultTheme defaultTheme               = new DefaultTheme( NukkadShopApplication.this );

        /**
         * Styles a BrandKinesis button according to the activity type
         *
         * @param bkButton     Button
         * @param activityType enum value of type of activity
         * @param buttonType   enum value of type of button
         */
        @Override
        public void a(Button bkButton, com.brandkinesis.activitymanager.a.a_2 activityType, h_2.a buttonType) {
            switch (activityType) {
                case ACTIVITY_SURVEY:
//                    Set survey activity buttons status
                    surveyTheme.applyButtonStyle( bkButton, buttonType );
                    break;
                case ACTIVITY_RATINGS:
//                    Set rating activity buttons status
                    ratingTheme.applyButtonStyle( bkButton, buttonType );
                    break;
                case ACTIVITY_OPINION_POLL:
//                    Set opinion poll activity buttons status
                    defaultTheme.applyButtonStyle( bkButton, buttonType );
                    break;
                default:
                    break;
            }
        }

        /**
         * Styles a BrandKinesis check box according to the activity type
         *
         * @param bkCheckBox   CheckBox
         * @param activityType enum value of type of activity
         * @param checkBoxType boolean flag passed on to the theme
         */
        @Override
        public void a(CheckBox bkCheckBox, com.brandkinesis.activitymanager.a.a_2 activityType, boolean checkBoxType) {
            switch (activityType) {
                case ACTIVITY_SURVEY:
//                    Set survey activity check box status
                    surveyTheme.applyCheckBoxStyle( bkCheckBox, checkBoxType );
                    break;
                case ACTIVITY_RATINGS:
//                    Set Ratings activity check box status
                    ratingTheme.applyCheckBoxStyle( bkCheckBox, checkBoxType );
                    break;
                case ACTIVITY_OPINION_POLL:
//                    Set Opinion Poll activity check box status
                    defaultTheme.applyCheckBoxStyle( bkCheckBox, checkBoxType );
                    break;
                default:
                    break;
            }
        }

        /**
         * Styles a BrandKinesis image according to the activity type
         *
         * @param imageView       imageview
         * @param activityType    enum value of type of activity
         * @param bkViewImageType enum value of type of image
         */
        @Override
        public void a(ImageView imageView, com.brandkinesis.activitymanager.a.a_2 activityType, h_2.c bkViewImageType) {
//            Set different image view properties according to the activity type and image type
            switch (activityType) {
                case ACTIVITY_SURVEY:
                    surveyTheme.applyImageStyle( imageView, bkViewImageType );
                    break;
                case ACTIVITY_OPINION_POLL:
                    defaultTheme.applyImageStyle( imageView, bkViewImageType );
                    break;
                case ACTIVITY_RATINGS:
                    ratingTheme.applyImageStyle( imageView, bkViewImageType );
                    break;
                default:
                    break;
            }
        }

        /**
         * Styles a BrandKinesis text view according to the activity type
         *
         * @param textView     TextView
         * @param activityType enum value of type of activity
         * @param viewType     enum value of type of a text view in activity view
         */
        @Override
        public void a(TextView textView, com.brandkinesis.activitymanager.a.a_2 activityType, h_2.e viewType) {

            switch (activityType) {
                case ACTIVITY_SURVEY:
                    // The theme's text method takes the view type before the TextView, unlike the
                    // other apply methods.
                    surveyTheme.applyTextStyle( viewType, textView );
                    break;
                case ACTIVITY_RATINGS:
                    ratingTheme.applyTextStyle( viewType, textView );
                    break;
                case ACTIVITY_OPINION_POLL:
                    defaultTheme.applyTextStyle( viewType, textView );
                    break;
                default:
                    break;
            }
        }

        /**
         * Styles a BrandKinesis view according to the activity type
         *
         * @param bkViewType   enum value of type of a view in activity view
         * @param activityType enum value of type of activity
         * @param viewType     enum value of type of view style
         */
        @Override
        public void a(h_2.f bkViewType, com.brandkinesis.activitymanager.a.a_2 activityType, h_2.b viewType) {
//            Set different properties of view according to the activity type and view type
            switch (activityType) {
                case ACTIVITY_SURVEY:
                    surveyTheme.applyBackgroundStyle( bkViewType, viewType );
                    break;
                case ACTIVITY_OPINION_POLL:
                    defaultTheme.applyBackgroundStyle( bkViewType, viewType );
                    break;
                case ACTIVITY_RATINGS:
                    ratingTheme.applyBackgroundStyle( bkViewType, viewType );
                    break;
                default:
                    break;
            }
        }

        /**
         * Styles a BrandKinesis rating bar according to the activity type
         *
         * @param bkRatingBar  ratingbar
         * @param activityType enum value of type of activity
         * @param ratingType   enum value of type of a rating bar in activity view
         */
        @Override
        public void a(h_2.g bkRatingBar, com.brandkinesis.activitymanager.a.a_2 activityType, h_2.d ratingType) {
            switch (activityType) {
                case ACTIVITY_SURVEY:
                    surveyTheme.applyRatingStyle( bkRatingBar, ratingType );
                    break;
                case ACTIVITY_OPINION_POLL:
                    defaultTheme.applyRatingStyle( bkRatingBar, ratingType );
                    break;
                case ACTIVITY_RATINGS:
                    ratingTheme.applyRatingStyle( bkRatingBar, ratingType );
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Called when an activity is created
     *
     * @param activity Activity object
     * @param savedInstanceState Bundle object
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * Called when an activity is destroyed
     *
     * @param activity Activity object
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        if( activity == mainActivity ) mainActivity = null;
    }

    /**
     * Called when an activity is paused
     *
     * @param activity Activity object
     */
    @Override
    public void onActivityPaused(Activity activity) {
    }

    /**
     * Called when an activity is resumed
     *
     * @param activity Activity object
     */
    @Override
    public void onActivityResumed(Activity activity) {
    }

    /**
     * Called when an activity saves its instance state
     *
     * @param activity Activity object
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * Called when an activity is started; authenticates BrandKinesis when the first activity starts
     *
     * @param activity Activity object
     */
    @Override
    public void onActivityStarted(Activity activity) {
        activityCount++;
        // activityCount counts started-but-not-stopped activities. It reaches 1 each time the app
        // comes to the foreground from none, so authentication runs on every return, not only at
        // launch.
        if (activityCount == 1) {
            authenticateBrandKinesis();
        }
    }

    /**
     * Called when an activity is stopped
     *
     * @param activity Activity object
     */
    @Override
    public void onActivityStopped(Activity activity) {
        // Must stay paired with the increment in onActivityStarted, or the first-activity check
        // stops firing.
        activityCount--;
    }

}
