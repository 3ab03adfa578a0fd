package com.evvenor.nukkadshops.util.dialog;

/**
 * Answer of an alert or retry dialog shown by DialogHelper.
 */
public interface DialogActionCallback {
    void positiveOnClick();

    void negativeOnClick();
}
