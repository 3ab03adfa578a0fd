package com.evvenor.nukkadshops.modules.customcomponents;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The product picture on the item detail screen.
 */
public class NSTouchImageView extends NSNetworkImage {

    public NSTouchImageView(Context context) {
        super(context);
    }

    public NSTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
