package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Stand-in for Razorpay's checkout (com.razorpay.Checkout), a billing service: no payment can be
 * made here, so every payment answers unpaid. open() posts onPaymentError(PAYMENT_NOT_MADE,
 * NOT_MADE) to the main thread when the activity is a PaymentResultListener, and throws otherwise;
 * it never reports success.
 */
public class Checkout {

    private static final int PAYMENT_NOT_MADE = 0;
    private static final String NOT_MADE = "Payment not made: Razorpay checkout is not available in this build";

    public static void preload(Context context) {
    }

    public void setKeyID(String keyId) {
    }

    public void setImage(int drawable) {
    }

    public void open(Activity activity, JSONObject options) {
        if (!(activity instanceof PaymentResultListener)) {
            throw new IllegalStateException(NOT_MADE);
        }
        final PaymentResultListener listener = (PaymentResultListener) activity;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPaymentError(PAYMENT_NOT_MADE, NOT_MADE);
            }
        });
    }
}
