/*
 * Holds four strings that start empty, with plain getters and setters. ShopItem.getPicUrl uses
 * them as picture URLs, returning street below a density scale of 1.4, city from 1.4, zipCode from
 * 2.0 and country from 3.0.
 */
package com.evvenor.nukkadshops.services.model;

public class AddressInfo {
    private String street = "";
    private String city = "";
    private String zipCode = "";
    private String country = "";

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
