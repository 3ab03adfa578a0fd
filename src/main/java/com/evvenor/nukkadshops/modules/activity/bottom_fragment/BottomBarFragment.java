/*
 * Hosts the app's bottom navigation: each tab swaps a content fragment into
 * fragment_container_body through the child fragment manager, and a retry overlay
 * (container_body_retry) can cover that content. onCreateView inflates the layout, looks up the
 * views and selects the tab given to newInstance, which routes through the shared navigation
 * listener. Callers report failed requests to operationComplete. Depending on the code, it clears
 * the saved auth key and restarts MainActivity in English, or sends the user to the other-stores
 * list. setFragmentPageListener shows one overlay page and ties its button to a
 * MainActivity.ReloadListener, which the shared click handler calls once the network is back.
 */
package com.evvenor.nukkadshops.modules.activity.bottom_fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ns.arief.R;
import com.evvenor.nukkadshops.util.FragmentNavigator;
import com.evvenor.nukkadshops.util.LoginChecker;
import com.evvenor.nukkadshops.util.NetworkUtils;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;
import com.evvenor.nukkadshops.util.dialog.DialogActionCallback;
import com.evvenor.nukkadshops.util.dialog.DialogHelper;
import com.evvenor.nukkadshops.modules.activity.BaseActivity;
import com.evvenor.nukkadshops.modules.activity.BottomNavigationViewHelper;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.activity.UserVerificationActivity;
import com.evvenor.nukkadshops.modules.activity.categeries.CategeryFragment;
import com.evvenor.nukkadshops.modules.cart.CartFragment;
import com.evvenor.nukkadshops.modules.stores.BaseFragment;
import com.evvenor.nukkadshops.modules.stores.HomeFragment;
import com.evvenor.nukkadshops.modules.stores.OtherStoresFragment;
import com.evvenor.nukkadshops.modules.user.FragmentProfile;

import java.util.Locale;

public class BottomBarFragment extends BaseFragment {
    BottomNavigationView navigation;
    FrameLayout frameLayout;
    /**
     * Index of the overlay child last shown by setFragmentPageListener; -1 before any call.
     */
    private int pageState = -1;
    /**
     * Tab to open when the view is created; read from the arguments and reset to -1 once applied.
     */
    private int launchFragment = -1;
    private View mRootView;
    private MainActivity.ReloadListener reLoadListener;
    private RelativeLayout containerBodyRetry;
    /**
     * Each listed tab id maps to one content action. Returning true for every item lets the tapped
     * tab show as selected, and ids not listed change no content.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    homeFragment();

                    break;
                case R.id.navigation_categeries:
                    categerisFragment();

                    break;
                case R.id.navigation_profile:
                    navigateToProfile();
                    break;
                case R.id.navigation_cart:
                    navigateToCartScreen();
                    break;
            }
            return true;
        }
    };

    private void categerisFragment() {
        replaceContentFragment(new CategeryFragment(), false);
    }

    /**
     * Attaches the listener before selecting, because setSelectedItemId dispatches to it like a
     * tap, so the tab highlight and the content fragment change together.
     */
    private void clearListenerAndReplace(int resourceId) {
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        navigation.setSelectedItemId(resourceId);
    }

    /**
     * The home gets the extras MainActivity was opened with, so it can act on the push that
     * opened the app.
     */
    private void homeFragment() {
        HomeFragment homeFragment = new HomeFragment();
        homeFragment.setArguments(getActivity().getIntent().getExtras());
        replaceContentFragment(homeFragment, false);
    }

