package com.brandkinesis;

import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brandkinesis.activitymanager.a.a_2;

/**
 * Stand-in for the BrandKinesis SDK's UI-styling handler (com.brandkinesis.h_2) and its view types.
 * The SDK calls the handler while it draws its survey, rating and poll screens; the stand-in has no
 * such screens, so it never calls it.
 */
public interface h_2 {

    void a(Button button, a_2 activityType, a buttonType);

    void a(CheckBox checkBox, a_2 activityType, boolean isForCheckbox);

    void a(ImageView imageView, a_2 activityType, c imageType);

    void a(TextView textView, a_2 activityType, e textType);

    void a(f background, a_2 activityType, b backgroundType);

    void a(g ratingBar, a_2 activityType, d ratingType);

    /** Button types. */
    enum a {
        BKACTIVITY_SUBMIT_BUTTON,
        BKACTIVITY_SURVEY_NEXT_BUTTON,
        BKACTIVITY_SURVEY_PREVIOUS_BUTTON,
        BKACTIVITY_SURVEY_CONTINUE_BUTTON,
        BACTIVITY_RATING_LIKE_BUTTON,
        BACTIVITY_RATING_DISLIKE_BUTTON
    }

    /** Background types. */
    enum b {
        BKACTIVITY_BG_COLOR;

        /** The type's value. */
        public int a() {
            return ordinal();
        }
    }

    /** Image types. */
    enum c {
    }

    /** Rating bar types. */
    enum d {
        BKACTIVITY_RATING
    }

    /** Text view types. */
    enum e {
        BKACTIVITY_HEADER_TV,
        BKACTIVITY_QUESTION_TV,
        BKACTIVITY_OPTION_TV,
        BKACTIVITY_THANK_YOU_TV,
        BKACTIVITY_SURVEY_DESC_TV,
        BKActivityThankyouAppStoreHint,
        BKACTIVITY_RATING_LIKE_CAPTION_TV,
        BKACTIVITY_RATING_DISLIKE_CAPTION_TV
    }

    /** A background view. */
    interface f {
        /** Sets the background colour. */
        void a(int color);
    }

    /** A rating bar. */
    interface g {
        /** Sets the star bitmap. */
        void a(Bitmap star);
    }
}
