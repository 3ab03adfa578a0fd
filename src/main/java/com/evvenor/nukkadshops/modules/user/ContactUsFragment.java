/*
 * Shows support contact details and lets the user email or phone support. The view is inflated
 * once and wired through initViews then registerEvents; later requests detach and reuse it. Each
 * resume sets the title and fills the phone and email from preferences, falling back to string
 * resources when a value is missing or empty. The mail icon opens an email chooser for the shown
 * address. The call icon and the contact layout go through callPhone, which needs a SIM and the
 * CALL_PHONE permission. Every tap is logged with EventTracker.
 */
package com.evvenor.nukkadshops.modules.user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.analytics.EventTracker;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.stores.BaseFragment;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;

import java.util.HashMap;

public class ContactUsFragment extends BaseFragment implements FragmentLifeCycle {

	/**
	 * Request code that onRequestPermissionsResult matches to recognise the CALL_PHONE request.
	 */
	private static final int PERMISSION_REQUEST_CODE = 200;

	private TextView mSupportContactNumber;
	private TextView mSupportEmail;
	private ImageView mMail;
	private ImageView mContact;
	private View rootView;
	private String eventID = "";

	private View mContactUsLayout;
	private Activity mContext;

	@Override
	protected void initViews() {

		// Uses rootView, so it can run only after onCreateView has inflated it.
		mMail = (ImageView) rootView.findViewById(R.id.texticon_for_mail_nukkad);
		mContact = (ImageView) rootView.findViewById(R.id.texticon_for_contact_nukad);
		mSupportContactNumber = (TextView) rootView.findViewById(R.id.contact_number_for_nukkad_shops);
		mSupportEmail = (TextView) rootView.findViewById(R.id.contact_email_for_nukkad_shops);
		mContactUsLayout = rootView.findViewById(R.id.layout_for_contact_nukkad);
	}

	@Override
	protected void registerEvents() {
		mMail.setOnClickListener(onClickListener);
		mContact.setOnClickListener(onClickListener);
		mContactUsLayout.setOnClickListener(onClickListener);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		this.mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Same reuse pattern: inflate and wire once, and on later calls detach the cached view
		// from its old parent before returning it.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);
			init();
		} else {
			ViewParent vp = rootView.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(rootView);
			}
		}

		return rootView;
	}

	private void init() {
		initViews();
		registerEvents();
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Stays empty for ids not handled below, and that empty type is still logged.
			String contactType = "";
			switch (v.getId()) {
				case R.id.texticon_for_mail_nukkad:
					contactType = "Email";
					// A mailto URI with ACTION_SENDTO offers only email apps. The recipient
					// travels in EXTRA_EMAIL as a one-element array taken from the displayed text.
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
							"mailto", "", null));
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {mSupportEmail.getText().toString()});
					startActivity(Intent.createChooser(emailIntent, "Choose an email"));
					break;
				case R.id.texticon_for_contact_nukad:
					contactType = "Call";
					callPhone();
					break;
				// Falls through into default, which only breaks, so tapping the layout acts like
				// tapping the call icon.
				case R.id.layout_for_contact_nukkad:
					contactType = "Call";
					callPhone();
				default:
					break;
			}
			HashMap<String, Object> map = new HashMap<>();
			map.put("contactType", contactType);
			// Logs every tap, including the empty contact type, under event code 8.
			EventTracker.trackEvent(map, 8);
		}
	};

	private void callPhone() {
		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		// With no SIM the user only sees a toast; permission is not checked or requested.
		if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
			ToastHelper.showShortToast(getActivity(), "No sim card inserted.");
		} else if (!checkPermission()) {
			// The permission result comes back through onRequestPermissionsResult, which calls again.
			requestPermission();
		} else {
			try {
				// ACTION_CALL dials the shown number straight away. Any exception from starting it is
				// only printed, and the user sees nothing.
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.fromParts("tel", mSupportContactNumber.getText().toString(), null));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPauseFragment() {

	}

	@Override
	public void onResumeFragment() {

	}

	private void requestPermission() {
		ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.CALL_PHONE},
				PERMISSION_REQUEST_CODE);
	}

	private boolean checkPermission() {
		// Returns true only when CALL_PHONE is already granted to the host activity.
		int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
		return result == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only this fragment's request code is handled. An empty grantResults, as when the request
		// is interrupted, does nothing.
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE:
				if (grantResults.length > 0) {
					boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
					if (permissionGranted) {
						callPhone();
					} else {
						// The rationale prompt exists only from API 23. When
						// shouldShowRequestPermissionRationale returns false, as after "don't ask
						// again", a denial just ends silently.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
								showMessageOKCancel(new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
											// Asks again through the fragment's own
											// requestPermissions. On a grant, the next result
											// reaches callPhone.
											requestPermissions(new String[] {Manifest.permission.CALL_PHONE},
													PERMISSION_REQUEST_CODE);
										}
									}
								});
							}
						}
					}
				}
				break;
		}
	}

	private void showMessageOKCancel(DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(getActivity())
				.setMessage("You need to allow access to the permissions")
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", null)
				.create()
				.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) mContext).setTitleAndMenu(getString(R.string.contact_us), 1);
		String supportNumber = getString(R.string.support_no);
		// The resource number is the preference default. The isEmpty check below also replaces a
		// stored empty string with it.
		String mobile = PrefsHelper.getString(getContext(), "supportMobile", supportNumber);

		mobile = (!mobile.isEmpty()) ? mobile : supportNumber;
		// The number is placed into the support_contact_number format string, and callPhone later
		// dials this displayed text.
		mSupportContactNumber.setText(getResources().getString(R.string.support_contact_number, mobile));

		// The fallback email from resources is lowercased. A stored preference value is used
		// exactly as saved.
		String supportEmail = getResources().getString(R.string.support_mail).toLowerCase();
		String email = PrefsHelper.getString(getContext(), "supportEmail", supportEmail);
		email = (!email.isEmpty()) ? email : supportEmail;
		mSupportEmail.setText(email);
	}
}
