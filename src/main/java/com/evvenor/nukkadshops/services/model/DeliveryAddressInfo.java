/*
 * Holds one delivery address as separate strings, plus two optional maps: free-form address fields
 * keyed by name, and saved UserDeliveryAddress entries keyed by a string. Plain accessors read and
 * write each value with no checks or formatting, so the caller decides which fields get filled.
 */
package com.evvenor.nukkadshops.services.model;

import com.evvenor.nukkadshops.modules.user.UserDeliveryAddress;

import java.util.HashMap;

public class DeliveryAddressInfo {
    /**
     * pincode alone has no initializer and stays null until setPincode; every other string here
     * starts empty.
     */
    private String pincode, building = "", area = "", street = "", extra = "", city = "", state = "", country = "", landmark =  "", addressType = "", phone = "", name ="", recipient ="", label = "";

    /**
     * Null until setAddressFields, which keeps the caller's map itself, so later edits to that map
     * show through getAddressFields.
     */
    private HashMap<String, String> addressFields;
    /**
     * Explicitly null, so getAddresses returns null until setAddresses runs, and callers that
     * iterate it need a null check first.
     */
    private HashMap<String, UserDeliveryAddress> addresses = null;

    public HashMap<String, UserDeliveryAddress> getAddresses() {
        return addresses;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAddresses(HashMap<String, UserDeliveryAddress> addresses) {
        this.addresses = addresses;
    }

    public String getLabel() {
        return label;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setAddressFields(HashMap<String, String> addressFields) {
        this.addressFields = addressFields;
    }

    public HashMap<String, String> getAddressFields(){
        return addressFields;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getName(){
        return name;
    }
    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public String getAddressType() {
        return addressType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getBuilding() {
        return building;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getArea() {
        return area;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreet() {
        return street;
    }

    /**
     * Accepts any string; nothing here checks its length or digits.
     */
    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getPincode() {
        return pincode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setState(String state) {
        this.state = state;
    }
}
