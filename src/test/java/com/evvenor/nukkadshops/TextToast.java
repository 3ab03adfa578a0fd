package com.evvenor.nukkadshops;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's toast: on a device an app targeting SDK 28 gets a text toast with a view holding
 * android.R.id.message, which ToastHelper styles; Robolectric's own toast has no view, so every
 * ToastHelper toast would be dropped. Use with @Config(shadows = TextToast.class); the text is
 * then read with ShadowToast.getTextOfLatestToast().
 */
@Implements(Toast.class)
public class TextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        toast.setView(message);
        return toast;
    }
}
