package com.evvenor.nukkadshops.util.dialog;

/**
 * Answer of a picker dialog shown by DialogHelper: the picked value, its id (or null) and the tag
 * the dialog was shown with.
 */
public interface PickerCallback {
    void positiveOnClick(String value, String id, int tag);

    void negativeOnClick();
}
