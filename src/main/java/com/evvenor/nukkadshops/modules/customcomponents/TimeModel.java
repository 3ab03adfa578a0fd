package com.evvenor.nukkadshops.modules.customcomponents;

import java.util.Date;

/**
 * One delivery slot: its time and the text shown for it in the picker.
 */
public class TimeModel {
    private Date date;
    private String displayValue;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }
}
