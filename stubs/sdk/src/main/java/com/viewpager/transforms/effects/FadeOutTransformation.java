package com.viewpager.transforms.effects;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Stand-in for a page transformer library's FadeOutTransformation: a page fades out as it leaves
 * (fully shown at position 0, gone at one page away or more).
 */
public class FadeOutTransformation implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(1 - Math.min(1, Math.abs(position)));
    }
}
