package com.evvenor.nukkadshops.modules.customcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView for the small icon glyphs (arrows, category icons) next to list rows.
 */
public class NSIConsTextView extends TextView {

    public NSIConsTextView(Context context) {
        super(context);
    }

    public NSIConsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
