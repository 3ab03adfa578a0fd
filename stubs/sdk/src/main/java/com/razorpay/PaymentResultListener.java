package com.razorpay;

/**
 * Stand-in for Razorpay's payment result callback (com.razorpay.PaymentResultListener), which the
 * activity handed to Checkout.open implements.
 */
public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentId);

    void onPaymentError(int code, String response);
}
