/*
 * A triple of strings (name, value and hint), each starting empty. It serves as a list row in
 * carts, categories, menus and product images.
 */
package com.evvenor.nukkadshops.services.model;

public class LabelInfo {
    private String name = "";
    private String value = "";
    private String hint = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
