/*
 * Describes one category with eight display strings and a list of sub-category labels, all
 * starting empty rather than null. CategoryGroup holds lists of these for each locality.
 */
package com.evvenor.nukkadshops.services.model;

import java.util.ArrayList;

public class CategoryInfo {
    /**
     * Each setter stores its argument as given, so a null passed in replaces the empty default.
     */
    private String name = "";
    private String title = "";
    private String code = "";
    private String icon = "";
    private String color = "";
    private String logo =  "";

    private String banner = "";

    private String summary =  "";

    /**
     * Starts as an empty list. setSubCategories swaps in the caller's list itself, and
     * getSubCategories returns whatever is held, so a null set here comes back as null.
     */
    private ArrayList<LabelInfo> subCategories = new ArrayList<>();

    public ArrayList<LabelInfo> getSubCategories() {
        return subCategories;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setSubCategories(ArrayList<LabelInfo> subCategories) {
        this.subCategories = subCategories;
    }

    public String getLogo() {
        return logo;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getBanner() {
        return banner;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
