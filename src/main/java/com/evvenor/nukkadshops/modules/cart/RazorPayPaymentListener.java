package com.evvenor.nukkadshops.modules.cart;

/**
 * Razorpay's result, handed on by MainActivity to the payment screen.
 */
public interface RazorPayPaymentListener {

    void onSuccess(String razorPayPaymentId);

    void onFailure(int code, String message);
}
