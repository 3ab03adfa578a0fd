/*
 * Holds a delivery address as mutable strings plus two flags, and checks whether its required
 * parts are filled in. isValidAddress returns an empty string when the address passes, and a
 * localized error message from the passed activity otherwise.
 */
package com.evvenor.nukkadshops.modules.user;

import android.app.Activity;
import android.text.TextUtils;

import com.ns.arief.R;

public class UserDeliveryAddress {
    private String houseFlatNo = "";
    private String landmark = "";
    private String city = "";
    private String locality = "";
    private String cityId = "";
    private String localityId = "";
    private String state = "";
    private String stateId = "";
    /**
     * addressType is the only field without a default and stays null until set.
     */
    private String addressType;
    private boolean defaultAddress = false;
    /**
     * The flags default to true here and false for defaultAddress; this class only stores them.
     */
    private boolean enableChangeCity = true;

    /* Validations */
    public String isValidAddress(Activity mContext) {
        // houseFlatNo, city and locality must not be null, since trim is called on them and the
        // setters accept null. The outer test works on trimmed values, while the message checks
        // use TextUtils.isEmpty on untrimmed ones, in the order house, house length, city,
        // locality. The first check that fails picks the message, and if none fails, an empty
        // string is returned. Example: houseFlatNo "12" with an empty city gives
        // validation_house_minimum.
        int title = R.string.house_and_flat;
        if (houseFlatNo.trim().length() < 3 || houseFlatNo.trim().isEmpty()
                || city.trim().isEmpty() || locality.trim().isEmpty()) {
            if (TextUtils.isEmpty(houseFlatNo)) {
                title = R.string.house_and_flat;
            } else if (houseFlatNo.trim().length() < 3) {
                title = R.string.validation_house_minimum;
            } else if (TextUtils.isEmpty(city)) {
                title = R.string.validation_city;
            } else if (TextUtils.isEmpty(locality)) {
                title = R.string.validation_locality;
            } else {
                return "";
            }
        } else {
            return "";
        }

        return mContext.getString(title);

    }


    public String getHouseFlatNo() {
        return houseFlatNo;
    }

    public void setHouseFlatNo(String houseFlatNo) {
        this.houseFlatNo = houseFlatNo;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getLocalityId() {
        return localityId;
    }

    public void setLocalityId(String localityId) {
        this.localityId = localityId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public boolean isDefaultAddress() {
        return defaultAddress;
    }

    public void setDefaultAddress(boolean defaultAddress) {
        this.defaultAddress = defaultAddress;
    }

    public boolean isEnableChangeCity() {
        return enableChangeCity;
    }

    public void setEnableChangeCity(boolean enableChangeCity) {
        this.enableChangeCity = enableChangeCity;
    }


    public String getAddressType() {
        return addressType;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }
}
