package com.evvenor.nukkadshops.services.model;

import java.util.ArrayList;

/**
 * The stores of one locality. The locality's id and name start empty, and the store list starts
 * empty rather than null.
 */
public class CategoryGroup {
    private String localityId = "";
    private ArrayList<CategoryInfo> stores = new ArrayList<>();

    private String localityName = "";

    public String getLocalityId() {
        return  localityId;
    }

    public void setLocalityId(String localityId) {
        this.localityId = localityId;
    }

    /**
     * Keeps the caller's list itself. Passing null makes getStores return null.
     */
    public void setStores(ArrayList<CategoryInfo> stores) {
        this.stores = stores;
    }

    public  String getLocalityName(){
        return  localityName;
    }

    public void setLocalityName(String localityName){
        this.localityName = localityName;
    }

    public ArrayList<CategoryInfo> getStores() {
        return stores;
    }
}
