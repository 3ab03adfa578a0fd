/*
 * Shows short or long toasts near the top of the screen with black Roboto Medium text and returns
 * them so callers can cancel them later, returning null instead when the context is null, the
 * message is empty or null, or building the toast throws. cancelToastAndGoBack waits two seconds,
 * cancels such a toast if given one, then sends the activity back.
 */
package com.evvenor.nukkadshops.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.ns.arief.R;

public class ToastHelper {
    private static boolean toastEnabled = true;

    public static Toast showShortToast(final Context context, final String msg) {
        try {
            if (context != null && !msg.isEmpty()) {
                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                // If the toast has no view or no message TextView, the exception is caught and
                // nothing is shown.
                TextView textView = toast.getView().findViewById(android.R.id.message);
                Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium.ttf");
                textView.setTypeface(myTypeface);
                textView.setTextColor(context.getResources().getColor(R.color.black));
                // Anchored top-center, 50 pixels down from the top edge.
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
                toast.show();
                return toast;
            }
        } catch (Exception e) {

        }
        return null ;
    }

    public static void cancelToastAndGoBack(final Toast toast, final Activity activity){
        // new Handler() binds to the calling thread's Looper, so call this from a thread that has
        // one, such as the main thread.
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            public void run(){
                if(toast != null){
                    toast.cancel();
                }
                // activity must be non-null when the delayed task runs, two seconds after this
                // call.
                activity.onBackPressed();
            }
        },2000);
        return;
    }

    public static Toast showLongToast(final Context context, final String msg) {
        try {
            if(context!=null && !msg.isEmpty()){
                Toast toast =Toast.makeText(context, msg, Toast.LENGTH_LONG);
                TextView textView = toast.getView().findViewById(android.R.id.message);
                Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium.ttf");
                textView.setTypeface(myTypeface);
                textView.setTextColor(context.getResources().getColor(R.color.black));
                toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 50);
                toast.show();
				return toast ;
            }
        } catch (Exception e) {

        }
		return null ;
    }

    // The log methods below do nothing.
    public static void logError(String msg){
    }

    public static void logWarning(String msg){
    }

    public static void logInfo(String msg){
    }

    public static void logDebug(String msg){
    }
}
