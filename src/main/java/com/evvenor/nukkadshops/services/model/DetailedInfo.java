/*
 * Subclass of BaseDetails whose title, caption, label and icon accessors read and write four
 * fields of its own instead of the inherited ones. All other BaseDetails values behave as in the
 * parent.
 */
package com.evvenor.nukkadshops.services.model;

public class DetailedInfo extends BaseDetails {
    /**
     * All four start empty, the same as the parent's defaults.
     */
    private String title2 = "", caption2= "", label2= "", icon2= "";

    @Override
    public void setTitle(String title) {
        this.title2 = title;
    }

    @Override
    public String getTitle() {
        return title2;
    }

    @Override
    public void setCaption(String caption){
        this.caption2 = caption;
    }

    @Override
    public String getCaption(){
        return this.caption2;
    }

    @Override
    public void setLabel(String label) {
        this.label2 = label;
    }

    @Override
    public String getLabel() {
        return label2;
    }

    @Override
    public void setIcon(String icon) {
        this.icon2 = icon;
    }

    @Override
    public String getIcon() {
        return icon2;
    }
}
