/*
 * Overrides BaseTheme's styling hooks so that, after the base styling runs, widgets get Roboto
 * Regular from the app's assets, fixed text sizes and colors, and the shared accent color on the
 * submit button and thank-you text. Hooks that switch on a type constant leave unlisted types with
 * only the base styling. Images passed to the image hook are hidden, and the Context given to the
 * constructor supplies the assets.
 */
package com.evvenor.nukkadshops.analytics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brandkinesis.h_2;
import com.ns.arief.R;

public class DefaultTheme extends BaseTheme {
	/**
	 * Holds only the most recently loaded font; each styling call reloads it from assets before
	 * applying it.
	 */
	private Typeface typeface;
	private Context context;
    /**
     * Parsed by Color.parseColor each time it is applied, so a malformed value throws
     * IllegalArgumentException during styling.
     */
    String accentColor = "#01B2C2";

	public DefaultTheme(Context context) {
		this.context = context;
	}

	@Override
	public void applyButtonStyle(Button btn, h_2.a type) {
		super.applyButtonStyle(btn, type);

		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_regular.ttf");
		btn.setTypeface(typeface);
		switch (type) {
		case BKACTIVITY_SUBMIT_BUTTON:
			btn.setTextColor(Color.WHITE);
			// One-argument setTextSize is in scaled pixels, so these sizes follow the user's
			// font-scale setting.
			btn.setTextSize(20);
			btn.setBackgroundColor(Color.parseColor(accentColor));
			break;
		}
	}

	@Override
	public void applyCheckBoxStyle(CheckBox chkBox, boolean isForCheckbox) {
		super.applyCheckBoxStyle(chkBox, isForCheckbox);
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_regular.ttf");
		chkBox.setTypeface(typeface);
		chkBox.setTextSize(18);
		chkBox.setTextColor(Color.BLACK);
		// Checkboxes and radio buttons share this hook; the flag picks which selector drawable
		// replaces the button graphic.
		chkBox.setButtonDrawable(isForCheckbox ? R.drawable.bk_checkbox_selector : R.drawable.bk_radio_selector);
	}

	@Override
	public void applyImageStyle(ImageView imgView, h_2.c type) {
		super.applyImageStyle(imgView, type);
		imgView.setVisibility(View.GONE);
	}

	@Override
	public void applyTextStyle(h_2.e type, TextView txtView) {
		super.applyTextStyle(type, txtView);
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_regular.ttf");
		txtView.setTypeface(typeface);
		switch (type) {
		case BKACTIVITY_HEADER_TV:
			txtView.setTextColor(Color.BLACK);
			txtView.setTextSize(18);
			txtView.setPadding(0, 25, 0, 0);
			txtView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			break;
		case BKACTIVITY_QUESTION_TV:
			txtView.setTextColor(Color.BLACK);
			txtView.setTextSize(20);
			break;
		case BKACTIVITY_OPTION_TV:
			txtView.setTextColor(Color.BLACK);
			break;
		case BKACTIVITY_THANK_YOU_TV:
			txtView.setBackgroundColor(Color.parseColor(accentColor));
			txtView.setTextColor(Color.WHITE);
			break;
		}

	}

	@Override
	public void applyBackgroundStyle(h_2.f bgView, h_2.b type) {
		super.applyBackgroundStyle(bgView, type);
		switch (type) {
		case BKACTIVITY_BG_COLOR:
			bgView.a(Color.parseColor("#f2f2f2"));
			break;
		}
	}

}