    private void navigateToProfile() {
        // The listener is detached while the profile tab is marked selected; otherwise
        // setSelectedItemId would call the listener, which would call this method again without
        // end.
        navigation.setOnNavigationItemSelectedListener(null);
        navigation.setSelectedItemId(R.id.navigation_profile);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        Bundle bundle = new Bundle();
        String name = PrefsHelper.getString(getContext(), "name", "");
        bundle.putString("name", name);

        // A signed-out user goes to verification with the saved name (empty if none), and the
        // result comes back in onActivityResult with request code 1. A signed-in user gets the
        // profile, added to the back stack.
        if (!LoginChecker.isLoggedIn(getContext())) {
            Intent intent = new Intent(getContext(), UserVerificationActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        } else {
            replaceContentFragment(new FragmentProfile(), true);
        }


    }

    /**
     * A verification started from the profile tab (code 1) that signed the user in opens the
     * profile.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            replaceContentFragment(new FragmentProfile(), true);
        }
    }

    /**
     * The launchFragment value picks the first tab in onCreateView, as mapped there.
     */
    public static BottomBarFragment newInstance(int launchFragment) {
        BottomBarFragment fragmentBottomBar = new BottomBarFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("launchFragment", launchFragment);
        fragmentBottomBar.setArguments(bundle);
        return fragmentBottomBar;
    }

    private void replaceContentFragment(Fragment fragment, boolean shouldAddToStack) {
        // Hides the retry overlay first so the new content is not covered. Only the profile calls
        // pass true for the back stack; the other tabs replace content without it.
        containerBodyRetry.setVisibility(View.GONE);
        FragmentNavigator.replaceFragment(getChildFragmentManager(), R.id.fragment_container_body, fragment, shouldAddToStack);
    }

    public void alertStoreNotAvailable(String message) {
        DialogHelper.showAlertDialog(getContext(), "", message, getString(R.string.alert_ok), null, new DialogActionCallback() {
            @Override
            public void positiveOnClick() {
                // Confirming forgets the current store, clears MainActivity's back stack, sets
                // disable_back, and then opens the other-stores list so a new store can be picked.
                PrefsHelper.saveString(BottomBarFragment.this.getContext(), "storeId", "");
                PrefsHelper.saveBoolean(BottomBarFragment.this.getContext(), "isStoreFound", false);
                ((MainActivity) BottomBarFragment.this.getActivity()).resetBackStack();
                PrefsHelper.saveBoolean(BottomBarFragment.this.getContext(), "disable_back", true);
                BottomBarFragment.this.fragmentTransaction(OtherStoresFragment.class.getSimpleName(), new OtherStoresFragment(), true, 1);
            }

            @Override
            public void negativeOnClick() {
                //NA
            }
        });
    }

    public void alertUserNotVerified(String body) {
        // Drops the saved auth key and the mobile-verified flag, shows the server message, then
        // restarts MainActivity in English.
        PrefsHelper.saveString(getContext(), "authkey", "");
        PrefsHelper.saveBoolean(getContext(), "isMobileVerified", false);
        ToastHelper.showShortToast(getContext(), body);
        changeLanguageToEnglish();
    }


    public void changeLanguageToEnglish() {
        // Copies the current configuration, sets its locale to "en", saves "en" under "language"
        // and applies it to the resources. MainActivity is then relaunched with no extras and this
        // activity finishes, so the new screen is built with English resources.
        Configuration configuration = new Configuration(getResources().getConfiguration());
        Locale englishLocale = new Locale("en");
        configuration.locale = englishLocale;
        PrefsHelper.saveString(getContext(), "language", "en");
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        ((BaseActivity) getActivity()).launchActivityAndFinish(MainActivity.class, null);
    }

    @Override
    protected void initViews() {
        // mRootView must be inflated before this runs; onCreateView calls it right after
        // inflating.
        frameLayout = mRootView.findViewById(R.id.fragment_container_body);
        containerBodyRetry = mRootView.findViewById(R.id.container_body_retry);
        navigation = mRootView.findViewById(R.id.navigation);
    }

    public void navigateToCartScreen() {
        Fragment fragment = new CartFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromCart", true);
        bundle.putBoolean("isUpdateCart", false);
        fragment.setArguments(bundle);
        replaceContentFragment(fragment, false);
    }

    public void navigetToCartScreenWithTabChange() {
        // Unlike navigateToCartScreen, this also highlights the cart tab, since selecting it runs
        // the listener, which opens the cart.
        clearListenerAndReplace(R.id.navigation_cart);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_bottom_bar, container, false);
        initViews();
        registerEvents();
        if (getArguments() != null && getArguments().containsKey("launchFragment")) {
            launchFragment = getArguments().getInt("launchFragment");
        }
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        BottomNavigationViewHelper.disableShiftMode(navigation);
        // Launch values map 0 to home, 1 to categories, 2 to profile and 3 to cart. Any other
        // value, including the -1 default, selects no tab and places no content here.
        switch (launchFragment) {
            case 0:
                clearListenerAndReplace(R.id.navigation_home);
                break;
            case 1:
                clearListenerAndReplace(R.id.navigation_categeries);
                break;
            case 2:
                clearListenerAndReplace(R.id.navigation_profile);
                break;
            case 3:
                clearListenerAndReplace(R.id.navigation_cart);
                break;
        }
        // Arguments and the field are cleared after use, so a later onCreateView of this same
        // instance does not select the launch tab again.
        setArguments(null);
        launchFragment = -1;
        return mRootView;
    }

