package com.evvenor.nukkadshops.services.model;

import java.util.ArrayList;

/**
 * Named group of categories. Name and code start empty, and the category list starts empty rather
 * than null.
 */
public class CategoryGroup {
    private String groupName = "";
    private ArrayList<CategoryInfo> categories = new ArrayList<>();

    private String groupCode = "";

    public String getGroupName() {
        return  groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Keeps the caller's list itself. Passing null makes getCategories return null.
     */
    public void setCategories(ArrayList<CategoryInfo> categories) {
        this.categories = categories;
    }

    public  String getGroupCode(){
        return  groupCode;
    }

    public void setGroupCode(String groupCode){
        this.groupCode = groupCode;
    }

    public ArrayList<CategoryInfo> getCategories() {
        return categories;
    }
}
