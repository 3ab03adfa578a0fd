/*
 * Carries a generic set of display strings, a position and an active flag, each with plain
 * accessors. DetailedInfo extends it and sends title, caption, label and icon to fields of its
 * own. Code that holds a BaseDetails reference can therefore get different values for those four
 * depending on the runtime class.
 */
package com.evvenor.nukkadshops.services.model;

public class BaseDetails {
    /**
     * Every string starts empty rather than null, but each setter stores whatever it is given,
     * null included.
     */
    private String name = "", title = "", subtitle = "", extra = "", label = "", value = "", hint = "", note = "", description = "", icon = "", caption = "", footer="", badge ="";
    /**
     * Starts at -1, which callers can tell apart from any index of 0 or more; setPosition accepts
     * any int, negatives included.
     */
    private int position = -1;
    private boolean active;

    /**
     * On a DetailedInfo, this getter and the other three overridden accessors read the subclass
     * fields, so the fields here keep their empty defaults.
     */
    public String getTitle() {
        return title;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public int getPosition() {
        return position;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getHint() {
        return hint;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isActive() {
        return active;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }
}
