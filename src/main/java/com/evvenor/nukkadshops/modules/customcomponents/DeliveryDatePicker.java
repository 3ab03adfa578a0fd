package com.evvenor.nukkadshops.modules.customcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * A NumberPicker over delivery slots: it shows each slot's display value and keeps the slots, so
 * the chosen one can be read back with its time.
 */
public class DeliveryDatePicker extends NumberPicker {
    private ArrayList<TimeModel> timeDisplayedValues;

    public DeliveryDatePicker(Context context) {
        super(context);
    }

    public DeliveryDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * null clears the displayed values, so the range can change before the next list is set.
     */
    public void setTimeDisplayedValues(ArrayList<TimeModel> values) {
        timeDisplayedValues = values;
        if (values == null) {
            setDisplayedValues(null);
            return;
        }
        String[] displayedValues = new String[values.size()];
        for (int i = 0; i < values.size(); i++) {
            displayedValues[i] = values.get(i).getDisplayValue();
        }
        setDisplayedValues(displayedValues);
    }

    public ArrayList<TimeModel> getTimeDisplayedValues() {
        return timeDisplayedValues;
    }
}
