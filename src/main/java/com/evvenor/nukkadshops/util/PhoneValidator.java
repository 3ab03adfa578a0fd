package com.evvenor.nukkadshops.util;

import android.util.Patterns;

public class PhoneValidator {

    /**
     * True when the text is a phone number (digits, optionally with +, spaces, dashes or brackets).
     * A null text is not valid.
     */
    public static boolean isValidMobile(String number) {
        return number != null && Patterns.PHONE.matcher(number).matches();
    }
}
