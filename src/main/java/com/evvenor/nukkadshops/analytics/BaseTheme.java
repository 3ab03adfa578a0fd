package com.evvenor.nukkadshops.analytics;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brandkinesis.h_2;

/**
 * Base styling of the BrandKinesis views, on which the themes build: it leaves each view as the SDK
 * draws it.
 */
public class BaseTheme {

	public void applyButtonStyle(Button btn, h_2.a type) {
	}

	public void applyCheckBoxStyle(CheckBox chkBox, boolean isForCheckbox) {
	}

	public void applyImageStyle(ImageView imgView, h_2.c type) {
	}

	public void applyTextStyle(h_2.e type, TextView txtView) {
	}

	public void applyBackgroundStyle(h_2.f bgView, h_2.b type) {
	}

	public void applyRatingStyle(h_2.g ratingView, h_2.d type) {
	}
}
