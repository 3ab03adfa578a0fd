package com.evvenor.nukkadshops.modules.cart;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.callbacks.ActivityCallbacks;
import com.evvenor.nukkadshops.services.OperationCallback;
import com.evvenor.nukkadshops.services.model.DeliveryAddressInfo;
import com.evvenor.nukkadshops.util.AnalyticsHelper;
import com.evvenor.nukkadshops.util.NetworkUtils;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.FormatUtils;
import com.evvenor.nukkadshops.util.ToastHelper;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import android.widget.NumberPicker;
import com.evvenor.nukkadshops.modules.stores.BaseFragment;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckOutFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Date/time picker dialog, built once in initViews; its accept and close layouts get fresh
     * listeners each time setDateDialog runs.
     */
    private Dialog dialog;
    private RelativeLayout layoutForAcceptPicker, layoutForClosePicker;
    private Button buttonForCheckout;
    private TextView texticonForPickup, texticonForDelivery,
            textlableForPickup, textforMinutes, textForDay, textViewForAmorPm,
            textViewforMinutes, textViewForDay, textViewForHours,
            textViewState, textViewCity, textViewLocality;
    private EditText editTextForAddress, editTextForAddress2,
            editTextForNoteforUs, editTextForMobile;
    public RelativeLayout layoutForCity, layoutForState, layoutForLocality;
    private TextView textLableForDelivery, textForHours, textLableForToday,
            textForAmorPm;
    /**
     * Dialog pickers: date (today plus up to two days), time slot with "hh:mm" labels, and AM/PM,
     * which setPickerValues disables so the slot's position alone decides it.
     */
    private NumberPicker pickerForDate, pickerForTime, pickerForAmPm;
    private String[] mDaysStringArrray;
    private String[] mAmPmStringArray;
    private String[] mDatesStringArray;
    private String[] mHoursStringArray;
    /**
     * Backing lists rebuilt by getDaysArray and getHoursArray; today's trimmed values are cut from
     * these, so each must be rebuilt before the trimming helpers run.
     */
    private ArrayList<String> mDaysArrayList;
    private ArrayList<String> mHoursArrayList;
    /**
     * Store hours as "HH:mm" text, read in init with defaults 10:00 and 22:00; every slot list and
     * opening check parses these.
     */
    private String mOpeningTime;
    private String mClosingTime;
    /**
     * Picker choices as shown text: a slot label, "am"/"pm" and a "dd-Mmm-yy" date, set by the
     * picker listeners, setPickerValues and setDefaultValues and joined by getResultDate.
     */
    private String mResultAmPmString;
    private String mResultTimeString;
    private String mResultDateString;

    /**
     * Text of the shown selection; setViewValues replaces these with the label texts, after which
     * textForSelectedDay holds a whole date rather than a day number.
     */
    private String textForSelectedMonth = "feb";
    private String textForSelectedDay = "01";
    private String textForSelectedYear = "2015";
    private String textForSelectedHour = "02";
    private String textForSelectedMinutes = "00";
    private String textFOrSelectedAmPm = "Am";
    private int textForSelectedMonthIndex = 0;
    private int textForSelectedDayIndex;
    public String pcikupTime = "";
    /**
     * The chosen slot as text, set by getResultDate and setPickerValues; onClick joins the two
     * into pickupDAteAndTime.
     */
    public String pickupTime = "";
    public String pickupDate = "";
    public String pickupDAteAndTime = "";
    ArrayList<String> selectedDays;
    private String mValueState = "", mValueStateId = "";
    private String mValueCity = "", mValueCityId = "";
    private String mValueLocality = "", mValueLocalityId = "";
    private String mValueAddress = "";
    /**
     * Current fulfilment mode, "2" for delivery (address required) or "1" for pickup; onClick and
     * prepareUI keep it and the saved preference in step.
     */
    private String deliveryType = "2";
    private String status = "";
    private int textForSelectedHourIndex, textForSelectedMinutesIndex,
            textForSelectedAmPmIndex;
    private Activity context;
    private View view;
    /**
     * Created in initViews; getResultDate logs from it and setPickerValues reads its day of month,
     * so it must exist before initDatePicker.
     */
    public Calendar calender;
    /**
     * Passed as the tag to MainActivity.fragmentTransaction when the payment screen is opened.
     */
    private final String TAG = FragmentCODandPaytm.class.getSimpleName();
    private RelativeLayout layoutForDateAndTimePicker;
    private ActivityCallbacks mActivityCallBacks;
    private Date mCurrentDate;
    private Date mResultDate;
    /**
     * Picker positions captured by getPickerDefaultValues and restored by resetDefaultValues;
     * defHourValue holds the date picker's value and defMinutesValue the slot picker's.
     */
    private int defAmPmValue;
    private int defMinutesValue;
    private int defDayValue;
    private int defHourValue;
    private int defMonthValue;
    String eventID = "";

    /**
     * Return the String of integer with proper zero padding.
     * <p/>
     * example zeroPad(12) = 12 zeroPad(2) = 02 zeroPad(0) = 00
     *
     * @param n The number to return the string for with zero padding.
     * @return The string representation of the input if there are two digits,
     * otherwise return string with zero padding.
     */
    private Serializable zeroPad(int n) {
        String padded = "" + n;
        // Returns a String only for one digit and the boxed int otherwise; every caller appends
        // the result to text, so 5 gives "05" and 30 gives "30".
        return padded.length() == 1 ? "0" + padded : n;
    }

    /**
     * Checks fields in a fixed order and toasts only the first failure. First the mobile field
     * must pass isInvalidField and have at least 10 characters. Then, when the saved deliveryType
     * preference is "2", state, city and locality must each be neither empty nor their "select
     * ..." placeholder, and the address field must pass isInvalidField. With no attached activity
     * it returns false without a toast.
     */
    private boolean checkValidation(boolean isToastMessageNeedsToShow) {

        if (context == null) {
            return false;
        }

        boolean isValid = true;
        String errorMessage = "";
        if (isInvalidField(editTextForMobile)) {
            errorMessage = getString(R.string.enter_user_mobile);
            isValid = false;
        } else if (editTextForMobile.getText().toString().length() < 10) {
            errorMessage = getString(R.string.mobile_valid_text);
            isValid = false;
        } else if (PrefsHelper.getString(context, "deliveryType",
                "2").contentEquals("2")) {
            if (mValueState.contentEquals("")
                    || mValueState.equalsIgnoreCase("select state")) {
                isValid = false;
                errorMessage = getString(R.string.state_missing);
            } else if (mValueCity.contentEquals("")
                    || mValueCity.equalsIgnoreCase("select city")) {
                isValid = false;
                errorMessage = getString(R.string.city_missing);
            } else if (mValueLocality.contentEquals("")
                    || mValueLocality.equalsIgnoreCase("select locality")) {
                isValid = false;
                errorMessage = getString(R.string.locality_missing);
            } else if (isInvalidField(editTextForAddress)) {
                isValid = false;
                errorMessage = getString(R.string.toast_msg_fill_address);
            }
        }

        if (!isValid) {
            ToastHelper.showShortToast(context, errorMessage);
        }
        return isValid;
    }

    /**
     * Turns an "HH:mm" store time into today's Date at that time: "22:00" is joined with today's
     * "dd-MMM-yyyy" text and parsed with the combined pattern.
     */
    private Date convertStringToDate(String time) {
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        Calendar cal = Calendar.getInstance();
        String date = df.format(cal.getTime());

        DateFormat dateTimeFormat = new SimpleDateFormat("HH:mm dd-MMM-yyyy");

        Date newDate = null;

        try {
            newDate = dateTimeFormat.parse(time + " " + date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        ToastHelper.logInfo(dateTimeFormat.format(newDate));
        return newDate;
    }

    /**
     * Slot values for the first day's time picker. While isShopOpened holds, these are the slots
     * from getCurrentTimePickerPosition onward; before opening or past closing, the full list is
     * returned, which also serves tomorrow when today has been dropped.
     */
    private String[] getCurrentDateHoursPickerValues() {
        if (isShopOpened()) {
            // subList reads mHoursArrayList, so getHoursArray must have run first; the values are
            // then copied into a new array.
            List<String> pickerValueList = mHoursArrayList.subList(
                    getCurrentTimePickerPosition(), mHoursArrayList.size());
            String[] valueArray = new String[pickerValueList.size()];
            return pickerValueList.toArray(valueArray);
        } else {
            return mHoursStringArray;
        }

    }

    /**
     * Day values for the date picker, using the same 30-minute lead time as the slots: once now
     * plus 30 minutes is past today's closing time, today is skipped.
     */
    private String[] getCurrentDatePickerValues() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 30);
        if (cal.getTime().compareTo(convertStringToDate(mClosingTime)) > 0) {
            // the current time is greater than today's closing time
            List<String> pickerValueList = mDaysArrayList.subList(1,
                    mDaysArrayList.size());
            String[] valueArray = new String[pickerValueList.size()];
            return pickerValueList.toArray(valueArray);
        } else {

            return mDatesStringArray;
        }
    }

    /**
     * Index of the first slot at least 30 minutes from now. The shifted time is formatted as
     * 12-hour "hh:mm", rounded down to :00 or :30 and looked up among the slot labels, and
     * rounding moves one slot on. Example: 13:47 becomes 14:17, shown as "02:17", rounded to
     * "02:00", found, then advanced to the "02:30" slot.
     */
    private int getCurrentTimePickerPosition() {
        DateFormat df = new SimpleDateFormat("hh:mm");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 30);
        String timeAsString = df.format(cal.getTime());
        int minutes = Integer.parseInt(timeAsString.split(":")[1]);
        String hours = timeAsString.split(":")[0];
        int extraMinutes = minutes % 30;
        // round the minutes down to a multiple of 30, the step between slots
        timeAsString = hours + ":" + zeroPad(minutes - extraMinutes);

        ToastHelper.logInfo("current time" + timeAsString);
        ToastHelper.logInfo("current time index"
                + mHoursArrayList.indexOf(timeAsString));

        int idx = mHoursArrayList.indexOf(timeAsString);
        // A label not found in the list falls back to the first slot.
        idx = idx < 0 ? 0 : idx;

        // move to the next slot when the minutes were rounded down
        idx = extraMinutes == 0 ? idx : idx + 1;
        // Clamps so that advancing past the final slot still names a real entry.
        idx = idx >= mHoursArrayList.size() ? mHoursArrayList.size() - 1 : idx;
        ToastHelper.logInfo("next  time picker" + mHoursArrayList.get(idx));

        return idx;
    }

    /**
     * Rebuilds mDaysArrayList with today, tomorrow and the day after in "dd-MMM-yy" form, the form
     * getResultDate parses; Calendar.add carries into the next month and year.
     */
    private String[] getDaysArray() {
        mDaysArrayList = new ArrayList<String>();
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yy");
        Calendar cal = Calendar.getInstance();

        mDaysArrayList.add(df.format(cal.getTime()));
        cal.add(Calendar.DATE, 1);
        mDaysArrayList.add(df.format(cal.getTime()));
        ToastHelper.logInfo("current after accept Formated date-"
                + df.format(cal.getTime()));
        cal.add(Calendar.DATE, 1);
        mDaysArrayList.add(df.format(cal.getTime()));
        ToastHelper.logInfo("current after accept Formated date-"
                + df.format(cal.getTime()));

        String[] valueArray = new String[mDaysArrayList.size()];
        return mDaysArrayList.toArray(valueArray);
    }

    /**
     * Rebuilds mHoursArrayList with 30-minute slots from opening to closing time, both included.
     * Each hour yields its start minute and, when that is at most 25, start plus 30, since the
     * loop stops above 55; hours after the first start at :00. Example: 10:00 to 22:00 gives
     * 10:00, 10:30 ... 12:30, 01:00 ... 09:30 and a final 10:00, 25 slots.
     */
    private String[] getHoursArray() {
        mHoursArrayList = new ArrayList<String>();
        int openingTimeHour = Integer.parseInt(mOpeningTime.split(":")[0]);
        int openingTimeMin = Integer.parseInt(mOpeningTime.split(":")[1]);

        int closingTimeHour = Integer.parseInt(mClosingTime.split(":")[0]);
        int closingTimeMin = Integer.parseInt(mClosingTime.split(":")[1]);

        int idx = 0;
        for (int hours = openingTimeHour; hours <= closingTimeHour; hours++) {
            int minStart = (hours == openingTimeHour) ? openingTimeMin : 0;

            for (int min = minStart; min <= 59 - 4; min += 30) {
                // no slots after the closing time
                if (hours == closingTimeHour && min > closingTimeMin) {
                    break;
                }
                String time = "";
                // Hour 12 keeps its label while 13 to 23 become 01 to 11, so labels repeat; the
                // AM/PM picker takes the half of day from a slot's position via getNoonIndex.
                if (hours > 12) {
                    time = zeroPad(hours % 12) + ":" + zeroPad(min);
                } else {
                    time = zeroPad(hours) + ":" + zeroPad(min);
                }

                ToastHelper.logInfo(time);
                mHoursArrayList.add(idx, time);

                idx++;
            }

        }

        String[] valueArray = new String[mHoursArrayList.size()];
        return mHoursArrayList.toArray(valueArray);
    }

    /**
     * Snapshots the three picker positions; initDatePicker calls it right after setPickerValues,
     * so the snapshot is the earliest allowed slot.
     */
    private void getPickerDefaultValues() {
        defHourValue = pickerForDate.getValue();
        defMinutesValue = pickerForTime.getValue();
        defAmPmValue = pickerForAmPm.getValue();

    }

    /**
     * Joins the picker strings into "hh:mm am, dd-MMM-yy" text, such as "02:30 pm, " followed by a
     * date value, and parses it. It also sets pickupTime and pickupDate, which onClick parses
     * again for the checkout timestamp. On a parse failure it toasts and returns null, leaving
     * mResultDate unchanged.
     */
    private Date getResultDate() {

        pickupTime = mResultTimeString + " " + mResultAmPmString;
        pickupDate = mResultDateString;
        SimpleDateFormat df = new SimpleDateFormat("hh:mm a, dd-MMM-yy");
        String dateText = pickupTime + ", " + pickupDate;

        ToastHelper.logInfo("after accept Formated date-" + dateText);
        // calender must already exist from initViews.
        ToastHelper.logInfo("current after accept Formated date-"
                + df.format(calender.getTime()));

        try {
            mResultDate = df.parse(dateText);
            ToastHelper.logDebug("time stamp  is " + mResultDate.getTime()
                    / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastHelper.showShortToast(context,
                    getString(R.string.unable_to_convert_time));
            return null;
        }

        return mResultDate;

    }

    /**
     * Order matters: views and click handlers come first, the store hours are read before
     * initDatePicker builds slots from them, and the profile is fetched last. Offline, the fetch
     * waits for MainActivity's reload listener instead.
     */
    private void init() {
        initViews();
        registerEvents();

        mOpeningTime = PrefsHelper.getString(context,
                "storeOpenTime", "10:00");
        mClosingTime = PrefsHelper.getString(context,
                "storeCloseTime", "22:00");

        initDatePicker();

        if (NetworkUtils.isConnected(context)) {
            getUserData();
        } else {
            ((MainActivity) context).setFragmentPageListener(new MainActivity.ReloadListener() {

                @Override
                public void reload(View v) {
                    getUserData();
                }
            });
        }

    }

    /**
     * Listeners go first so later picker changes are tracked; setPickerValues fills the lists and
     * picks the first slot; the snapshot is taken; then getResultDate parses that slot and
     * setViewValues shows it. A null from a parse failure leaves the labels as they were.
     */
    private void initDatePicker() {
        setPickerListeners();
        setPickerValues();
        getPickerDefaultValues();
        setViewValues(getResultDate());
    }

    /**
     * True when now plus 30 minutes falls in [opening, closing) today. With 10:00 to 22:00, at
     * 21:40 the shifted 22:10 is past closing, so false; at 09:35 it is 10:05, so true.
     */
    private boolean isShopOpened() {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 30);
        Date dateObject = cal.getTime();
        String dateAsString = df.format(dateObject);
        ToastHelper.logInfo(dateAsString);

        if (dateObject.compareTo(convertStringToDate(mOpeningTime)) >= 0) {
            // the current time is greater than today's opening time
            if (dateObject.compareTo(convertStringToDate(mClosingTime)) < 0) {
                // the current time is smaller than today's closing time
                return true;
            }

        }

        return false;
    }

    /**
     * Restores the positions saved by getPickerDefaultValues, which assume the pickers still hold
     * the same lists.
     */
    private void resetDefaultValues() {
        pickerForDate.setValue(defHourValue);
        pickerForTime.setValue(defMinutesValue);
        pickerForAmPm.setValue(defAmPmValue);

    }

    /**
     * Fills the three pickers with the full day, slot and AM/PM lists, then derives a selection
     * from calender moved 30 minutes ahead and parses it back into mCurrentDate and calender. It
     * also resets the pickup and delivery icons to the delivery look and writes the labels.
     */
    private void setCurrentTimePickerValues() {
        mDatesStringArray = getDaysArray();
        pickerForDate.setDisplayedValues(mDatesStringArray);
        pickerForDate.setMaxValue(mDatesStringArray.length - 1);
        pickerForDate.setMinValue(0);
        pickerForDate.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        mHoursStringArray = getHoursArray();

        pickerForTime.setDisplayedValues(mHoursStringArray);
        pickerForTime.setMaxValue(mHoursStringArray.length - 1);
        pickerForTime.setMinValue(0);
        pickerForTime
                .setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        mAmPmStringArray = getResources().getStringArray(R.array.amOrPmArray);
        pickerForAmPm.setDisplayedValues(mAmPmStringArray);
        pickerForAmPm.setMaxValue(mAmPmStringArray.length - 1);
        pickerForAmPm.setMinValue(0);

        mDaysStringArrray = getResources().getStringArray(R.array.days_31_array);

        // roll changes only the minute field, so the hour is moved separately when the minute
        // wraps. Example: 11:45 AM rolls to 11:15, which is under 30, so the hour rolls to 0 and
        // AM_PM flips, giving 12:15 PM.
        calender.roll(Calendar.MINUTE, 30);

        if (calender.get(Calendar.MINUTE) > 55 || calender.get(Calendar.MINUTE) < 30) {
            calender.roll(Calendar.HOUR, true);

            if (calender.get(Calendar.HOUR) == 0) {
                calender.roll(Calendar.AM_PM, true);
            }

        }

        textForSelectedHourIndex = calender.get(Calendar.HOUR);
        // Takes minute divided by 5, adds one unless that is a multiple of 5, wraps to 0 at the
        // slot count, and uses the result to pick textForSelectedMinutes from the slot labels.
        int minutesIndex = calender.get(Calendar.MINUTE) / 5;
        textForSelectedMinutesIndex = minutesIndex % 5 == 0 ? minutesIndex
                : minutesIndex + 1;
        textForSelectedMinutesIndex = textForSelectedMinutesIndex == mHoursStringArray.length ? 0
                : textForSelectedMinutesIndex;
        textForSelectedAmPmIndex = calender.get(Calendar.AM_PM);

        textForSelectedMonth = getResources().getStringArray(R.array.month_array)[calender
                .get(Calendar.MONTH)];
        // days_31_array is indexed by day of month minus one.
        textForSelectedDay = mDaysStringArrray[calender.get(Calendar.DATE) - 1];
        textForSelectedDayIndex = calender.get(Calendar.DATE) - 1;// day of month starts with 1
        textForSelectedMonthIndex = 0;
        textForSelectedYear = calender.get(Calendar.YEAR) + "";

        textFOrSelectedAmPm = mAmPmStringArray[textForSelectedAmPmIndex];

        textForSelectedMinutes = mHoursStringArray[textForSelectedMinutesIndex];

        pickupDate = textForSelectedDay + "-" + textForSelectedMonth + "-"
                + textForSelectedYear;

        texticonForPickup.setText(getResources().getString(
                R.string.pickup_icon_checkout_normal));
        texticonForPickup.setTextColor(getResources().getColor(
                R.color.app_color_darker_gray));
        texticonForDelivery.setText(getResources().getString(
                R.string.native_icon));
        texticonForDelivery.setTextColor(getResources().getColor(
                R.color.app_color_green));
        pickupTime = textForSelectedHour + ":" + textForSelectedMinutes + " "
                + textViewForAmorPm.getText().toString().toLowerCase();

        textViewForDay.setText(textForSelectedMonth + " " + textForSelectedDay);
        textViewforMinutes.setText(textForSelectedMinutes);
        textViewForHours.setText(textForSelectedHour);
        textViewForAmorPm.setText(textFOrSelectedAmPm.toUpperCase());

        pickerForAmPm.setValue(textForSelectedAmPmIndex);

        // dateText carries a four-digit year; a parse failure toasts and leaves calender
        // unchanged.
        SimpleDateFormat df = new SimpleDateFormat("hh:mm a, dd-MMM-yyyy");

        String dateText = textForSelectedHour + ":" + textForSelectedMinutes + " "
                + textFOrSelectedAmPm + ", " + textForSelectedDay + "-"
                + textForSelectedMonth + "-" + textForSelectedYear;
        ToastHelper.logInfo("Formated date-" + dateText);

        try {
            mCurrentDate = df.parse(dateText);
            ToastHelper.logDebug("time stamp  is " + mCurrentDate.getTime()
                    / 1000);

            calender.setTime(mCurrentDate);

        } catch (ParseException e) {
            e.printStackTrace();
            ToastHelper.showShortToast(context,
                    getString(R.string.unable_to_convert_time));
        }

    }

    /**
     * Refreshes the slot lists for the current time, moves the pickers to the shown labels, blocks
     * keyboard focus inside the pickers and sets the accept and close actions.
     */
    private void setDateDialog(boolean setRecentStoredDate) {

        setPickerValues();
        setDefaultValues();
        context.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
         // Blocking descendant focus keeps each NumberPicker's inner text field from taking focus
         // and raising the keyboard.
         pickerForAmPm.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
         pickerForTime.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
         pickerForDate.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        layoutForAcceptPicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Accept keeps the dialog open only when the selection cannot be parsed.
                mResultDate = getResultDate();
                // getResultDate has already toasted a time it could not read; the dialog stays.
                if (mResultDate == null) {
                    return;
                }

                Calendar cal = Calendar.getInstance();
                cal.setTime(mResultDate);
                SimpleDateFormat df = new SimpleDateFormat(
                        "hh:mm a, dd-MMM-yy");

                ToastHelper.logInfo("result accept Formated date-"
                        + df.format(cal.getTime()));
                setViewValues(mResultDate);
                dialog.dismiss();

            }
        });

        // Close leaves the labels and pickupTime as they were; the next opening repositions the
        // pickers from the labels.
        layoutForClosePicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Positions the pickers on the time already shown in the labels. The day label "MMM dd" is
     * rebuilt as day, capitalized month and the shown date's two-digit year (kept by
     * setViewValues) to match against the date picker's values.
     */
    private void setDefaultValues() {

        // A label of "Mar 07" splits into month and day and becomes "07-Mar-" plus the two-digit
        // year, matching the date picker's "dd-MMM-yy" values.
        String[] dayParts = textViewForDay.getText().toString().split(" ");
        String textSelectedDate = dayParts[1] + "-"
                + FormatUtils.capitalize(dayParts[0])
                + "-" + textForSelectedYear;
        String textSelectedTime = textViewForHours.getText().toString() + ":"
                + textViewforMinutes.getText().toString();

        pickerForDate.setValue(0);
        pickerForTime.setValue(0);
        pickerForDate.setValue(Arrays.asList(pickerForDate.getDisplayedValues())
                .indexOf(textSelectedDate));

        // Index 0 is the first listed day and keeps its trimmed slots; a later day gets the full
        // list from getHoursArray, which also refreshes mHoursArrayList.
        if (pickerForDate.getValue() == 0) {// current day
            pickerForTime.setMaxValue(pickerForTime.getDisplayedValues().length - 1);

            pickerForTime
                    .setValue((Arrays.asList(pickerForTime.getDisplayedValues()))
                            .indexOf(textSelectedTime));

        } else {
            pickerForTime.setDisplayedValues(getHoursArray());
            pickerForTime.setMaxValue(getHoursArray().length - 1);

            pickerForTime.setValue((Arrays.asList(getHoursArray()))
                    .indexOf(textSelectedTime));
            pickerForTime.setWrapSelectorWheel(false);
        }

        // AM/PM follows the shown label text matched against the picker's values.
        pickerForAmPm.setValue((Arrays.asList(pickerForAmPm
                .getDisplayedValues())).indexOf(textViewForAmorPm.getText().toString()));

        // Setting the result strings from the final positions means accepting without touching the
        // pickers reproduces the shown time.
        mResultDateString = pickerForDate.getDisplayedValues()[pickerForDate
                .getValue()];
        mResultTimeString = pickerForTime.getDisplayedValues()[pickerForTime
                .getValue()];
        mResultAmPmString = pickerForAmPm.getDisplayedValues()[pickerForAmPm
                .getValue()];

    }

    /**
     * Where the PM slots start: the first "12:00". A list without one lies on one side of noon,
     * all AM when the store closes before midday (the list's size), else all PM (-1).
     */
    private int getNoonIndex(List<String> slots) {
        int idx = slots.indexOf("12:00");
        // Example: slots from 12:30 to 22:00 have no "12:00" and close after noon, so -1 makes
        // every slot PM; a store closing at 11:00 gets the list size, so no slot is PM.
        return idx < 0 && Integer.parseInt(mClosingTime.split(":")[0]) < 12 ? slots.size() : idx;
    }

    /**
     * The date listener swaps the slot list, the slot listener recomputes AM/PM, and the AM/PM
     * listener only records its label.
     */
    private void setPickerListeners() {
        pickerForDate
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                    @Override
                    public void onValueChange(NumberPicker picker,
                                              int oldVal, int newVal) {
                        mResultDateString = picker.getDisplayedValues()[newVal];
                        ToastHelper.logInfo(textForSelectedHour);
                        String[] currentDayArray = null;

                        // Later days show every slot; the first listed day shows its remaining
                        // ones.
                        if (newVal > 0) {
                            // Clearing the displayed values before changing the range keeps the
                            // picker from indexing an array shorter than its range mid-update.
                            pickerForTime.setDisplayedValues(null);
                            pickerForTime.setMinValue(0);
                            pickerForTime.setMaxValue(mHoursStringArray.length - 1);
                            pickerForTime
                                    .setDisplayedValues(mHoursStringArray);

                        } else {
                            pickerForTime.setDisplayedValues(null);
                            currentDayArray = getCurrentDateHoursPickerValues();
                            pickerForTime.setMinValue(0);
                            pickerForTime.setMaxValue(currentDayArray.length - 1);
                            pickerForTime.setDisplayedValues(currentDayArray);

                        }
                        pickerForTime.setWrapSelectorWheel(false);

                        // A new day restarts at its first slot and recomputes AM/PM from that
                        // slot's position.
                        pickerForTime.setValue(0);
                        List<String> mHoursArrayListTemp = new ArrayList<String>(
                                Arrays.asList(pickerForTime
                                        .getDisplayedValues()));

                        pickerForAmPm.setValue(0);
                        mResultAmPmString = "am";

                        mResultTimeString = pickerForTime
                                .getDisplayedValues()[pickerForTime.getValue()];

                        if (mHoursArrayListTemp.indexOf(mResultTimeString)
                                >= getNoonIndex(mHoursArrayListTemp)) {
                            pickerForAmPm.setValue(1);
                            mResultAmPmString = "pm";
                        }

                    }
                });

        pickerForTime
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                    @Override
                    public void onValueChange(NumberPicker picker,
                                              int oldVal, int newVal) {
                        String[] currentTimeArray = picker
                                .getDisplayedValues();
                        List<String> mHoursArrayListTemp = new ArrayList<String>(
                                Arrays.asList(currentTimeArray));

                        mResultTimeString = currentTimeArray[newVal];

                        ToastHelper.logInfo(textForSelectedMinutes);

                        pickerForAmPm.setValue(0);
                        mResultAmPmString = "am";

                        // Labels repeat, e.g. "10:00" is first and last in a 10:00 to 22:00 list,
                        // so moving to a higher index takes the last match and moving lower the
                        // first. From index 23 ("09:30") to 24, lastIndexOf gives 24, past noon at
                        // 4, so PM; from 1 back to 0 gives 0, so AM.
                        int selectedTimeIdx = oldVal > newVal ? mHoursArrayListTemp
                                .indexOf(mResultTimeString)
                                : mHoursArrayListTemp
                                .lastIndexOf(mResultTimeString);

                        // A slot counts as PM when it sits at or after the first "12:00" (see
                        // getNoonIndex for a list without one).
                        if (selectedTimeIdx >= getNoonIndex(mHoursArrayListTemp)) {
                            pickerForAmPm.setValue(1);
                            mResultAmPmString = "pm";
                        }

                    }
                });

        pickerForAmPm.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal,
                                      int newVal) {
                // mAmPmStringArray is filled in setPickerValues before this listener can fire.
                mResultAmPmString = mAmPmStringArray[newVal];
                ToastHelper.logInfo(textFOrSelectedAmPm);
            }
        });
    }

    /**
     * Fills all three pickers for a fresh selection on the earliest allowed day and slot, computes
     * AM/PM from that slot, and reloads the mResult* strings. getDaysArray runs before
     * getCurrentDatePickerValues and getHoursArray before getCurrentDateHoursPickerValues, because
     * the trimming helpers cut from the lists those rebuild.
     */
    private void setPickerValues() {

        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");

        // dateText is only logged.
        String dateText = textForSelectedHour + ":" + textForSelectedMinutes + " "
                + textFOrSelectedAmPm + ", " + textForSelectedDay + "-"
                + textForSelectedMonth + "-" + textForSelectedYear;
        ToastHelper.logInfo("after accept Formated date-" + dateText);

        mDatesStringArray = getDaysArray();

        String[] currentDatePickerValues = getCurrentDatePickerValues();

        // Min and max are set before the displayed values, which must cover the new range.
        pickerForDate.setMinValue(0);
        pickerForDate.setMaxValue(currentDatePickerValues.length - 1);
        pickerForDate.setDisplayedValues(currentDatePickerValues);
        pickerForDate.setValue(0);
        pickerForDate.setWrapSelectorWheel(false);
        pickerForDate
                .setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        mHoursStringArray = getHoursArray();
        String[] currentDateHoursPickerValues = getCurrentDateHoursPickerValues();

        pickerForTime.setMinValue(0);
        pickerForTime.setMaxValue(currentDateHoursPickerValues.length - 1);
        pickerForTime.setDisplayedValues(currentDateHoursPickerValues);
        pickerForTime.setValue(0);
        pickerForTime
                .setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        pickerForTime.setWrapSelectorWheel(false);
        mAmPmStringArray = getResources().getStringArray(R.array.amOrPmArray);
        pickerForAmPm.setDisplayedValues(mAmPmStringArray);
        pickerForAmPm.setMaxValue(mAmPmStringArray.length - 1);
        pickerForAmPm.setMinValue(0);
        pickerForAmPm.setEnabled(false);// dont allow user to select am, pm
        // field

        List<String> mHoursArrayListTemp = new ArrayList<String>(
                Arrays.asList(pickerForTime.getDisplayedValues()));

        pickerForAmPm.setValue(0);
        mResultAmPmString = "am";

        mResultTimeString = pickerForTime.getDisplayedValues()[pickerForTime
                .getValue()];

        if (mHoursArrayListTemp.indexOf(mResultTimeString) >= getNoonIndex(mHoursArrayListTemp)) {
            pickerForAmPm.setValue(1);
            mResultAmPmString = "pm";
        }

        textForSelectedDayIndex = calender.get(Calendar.DATE) - 1;

        // setViewValues keeps the whole shown date in textForSelectedDay, in the picker's form.
        pickupDate = textForSelectedDay;

        // Built from the labels of the last setViewValues; in initDatePicker, getResultDate then
        // replaces both pickupTime and pickupDate.
        pickupTime = textForSelectedHour + ":" + textForSelectedMinutes + " "
                + textViewForAmorPm.getText().toString().toLowerCase();

        mResultDateString = pickerForDate.getDisplayedValues()[pickerForDate
                .getValue()];
        mResultTimeString = pickerForTime.getDisplayedValues()[pickerForTime
                .getValue()];
        mResultAmPmString = pickerForAmPm.getDisplayedValues()[pickerForAmPm
                .getValue()];
    }

    /**
     * Copies a chosen Date into the labels: "MMM dd", a two-digit 12-hour hour with 0 shown as 12,
     * minutes and AM/PM. Example: 14:30 gives "02", "30", "PM"; 00:05 gives "12", "05", "AM". It
     * also records them in the textForSelected* fields that setPickerValues and onClick read.
     */
    private void setViewValues(Date date) {
        Calendar cal = Calendar.getInstance();
        if (date == null) {
            return;
        }
        cal.setTime(date);
        DateFormat df = new SimpleDateFormat("MMM dd");
        String dayText = df.format(cal.getTime());

        ToastHelper.logInfo("current after accept Formated date-" + dayText);

        textViewForDay.setText(dayText);
        String hour = zeroPad(cal.get(Calendar.HOUR) == 0 ? 12 : cal
                .get(Calendar.HOUR)) + "";

        textViewForHours.setText(hour);
        String minutes = zeroPad(cal.get(Calendar.MINUTE)) + "";

        textViewforMinutes.setText(minutes);

        String meridian = cal.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";

        textViewForAmorPm.setText(meridian);

        // Stored in the date picker's "dd-Mmm-yy" form, which setDefaultValues() also builds.
        textForSelectedYear = new SimpleDateFormat("yy").format(date);
        String[] dayParts = textViewForDay.getText().toString().split(" ");
        String textSelectedDate = dayParts[1] + "-"
                + FormatUtils.capitalize(dayParts[0])
                + "-" + textForSelectedYear;

        textForSelectedDay = textSelectedDate;

        textForSelectedHour = hour;

        textForSelectedMinutes = minutes;

        textFOrSelectedAmPm = meridian;

    }

    public int dpToPx(int dp) {
        // Scales by the horizontal physical dpi over the 160 dpi baseline and rounds: 10 dp at 320
        // xdpi gives 20 px.
        float px = dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    /**
     * Shows progress, asks the hub for the profile and handles the callback on the UI thread,
     * filling the form on success or toasting on failure; progress is dismissed either way.
     */
    public void getUserData() {
        showProgressDialog();
        getApp().getHub().fetchProfile(new OperationCallback() {

            @Override
            public void operationComplete(final boolean isSuccess, int respCode,
                                          final String message) {

                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isSuccess) {
                            DeliveryAddressInfo info = getApp().getHub().getProfile();
                            prepareUI(info);
                        } else {
                            ToastHelper.showShortToast(context, getString(R.string.unable_to_load_your_details));
                        }

                        dismissProgressDialog();
                    }
                });
            }

        });
    }

    /**
     * Looks up every form view and builds the picker dialog, so it must run after view is inflated
     * and before any picker or label code. It also creates calender and, through the callbacks set
     * in onAttach, disables toolbar clicks and hides the activity's location bar.
     */
    @Override
    protected void initViews() {
        textViewState = (TextView) view
                .findViewById(R.id.textview_state_at_checkout);
        textViewCity = (TextView) view
                .findViewById(R.id.textview_city_checkout);
        textViewLocality = (TextView) view
                .findViewById(R.id.textview_locality_checkout);
        this.textLableForToday = (TextView) this.view
                .findViewById(R.id.checkout_textlabel_for_today);
        this.textViewForDay = (TextView) this.view
                .findViewById(R.id.checkout_text_for_dayresult);
        this.textViewForHours = (TextView) this.view
                .findViewById(R.id.checkout_text_for_hoursResult);
        this.textViewforMinutes = (TextView) this.view
                .findViewById(R.id.checkout_text_for_minutesResult);
        this.textViewForAmorPm = (TextView) this.view
                .findViewById(R.id.checkout_text_for_PMorAM);
        this.textLableForDelivery = (TextView) this.view
                .findViewById(R.id.checkout_textlableForDelivery);
        this.textlableForPickup = (TextView) this.view
                .findViewById(R.id.checkout_textlableForPickUp);
        this.texticonForDelivery = (TextView) this.view
                .findViewById(R.id.checkout_delivery);
        this.texticonForPickup = (TextView) this.view
                .findViewById(R.id.checkout_pickup);
        this.editTextForAddress = (EditText) this.view
                .findViewById(R.id.checkout_delivery_address_relative);
        this.editTextForAddress2 = (EditText) this.view
                .findViewById(R.id.checkout_edittext_for_address2_delivery);
        this.editTextForNoteforUs = (EditText) this.view
                .findViewById(R.id.checkout_edittext_for_noteofUs);
        this.layoutForDateAndTimePicker = (RelativeLayout) this.view
                .findViewById(R.id.checkout_date_time);

        layoutForCity = (RelativeLayout) this.view
                .findViewById(R.id.layout_for_enter_city_checkout);
        layoutForState = (RelativeLayout) this.view
                .findViewById(R.id.layout_for_enter_state_checkout);
        layoutForLocality = (RelativeLayout) this.view
                .findViewById(R.id.layout_for_enter_locality_checkout);
        this.buttonForCheckout = (Button) this.view
                .findViewById(R.id.checkout_checkoutButton_at_pickupScreen);
        this.editTextForMobile = (EditText) this.view
                .findViewById(R.id.checkout_mobile_number);

        dialog = new Dialog(context, R.style.PickerDialogStyle);
        dialog.setContentView(R.layout.layout_picker_date_time);
        dialog.setTitle(getString(R.string.pick_date_time));
        dialog.setCanceledOnTouchOutside(false);
        layoutForAcceptPicker = (RelativeLayout) dialog
                .findViewById(R.id.picker_dialogue_AccpetButtonLayout);
        layoutForClosePicker = (RelativeLayout) dialog
                .findViewById(R.id.picker_dialogue_CloseButtonLayout);
        pickerForDate = (NumberPicker) dialog
                .findViewById(R.id.picker_dialogue_HrsPick);
        pickerForTime = (NumberPicker) dialog
                .findViewById(R.id.picker_dialogue_minsPick);
        pickerForAmPm = (NumberPicker) dialog
                .findViewById(R.id.picker_dialogue_amPm);

        texticonForPickup.setText(getResources().getString(
                R.string.pickup_icon_checkout_normal));
        texticonForPickup.setTextColor(getResources().getColor(
                R.color.app_color_darker_gray));

        texticonForDelivery.setText(getResources().getString(
                R.string.native_icon));
        texticonForDelivery.setTextColor(getResources().getColor(
                R.color.app_color_green));

        calender = Calendar.getInstance();

        // disable toolbar clicks
        mActivityCallBacks.canToolBarClickable(false);

        // hide top layout in activity
        mActivityCallBacks.setLocationChangeViewVisiblity(View.GONE);

    }

    /**
     * Keeps the activity for toasts, prefs and MainActivity calls; an activity that does not
     * implement ActivityCallbacks makes the cast throw ClassCastException.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
        mActivityCallBacks = (ActivityCallbacks) context;
        if (mActivityCallBacks == null) {
            throw new RuntimeException(this.context.getClass().getSimpleName()
                    + " must implements ActivityCallBacks");
        }

    }

    /**
     * Dispatches clicks from the form: checkout, the date and time row, the two mode icons, and
     * the location rows, which only toast that they cannot be edited.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkout_checkoutButton_at_pickupScreen:

                PaymentOptionsFragment paymentOptionsFragment = new PaymentOptionsFragment();
                // pickupTime and pickupDate come from the last getResultDate in "hh:mm am,
                // dd-MMM-yy" form; they are parsed again before validation, and a parse failure
                // stops checkout.
                pickupDAteAndTime = pickupTime + ", " + pickupDate;
                SimpleDateFormat df = new SimpleDateFormat("hh:mm a, dd-MMM-yy");
                Date date = null;
                try {
                    date = df.parse(pickupDAteAndTime);
                    ToastHelper.logDebug("time stamp  is " + date.getTime()
                            / 1000);
                } catch (ParseException e) {
                    e.printStackTrace();
                    ToastHelper.showShortToast(context,
                            "Unable to convert date to timestamp.");
                    return;
                }

                Bundle args = new Bundle();
                int hoursSelected = Integer.parseInt(textForSelectedHour);
                if (checkValidation(true)) {
                    // pickDateTime is epoch seconds: the parsed Date's milliseconds divided by
                    // 1000.
                    args.putString("pickDateTime", date.getTime() / 1000 + "");
                    if (!editTextForNoteforUs.getText().toString()
                            .contentEquals(""))
                        args.putString("notes", editTextForNoteforUs.getText()
                                .toString());
                    args.putString("mobile", editTextForMobile.getText()
                            .toString());
                    // Location fields go only with delivery; this tests the field while
                    // checkValidation tests the saved preference, which prepareUI keeps equal.
                    if (deliveryType.contentEquals("2")) {
                        args.putString("stateId", mValueStateId);
                        args.putString("cityId", mValueCityId);
                        args.putString("localityId", mValueLocalityId);
                        args.putString("address", this.editTextForAddress
                                .getText().toString());
                        args.putString("state", mValueState);
                        args.putString("city", mValueCity);
                        args.putString("locality", mValueLocality);
                    }

                    args.putString("deliveryType", deliveryType);

                    // Store id and name come from this fragment's arguments when they hold
                    // storeId, otherwise from saved preferences; with no arguments neither is
                    // added.
                    if (getArguments() != null) {
                        if (getArguments().containsKey("storeId")) {
                            args.putString("storeId", getArguments()
                                    .getString("storeId"));
                            args.putString(
                                    "storeName",
                                    getArguments().getString(
                                            "storeName"));

                        } else {
                            args.putString("storeId", PrefsHelper
                                    .getString(context, "storeId",
                                            ""));
                            args.putString("storeName", PrefsHelper
                                    .getString(context, "storeName",
                                            ""));

                        }

                    }


                    // Navigation needs a connection; either way the outcome is recorded in status
                    // for the event below.
                    if (NetworkUtils.isConnected(context)) {
                        paymentOptionsFragment.setArguments(args);
                        ((MainActivity) context).fragmentTransaction(TAG,
                                paymentOptionsFragment, true, 1);
                        status = "Success";
                    } else {
                        ToastHelper.showShortToast(context, getString(R.string.no_internet_found));
                        status = "Failure Due to Internet Connection";
                    }

                    // The analytics event is logged only after validation passes, always with the
                    // same Delivery Type value.
                    Map<String, String> dataMap = new HashMap<>();
                    dataMap.put("status", status);
                    dataMap.put("time", pickupDAteAndTime);
                    Log.v("time###",pickupDAteAndTime);
                    dataMap.put("Delivery Type","Cash On Delivery");
                    AnalyticsHelper.logEventWithParams("CheckOut_Screen", dataMap);
                }
                break;
            case R.id.checkout_date_time:
                // The dialog is refreshed only when not already showing, so a repeat tap does not
                // reset the pickers.
                if (!dialog.isShowing()) {
                    setDateDialog(false);
                    dialog.show();
                }
                break;
            case R.id.checkout_delivery:
                // Both mode icons go through prepareUI, which also saves the choice.
                deliveryType = "2";
                prepareUI(deliveryType);
                break;
            case R.id.checkout_pickup:
                deliveryType = "1";
                prepareUI(deliveryType);
                break;
            case R.id.layout_for_enter_city_checkout:

                hideSoftKeyboard();
                ToastHelper.showShortToast(context,
                        getString(R.string.msg_not_ableto_edit_city));
                break;
            case R.id.layout_for_enter_locality_checkout:
                hideSoftKeyboard();
                ToastHelper.showShortToast(context,
                        getString(R.string.msg_not_ableto_edit_locality));

                break;
            case R.id.layout_for_enter_state_checkout:
                hideSoftKeyboard();
                ToastHelper.showShortToast(context,
                        getString(R.string.msg_not_ableto_edit_state));

                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is kept in the field, so a later call reuses it with its state and init runs
        // only on first inflation.
        if (this.view != null) {

            // detach the already created view from its previous parent
            ViewParent parent = this.view.getParent();
            // A view can have only one parent, so it is removed from the old container before
            // being returned.
            if (parent != null) {
                ((ViewGroup) parent).removeView(this.view);
            }

        } else {

            this.view = inflater.inflate(R.layout.fragment_checkout_screen,
                    container, false);
            init();
        }
        return this.view;
    }

    @Override
    public void onPause() {
        super.onPause();
        hideSoftKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) context).setTitleAndMenu(
                getApp().getFetchService().getCart().getOrigin(), 1);

        String value = PrefsHelper.getString(context,
                "deliveryType", deliveryType);

        // performClick routes through onClick, which sets deliveryType and saves it. "2" is
        // delivery, anything else pickup.
        if (value.equalsIgnoreCase("2")) {
            texticonForDelivery.performClick();
        } else {
            texticonForPickup.performClick();
        }


        // Rebuilt on every resume so the slots and the dropped-today rule follow the current time.
        initDatePicker();

        boolean state = isShopOpened();

        ((MainActivity) context)
                .needToShowBottomBar(false);

    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsHelper.logEventWithFlag(
                "CheckOut_Screen", true);
    }

    /**
     * Ends the screen's timed analytics event and gives the activity back the bottom bar that
     * onResume hid.
     */
    @Override
    public void onStop() {
        super.onStop();
        AnalyticsHelper.logEventWithFlag(
                "CheckOut_Screen", false);
        ((MainActivity) context)
                .needToShowBottomBar(true);
    }

    /**
     * Copies the fetched profile into the form: the mobile field and the state, city and locality
     * names with their ids, from the getters shown. The address field is filled only when
     * mValueAddress holds text, URL-decoded as UTF-8.
     */
    public void prepareUI(DeliveryAddressInfo info) {

        editTextForMobile.setText(info.getCity());
        mValueState = info.getBuilding();
        textViewState.setText(mValueState);
        mValueStateId = info.getLandmark();


        mValueCity = info.getArea();
        textViewCity.setText(mValueCity);
        mValueCityId = info.getAddressType();


        mValueLocality = info.getCountry();
        textViewLocality.setText(mValueLocality);
        mValueLocalityId = info.getPhone();


        try {
            if (mValueAddress.trim().length() > 0) {
                editTextForAddress.setText(URLDecoder.decode(mValueAddress,
                        "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the mode so onResume, registerEvents and checkValidation read it back, then restyles
     * the icons: "1" hides the address and location rows, "2" shows them and refills the address.
     * Any other value is saved without changing the views.
     */
    public void prepareUI(String deliveryType) {

        PrefsHelper.saveString(context, "deliveryType", deliveryType);

        switch (deliveryType) {

            case "1": {
                hideSoftKeyboard();
                texticonForPickup
                        .setText(getResources().getString(R.string.pickup_icon_checkout));
                texticonForPickup
                        .setTextColor(getResources().getColor(R.color.app_color_green));
                textlableForPickup.setTextColor(getResources().getColor(R.color.app_color_green));
                texticonForDelivery
                        .setText(getResources().getString(R.string.native_normal_icon));
                texticonForDelivery.setTextColor(getResources().getColor(
                        R.color.app_color_darker_gray));
                textLableForDelivery.setTextColor(getResources().getColor(R.color.app_color_darker_gray));
                editTextForAddress.setVisibility(View.GONE);
                editTextForAddress2.setVisibility(View.GONE);

                layoutForLocality.setVisibility(View.GONE);
                layoutForState.setVisibility(View.GONE);
                layoutForCity.setVisibility(View.GONE);
            }
            break;
            case "2": {
                hideSoftKeyboard();
                layoutForCity.setVisibility(View.VISIBLE);
                layoutForState.setVisibility(View.VISIBLE);
                layoutForLocality.setVisibility(View.VISIBLE);

                texticonForPickup
                        .setText(getResources().getString(R.string.pickup_icon_checkout_normal));
                texticonForPickup.setTextColor(getResources().getColor(R.color.app_color_darker_gray));
                textlableForPickup.setTextColor(getResources().getColor(R.color.app_color_darker_gray));
                texticonForDelivery
                        .setText(getResources().getString(R.string.native_icon));
                texticonForDelivery
                        .setTextColor(getResources().getColor(R.color.app_color_green));
                textLableForDelivery.setTextColor(getResources().getColor(R.color.app_color_green));

                editTextForAddress.setVisibility(View.VISIBLE);

                try {
                    if (mValueAddress.trim().length() > 0) {
                        editTextForAddress.setText(URLDecoder.decode(
                                mValueAddress, "UTF-8"));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            break;
        }

    }

    /**
     * Wires the clickable views to onClick and applies the saved mode, defaulting to delivery "2";
     * initViews must have run first.
     */
    @Override
    protected void registerEvents() {
        this.layoutForDateAndTimePicker.setOnClickListener(this);
        this.layoutForLocality.setOnClickListener(this);
        this.layoutForCity.setOnClickListener(this);
        this.layoutForState.setOnClickListener(this);

        buttonForCheckout.setOnClickListener(this);
        texticonForDelivery.setOnClickListener(this);
        texticonForPickup.setOnClickListener(this);

        this.view.findViewById(R.id.checkout_checkoutButton_at_pickupScreen)
                .setOnClickListener(this);

        String value = PrefsHelper.getString(context,
                "deliveryType", "2");

        prepareUI(value);

    }

}
