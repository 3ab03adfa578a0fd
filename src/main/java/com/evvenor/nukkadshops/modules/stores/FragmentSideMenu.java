/*
 * Runs the side navigation drawer for MainActivity. It inflates a menu of rows, and each tap
 * either pushes a fragment through fragmentTransaction or, when the user is not signed in or
 * verified, starts UserVerificationActivity with a request code; onActivityResult maps that code
 * back to the same fragment. The host must call setUp with the drawer and toolbar, and
 * setListener, after onAttach has stored mContext. Shared preferences (name, cart count, pending
 * acknowledgements, verification flag) feed the header and badges, which are refreshed each time
 * the drawer opens. A tapped row disables itself until the next onDrawerOpened re-enables it
 * through enableViews.
 */
package com.evvenor.nukkadshops.modules.stores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.modules.acknowledgement.FragmentAcknowledgement;
import com.evvenor.nukkadshops.modules.activity.BaseActivity;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.activity.ReturnPolicyWebViewActivity;
import com.evvenor.nukkadshops.modules.activity.UserVerificationActivity;
import com.evvenor.nukkadshops.modules.cart.CartFragment;
import com.evvenor.nukkadshops.modules.product.SubCategoryItemsFragment;
import com.evvenor.nukkadshops.modules.user.AddressTabFragment;
import com.evvenor.nukkadshops.modules.user.ContactUsFragment;
import com.evvenor.nukkadshops.modules.user.FragmentProfile;
import com.evvenor.nukkadshops.modules.user.HistoryTabFragment;
import com.evvenor.nukkadshops.modules.user.InviteUserFragment;
import com.evvenor.nukkadshops.modules.user.TermsAndConditionsFragment;
import com.evvenor.nukkadshops.util.FormatUtils;
import com.evvenor.nukkadshops.util.LoginChecker;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.dialog.DialogActionCallback;
import com.evvenor.nukkadshops.util.dialog.DialogHelper;

/**
 * The initViews and registerEvents hooks overridden here come from BaseFragment, and
 * fragmentTransaction is inherited rather than defined in this class.
 */
public class FragmentSideMenu extends BaseFragment {

	/**
	 * initViews hides and disables this row; enableViews re-enables it but never makes it visible
	 * again.
	 */
	private RelativeLayout mNavLocation;
	private RelativeLayout mNavMyaddress;
	private RelativeLayout my_orders;
	private RelativeLayout my_cart;
	private RelativeLayout notification_center;
	private RelativeLayout contact_us;
	private RelativeLayout find_other_stores;
	private RelativeLayout terms_conditions;
	private RelativeLayout login_layout;
	private RelativeLayout invite;
	private RelativeLayout welcomeLayout;
    private RelativeLayout mLoyalty;
	private RelativeLayout mReturnPolicyRelativeLayout;

	private TextView mUserName;

	/**
	 * Kept across onCreateView calls, so the layout is inflated and wired only once per fragment
	 * instance.
	 */
	private View rootView;
	/**
	 * Set in onAttach and cast to FragmentActivity, MainActivity or Activity as each call needs,
	 * so the host must be a MainActivity for most paths.
	 */
	private Activity mContext;
	/**
	 * The drawer's child view, looked up by id in setUp and passed to every open, close and
	 * isDrawerOpen call.
	 */
	private View containerView;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;