    public void operationComplete(boolean isForSuccess, int responseCode, String response) {
        // Only failures are handled: 401 and 457 go to alertUserNotVerified, and 456 to
        // alertStoreNotAvailable. Every failure, including other codes, is logged.
        if (!isForSuccess) {

            switch (responseCode) {
                case 401:
                    alertUserNotVerified(response);
                    break;
                case 456:
                    alertStoreNotAvailable(response);
                    break;
                case 457:
                    alertUserNotVerified(response);
                    break;

            }
            ToastHelper.logError("operationComplete");
        }
    }

    @Override
    protected void registerEvents() {
        //NA
    }

    public void setFragmentPageListener(MainActivity.ReloadListener reLoadListener) {
        // A null listener just hides the overlay; otherwise page state 0 is used.
        if (reLoadListener == null) {
            containerBodyRetry.setVisibility(View.GONE);
            return;
        }
        setFragmentPageListener(reLoadListener, 0);
    }

    public void setFragmentPageListener(MainActivity.ReloadListener reLoadListener, int pageState) {
        this.reLoadListener = reLoadListener;
        dismissProgressDialog();
        this.pageState = pageState;
        // States 0 to 4 each tie the shared click handler to one view: state 0 to the whole
        // overlay, and states 1 to 4 to a button inside it. Other states attach nothing.
        switch (pageState) {
            case 0:
                containerBodyRetry.setOnClickListener(onClickListener);
                break;
            case 1:
                mRootView.findViewById(R.id.start_shopping).setOnClickListener(onClickListener);
                break;
            case 2:
                mRootView.findViewById(R.id.start_shopping_orders).setOnClickListener(onClickListener);
                break;
            case 3:
                mRootView.findViewById(R.id.start_shopping_acknowledgement).setOnClickListener(onClickListener);
                break;
            case 4:
                mRootView.findViewById(R.id.start_shopping_redeem).setOnClickListener(onClickListener);
                break;
            default:
                break;
        }
        // only the child at the page state's index is shown
        for (int index = 0; index < containerBodyRetry.getChildCount(); index++) {
            if (index == pageState) {
                containerBodyRetry.getChildAt(index).setVisibility(View.VISIBLE);
            } else {
                containerBodyRetry.getChildAt(index).setVisibility(View.GONE);
            }

        }
        // The overlay is shown for every state, so a state with no matching child, such as -1 or
        // one past the child count, hides every child under a visible overlay.
        containerBodyRetry.setVisibility(View.VISIBLE);
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a connection the overlay stays up and only a toast is shown, so the user can
            // tap again. With one, the overlay is hidden before the listener reloads, and the
            // clicked view is passed to it.
            if (!NetworkUtils.isConnected(getContext())) {
                ToastHelper.showShortToast(getContext(), getString(R.string.no_internet_found));
                return;
            }
            containerBodyRetry.setVisibility(View.GONE);
            if (reLoadListener != null) {
                reLoadListener.reload(view);
            }

        }
    };
}
