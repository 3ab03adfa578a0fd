package com.evvenor.nukkadshops.services.model;

/**
 * The online-payment order the server generates before the payment screen opens. Immutable.
 */
public class PaymentOrder {
    private final String orderId, keyId, transactionId;

    public PaymentOrder(String orderId, String keyId, String transactionId) {
        this.orderId = orderId;
        this.keyId = keyId;
        this.transactionId = transactionId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
