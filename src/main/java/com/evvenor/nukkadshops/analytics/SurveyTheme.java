/*
 * Survey-screen version of the BaseTheme hooks: next and previous buttons get fixed English labels
 * and arrow icons, continue and submit buttons use the accent color, and the header becomes white
 * text on the accent color. Each hook runs the base styling first; the button, checkbox and text
 * hooks then load Roboto Regular through the constructor's Context and apply per-type overrides,
 * leaving unlisted types with the base look. Images are hidden and rating stars get a bitmap
 * decoded from a drawable.
 */
package com.evvenor.nukkadshops.analytics;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brandkinesis.h_2;
import com.ns.arief.R;

public class SurveyTheme extends BaseTheme {
	private Typeface typeface;
	private Context context;
	String accentColor = "#01B2C2";
	public SurveyTheme(Context context) {
		this.context = context;
	}

	@Override
	public void applyButtonStyle(Button btn, h_2.a type) {
		super.applyButtonStyle(btn, type);
		
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_regular.ttf");
		btn.setTypeface(typeface);
		switch (type) {
		case BKACTIVITY_SURVEY_NEXT_BUTTON:
			// The four ids are left, top, right and bottom, with 0 meaning none, so the arrow is
			// drawn after the label.
			btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bk_arrow_right, 0);
			btn.setText("Next");
			btn.setTextColor(Color.parseColor(accentColor));
			btn.setTextSize(14);
			break;
		case BKACTIVITY_SURVEY_PREVIOUS_BUTTON:
			// Here the arrow goes in the left slot, before the label.
			btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bk_arrow_left, 0, 0, 0);
			btn.setText("Previous");
			btn.setTextColor(Color.parseColor(accentColor));
			btn.setTextSize(14);
			break;
		case BKACTIVITY_SURVEY_CONTINUE_BUTTON:
			btn.setTextSize(17);
			btn.setBackgroundColor(Color.parseColor(accentColor));
			break;
		case BKACTIVITY_SUBMIT_BUTTON:
			btn.setTextSize(17);
			// Submit uses a drawable background with accent-colored text, the reverse of the
			// continue button's accent fill.
			btn.setBackgroundResource(R.drawable.bk_layout);
			btn.setTextColor(Color.parseColor(accentColor));
			break;
		}
	}

	@Override
	public void applyCheckBoxStyle(CheckBox chkBox, boolean isForCheckbox) {
		super.applyCheckBoxStyle(chkBox, isForCheckbox);
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_regular.ttf");
		chkBox.setTypeface(typeface);
		chkBox.setTextSize(20);
		// The text color is not set here, so it stays as the base styling left it.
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
			txtView.setBackgroundColor(Color.parseColor(accentColor));
			txtView.setTextColor(android.graphics.Color.WHITE);
			txtView.setTextSize(25);
			break;
		case BKACTIVITY_QUESTION_TV:
		// The empty question case falls through, so question and description text share black
		// 20sp.
		case BKACTIVITY_SURVEY_DESC_TV:
			txtView.setTextColor(android.graphics.Color.BLACK);
			txtView.setTextSize(20);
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
		if (type.a() == 0) {
			bgView.a(Color.parseColor("#f2f2f2"));
		}
	}

	@Override
	public void applyRatingStyle(h_2.g ratingView, h_2.d type) {
		super.applyRatingStyle(ratingView, type);
		switch (type) {
		case BKACTIVITY_RATING:
			ratingView.a(BitmapFactory.decodeResource(context.getResources(), R.drawable.bk_star_selected));
			break;
		}
	}

}
