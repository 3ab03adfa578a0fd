/*
 * String helpers for showing numbers and times. They drop a zero fraction or pad to two decimals,
 * keep only digits, strip apostrophes, capitalize a first letter and turn 24-hour times into
 * 12-hour ones. floatToString backs formatFloatString, and isNumeric guards the parse in
 * parseDigitsToFloat.
 */
package com.evvenor.nukkadshops.util;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FormatUtils {

    /**
     * Shared pattern with at least one integer digit and exactly two fraction digits, e.g. 5 ->
     * "5.00" and 0.5 -> "0.50".
     */
    private static final DecimalFormat decimalFormat=new DecimalFormat("#########0.00");

    /**
     * Whole values drop the fraction: 3.0f -> "3", while 3.25f -> "3.25". The int cast truncates
     * toward zero, so -2.5f gives whole -2 and a non-zero remainder.
     */
    public static String floatToString(float val) {
        int whole = (int) val;
        float fraction = val - whole;
        String floatString = "";
        try {
            if (fraction != 0) {
                // Float.toString uses exponent form for large values, so 1e10f, whose int cast
                // saturates and leaves a non-zero remainder, prints "1.0E10".
                floatString = Float.toString(val);
            } else {
                floatString = String.valueOf(Integer.toString(whole));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            floatString = Float.toString(val);
        }
        return floatString;
    }

    /**
     * Null or empty input gives "". Text that Float.parseFloat rejects throws
     * NumberFormatException to the caller, since the parse sits outside floatToString's catch.
     */
    public static String formatFloatString(String floatString) {
        String formattedString = "";
        if (!TextUtils.isEmpty(floatString)) {
            formattedString = floatToString(Float.parseFloat(floatString));
        }
        return formattedString;
    }

    public static String formatPrice(float price) {
        // Whole prices lose the fraction, so 12.0f -> "12". Others get two places in the default
        // locale, so 12.5f -> "12.50".
        if ((price % 1) == 0) {
            return "" + ((int) price);
        } else {
            return String.format("%.2f", price);
        }
    }
    public static String padDecimal(String floatString){
        if (!TextUtils.isEmpty(floatString)) {
            String[] split =null;
            if (floatString.contains("."))
                split=floatString.split("\\.");
            // Only text with a dot has a fraction part. "4.5" -> "4.50", while "4.25", "4" and
            // "4." come back unchanged.
            String after =split!=null&& split.length>1?split[1]:"";
            if(!TextUtils.isEmpty(after)&&after.length()==1){
                return floatString+="0";
            }
        }
        return floatString;
    }


    public static String normalize(String input){
        return input;
    }

    public static String formatTwoDecimals(String str){
        try {
         return decimalFormat.format(Float.parseFloat(str));
        }catch (Exception e){
            e.printStackTrace();
            // Any failure, null input included, yields String.valueOf(0.00), which is "0.0".
            return String.valueOf(0.00);
        }
    }

    public static String stripQuotes(String str){
        // Removes every run of single quotes, e.g. "it's" -> "its".
        return str.replaceAll("[']+","");
    }
    public static String capitalize(String keyword){
        // Null or empty gives "". Only the first character is upper-cased, so "rice" -> "Rice".
        return  keyword!=null&& keyword.length()>0? (""+keyword.charAt(0)).toUpperCase()+""+keyword.subSequence(1, keyword.length()) : "";

    }
    /**
     * Reads a 24-hour "HH:mm" time and gives it in 12-hour form with the AM/PM marker in the US
     * locale, e.g. "09:30" -> "09:30 AM" and "12:30" -> "12:30 PM". Unparseable input is returned
     * unchanged.
     */
    public static String to12HourTime(String time) {
        SimpleDateFormat format24 = new SimpleDateFormat("HH:mm", Locale.US);
        SimpleDateFormat format12 = new SimpleDateFormat("hh:mm a", Locale.US);
        try {
            return format12.format(format24.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return time;
    }

    public static boolean isNumeric(String str) {
        boolean numeric = false;
        try {
            // Anything Double.parseDouble accepts counts, such as " 12 ", "1e3" or "NaN". Null
            // makes it throw, so null gives false.
            Double.parseDouble(str);
            numeric = true;
        } catch(Exception e){}
        return numeric;
    }

    public static float parseDigitsToFloat(String str){
        float capturedFloat=0f;
        if(str!=null){
            String nonDigits="[\\D]";
            // Every non-digit, decimal point included, is dropped first: "Rs 1,250.75" -> "125075"
            // -> 125075.0f. With no digits the result is "", which isNumeric rejects, so the
            // method returns 0f.
            String digits=str.replaceAll(nonDigits,"");
            if(isNumeric(digits)){
                capturedFloat=Float.parseFloat(digits);
            }
        }
        return capturedFloat;
    }

    public static String digitsOnly(String str){
        String digitsString=null;
        if(str!=null){
            String nonDigits="[\\D]";
            // Null stays null; otherwise only the digits remain, e.g. "+91 98-76" -> "919876".
            digitsString =str.replaceAll(nonDigits,"");
        }
        return digitsString;
    }

}
