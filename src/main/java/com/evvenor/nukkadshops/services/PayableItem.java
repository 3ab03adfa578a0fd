package com.evvenor.nukkadshops.services;

/**
 * One payable line ("label>amount") of a cart, checkout or coupon reply, keyed by its code.
 * title and value stay empty when the line has no ">".
 */
public class PayableItem {
    private String key = "", title = "", value = "";
    private float amount;

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    /**
     * The amount as the server wrote it, for display.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
