/*
 * Shows a form for cancelling an order. The first time the view is created, it fills a header, a
 * radio group of reasons, a feedback header and status texts from the order details held by the
 * orders service, and checks the default reason. Picking a radio button stores that button's child
 * index. Submit asks for confirmation, then sends the index, the feedback text and the order id
 * stored in preferences to the orders service. On success it marks orders for refresh and pops the
 * back stack twice; when offline it registers a retry with the main activity's reload listener.
 */
package com.evvenor.nukkadshops.modules.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.stores.BaseFragment;
import com.evvenor.nukkadshops.services.OperationCallback;
import com.evvenor.nukkadshops.services.model.ShopProfile;
import com.evvenor.nukkadshops.util.FormatUtils;
import com.evvenor.nukkadshops.util.NetworkUtils;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;
import com.evvenor.nukkadshops.util.dialog.DialogActionCallback;
import com.evvenor.nukkadshops.util.dialog.DialogHelper;

import java.util.List;

public class CancelOrderFragment extends BaseFragment implements View.OnClickListener, FragmentLifeCycle {

	/**
	 * Cached root view, so init and loadData run only once per fragment instance even when the
	 * view is requested again.
	 */
	private ViewGroup view;
	private TextView mCancelOrderHeader;
	private RadioGroup mQuestionGroup;
	private String mOptionSelectedString;
	private TextView mImproveHeader;
	private EditText mImproveFeedback;
	private TextView mCannotCancelMssg;
	private Button mSubmit;
	private TextView mRazorPayCancelMsgTextView;
	/**
	 * Position of the checked child within mQuestionGroup, not the button's view id; it is sent to
	 * the server as a decimal string.
	 */
	private int mOptionSelected;
	private Activity mContext;

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = (ViewGroup) inflater.inflate(R.layout.fragment_cancel_order, container, false);
			// ADJUST_PAN pans the window when the keyboard opens for the feedback field, instead
			// of resizing the layout.
			mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			init(view);
			// Must follow init, because loadData writes into the views that init looked up.
			loadData();
		} else {
			// A reused view may still be attached to the previous container, and adding a view
			// that already has a parent throws, so it is detached first.
			ViewParent vp = view.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}
		}
		return view;
	}

	private void init(ViewGroup view) {
		mCancelOrderHeader = (TextView) view.findViewById(R.id.cancel_order_heading);
		mQuestionGroup = (RadioGroup) view.findViewById(R.id.feedback_question);
		mImproveHeader = (TextView) view.findViewById(R.id.improve_header);
		mImproveFeedback = (EditText) view.findViewById(R.id.improve_Et);
		mCannotCancelMssg = (TextView) view.findViewById(R.id.order_not_cancelTv);
		mSubmit = (Button) view.findViewById(R.id.submit_Bttn);
		mRazorPayCancelMsgTextView = (TextView) view.findViewById(R.id.razropay_cancel_textview);

		mSubmit.setOnClickListener(this);
		mQuestionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked id to a child position, so checking the third button sets
				// mOptionSelected to 2. Every child is cast to RadioButton. The default check made
				// in loadData also fires this listener, because the listener is set first.
				for (int i = 0; i < mQuestionGroup.getChildCount(); i++) {
					RadioButton radioButton = (RadioButton) mQuestionGroup.getChildAt(i);
					if (radioButton.getId() == checkedId) {
						mOptionSelected = i;
					}
				}

			}
		});
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void registerEvents() {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submit_Bttn) {
			DialogHelper.showAlertDialog(mContext, null, getString(R.string.cancel_alert_hint),
					getString(R.string.yes), getString(R.string.no), new DialogActionCallback() {
						@Override
						public void positiveOnClick() {
							cancelOrderApi();

						}

						@Override
						public void negativeOnClick() {

						}
					});
		}
	}

	private void cancelOrderApi() {
		if (NetworkUtils.isConnected(mContext)) {
			String userFeedback = FormatUtils.normalize(mImproveFeedback.getText().toString());
			showProgressDialog();
			// The order id comes from the "orderId" preference, and is empty if nothing was
			// stored.
			getApp().getOrdersService().cancelOrder(PrefsHelper.getString(mContext, "orderId", ""),
					String.valueOf(mOptionSelected), userFeedback,
					new OperationCallback() {

						@Override
						public void operationComplete(final boolean status, final int statusCode, final String message) {
							// Posts to the UI thread because the result handler dismisses the
							// dialog and shows a toast.
							mContext.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									dismissProgressDialog();
									ToastHelper.showShortToast(mContext, message);
									if (status) {
										getApp().getOrdersService().setRefreshing(true);
										// Two pops leave both this screen and the one beneath it.
										for (int i = 0; i < 2; i++) {
											popBackStack();
										}
									}
								}
							});
						}
					});

		} else {
			((MainActivity) mContext).setFragmentPageListener(new MainActivity.ReloadListener() {
				@Override
				public void reload(View v) {
					cancelOrderApi();
				}
			});
		}
	}

	private void loadData() {
		// The option list needs at least as many entries as there are radio children, or get(i)
		// throws. The default option must be a valid child index.
		ShopProfile shopProfile = getApp().getOrdersService().getOrderDetails();
		List<String> optionList = shopProfile.getCancelOptions();
		int selectedItem = shopProfile.getDefaultOption();
		mCancelOrderHeader.setText(shopProfile.getConfMsg());
		mImproveHeader.setText(shopProfile.getFeedbackMsg());
		for (int i = 0; i < mQuestionGroup.getChildCount(); i++) {
			RadioButton radioButton = (RadioButton) mQuestionGroup.getChildAt(i);
			radioButton.setText(optionList.get(i));
		}
		((RadioButton) mQuestionGroup.getChildAt(selectedItem)).setChecked(true);
		mCannotCancelMssg.setText(shopProfile.getStatusMsg());
		// Cleared first so the payment note appears only when the payment option is razorpay,
		// ignoring case.
		mRazorPayCancelMsgTextView.setText("");
		if("razorpay".equalsIgnoreCase(shopProfile.getPaymentOption())){
			mRazorPayCancelMsgTextView.setText(R.string.razor_pay_transaction_cancel_msg);
		}

	}

	/**
	 * Sets the toolbar title on every resume, not just the first creation.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) mContext).setTitleAndMenu(getString(R.string.cancel_order), 1);
	}

	@Override
	public void onResumeFragment() {

	}

	@Override
	public void onPauseFragment() {

	}

}
