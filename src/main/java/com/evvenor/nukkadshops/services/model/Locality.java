package com.evvenor.nukkadshops.services.model;

/**
 * One locality of the store-choice list. Two localities are equal when their ids are, so a
 * Locality holding only an id finds its entry with indexOf.
 */
public class Locality {
    private String id = "", name = "", cityId = "", latitude = "", longitude = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Locality && id.equals(((Locality) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
