/*
 * Rating-screen version of the BaseTheme hooks: like and dislike buttons get selector drawables,
 * next, previous and submit buttons get white text on the accent color, and rating stars get a
 * bitmap decoded from a drawable resource. The button and text hooks run the base styling first,
 * then load Roboto Regular through the constructor's Context on every call. Images are hidden,
 * checkboxes keep the base styling, and the background hook neither calls the base hook nor
 * applies anything.
 */
package com.evvenor.nukkadshops.analytics;

import android.annotation.SuppressLint;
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

/**
 * NewApi lint warnings are silenced for the whole class, so calls newer than the app's minimum SDK
 * are not flagged here.
 */
@SuppressLint("NewApi") public class RatingTheme extends BaseTheme {
	private Typeface typeface;
	private Context context;
    String accentColor = "#01B2C2";

	public RatingTheme(Context context) {
		this.context = context;
	}

	@Override
	public void applyButtonStyle(Button btn, h_2.a type) {
		super.applyButtonStyle(btn, type);

		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_regular.ttf");
		btn.setTypeface(typeface);
		int drawableId;
		int textColor;
		switch (type) {
		case BACTIVITY_RATING_LIKE_BUTTON:
			drawableId = R.drawable.bk_rating_like_selector;
			btn.setBackgroundResource(drawableId);
			break;
		case BACTIVITY_RATING_DISLIKE_BUTTON:
			drawableId = R.drawable.bk_rating_dislike_selector;
			btn.setBackgroundResource(drawableId);
			break;
		// This empty case falls through, so next and previous buttons share the same
		// white-on-accent look.
		case BKACTIVITY_SURVEY_NEXT_BUTTON:

		case BKACTIVITY_SURVEY_PREVIOUS_BUTTON:
			textColor = Color.parseColor("#FFFFFF");
			btn.setTextColor(textColor);
			btn.setBackgroundColor(Color.parseColor(accentColor));
			break;
		case BKACTIVITY_SUBMIT_BUTTON:
			// Only the displayed label is uppercased; the button's stored text is unchanged.
			btn.setAllCaps(true);
			btn.setTextSize(20);
			textColor = Color.parseColor("#FFFFFF");
			btn.setTextColor(textColor);
			btn.setBackgroundColor(Color.parseColor(accentColor));
			break;
		}
	}

	@Override
	public void applyCheckBoxStyle(CheckBox chkBox, boolean isForCheckbox) {
		super.applyCheckBoxStyle(chkBox, isForCheckbox);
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
			txtView.setTextSize(20);
			txtView.setPadding(0, 25, 0, 0);
			break;
		case BKACTIVITY_QUESTION_TV:
			txtView.setTextColor(Color.BLACK);
		case BKActivityThankyouAppStoreHint:
			txtView.setTextColor(Color.BLACK);
			txtView.setTextSize(20);
			break;
		case BKACTIVITY_RATING_LIKE_CAPTION_TV:
		case BKACTIVITY_RATING_DISLIKE_CAPTION_TV:
			txtView.setTextColor(Color.parseColor("#717171"));
			break;
		case BKACTIVITY_THANK_YOU_TV:
			txtView.setBackgroundColor(Color.parseColor(accentColor));
			txtView.setTextColor(Color.WHITE);
			// Replaces any text the view already had with this fixed English string.
			txtView.setText("Thank You");
			break;
		}

	}

	@Override
	public void applyBackgroundStyle(h_2.f bgView, h_2.b type) {
		switch (type) {
		case BKACTIVITY_BG_COLOR:
			break;
		}
	}

	@Override
	public void applyRatingStyle(h_2.g ratingView, h_2.d type) {
		super.applyRatingStyle(ratingView, type);
		switch (type) {
		case BKACTIVITY_RATING:
			// The star bitmap is decoded from resources anew on each call.
			ratingView.a(BitmapFactory.decodeResource(context.getResources(), R.drawable.bk_star_selected));
			break;
		}
	}

}
