/*
 * Runs the checkout delivery screen: it shows a delivery address and a delivery date and time, and
 * on pause writes them into a request-parameter map shared with its caller. The date and time come
 * from a dialog with three pickers (day, time slot, AM/PM) whose lists are built from the store's
 * opening and closing times in preferences, with the current time pushed forward by
 * TIME_DIFFERENCE minutes. Accepting the dialog stores the choice as a "dd MMM yyyy, hh:mm a"
 * string plus picker positions in preferences; closing, reopening and resuming restore from them.
 * Address choices come from the cart's coupons map, and "change address" opens AddressTabFragment
 * built from the fees and surcharges maps. setData and setApiReqestParms supply the cart and map,
 * and onResume reads the map, so it must be set first.
 */
package com.evvenor.nukkadshops.modules.cart;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.util.FormatUtils;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;
import com.evvenor.nukkadshops.util.dialog.DialogHelper;
import com.evvenor.nukkadshops.util.dialog.PickerCallback;
import com.evvenor.nukkadshops.modules.customcomponents.DeliveryDatePicker;
import com.evvenor.nukkadshops.modules.customcomponents.NSIConsTextView;
import android.widget.NumberPicker;
import com.evvenor.nukkadshops.modules.customcomponents.TimeModel;
import com.evvenor.nukkadshops.modules.stores.BaseFragment;
import com.evvenor.nukkadshops.modules.user.AddressTabFragment;
import com.evvenor.nukkadshops.modules.user.FragmentLifeCycle;
import com.evvenor.nukkadshops.services.model.CartDetails;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FragmentDelivery extends BaseFragment implements View.OnClickListener, FragmentLifeCycle {
    /**
     * Fixed default pieces that setPickerValues joins into a log line and into the first
     * pickupDate and pickupTime; getResultDate replaces both with picker text right after, during
     * initDatePicker.
     */
    private String textForSelectedMonth = "feb";
    private String textForSelectedDay = "01";
    private String textForSelectedYear = "2015";
    private String textForSelectedHour = "02";
    private String textForSelectedMinutes = "00";
    private String textFOrSelectedAmPm = "Am";
    private TextView deliveryTime, display_day;
    private LinearLayout layoutClickListener;
    /**
     * Date picker shows "dd MMM yyyy" day strings, time picker shows TimeModel slots as 12-hour
     * "hh:mm", and the AM/PM picker shows entries of mAmPmsArrayList.
     */
    private DeliveryDatePicker pickerForDate, pickerForTime, pickerForAmPm;
    /**
     * The three mResult strings hold the text under each picker and are joined by getResultDate;
     * saveDate is that joined string, the value stored under "delivery_time".
     */
    private String mResultDateString, mResultTimeString = "", mResultAmPmString, saveDate = "";
    public String pickupTime = "", pickupDate = "";
    private Date mResultDate = null;
    /**
     * Picker positions snapshotted by getPickerValues when the dialog opens or is accepted;
     * setDefaultPickerValues puts the pickers back on them when the dialog is closed.
     */
    private int defDateValue, defTimeValue, defAmPmValue = 0;
    private Dialog dialog;
    private Calendar calender;
    private RelativeLayout addressLayout, layoutForAcceptPicker, layoutForClosePicker;
    private NSIConsTextView arrow;
    private TextView addressHeader;
    private TextView address, rewardText;
    /**
     * Index of the address last picked in the address dialog; 0 means either the first entry or
     * nothing picked yet, and both make showAddressPicker look the header text up again.
     */
    private int previousValue;
    /**
     * Map supplied by the caller; onPauseFragment fills it with the delivery fields, and its
     * "address" entry steers which address onResume shows.
     */
    private HashMap<String, String> apiReqestParms;
    private EditText mobileNo, noteForUs;
    /**
     * Either "homeDelivery" or "pickUp"; onPauseFragment treats anything other than "homeDelivery"
     * as pickup.
     */
    private String type = "homeDelivery";
    private CartDetails data;
    private ViewGroup view;
    private ArrayList<String> mDaysArrayList;
    private ArrayList<TimeModel> mHoursArrayList;
    private ArrayList<String> mAmPmsArrayList;
    private LinearLayout checkoutDeliveryAddresslayout;
    private Activity context;
    private ImageView mPencilView;
    /**
     * Store hours as "HH:mm" strings read from preferences in initDatePicker.
     */
    private String mOpeningTime;
    private String mClosingTime;
    private String mSelectedAddressKey;
    /**
     * Minutes used both as the lead time added to now and as the spacing between slots; loadViews
     * and resetViews replace it from the cart's delivery status, with 30 when that is empty.
     */
    private int TIME_DIFFERENCE=60;
    /**
     * Set by getHoursArray to the number of slots at or before now plus the lead time; -1 only
     * until the first getHoursArray call.
     */
    private int currentTimeIndex=-1;
    /**
     * Opens the address screen in checkout mode with city ids and names taken from the fees map
     * and locality ids and names from the surcharges map, after warning the user to pick an
     * address in the serving area.
     */
    private void addAddresstoList() {
        ToastHelper.showShortToast(context, getString(R.string.choose_address_serving_area));
        ArrayList<String> cityIds = new ArrayList<String>(data.getFees().size());
        ArrayList<String> cityNames = new ArrayList<String>(data.getFees().size());
        // Each key and its value are appended in the same pass, so index i of the id list and
        // index i of the name list describe the same entry.
        for (String key : data.getFees().keySet()) {
            cityIds.add(key);
            cityNames.add(data.getFees().get(key));
        }
        // The city lists are also handed to the app's location loader, alongside the copies in the
        // arguments bundle.
        getApp().getLocationLoader().cityIds = cityIds;
        getApp().getLocationLoader().cityNames = cityNames;
        ArrayList<String> localityIds = new ArrayList<String>(data.getSurcharges().size());
        ArrayList<String> localityNames = new ArrayList<String>(data.getSurcharges().size());

        for (String key : data.getSurcharges().keySet()) {
            localityIds.add(key);
            localityNames.add(data.getSurcharges().get(key));
        }
        AddressTabFragment addressFragment = new AddressTabFragment();
        Bundle arg = new Bundle();
        arg.putBoolean("fromCheckout", true);
        arg.putStringArrayList("cityIds", cityIds);
        arg.putStringArrayList("cityNames", cityNames);
        arg.putStringArrayList("localityIds", localityIds);
        arg.putStringArrayList("localityNames", localityNames);
        addressFragment.setArguments(arg);
        // The refresh flag is written to preferences before the address fragment is pushed.
        PrefsHelper.saveBoolean(context, "refresh_checkout", true);
        fragmentTransaction(AddressTabFragment.class.getSimpleName(), addressFragment, true, 1);
    }

    /**
     * Pads one-digit values with a leading zero and returns a String, e.g. 5 gives "05"; values of
     * two or more digits come back as the Integer itself, e.g. 12 stays 12, hence the Serializable
     * return type.
     */
    private Serializable padTwoDigits(int value) {
        String string = "" + value;
        if (string.length() == 1) {
            string = '0' + string;
            return string;
        }
        return (value);
    }

    /**
     * Keeps mResultAmPmString in step with the AM/PM picker by reading the entry of
     * mAmPmsArrayList at the new index.
     */
    private void changeAmPmValues(NumberPicker picker, int newValue) {
        mResultAmPmString = mAmPmsArrayList.get(newValue);
    }

    /**
     * Refills the time picker for the day just picked: today's remaining slots when index 0 is
     * picked and three days are listed, else the full day's slots. After closing time
     * getCurrentDatePickerValues drops today and leaves two days, so index 0 is then tomorrow and
     * gets the full list.
     */
    private void changeDatePickerValues(NumberPicker picker, int newValue) {
        mResultDateString = picker.getDisplayedValues()[newValue];
        Log.v("DBG", "Date listener called");
        ToastHelper.logInfo(textForSelectedHour);
        if (newValue == 0 && picker.getDisplayedValues().length>2) {
            // The list is cleared, the range resized to the new list, then the new list set, so
            // range and list change together.
            pickerForTime.setTimeDisplayedValues(null);
            ArrayList<TimeModel> currentHours = getCurrentDateHoursPickerValues();
            pickerForTime.setMinValue(0);
            pickerForTime.setMaxValue(currentHours.size() - 1);
                        pickerForTime.setTimeDisplayedValues(currentHours);
        }else {
            pickerForTime.setTimeDisplayedValues(null);
            pickerForTime.setMinValue(0);
            pickerForTime.setMaxValue(mHoursArrayList.size() - 1);
            pickerForTime.setTimeDisplayedValues(mHoursArrayList);
        }
        pickerForTime.setWrapSelectorWheel(false);
        // Choosing a day resets the slot to the first one, and the AM/PM text is then taken from
        // that slot's hour rather than kept from before.
        pickerForTime.setValue(0);
        mResultAmPmString = mAmPmsArrayList.get(0);
        mResultTimeString = pickerForTime.getDisplayedValues()[pickerForTime.getValue()];
        // Starts on the first AM/PM entry; setAmPmPickerPositions then moves it to match the slot
        // when both AM and PM are listed, and the next line reads the result back.
        pickerForAmPm.setValue(mAmPmsArrayList.indexOf(mResultAmPmString));
        setAmPmPickerPositions();
        mResultAmPmString = mAmPmsArrayList.get(pickerForAmPm.getValue());
    }

    /**
     * Records the picked slot's text and re-derives AM/PM from that slot's hour, since the AM/PM
     * picker is disabled and follows the slot.
     */
    private void changeTimePickerValues(NumberPicker picker, int newValue) {
        mResultTimeString = picker.getDisplayedValues()[newValue];
        ToastHelper.logInfo(textForSelectedMinutes);
        mResultAmPmString = mAmPmsArrayList.get(0);
        mResultTimeString = pickerForTime.getDisplayedValues()[pickerForTime.getValue()];
        setAmPmPickerPositions();
        mResultAmPmString = mAmPmsArrayList.get(pickerForAmPm.getValue());
    }

    /**
     * Parses the saved "delivery_time" string with the same pattern the accept button writes,
     * shows it and moves the pickers to it; a string that fails to parse leaves mResultDate and
     * the pickers as they were.
     */
    private void checkPreviousDeliveryTime() {
        DateFormat curFormater = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US);
        Date dateObj = null;
        try {
            dateObj = curFormater.parse(PrefsHelper.getString(context, "delivery_time", " "));
            mResultDate = dateObj;
            setViewValues(mResultDate);
            setSavedPickerValue();
        } catch (ParseException e) {
            e.printStackTrace();

        }
        System.out.println("time stamp  is " + mResultDate.getTime() / 1000);
    }

    /**
     * Builds the picker dialog once and looks up its three pickers; initDatePicker needs these
     * fields, so init calls this first.
     */
    private void configureDateTimePicker() {
        dialog = new Dialog(context, R.style.PickerDialogStyle);
        dialog.setContentView(R.layout.layout_picker_date_time);
        dialog.setTitle("Select Date and Time");
        dialog.setCanceledOnTouchOutside(false);

        layoutForAcceptPicker = (RelativeLayout) dialog.findViewById(R.id.picker_dialogue_AccpetButtonLayout);
        layoutForClosePicker = (RelativeLayout) dialog.findViewById(R.id.picker_dialogue_CloseButtonLayout);
        pickerForDate = (DeliveryDatePicker) dialog.findViewById(R.id.picker_dialogue_HrsPick);
        pickerForTime = (DeliveryDatePicker) dialog.findViewById(R.id.picker_dialogue_minsPick);
        pickerForAmPm = (DeliveryDatePicker) dialog.findViewById(R.id.picker_dialogue_amPm);
        calender = Calendar.getInstance();
    }

    /**
     * Puts an "HH:mm" time on today's date in local time, e.g. "22:00" becomes today at 22:00;
     * returns null if the text does not parse.
     */
    private Date convertStringToDate(String dateInString) {
        Calendar current = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        String mCurrentDate = formatter.format(current.getTime());
        DateFormat format = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.US);
        Date finalDate = null;

        try {
            finalDate = format.parse(mCurrentDate + ", " + dateInString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return finalDate;
    }

    /**
     * Labels the day under the delivery time by comparing mResultDateString, the date picker's
     * text, with tomorrow.
     */
    private void displayDayValue() {
        SimpleDateFormat curFormater = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        Date dateObj = null;
        Date tomorrow = null;
        Calendar currentCalender = Calendar.getInstance();
        // Tomorrow is formatted and parsed back through "dd MMM yyyy" so its time of day becomes
        // midnight, matching a parsed day string; without that tomorrow's day string would compare
        // as earlier.
        currentCalender.add(Calendar.DATE, 1);
        try {
            dateObj = curFormater.parse(mResultDateString);
            tomorrow = curFormater.parse(curFormater.format(currentCalender.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Compares the date with tomorrow's. Later means the day after, equal means tomorrow,
        // earlier means today.
        if (dateObj.compareTo(tomorrow) > 0)
            display_day.setText(getString(R.string.day_after));
        else if (dateObj.compareTo(tomorrow) == 0)
            display_day.setText(getString(R.string.tomorrow));
        else
            display_day.setText(getString(R.string.today));
    }

    /**
     * Builds today's slots starting at now plus the lead time, rounded up. Example with lead 60 at
     * 14:10: 15:10 has minute 10, and 30 - 10 % 30 = 20 moves it to 15:30; minute 45 adds 15 and
     * lands on the next hour. When the store is not open at that shifted time, the full day's list
     * is returned.
     */
    private ArrayList<TimeModel> getCurrentDateHoursPickerValues() {
        if(isShopOpened()){
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.add(Calendar.MINUTE, TIME_DIFFERENCE);
            float time = mCalendar.get(Calendar.MINUTE);
            ToastHelper.logInfo("Current time" + sdf.format(mCalendar.getTime()));
            // round the first slot up to the next half hour
            if (time == 0 || time == 30) {

            } else if (time / 30 <= 0) {
                mCalendar.set(Calendar.MINUTE, 30);
                ToastHelper.logInfo("Current time 30--" + sdf.format(mCalendar.getTime()));
            } else {
                int minutesToAdd = (30 - Math.round(time) % 30);
                mCalendar.add(Calendar.MINUTE, minutesToAdd);
                ToastHelper.logInfo("Current time 30++" + sdf.format(mCalendar.getTime()));
            }
            ToastHelper.logInfo(sdf.format(mCalendar.getTime()));
            // This call also updates currentTimeIndex and may add to mAmPmsArrayList, as every
            // getHoursArray call does.
            ArrayList<TimeModel> data=getHoursArray(sdf.format(mCalendar.getTime()), mClosingTime);
            return data.isEmpty()?new ArrayList<>(mHoursArrayList.subList(mHoursArrayList.size()-1,mHoursArrayList.size())):data;
        }else {
            return mHoursArrayList;
        }
    }

    /**
     * Lists the selectable days: all three, or only tomorrow and the day after once now plus the
     * lead time reaches closing time. Example: closing 22:00, lead 60, at 21:15 the shifted time
     * is 22:15, so today is dropped.
     */
    private ArrayList<String> getCurrentDatePickerValues() {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.add(Calendar.MINUTE, TIME_DIFFERENCE);

        Date currentDate = mCalendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a, dd-MMM-yy", Locale.US);
        ToastHelper.logInfo("current date-" + sdf.format(currentDate));
        ToastHelper.logInfo("close date-" + sdf.format(convertStringToDate(mClosingTime)));
        // past closing time today is no longer offered
        if ((currentDate.compareTo(convertStringToDate(mClosingTime)))>=0) {
            return new ArrayList<>(mDaysArrayList.subList(1,mDaysArrayList.size()));
        } else {
            return mDaysArrayList;
        }
    }

    /**
     * Returns the position computed by the most recent getHoursArray call.
     */
    private int getCurrentTimePickerPosition() {
        return currentTimeIndex;
    }

    /**
     * Now plus thirty minutes in 12-hour "hh:mm" form, without AM/PM.
     */
    private String getCurrentTimePickerStartValue() {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm", Locale.US);
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.add(Calendar.MINUTE, 30);
        return sdf.format(mCalendar.getTime());

    }

    /**
     * Today, tomorrow and the day after as "dd MMM yyyy" strings; the list is also stored in
     * mDaysArrayList, which getCurrentDatePickerValues reads.
     */
    private ArrayList<String> getDaysArray() {
        mDaysArrayList = new ArrayList<>();
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        Calendar currentCalender = Calendar.getInstance();

        mDaysArrayList.add(formatter.format(currentCalender.getTime()));

        currentCalender.add(Calendar.DATE, 1);
        mDaysArrayList.add(formatter.format(currentCalender.getTime()));
        ToastHelper.logInfo("current after accept Formated date-" + formatter.format(currentCalender.getTime()));

        currentCalender.add(Calendar.DATE, 1);
        mDaysArrayList.add(formatter.format(currentCalender.getTime()));
        ToastHelper.logInfo("current after accept Formated date-" + formatter.format(currentCalender.getTime()));

        return mDaysArrayList;
    }

    /**
     * Builds slots from open to close, TIME_DIFFERENCE minutes apart, on the date of now plus the
     * lead time. Example: 10:00 to 22:00 with step 60 gives 10:00 up to 21:00 in the loop, then
     * 22:00 appended, 13 slots. Display text is 12-hour "hh:mm", so AM or PM is recorded
     * separately in mAmPmsArrayList, which is only ever appended to.
     */
    private ArrayList<TimeModel> getHoursArray(String openString, String closeString) {
        ArrayList<TimeModel> slots = new ArrayList<>();
        if(mAmPmsArrayList==null){
            mAmPmsArrayList = new ArrayList<>();
        }

        SimpleDateFormat dayFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("HH:mm dd-MMM-yyyy", Locale.US);
        SimpleDateFormat slotFormatter = new SimpleDateFormat("hh:mm", Locale.US);

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.add(Calendar.MINUTE, TIME_DIFFERENCE);

        Date openDate = null;
        Date closeDate = null;
        try {
            // Slot dates carry the day of now plus the lead time, not the day picked; only their
            // time of day is used later, by setAmPmPickerPositions and setSavedPickerValue.
            openDate = dateTimeFormatter.parse(openString + " " + dayFormatter.format(mCalendar.getTime()));
            closeDate = dateTimeFormatter.parse(closeString + " " + dayFormatter.format(mCalendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar curSlotCalendar = Calendar.getInstance();
        curSlotCalendar.setTime(openDate);

        Calendar closeTime = Calendar.getInstance();
        closeTime.setTime(closeDate);

        // after() is strict, so a slot equal to closing time is not added here; closing time is
        // added once after the loop.
        while (closeTime.after(curSlotCalendar)) {
            TimeModel slot = new TimeModel();
            slot.setDate(curSlotCalendar.getTime());
            slot.setDisplayValue(slotFormatter.format(curSlotCalendar.getTime()));
            // The first AM or PM slot seen decides the list order: a range starting before noon
            // gives AM, PM, which is the order setPickerValues sets up by building the full day
            // first.
            if (curSlotCalendar.get(Calendar.HOUR_OF_DAY) < 12) {
                if (!mAmPmsArrayList.contains("AM"))
                    mAmPmsArrayList.add("AM");
            } else {
                if (!mAmPmsArrayList.contains("PM"))
                    mAmPmsArrayList.add("PM");

            }

            slots.add(slot);

            ToastHelper.logDebug(dateTimeFormatter.format(curSlotCalendar.getTime()));
            ToastHelper.logDebug(slotFormatter.format(curSlotCalendar.getTime()));
            // Counts the slots at or before now plus the lead time. Example: shifted now 15:30
            // with hourly slots from 10:00 adds 10:00 through 15:00, leaving currentTimeIndex 6,
            // the position of 16:00. currentTimeIndex is not reset at the start, so a call with no
            // such slot keeps the previous call's value.
            if (mCalendar.compareTo(curSlotCalendar) >= 0) {
                currentTimeIndex=slots.size();
                ToastHelper.logInfo(currentTimeIndex + "   slots index" + dateTimeFormatter.format(mCalendar.getTime()) + "\t " + dateTimeFormatter.format(curSlotCalendar.getTime()));
            }
            curSlotCalendar.add(Calendar.MINUTE, TIME_DIFFERENCE);
        }
        // Closing time is appended as the last slot even when it is off the step, e.g. step 45
        // from 10:00 ends 21:15 then 22:00.
        TimeModel model=new TimeModel();
        model.setDate(closeTime.getTime());
        model.setDisplayValue(slotFormatter.format(closeTime.getTime()));
        slots.add(model);
        if (currentTimeIndex==-1){
            currentTimeIndex=0;
        }
        return slots;
    }

    /**
     * Joins picker texts into "dd MMM yyyy, hh:mm am" form, stores it in saveDate, pickupDate and
     * pickupTime, and parses it into mResultDate. Lowercasing AM/PM does not stop the parse, since
     * SimpleDateFormat matches those markers without regard to case. On a parse error it shows a
     * toast and returns null, which setViewValues skips and the accept button treats as staying
     * open.
     */
    private Date getResultDate() {
        pickupTime = mResultTimeString + " " + mResultAmPmString.toLowerCase();
        pickupDate = mResultDateString;
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US);
        saveDate = pickupDate + ", " + pickupTime;
        ToastHelper.logInfo("after accept Formated date-" + saveDate);
        ToastHelper.logInfo("current after accept Formated date-" + formatter.format(calender.getTime()));

        try {
            mResultDate = formatter.parse(saveDate);
            System.out.println("time stamp  is " + mResultDate.getTime() / 1000);

        } catch (ParseException e) {
            e.printStackTrace();
            ToastHelper.showShortToast(context, getString(R.string.unable_to_convert_time));
            return null;
        }
        return mResultDate;
    }

    /**
     * loadViews sets TIME_DIFFERENCE from the cart before initDatePicker builds the lists, so lead
     * time and slot spacing use the cart's value; configureDateTimePicker must come before
     * initDatePicker because it finds the pickers.
     */
    private void init() {
        initViews();
        showCheckoutScreenBasedOnType();
        loadViews();
        registerEvents();
        configureDateTimePicker();
        initDatePicker();
        // A single space is the default for a missing "delivery_time" entry, so this restores only
        // a time saved by the accept button.
        if (!PrefsHelper.getString(context, "delivery_time", " ").equalsIgnoreCase(" "))
            checkPreviousDeliveryTime();

    }

    /**
     * Store hours default to "10:00" and "22:00" when none are saved; the listeners, lists, shown
     * time and position snapshot are set up in that order.
     */
    private void initDatePicker() {
        mOpeningTime = PrefsHelper.getString(context, "storeOpenTime", "10:00");
        mClosingTime = PrefsHelper.getString(context, "storeCloseTime", "22:00");
        setPickerListeners();
        setPickerValues();
        setViewValues(getResultDate());
        getPickerValues();
    }

    /**
     * True only when now plus the lead time lies strictly between today's opening and closing
     * times; exactly at either bound counts as not open. Example: open 10:00, lead 60, at 09:30
     * the shifted 10:30 counts as open.
     */
    private boolean isShopOpened() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.add(Calendar.MINUTE, TIME_DIFFERENCE);
        Date currentDate = mCalendar.getTime();
        ToastHelper.logInfo(sdf.format(currentDate));
        if (currentDate.after(convertStringToDate(mOpeningTime)) && currentDate.before(convertStringToDate(mClosingTime))) {
            return true;
        }
        return false;
    }

    /**
     * Fills the form from the cart: reward text, lead time, mobile number from preferences, and an
     * address from the coupons map, whose keys are address labels and values address text. An
     * entry keyed by the shop name is preferred, else the first key in the map's iteration order.
     */
    private void loadViews() {
        if (data != null) {
            if (data.getCurrency() != null && data.isReady()) {
                rewardText.setText(data.getCurrency());
            }
            if (data.getDeliveryStatus().isEmpty()) {
                TIME_DIFFERENCE = 30;
            } else {
                // A delivery status that is not a whole number makes parseInt throw
                // NumberFormatException here.
                TIME_DIFFERENCE = Integer.parseInt(data.getDeliveryStatus());
            }
            mobileNo.setText(PrefsHelper.getString(context, "mobile", ""));
            if (data.getCoupons() != null && !data.getCoupons().isEmpty()) {
                if (data.getCoupons().containsKey(data.getShopName())) {
                    addressHeader.setVisibility(View.INVISIBLE);
                    if (data.getCoupons().size() != 0) {
                        addressHeader.setVisibility(View.VISIBLE);
                        addressHeader.setText(data.getShopName());
                        mSelectedAddressKey = data.getShopName();
                        address.setText(data.getCoupons().get(data.getShopName()));
                    }

                } else {
                    if (data.getCoupons().size() > 1) {
                        arrow.setVisibility(View.VISIBLE);
                    }
                    addressHeader.setVisibility(View.VISIBLE);
                    String key = (String) data.getCoupons().keySet().toArray()[0];
                    String addressValue = data.getCoupons().get(key);
                    mSelectedAddressKey = data.getShopName();
                    address.setText(addressValue);
                    addressHeader.setText(key);

                }

            }
            // An empty coupons map shows the pencil and hides the arrow; otherwise the arrow is
            // rotated and shown, and a single entry also hides the pencil.
            if ((data.getCoupons() != null && data.getCoupons().isEmpty())) {
                mPencilView.setVisibility(View.VISIBLE);
                arrow.setVisibility(View.GONE);
            } else {
                arrow.setRotation(270f);
                arrow.setVisibility(View.VISIBLE);
            }
            if (data.getCoupons().size() == 1) {
                arrow.setVisibility(View.VISIBLE);
                arrow.setRotation(270f);
                mPencilView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Like loadViews, but shows the entry for the given key when the coupons map has it, else the
     * shop-name entry; with neither, the address text stays as it was. containsKey is an exact
     * match, so the key must be spelled as in the map.
     */
    private void resetViews(String key) {
        if (TextUtils.isEmpty(key)) {
            // onResume passes an empty key when the request map already holds an address, so that
            // stored address becomes the key.
            key = apiReqestParms.get("address");
        }
        if (data != null) {
            if (data.getCurrency() != null && data.isReady()) {
                rewardText.setText(data.getCurrency());
            }
            if (data.getDeliveryStatus().isEmpty()) {
                TIME_DIFFERENCE = 30;
            } else {
                TIME_DIFFERENCE = Integer.parseInt(data.getDeliveryStatus());
            }
            mobileNo.setText(PrefsHelper.getString(context, "mobile", ""));

            if (data.getCoupons() != null && !data.getCoupons().isEmpty()) {
                if (data.getCoupons().containsKey(key)) {
                    if (data.getCoupons().size() > 1) {
                        arrow.setVisibility(View.VISIBLE);
                    }
                    addressHeader.setVisibility(View.VISIBLE);
                    String addressValue = data.getCoupons().get(key);
                    mSelectedAddressKey = data.getShopName();
                    address.setText(addressValue);
                    addressHeader.setText(key);
                } else if (data.getCoupons().containsKey(data.getShopName())) {
                    addressHeader.setVisibility(View.INVISIBLE);
                    if (data.getCoupons().size() != 0) {
                        addressHeader.setVisibility(View.VISIBLE);
                        addressHeader.setText(data.getShopName());
                        mSelectedAddressKey = data.getShopName();
                        address.setText(data.getCoupons().get(data.getShopName()));
                    }
                }

            }
            if ((data.getCoupons() != null && data.getCoupons().isEmpty())) {
                mPencilView.setVisibility(View.VISIBLE);
                arrow.setVisibility(View.GONE);
            } else {
                arrow.setRotation(270f);
                arrow.setVisibility(View.VISIBLE);
            }
            if (data.getCoupons().size() == 1) {
                arrow.setVisibility(View.VISIBLE);
                arrow.setRotation(270f);
                mPencilView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * With both AM and PM listed, reads the hour of the current slot's date and selects "AM" or
     * "PM" by looking its text up among the picker's displayed values, since the list order
     * depends on which was seen first; e.g. a 13:00 slot gives Calendar.PM and selects "PM". With
     * one entry it selects index 0. Any exception is printed and leaves the picker where it was.
     */
    private void setAmPmPickerPositions() {
        try {
            if (mAmPmsArrayList.size() > 1) {
                List<String> amPmValues = new ArrayList<String>(Arrays.asList(pickerForAmPm.getDisplayedValues()));

                Calendar cal = Calendar.getInstance();
                cal.setTime(pickerForTime.getTimeDisplayedValues().get(pickerForTime.getValue()).getDate());
                ToastHelper.logDebug(" am pm " + new SimpleDateFormat("HH:mm dd-MMM-yyyy", Locale.US).format(cal.getTime()));
                int amPm = cal.get(Calendar.AM_PM);
                if (amPm == Calendar.PM) {
                    pickerForAmPm.setValue(amPmValues.indexOf("PM"));
                } else {
                    pickerForAmPm.setValue(amPmValues.indexOf("AM"));
                }

            } else
                pickerForAmPm.setValue(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDateDialog(boolean isUpdatedAddress) {
        // Keeps the keyboard hidden and blocks focus inside the pickers so their text cannot be
        // typed into; the accept and close handlers are installed anew each time the dialog opens.
        context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        pickerForAmPm.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        pickerForTime.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        pickerForDate.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        layoutForAcceptPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null result means the text did not parse, and the dialog stays open with the
                // toast from getResultDate.
                mResultDate = getResultDate();
                if(mResultDate ==null){
                    return;
                }
                Calendar cal = Calendar.getInstance();
                cal.setTime(mResultDate);
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a, dd-MMM-yy", Locale.US);
                ToastHelper.logInfo("result accept Formated date-" + sdf.format(cal.getTime()));
                setViewValues(mResultDate);
                // The stored string has the "dd MMM yyyy, hh:mm a" shape that
                // checkPreviousDeliveryTime and setSavedPickerValue read back.
                PrefsHelper.saveString(context, "delivery_time", saveDate);
                // Positions are snapshotted before being saved, so the stored ints are the
                // accepted positions.
                getPickerValues();
                PrefsHelper.saveInt(context, "date", defDateValue);
                PrefsHelper.saveInt(context, "time", defTimeValue);
                PrefsHelper.saveInt(context, "AmPm", defAmPmValue);
                datePickerValues();
                dialog.dismiss();
            }
        });
        layoutForClosePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first puts the label and pickers back on the last accepted time, then on
                // the positions snapshotted when the dialog opened, dropping what was scrolled
                // while it was open.
                if (!PrefsHelper.getString(context, "delivery_time", " ").equalsIgnoreCase(" "))
                    checkPreviousDeliveryTime();
                setDefaultPickerValues();
                dialog.dismiss();
            }
        });
    }

    /**
     * Routes scroll changes on each picker to its change method so the mResult strings follow the
     * wheels.
     */
    private void setPickerListeners() {
        pickerForDate.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                changeDatePickerValues(picker, newVal);
            }
        });
        pickerForTime.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                changeTimePickerValues(picker, newVal);
            }
        });
        pickerForAmPm.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                changeAmPmValues(picker, newVal);
                ToastHelper.logInfo(textFOrSelectedAmPm);

            }
        });

    }

    /**
     * Builds and installs the three lists, each picker starting at its first entry, which is today
     * unless closing time has passed.
     */
    private void setPickerValues() {
        String pattern = "dd-MMM-yyyy";
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
        String date = textForSelectedHour + ":" + textForSelectedMinutes + " " + textFOrSelectedAmPm + ", " + textForSelectedDay + "-" + textForSelectedMonth + "-" + textForSelectedYear;
        ToastHelper.logInfo("after accept Formated date-" + date);
        mDaysArrayList = getDaysArray();
        // calculating start date
        ArrayList<String> daystempList = getCurrentDatePickerValues();
        pickerForDate.setMinValue(0);
        pickerForDate.setMaxValue(daystempList.size() - 1);
        pickerForDate.setDisplayedValues(daystempList.toArray(new String[daystempList.size()]));//converting arraylist into String array
        pickerForDate.setValue(0);
        pickerForDate.setWrapSelectorWheel(false);
        pickerForDate.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // calculating start time
        mHoursArrayList = getHoursArray(mOpeningTime, mClosingTime);
        ArrayList<TimeModel> hourstempList = getCurrentDateHoursPickerValues();
        pickerForTime.setMinValue(0);
        pickerForTime.setMaxValue(hourstempList.size() - 1);
        pickerForTime.setTimeDisplayedValues(hourstempList);
        pickerForTime.setValue(0);

        pickerForTime.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        pickerForTime.setWrapSelectorWheel(false);

        // AM_PM Values

        pickerForAmPm.setDisplayedValues(mAmPmsArrayList.toArray(new String[mAmPmsArrayList.size()]));
        pickerForAmPm.setMaxValue(mAmPmsArrayList.size() - 1);
        pickerForAmPm.setMinValue(0);
        // Disabled so AM/PM can only follow the chosen slot through setAmPmPickerPositions.
        pickerForAmPm.setEnabled(false);
        setAmPmPickerPositions();
        mResultAmPmString = pickerForAmPm.getDisplayedValues()[pickerForAmPm.getValue()];
        mResultTimeString = pickerForTime.getDisplayedValues()[pickerForTime.getValue()];
        // pickupDate and pickupTime come from the fixed defaults here; initDatePicker calls
        // getResultDate next, which overwrites them from the pickers.
        pickupDate = textForSelectedDay + " " + textForSelectedMonth + " " + textForSelectedYear;
        pickupTime = textForSelectedHour + ":" + textForSelectedMinutes + " " + pickerForAmPm.getDisplayedValues()[pickerForAmPm.getValue()];
        // The result strings are read from the pickers' current positions so getResultDate has a
        // complete date, slot and marker.
        mResultDateString = pickerForDate.getDisplayedValues()[pickerForDate.getValue()];
        mResultTimeString = pickerForTime.getDisplayedValues()[pickerForTime.getValue()];
        mResultAmPmString = pickerForAmPm.getDisplayedValues()[pickerForAmPm.getValue()];
    }

    /**
     * Shows the date in "dd MMM yyyy, hh:mm a" form and refreshes the day label; null, as returned
     * by a failed getResultDate, changes nothing. The label is taken from mResultDateString, the
     * date picker's text, not from the date passed in.
     */
    private void setViewValues(Date date) {
        if (date == null)
            return;
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US);
        ToastHelper.logInfo("current after accept Formated date-" + sdf.format(cal.getTime()));

        deliveryTime.setText(sdf.format(date));
        displayDayValue();

    }

    /**
     * Picks the starting entry from previousValue, or when it is 0 by finding the header text,
     * lowercased then capitalized as onClick capitalized the keys; a header not found gives -1.
     * The key list has one trailing "change address" entry with no matching value.
     */
    private void showAddressPicker(final ArrayList<String> addresslistKeys, final ArrayList<String> addresslistValues) {
        int defaultItemIndex=previousValue;
        if(previousValue==0){
            String selectedAddress = addressHeader.getText().toString().toLowerCase();
            String selectedAddressStreet= FormatUtils.capitalize(selectedAddress);
            defaultItemIndex =addresslistKeys.indexOf(selectedAddressStreet);
        }
        DialogHelper.showAddressPickerDialog(context, getString(R.string.select_address_picker), addresslistKeys, addresslistValues,defaultItemIndex, 0, new PickerCallback() {
            @Override
            public void positiveOnClick(String item, String addressValue, int position) {
                // The change-address entry clears the map's "address" so onResume falls back to
                // the saved address type or the default entry, then opens the address screen.
                if(item.equalsIgnoreCase(getString(R.string.change_address))){
                    apiReqestParms.put("address","");
                    addAddresstoList();
                }else {
                    mSelectedAddressKey = item;
                    address.setText(addressValue);
                    addressHeader.setText(item);
                    // Remembers the picked index so the next opening starts on it.
                    previousValue = addresslistKeys.indexOf(mSelectedAddressKey);
                    arrow.setVisibility(View.VISIBLE);
                }

                ToastHelper.logDebug("SELECTED::KEY:::" + item);
            }

            @Override
            public void negativeOnClick() {
                arrow.setVisibility(View.VISIBLE);
            }
        });

    }

    private void showCheckoutScreenBasedOnType() {
        // home delivery shows the address and the notes, pick up only the notes
        switch (type) {
            // homeDelivery has no break, so it falls through to the pickUp case; a type matching
            // neither case makes no change.
            case "homeDelivery":
                view.findViewById(R.id.checkout_delivery_address_layout).setVisibility(View.VISIBLE);
            case "pickUp":
                view.findViewById(R.id.checkout_delivery_notes_layout).setVisibility(View.VISIBLE);
        }
    }

    private void showFieldsAlert(String message) {

        ToastHelper.showShortToast(context, message);
    }

    /**
     * Refreshes mResultDateString and the today, tomorrow or day-after label from the date
     * picker's position.
     */
    public void datePickerValues() {
        // The day the date picker is on: the one just accepted, or the saved one it was put back
        // on.
        mResultDateString = pickerForDate.getDisplayedValues()[pickerForDate.getValue()];
        Log.v("DBG", "Date listener called");
        ToastHelper.logInfo(textForSelectedHour);
        displayDayValue();

    }

    public HashMap<String, String> getApiReqestParms() {
        return apiReqestParms;
    }

    public CartDetails getData() {
        return data;
    }

    /**
     * Snapshot of the three picker positions, read back by setDefaultPickerValues and written to
     * preferences on accept.
     */
    public void getPickerValues() {

        defDateValue = pickerForDate.getValue();
        defTimeValue = pickerForTime.getValue();
        defAmPmValue = pickerForAmPm.getValue();

    }

    public String getType() {
        return type;
    }

    @Override
    protected void initViews() {

        deliveryTime = (TextView) view.findViewById(R.id.delivery_time);
        display_day = (TextView) view.findViewById(R.id.date_display);
        layoutClickListener = (LinearLayout) view.findViewById(R.id.checkout_date_time);
        addressLayout = (RelativeLayout) view.findViewById(R.id.checkout_delivery_address_relative);
        arrow = (NSIConsTextView) view.findViewById(R.id.arrow);
        addressHeader = (TextView) view.findViewById(R.id.checkout_delivery_address_header);
        // The address header stays hidden until loadViews or resetViews finds an address to show.
        addressHeader.setVisibility(View.INVISIBLE);
        address = (TextView) view.findViewById(R.id.checkout_delivery_address_address);
        mobileNo = (EditText) view.findViewById(R.id.checkout_delivery_mobile);
        noteForUs = (EditText) view.findViewById(R.id.note_for_us);
        rewardText = (TextView) view.findViewById(R.id.reward_info_text);
        checkoutDeliveryAddresslayout = (LinearLayout) view.findViewById(R.id.checkout_delivery_address_layout);
        mPencilView = (ImageView) view.findViewById(R.id.pencil);

    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.checkout_delivery_address_layout:
            case R.id.checkout_delivery_address_relative:
                // With no saved addresses the address screen opens straight away; otherwise a list
                // of the capitalized labels plus a change-address entry is shown.
                if (data.getCoupons().isEmpty()) {
                    addAddresstoList();
                } else if (data.getCoupons().size() >= 1) {
                    ArrayList<String> addresslistKeys=new ArrayList<>();
                    ArrayList<String> addresslistValues=new ArrayList<>(data.getCoupons().values());
                    for(String key:data.getCoupons().keySet()){
                        addresslistKeys.add(FormatUtils.capitalize(key));
                    }
                    addresslistKeys.add(getString(R.string.change_address));
                    showAddressPicker(addresslistKeys,addresslistValues);
                }
                break;


            case R.id.checkout_date_time:
                // Opens only when the dialog exists and is not already showing; the saved choice
                // is restored before positions are snapshotted, so closing returns to it.
                if (dialog != null && !dialog.isShowing()) {
                    setDateDialog(false);
                    setSavedPickerValue();
                    getPickerValues();
                    dialog.show();
                }
                break;

            case R.id.picker_dialogue_CloseButtonLayout:
                dialog.dismiss();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and initialised once and kept across view recreations; a later call
        // detaches it from its old parent, since a view can have only one parent, and skips init.
        if (view == null) {
            view = (ViewGroup) inflater.inflate(R.layout.delivery, container, false);
            init();
        } else {
            ViewParent parent = view.getParent();
            if (parent != null)
                ((ViewGroup) parent).removeView(view);
        }
        return view;
    }

    /**
     * Copies the screen into the request map. The time is read back from the delivery time label,
     * and if that text does not parse in "dd MMM yyyy, hh:mm a" form a toast is shown and the map
     * is left unchanged.
     */
    @Override
    public void onPauseFragment() {
        if (deliveryTime == null) {
            return;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US);
        Date fixedDate = null;
        try {
            fixedDate = formatter.parse(deliveryTime.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
            ToastHelper.showShortToast(context, getString(R.string.unable_to_convert_time));
            return;
        }
        if (getType().equalsIgnoreCase("homeDelivery")) {
            // Delivery type "2" is home delivery with the lowercased, normalized header label as
            // address, written only when saved addresses exist; "1" is pickup with an empty
            // address.
            apiReqestParms.put("deliveryType", "2");
            if (data.getCoupons().size() != 0) {
                String addressValue = FormatUtils.normalize(addressHeader.getText().toString().trim().toLowerCase());
                apiReqestParms.put("address", addressValue);
            }
        } else {
            apiReqestParms.put("deliveryType", "1");
            apiReqestParms.put("address", "");
        }
        apiReqestParms.put("notes", FormatUtils.normalize(noteForUs.getText().toString().trim()));
        // Seconds since the epoch, truncated: 90,500 ms gives "90".
        apiReqestParms.put("deliveryDateTime", "" + fixedDate.getTime() / 1000);
        ToastHelper.logDebug("time stamp" + fixedDate.getTime() / 1000);
        ToastHelper.logDebug("time stamp date " + formatter.format(fixedDate));
        apiReqestParms.put("mobile", mobileNo.getText().toString().trim());
        apiReqestParms.put("latitude", PrefsHelper.getString(context, "latitude", ""));
        apiReqestParms.put("longitude", PrefsHelper.getString(context, "longitude", ""));
    }

    /**
     * Picks the address to show: a non-empty "address" in the request map goes to resetViews
     * through an empty key; else the saved "SelectedAddressType" if any; else the loadViews
     * default. apiReqestParms must be set before this runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        showCheckoutScreenBasedOnType();
        String addressKey = "";
        if (TextUtils.isEmpty(apiReqestParms.get("address"))) {
            addressKey = PrefsHelper.getString(context, "SelectedAddressType", "");
            if(TextUtils.isEmpty(addressKey)){
                loadViews();
                return;
            }

        }
        resetViews(addressKey);
    }

    /**
     * Puts the label and pickers back on the last accepted time when one is saved.
     */
    @Override
    public void onResumeFragment() {

        if (!PrefsHelper.getString(context, "delivery_time", " ").equalsIgnoreCase(" ")) {

            checkPreviousDeliveryTime();
        }

    }

    @Override
    protected void registerEvents() {
        // The date row and both address containers send their clicks to onClick.
        layoutClickListener.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        checkoutDeliveryAddresslayout.setOnClickListener(this);

    }

    public void setApiReqestParms(HashMap<String, String> apiReqestParms) {
        this.apiReqestParms = apiReqestParms;
    }

    public void setData(CartDetails data) {
        this.data = data;
    }

    /**
     * Reapplies the snapshot in date, time, AM/PM order, because a new date rebuilds the time list
     * and resets the slot to 0. NumberPicker.setValue does not fire the change listener, so the
     * change methods are called directly.
     */
    public void setDefaultPickerValues() {
        pickerForDate.setValue(defDateValue);
        changeDatePickerValues(pickerForDate, defDateValue);
        pickerForTime.setValue(defTimeValue);
        changeTimePickerValues(pickerForTime, defTimeValue);

        pickerForAmPm.setValue(defAmPmValue);
    }

    public void setSavedPickerValue() {
        // Restores the choice saved by the accept button, in the same date, time, AM/PM order as
        // setDefaultPickerValues. The day and slot are found by their values in the lists as they
        // are built now: today drops out after closing and its slots as the day goes on, so a
        // saved position may be past the end or name another day.
        String[] saved = PrefsHelper.getString(context, "delivery_time", " ").split(", ");
        int date = Arrays.asList(pickerForDate.getDisplayedValues()).indexOf(saved[0]);
        if (PrefsHelper.hasKey(context, "date") && date >= 0) {
            pickerForDate.setValue(date);
            changeDatePickerValues(pickerForDate, date);
        }
        ArrayList<TimeModel> slots = pickerForTime.getTimeDisplayedValues();
        SimpleDateFormat slotFormatter = new SimpleDateFormat("hh:mm a", Locale.US);
        int time = -1;
        // The slot search runs only when the saved day is still listed and the string has a time
        // part; if several slots match, the last one wins.
        for (int i = 0; date >= 0 && saved.length > 1 && i < slots.size(); i++) {
            if (slotFormatter.format(slots.get(i).getDate()).equalsIgnoreCase(saved[1])) time = i;
        }
        if (PrefsHelper.hasKey(context, "time") && time >= 0) {
            pickerForTime.setValue(time);
            changeTimePickerValues(pickerForTime, time);
        }
        if (PrefsHelper.hasKey(context, "AmPm")) {
            // AM/PM is restored from its stored position, not derived from the slot, then the day
            // label is refreshed.
            pickerForAmPm.setValue(PrefsHelper.getInt(context, "AmPm", defAmPmValue));
            datePickerValues();
        }
    }

    /**
     * Expected to be "homeDelivery" or "pickUp", the values showCheckoutScreenBasedOnType handles.
     */
    public void setType(String type) {
        this.type = type;
    }
}