	/**
	 * Told about drawer state from openDrawer and from the toggle callbacks; it stays null until
	 * setListener runs.
	 */
	private MainActivity.SideMenuStateListener menuStateListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.slide_menu, container, false);

			init();
		} else {
			// A view can have only one parent, so the cached root is detached from its old
			// container before being returned; otherwise the framework's addView throws
			// IllegalStateException.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Closes the drawer on every pause so it is shut when the screen returns; this uses
		// mDrawerLayout directly, so setUp must have run before the first pause.
		mDrawerLayout.closeDrawer(containerView);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		// Both items must exist in the host's options menu, because findItem returns null for a
		// missing id.
		menu.findItem(R.id.action_search).setVisible(false);
		menu.findItem(R.id.info_shop).setVisible(true);
		super.onPrepareOptionsMenu(menu);
	}

	public boolean isDrawerOpen()
	{
		// Returns false before setUp has supplied a DrawerLayout.
		return (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(containerView));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mContext = activity;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed verification leaves the menu unchanged.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
        ((TextView)rootView.findViewById(R.id.login)).setText(getString(LoginChecker.isLoggedIn(mContext) ? R.string.logout : R.string.login));
        // These codes match the startActivityForResult calls in clickListener: 1 profile, 2
        // address, 3 history, 4 invite, 6 acknowledgement. Code 5, from the login row, only
        // refreshes the label above and pushes no fragment.
        switch (requestCode) {
			case 1: { // profile
				String name = FragmentProfile.class.getSimpleName();
				BaseFragment fragment = null;
				{
					fragment = new FragmentProfile();
				}

				// Uses the same name, true and 1 arguments as a direct menu tap, so a page reached
				// after verification is pushed exactly like one opened while logged in.
				fragmentTransaction(name, fragment, true, 1);
				break;
			}

			case 2://my address
			{
				String name = AddressTabFragment.class.getSimpleName();
				BaseFragment fragment = null;
				{
					fragment = new AddressTabFragment();
				}
				fragmentTransaction(name, fragment, true, 1);
				break;
			}

			case 3: // history
			{
				String name = HistoryTabFragment.class.getSimpleName();
				BaseFragment fragment = null;
				{
					fragment = new HistoryTabFragment();
				}
				fragmentTransaction(name,fragment,true,1);
				break;
			}

			case 4://Invite user
			{
				String name = InviteUserFragment.class.getSimpleName();
				BaseFragment fragment = null;
				{
					fragment = new InviteUserFragment();
				}
				fragmentTransaction(name,fragment,true,1);
				break;
			}
			case 6: //acknowledgement
			{
				String name = FragmentAcknowledgement.class.getSimpleName();
				BaseFragment fragment = null;
				{
					fragment = new FragmentAcknowledgement();
				}
				fragmentTransaction(name,fragment,true,1);
				break;
			}
		}
    }

    private void checkbackStackOptions() {
		// When getBackStackEntryCount() is above zero, back handling goes to the activity; otherwise the activity is
		// finished.
		if (((FragmentActivity) mContext).getSupportFragmentManager().getBackStackEntryCount() > 0) {
			((MainActivity) mContext).onBackPressed();
		} else {
			mContext.finish();
		}
	}

	/**
	 * Counts uppercase letters in the displayed name; for example "Ravi Kumar" gives 2.
	 * updateMenuViews uses the count to pick a font size.
	 */
	private int getUserNameCount() {
		char[] data = mUserName.getText().toString().toCharArray();
		int upperCaseCount = 0;
		for (char c : data) {
			if (Character.isUpperCase(c)) {
				upperCaseCount = upperCaseCount + 1;
			}
		}
		return upperCaseCount;
	}

	/**
	 * Order matters: initViews fills the view fields that registerEvents and initListeners then
	 * dereference.
	 */
	private void init() {
		initViews();
		registerEvents();
		initListeners();
	}

	@Override
	protected void initViews() {

		mUserName = (TextView) rootView.findViewById(R.id.menu_user_name);
		this.mNavLocation = (RelativeLayout) this.rootView
				.findViewById(R.id.menu_location);
		this.mNavMyaddress = (RelativeLayout) this.rootView
				.findViewById(R.id.menu_my_address);
		this.my_orders = (RelativeLayout) this.rootView
				.findViewById(R.id.menu_my_orders);
		this.my_cart = (RelativeLayout) rootView.findViewById(R.id.menu_my_cart);
		this.notification_center = (RelativeLayout) this.rootView
				.findViewById(R.id.menu_acknowledgement);
		this.contact_us = (RelativeLayout) this.rootView
				.findViewById(R.id.menu_contact_us);
		this.terms_conditions = (RelativeLayout) this.rootView
				.findViewById(R.id.menu_terms_conditions);
		this.find_other_stores = (RelativeLayout) this.rootView
				.findViewById(R.id.menu_find_other_stores);
		this.login_layout = (RelativeLayout) this.rootView
				.findViewById(R.id.login_layout);
		invite = (RelativeLayout) this.rootView.findViewById(R.id.invite_user);
		welcomeLayout = (RelativeLayout) this.rootView
				.findViewById(R.id.top_layout_welcome);

        mLoyalty= (RelativeLayout) this.rootView.findViewById(R.id.loyalty);

		mReturnPolicyRelativeLayout=(RelativeLayout) this.rootView.findViewById(R.id.menu_find_return_policy);

		// The other-stores row is hidden here just like the location row, and enableViews later
		// leaves both GONE.
		find_other_stores.setEnabled(false);
		find_other_stores.setVisibility(View.GONE);

		mNavLocation.setEnabled(false);
		mNavLocation.setVisibility(View.GONE);
	}

	@Override
	protected void registerEvents() {

		// Only this first fill strips quotes; later refreshes in updateMenuViews and
		// onDrawerOpened set the stored name as is.
		mUserName.setText(FormatUtils.stripQuotes(PrefsHelper.getString(mContext, "name", "")));
	}

	private void initListeners() {

		// One shared listener handles every row and dispatches on view id, so the name label and
		// the welcome header reach the same profile case.
		mUserName.setOnClickListener(this.clickListener);
		welcomeLayout.setOnClickListener(this.clickListener);
		mNavLocation.setOnClickListener(this.clickListener);
		mNavMyaddress.setOnClickListener(this.clickListener);

		my_orders.setOnClickListener(this.clickListener);
		my_cart.setOnClickListener(this.clickListener);
		notification_center.setOnClickListener(this.clickListener);
		contact_us.setOnClickListener(this.clickListener);
		terms_conditions.setOnClickListener(this.clickListener);
		find_other_stores.setOnClickListener(this.clickListener);
		login_layout.setOnClickListener(this.clickListener);
		invite.setOnClickListener(this.clickListener);
		mLoyalty.setOnClickListener(this.clickListener);

		mReturnPolicyRelativeLayout.setOnClickListener(this.clickListener);
	}

	/**
	 * menuStateListener must be set through setListener before this runs. The listener gets the
	 * state from before the toggle. Menu contents are refreshed just before openDrawer(), and the activity
	 * is finished if setUp never supplied a DrawerLayout.
	 */
	private void openDrawer() {
		menuStateListener.onDrawerStateChanged(isDrawerOpen());
		if (mDrawerLayout != null) {
			if (isDrawerOpen()) {
				mDrawerLayout.closeDrawer(containerView);
			} else {
				updateMenuViews();
				mDrawerLayout.openDrawer(containerView);
			}
		} else {
			mContext.finish();
		}
	}

	private void openPDFFile()
	{
		if(getActivity()!=null && getActivity() instanceof BaseActivity)
		{
			((BaseActivity)getActivity()).launchActivity(ReturnPolicyWebViewActivity.class, new Bundle());
		}
	}

	/**
	 * Each case disables its own row against repeat taps, then either sets fragment or starts
	 * verification. After the switch, openDrawer toggles the drawer, which closes it when the tap
	 * came from the open drawer, and any chosen fragment is pushed.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BaseFragment fragment = null;
			Intent intent;
			// Carries the stored name; only the login and profile verification intents attach it,
			// and the loyalty fragment receives it as its arguments.
			Bundle args = new Bundle();
			args.putString("name", PrefsHelper.getString(FragmentSideMenu.this.mContext, "name", ""));
			switch (v.getId()) {
				case R.id.menu_location:
					mNavLocation.setClickable(false);
					mNavLocation.setEnabled(false);
					fragment = new OtherStoresFragment();
					break;
				case R.id.menu_my_address:
					mNavMyaddress.setClickable(false);
					mNavMyaddress.setEnabled(false);
					// Logged-in users get the page at once; others verify with code 2, and
					// onActivityResult opens AddressTabFragment on RESULT_OK.
					if (LoginChecker.isLoggedIn(mContext)) {
						fragment = new AddressTabFragment();
					} else {
						intent = new Intent(FragmentSideMenu.this.mContext, UserVerificationActivity.class);
						startActivityForResult(intent, 2);
						FragmentSideMenu.this.mContext.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
					}
					break;
				case R.id.menu_my_orders:
					my_orders.setClickable(false);
					my_orders.setEnabled(false);
					// Same pattern with code 3 for order history.
					if (LoginChecker.isLoggedIn(mContext)) {
						fragment = new HistoryTabFragment();
					} else {
						intent = new Intent(FragmentSideMenu.this.mContext, UserVerificationActivity.class);
						startActivityForResult(intent, 3);
						FragmentSideMenu.this.mContext.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
					}
					break;
				case R.id.menu_my_cart:
					my_cart.setClickable(false);
					my_cart.setEnabled(false);
					// The cart is reached through MainActivity's bottom-bar navigation, so
					// fragment stays null and nothing is pushed after the switch.
					launchMyCartFragmentFromBottomBar();
					break;

				case R.id.menu_acknowledgement:
					notification_center.setClickable(false);
					notification_center.setEnabled(false);
					// Same pattern with code 6 for acknowledgements.
					if (LoginChecker.isLoggedIn(mContext)) {
						fragment = new FragmentAcknowledgement();
					} else {
						intent = new Intent(FragmentSideMenu.this.mContext, UserVerificationActivity.class);
						startActivityForResult(intent, 6);
						FragmentSideMenu.this.mContext.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
					}
					break;

				case R.id.menu_contact_us:
					contact_us.setClickable(false);
					contact_us.setEnabled(false);
					fragment = new ContactUsFragment();
					break;
				case R.id.menu_find_other_stores:
					find_other_stores.setClickable(false);
					find_other_stores.setEnabled(false);
					fragment = new OtherStoresFragment();
					break;
				case R.id.menu_terms_conditions:
					terms_conditions.setClickable(false);
					terms_conditions.setEnabled(false);
					fragment = new TermsAndConditionsFragment();
					break;
				case R.id.login_layout:
					login_layout.setClickable(false);
					login_layout.setEnabled(false);
					// This row checks the isMobileVerified preference rather than LoginChecker:
					// unverified users verify with code 5, and verified users get a logout
					// confirmation.
					if (!PrefsHelper.getBoolean(mContext, "isMobileVerified", false)) {
						intent = new Intent(FragmentSideMenu.this.mContext, UserVerificationActivity.class);
						intent.putExtras(args);
						startActivityForResult(intent, 5);
						FragmentSideMenu.this.mContext.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
					} else {
						DialogHelper.showAlertDialog(
								mContext
								, getString(R.string.logout)
								, getString(R.string.logout_text)
								, getString(R.string.logout)
								, getString(R.string.cancel)
								, new DialogActionCallback() {
							@Override
							public void positiveOnClick() {
								((TextView)rootView.findViewById(R.id.login)).setText(R.string.login);
								PrefsHelper.saveString(mContext,"name",getString(R.string.guest));
								PrefsHelper.saveBoolean(mContext,"isMobileVerified",false);
								PrefsHelper.saveString(mContext,"mobile","");
								PrefsHelper.saveString(mContext,"authkey","");
								PrefsHelper.saveString(mContext,"userId","");
								PrefsHelper.saveString(mContext,"couponLink","");
								((MainActivity)mContext).changeLanguageToEnglish();
							}

							@Override
							public void negativeOnClick() {

							}
						});
					}
					break;
				case R.id.invite_user:
	                    invite.setClickable(false);
					    invite.setEnabled(false);
					    // Also keyed on isMobileVerified; verification uses code 4, which
					    // onActivityResult turns into InviteUserFragment.
					    if (!PrefsHelper.getBoolean(mContext, "isMobileVerified", false)) {
							intent = new Intent(FragmentSideMenu.this.mContext, UserVerificationActivity.class);
							startActivityForResult(intent, 4);
							FragmentSideMenu.this.mContext.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
						} else {
							fragment = new InviteUserFragment();
						}
					break;
				case R.id.menu_find_return_policy:
					// Opens a web view activity through BaseActivity.launchActivity, and does
					// nothing if the host is not a BaseActivity. This row is never disabled.
					openPDFFile();
					break;
				case R.id.loyalty:
					// The loyalty listing reuses SubCategoryItemsFragment with "Loyalty" set to
					// true alongside the name; this row is also never disabled.
					fragment = new SubCategoryItemsFragment();
					args.putBoolean("Loyalty", true);
					fragment.setArguments(args);
					break;
				// The welcome header and the name label share this path. Inside MainActivity a
				// logged-in user gets the profile, and the return skips openDrawer() below.
				// Otherwise verification runs with code 1, and onActivityResult opens the profile.
				case R.id.top_layout_welcome:				// close drawer and move to profile
				case R.id.menu_user_name:
					welcomeLayout.setEnabled(false);
					welcomeLayout.setClickable(false);
					if (LoginChecker.isLoggedIn(mContext))  {
						if (FragmentSideMenu.this.getActivity() != null && FragmentSideMenu.this.getActivity() instanceof MainActivity) {
							((MainActivity) FragmentSideMenu.this.getActivity()).launchProfile();
							mDrawerLayout.closeDrawers();
							return;
						}
					}
					intent = new Intent(FragmentSideMenu.this.mContext, UserVerificationActivity.class);
					intent.putExtras(args);
					startActivityForResult(intent, 1);
					FragmentSideMenu.this.mContext.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
					break;
			}
			// Runs for every case except the logged-in profile path, which returns early; it also
			// refreshes the menu when the drawer was closed.
			openDrawer();
			if (fragment != null) {
				Class  fragmentClass = fragment.getClass();

				// A CartFragment is swapped for a fresh one that carries isFromCart=true and is
				// tagged with CartFragment's simple name.
				if(fragment instanceof CartFragment) {
					fragment = new CartFragment();
					Bundle bundle = new Bundle();
					bundle.putBoolean("isFromCart",true);
					fragment.setArguments(bundle);

					fragmentClass = CartFragment.class;
				}
				// The simple class name serves as the transaction name, for example
				// "ContactUsFragment".
				fragmentTransaction(fragmentClass.getSimpleName(), fragment, true, 1);
			}
		}
	};

	/**
	 * container is a view id looked up in the host activity, so this must run after onAttach. The
	 * toggle ties the toolbar's drawer icon to the DrawerLayout.
	 */
	public void setUp(int container, DrawerLayout drawerlayout, Toolbar toolbar) {
		containerView = mContext.findViewById(container);
		mDrawerLayout = drawerlayout;
		mDrawerToggle = new ActionBarDrawerToggle(mContext, drawerlayout,
				toolbar, R.string.drawer_open, R.string.drawer_close) {

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// The listener hears about the close only when container_body holds
				// HomeFragment, matched by class name string.
				Fragment currentFragment = ((FragmentActivity)mContext).getSupportFragmentManager().findFragmentById(R.id.container_body);
				if(currentFragment != null && currentFragment.getClass().toString().equals(HomeFragment.class.toString())){
					menuStateListener.onDrawerStateChanged(false);

				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Rows disabled by earlier taps are re-enabled and the badges are refreshed each
				// time the drawer finishes opening.
				enableViews();

				updateMenuViews();

				Fragment currentFragment = ((FragmentActivity)mContext).getSupportFragmentManager().findFragmentById(R.id.container_body);
				if(currentFragment!= null && currentFragment.getClass().toString().equals(HomeFragment.class.toString())) {
					menuStateListener.onDrawerStateChanged(true);
				}

				// Skips the name refresh once the fragment is no longer attached to its activity.
				if (!isAdded()) {
					return;
				}

				mUserName.setText(PrefsHelper.getString(mContext, "name", ""));

			}

		};

		// Installs the toggle as the drawer listener so its icon follows drawer slides and the
		// callbacks above run.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// syncState is posted so it runs after layout, when the drawer's restored open or closed
		// state is known.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});

	}
	/**
	 * Picks the name's font size from its length and uppercase count. For example, "Ravi Kumar"
	 * has length 10 and 2 capitals, giving 21. "ANIL KUMAR SHARMA" has length 17 and 15 capitals,
	 * giving 13. Lengths 11 to 14 with more than 4 capitals give 16.
	 */
	private void updateMenuViews() {

		// handle login / logout text
		((TextView)rootView.findViewById(R.id.login)).setText(getString(LoginChecker.isLoggedIn(mContext) ? R.string.logout: R.string.login));
		 mUserName.setText(PrefsHelper.getString(mContext, "name",""));
		 if (mUserName.length() <= 10) {
				int upperCaseCount = this.getUserNameCount();
				if (upperCaseCount <= 4) {
					this.mUserName.setTextSize(21);
				} else {
					this.mUserName.setTextSize(18);
				}

			} else if (mUserName.length() > 10 && mUserName.length() < 15) {
				int upperCaseCount = this.getUserNameCount();
				if (upperCaseCount <= 4) {
					this.mUserName.setTextSize(21);
				} else {
					this.mUserName.setTextSize(16);
				}
			} else if (mUserName.length() >= 15) {
				int upperCaseCount = this.getUserNameCount();
				if (upperCaseCount <= 4) {
					this.mUserName.setTextSize(18);
				} else {
					this.mUserName.setTextSize(13);
				}

			}

		String mLocality = PrefsHelper.getString(mContext, "locality", "");

		// The cart count is stored as a float; 0 hides the badge, and any other value is shown
		// through FormatUtils.floatToString.
		float mCartCountProduct = PrefsHelper.getFloat(mContext, "cartcount", 0);
		TextView mCartCount = (TextView) rootView.findViewById(R.id.menu_my_cart_count);
		if (mCartCountProduct == 0) {
			mCartCount.setVisibility(View.GONE);
		} else {
			mCartCount.setVisibility(View.VISIBLE);
			mCartCount.setText("" + FormatUtils.floatToString(mCartCountProduct));
		}

		// With no pending acknowledgements the whole acknowledgement row is hidden, not just its
		// badge.
		int mAcknowledgementCount = PrefsHelper.getInt(mContext, "pendingAcknowledgementsCount",0);

		RelativeLayout acknowledgementLayout = (RelativeLayout)rootView.findViewById(R.id.menu_acknowledgement);
		TextView acknowledgmentTextView      = (TextView) rootView.findViewById(R.id.menu_acknowledgement_count);
		if (mAcknowledgementCount == 0){
			acknowledgementLayout.setVisibility(View.GONE);
			acknowledgmentTextView.setVisibility(View.GONE);
		} else
		{
			acknowledgementLayout.setVisibility(View.VISIBLE);
			acknowledgmentTextView.setVisibility(View.VISIBLE);
			acknowledgmentTextView.setText("" + mAcknowledgementCount);
		}

		((TextView) mNavLocation.findViewById(R.id.menu_location_name)).setText(R.string.tap_to_change_location);
	}
	private void launchMyCartFragmentFromBottomBar()
	{
		// Navigates only when the host is MainActivity and its container is not already showing a
		// CartFragment; it then moves to the cart and highlights the cart item in the bottom bar.
		if (getActivity() != null && getActivity() instanceof MainActivity){
			int containerId = (((MainActivity) getActivity()).getContainerBodyId());
			Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentById(containerId);
			if ( !(currentFragment instanceof CartFragment)){
				if (getActivity() != null && isAdded()){
					((MainActivity)getActivity()).navigateToCartScreen();
					((MainActivity) getActivity()).resetBottomBarSelection(R.id.navigation_cart);
				}
			}
		}
	}

	/**
	 * While the drawer indicator shows, the home button toggles the drawer; once
	 * updateDrawerIndicatorState has turned the indicator off, it acts as back through
	 * checkbackStackOptions.
	 */
	public void openDrawerOption() {

		if (mDrawerToggle.isDrawerIndicatorEnabled()) {
			openDrawer();
		} else {
			checkbackStackOptions();
		}
	}

	public void updateDrawerIndicatorState(int visible) {

		// View.VISIBLE unlocks the drawer. The value 2 and every other value lock it closed; only
		// the last branch also calls setDisplayHomeAsUpEnabled(true).
		if (visible == View.VISIBLE) {
			// The toggle shows its drawer icon again, and the drawer can be swiped open.
			mDrawerToggle.setDrawerIndicatorEnabled(true);
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		} else if (visible == 2) {
			((MainActivity) mContext).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			mDrawerToggle.setDrawerIndicatorEnabled(false);
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		} else {
			((MainActivity) mContext).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			mDrawerToggle.setDrawerIndicatorEnabled(false);
			((MainActivity) mContext).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	/**
	 * Must be called before any tap or drawer callback, since those call the listener without a
	 * null check.
	 */
	public void setListener(MainActivity.SideMenuStateListener menuStateListener) {
		this.menuStateListener = menuStateListener;
	}

	/**
	 * Re-enables every row that a tap disables; the loyalty and return-policy rows are never
	 * disabled, so they are not listed.
	 */
	private void enableViews()
	{
		welcomeLayout.setEnabled(true);
		welcomeLayout.setClickable(true);
		mNavLocation.setClickable(true);
		mNavLocation.setEnabled(true);
		login_layout.setClickable(true);
		login_layout.setEnabled(true);
		mNavMyaddress.setClickable(true);
		mNavMyaddress.setEnabled(true);
		my_orders.setClickable(true);
		my_orders.setEnabled(true);
		my_cart.setClickable(true);
		my_cart.setEnabled(true);
		notification_center.setClickable(true);
		notification_center.setEnabled(true);
		contact_us.setClickable(true);
		contact_us.setEnabled(true);
		terms_conditions.setClickable(true);
		terms_conditions.setEnabled(true);
		find_other_stores.setClickable(true);
		find_other_stores.setEnabled(true);
		invite.setClickable(true);
		invite.setEnabled(true);
	}



}
