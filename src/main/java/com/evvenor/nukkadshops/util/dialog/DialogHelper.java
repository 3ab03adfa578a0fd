/*
 * Builds and shows the app's custom dialogs: an alert with one or two buttons, an order
 * acknowledgement form and two NumberPicker lists. Alerts and the acknowledgement form share the
 * static alertDialog, and both pickers share pickerDialog, so opening one closes the previous
 * dialog of its kind. Choices go out through DialogActionCallback, PickerCallback or
 * AcknowledgementCallBack, each called after its dialog is dismissed. Picker positions carry over
 * between calls in static fields, so showPickerDialogWithSelection stores its preselection before
 * the family-size picker reads it.
 */
package com.evvenor.nukkadshops.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.services.model.Acknowledgement;
import com.evvenor.nukkadshops.util.FormatUtils;
import com.evvenor.nukkadshops.util.ToastHelper;
import com.evvenor.nukkadshops.modules.acknowledgement.FragmentAcknowledgement;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DialogHelper {

	/**
	 * Held until the next showAlertDialog or showAcknowledgementDialog call, which dismisses it if
	 * showing and replaces it. The button listeners dismiss through this field.
	 */
	protected static Dialog alertDialog;

	/**
	 * Holds the current picker from either picker method. dismissPickerDialog and dismissAll close
	 * it but keep the reference.
	 */
	protected static Dialog pickerDialog;

	protected static Dialog extraDialog;

	/**
	 * Index last accepted in either picker, 0 until the first accept. Each picker reads it back
	 * when it opens.
	 */
	protected static int selectedPickerIndex;

	/**
	 * Set only by showPickerDialogWithSelection and kept afterwards, so a later direct
	 * showFamilySizePickerDialog call reuses the last preselection.
	 */
	private static int preselectedIndex;


	public static void dismissAll(){
		if (alertDialog!=null)
			alertDialog.dismiss();
		if (pickerDialog!=null)
			pickerDialog.dismiss();
		if (extraDialog!=null)
			extraDialog.dismiss();
	}

	/**
	 * OK-only internet alert with no callback, so OK just closes it. The cancel button is hidden
	 * because cancelText is null.
	 */
	public static void showNoInternetDialog(final Context context) {
		showAlertDialog(context, context.getString(R.string.icon_for_appLogo_outline_color),
				context.getString(R.string.toast_msg_internet_con), context.getString(R.string.ok), null, null);

	}

	public static void showAcknowledgementDialog(final Context context, final int ackId, final Acknowledgement ack,
												 final FragmentAcknowledgement.AcknowledgementCallBack callback){
		if (alertDialog != null){
			if (alertDialog.isShowing()){
				alertDialog.dismiss();
			}
			alertDialog = null;
		}
		// One-element arrays let the anonymous listeners below update these flags, since captured
		// locals must be effectively final. selectedFlag records that a smiley was touched, and a
		// true statusFlag means happy.
		final boolean[] selectedFlag = new boolean[1];
		final boolean[] statusFlag = new boolean[1];
		alertDialog = new Dialog(context, R.style.CustomDialogTheme);
		// Unlike showAlertDialog, this form closes on back or an outside tap, and such a close
		// calls nothing on the callback.
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setContentView(R.layout.inflate_acknowledgement_item);


		TextView date = (TextView) alertDialog.findViewById(R.id.ack_item_date);
		date.setText(ack.getDeliveryDate());

		TextView orderId = (TextView) alertDialog.findViewById(R.id.ack_item_order_id);
		orderId.setText(ack.getOrderId());

		TextView totalAmount = (TextView) alertDialog.findViewById(R.id.ack_item_total_amount_value);
		totalAmount.setText(String.format(context.getString(R.string.rupee_format), ack.getTotalAmount()));

		TextView deliveryTime = (TextView) alertDialog.findViewById(R.id.ack_item_reply_delivery_time);
		deliveryTime.setText(ack.getDeliveryTime());

		TextView itemCount = (TextView) alertDialog.findViewById(R.id.ack_item_reply_items_count);
		itemCount.setText(ack.getItemsCount());

		TextView loyaltyPoints = (TextView) alertDialog.findViewById(R.id.ack_item_reply_redeem_points);
		// An empty reward-points string hides the whole parent row; getRewardPoints must not
		// return null.
		if (ack.getRewardPoints().isEmpty()){
			((View)loyaltyPoints.getParent()).setVisibility(View.GONE);
		}else {
			loyaltyPoints.setText(ack.getRewardPoints());
		}


		final EditText feedbackEdit = (EditText) alertDialog.findViewById(R.id.ack_item_reply_edittext);
		final RadioButton happyButton = (RadioButton) alertDialog.findViewById(R.id.ack_item_reply_happy);
		final RadioButton sadButton = (RadioButton) alertDialog.findViewById(R.id.ack_item_reply_sad);

		View submit = alertDialog.findViewById(R.id.ack_item_reply_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Submitting without a smiley only shows a toast and leaves the form open.
				if (!selectedFlag[0]){
					ToastHelper.showShortToast(context, context.getString(R.string.select_smiley));
					return;
				}
				// The form closes before the callback runs; with a null callback the answer is
				// dropped.
				alertDialog.dismiss();
				if (callback != null){
					ArrayList<NameValuePair> paramsValues = new ArrayList<>();
					NameValuePair orderId = new BasicNameValuePair("orderId", ack.getOrderId());
					NameValuePair status = new BasicNameValuePair("status", statusFlag[0] ? "1" : "0");
					// Trimmed feedback may be empty, and it is still sent.
					final String feedback = FormatUtils.normalize(feedbackEdit.getText().toString().trim());
					NameValuePair feedbackNVP = new BasicNameValuePair("feedback", feedback);
					paramsValues.add(orderId);
					paramsValues.add(status);
					paramsValues.add(feedbackNVP);
					callback.onAcknowledge(ackId, paramsValues);
				}

			}
		});
		CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Any check change, on or off, counts as a choice. Checking happy or unchecking
				// sad sets true; unchecking happy or checking sad sets false. Checking sad after
				// happy therefore ends false whichever event arrives first.
				selectedFlag[0] = true;
				if (((String)buttonView.getTag()).equalsIgnoreCase("sad")){
					statusFlag[0] = !buttonView.isChecked();
				}
				if (((String)buttonView.getTag()).equalsIgnoreCase("happy")){
					statusFlag[0] = buttonView.isChecked();
				}
			}
		};
		// Tags are set after the listeners but before show, so they are in place before any user
		// tap reaches the listener's String cast.
		sadButton.setOnCheckedChangeListener(changeListener);
		happyButton.setOnCheckedChangeListener(changeListener);
		// set tag of the buttons
		sadButton.setTag("sad");
		happyButton.setTag("happy");

		try {
			// A failure to show is only logged, and the field still holds the unshown dialog.
			alertDialog.show();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Shows one "try again" button; pressing it calls callback.positiveOnClick().
	 */
	public static void showRetryDialog(final Context context, DialogActionCallback callback) {

		showAlertDialog(context, context.getString(R.string.icon_for_appLogo_outline_color),
				context.getString(R.string.toast_msg_internet_con), context.getString(R.string.try_again), null, callback);

	}

	public static void showMessageDialog(final Context context, String txtMessage) {
		// Empty text shows nothing. Null goes on, and showAlertDialog then returns without
		// showing.
		if(txtMessage != null && txtMessage.isEmpty()){
			return;
		}
		showAlertDialog(context, context.getString(R.string.icon_for_appLogo_outline_color),
				txtMessage, context.getString(R.string.ok), null, null);
	}

	/**
	 * A button appears only when its text is non-null. Each button dismisses the dialog, then
	 * calls positiveOnClick or negativeOnClick when a callback is given.
	 */
	public static void showAlertDialog(final Context context, String title, String txtMessage, String okText, String cancelText, final DialogActionCallback callback) {
		// Any earlier alert is closed and dropped before the new one is built.
		if(alertDialog != null){
			if(alertDialog.isShowing()){
				alertDialog.dismiss();
			}
			alertDialog = null;
		}
		alertDialog = new Dialog(context,R.style.CustomDialogTheme);
		// Not cancelable, so only the shown buttons close it.
		alertDialog.setCancelable(false);
		alertDialog.setContentView(R.layout.pop_up);

		TextView message = (TextView) alertDialog.findViewById(R.id.alert_message);
		TextView ok = (TextView) alertDialog.findViewById(R.id.dialogButtonOK);
		TextView cancel = (TextView) alertDialog.findViewById(R.id.dialogButtonCancel);

		// A null or empty message returns here, after the earlier alert was already dismissed.
		// alertDialog is left holding a dialog that is never shown.
		if(txtMessage == null || txtMessage.isEmpty()){
			return;
		}

		if(txtMessage != null){
			message.setText(txtMessage);
		}

		if(okText != null){
			ok.setText(okText);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing first lets a callback open a new alert, which replaces this
					// field, without this one still on screen.
					alertDialog.dismiss();
					if(callback != null)
						callback.positiveOnClick();
				}
			});
		}else{
			ok.setVisibility(View.GONE);
		}

		if(cancelText != null) {
			cancel.setText(cancelText);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					if(callback != null)
						callback.negativeOnClick();
				}
			});
		}else{
			cancel.setVisibility(View.GONE);
		}

		try {
			alertDialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}



	public static void showAddressPickerDialog(final Context context, String title, final List<String> values, final List<String> subtitles, int selectPosition,
											   final int tag, final PickerCallback callback) {
		// Only a showing picker is dismissed. The field is reassigned below unless values is
		// empty.
		if (pickerDialog != null && pickerDialog.isShowing()) {
			pickerDialog.dismiss();
		}

		// An empty list returns early, because setMaxValue(-1) below would be rejected by
		// NumberPicker.
		if (values.isEmpty()) {
			return;
		}
		pickerDialog = new Dialog(context, R.style.PickerDialogStyle);
		pickerDialog.setCancelable(false);
		// requestFeature must come before setContentView, or Android throws.
		pickerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		pickerDialog.setContentView(com.ns.arief.R.layout.layout_for_address_picker);

		final NumberPicker numberPicker = (NumberPicker) pickerDialog.findViewById(R.id.picker_dialoguefamilysize_picker);

		TextView acceptButton = (TextView) pickerDialog
				.findViewById(R.id.picker_dialoguefamilysize_acceptbutton);
		TextView closeButton = (TextView) pickerDialog.findViewById(R.id.picker_dialogue_closebutton);

		TextView headerTV = (TextView) pickerDialog
				.findViewById(R.id.picker_dialoguefamilysize_alert_style_heading);

		selectPosition = selectPosition == -1 ? 0 : selectPosition;
		headerTV.setText(title);

		// Blocking descendant focus keeps the picker's text field from taking focus, so entries
		// can't be typed over.
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		numberPicker.setDisplayedValues(values
				.toArray(new String[values.size()]));
		// Indexes map straight onto values. Three entries give the range 0 to 2, and the wheel
		// does not wrap at the ends.
		numberPicker.setMaxValue(values.size() - 1);
		numberPicker.setMinValue(0);
		numberPicker.setWrapSelectorWheel(false);

		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			}
		});

		try{
			// values.get throws when the stored index is past this list, e.g. index 5 with three
			// entries, and the catch falls back to 0. The next setValue always runs as well, so
			// selectPosition decides the entry first shown.
			numberPicker.setValue(values.indexOf(FormatUtils.capitalize(values.get(selectedPickerIndex))));
		}catch(Exception e){
            numberPicker.setValue(0);
        }
		try{
            numberPicker.setValue(selectPosition);
        }catch(Exception e){
            numberPicker.setValue(0);
        }

		acceptButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saved for the next picker's first setValue attempt; closing instead leaves it
				// unchanged.
				selectedPickerIndex = numberPicker.getValue();
				pickerDialog.dismiss();

				if (callback != null){
					// A subtitle goes out only when subtitles is given and the chosen entry is not
					// the change_address text, compared ignoring case. In that case subtitles
					// needs an item at the chosen index.
					if (subtitles != null && !values.get(numberPicker.getValue()).equalsIgnoreCase(context.getString(R.string.change_address))){
						callback.positiveOnClick(values.get(numberPicker.getValue()), subtitles.get(numberPicker.getValue()), tag);
					}else{
						callback.positiveOnClick(values.get(numberPicker.getValue()), null, tag);
					}
				}
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pickerDialog.dismiss();
				if (callback != null){
					callback.negativeOnClick();
				}
			}
		});

		try{
			pickerDialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same picker flow as the address picker, with the search controls hidden. The
	 * entry first shown comes from preselectedIndex, and the chosen entry's subtitle is sent when
	 * subtitles is given.
	 */
	public static void showFamilySizePickerDialog(final Context context, String title, final List<String> values, final List<String> subtitles,
												  final int tag, final PickerCallback callback) {
		dismissPickerDialog();

		if (values.isEmpty()) {
			return;
		}
		pickerDialog = new Dialog(context, R.style.PickerDialogStyle);
		pickerDialog.setCancelable(false);
		pickerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		pickerDialog.setContentView(R.layout.layout_for_familysize_picker);

		final NumberPicker numberPicker = (NumberPicker) pickerDialog.findViewById(R.id.picker_dialoguefamilysize_picker);

		TextView acceptButton = (TextView) pickerDialog
				.findViewById(R.id.picker_dialoguefamilysize_acceptbutton);
		TextView closeButton = (TextView) pickerDialog.findViewById(R.id.picker_dialogue_closebutton);

		TextView headerTV = (TextView) pickerDialog
				.findViewById(R.id.picker_dialoguefamilysize_alert_style_heading);

		final EditText searchText = (EditText) pickerDialog.findViewById(R.id.search_txt);
		final ImageView backButton = (ImageView) pickerDialog.findViewById(R.id.icon_back);
		final ImageView searchButton = (ImageView) pickerDialog.findViewById(R.id.icon_search);

		// The layout's search field and icons are hidden so only the heading shows.
		searchText.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		searchButton.setVisibility(View.GONE);
		headerTV.setVisibility(View.VISIBLE);

		headerTV.setText(title);

		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		numberPicker.setDisplayedValues(values
				.toArray(new String[values.size()]));
		numberPicker.setMaxValue(values.size() - 1);
		numberPicker.setMinValue(0);
		numberPicker.setWrapSelectorWheel(false);
		try{
			// indexOf returns the first equal entry, so with ["1", "2", "1"] and a stored index of
			// 2 this tries 0. The next setValue overwrites the result.
			numberPicker.setValue(values.indexOf(values.get(selectedPickerIndex)));
		} catch(Exception e){
			numberPicker.setValue(0);
		}
		try{
			// preselectedIndex decides the starting entry. It is 0 until
			// showPickerDialogWithSelection stores another value.
			numberPicker.setValue(preselectedIndex);
		} catch(Exception e){
			numberPicker.setValue(0);
		}

		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			}
		});

		acceptButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedPickerIndex = numberPicker.getValue();
				pickerDialog.dismiss();

				if (callback != null){
					// When subtitles is given, it must have an item at the chosen index.
					callback.positiveOnClick(values.get(numberPicker.getValue()), subtitles != null ? subtitles.get(numberPicker.getValue()) : null, tag);
				}
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pickerDialog.dismiss();
				if (callback != null){
					callback.negativeOnClick();
				}
			}
		});

		try{
			pickerDialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void dismissPickerDialog() {
		if (pickerDialog != null && pickerDialog.isShowing()) {
			pickerDialog.dismiss();
		}
	}

	public static void showPickerDialogWithSelection(Context context,
													 String title, List<String> varity, final List<String> subtitle,
													 int i, int preselectdIndex, PickerCallback callback) {
		// Stored before delegating because showFamilySizePickerDialog reads the static field while
		// building. The i argument becomes the picker's tag.
		preselectedIndex = preselectdIndex;
		showFamilySizePickerDialog(context, title, varity, subtitle, i, callback);
	}

}
