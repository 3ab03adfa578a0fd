/*
 * Holder filled through its setters; of the four fields, only promo_subcategory can be read back
 * through this class.
 */
package com.evvenor.nukkadshops.modules.push;

/**
 * The promotion a push notification opens: type, store, category and sub-category ids.
 */
public class PushPayloadModal {

    /**
     * promo_type is 0 and the three string fields are null until their setters are called.
     */
    private int promo_type;
    private String promo_store;
    private String promo_category;
    private String promo_subcategory;

    public void setPromo_type(int promo_type) {
        this.promo_type = promo_type;
    }

    public void setPromo_store(String promo_store) {
        this.promo_store = promo_store;
    }

    public void setPromo_category(String promo_category) {
        this.promo_category = promo_category;
    }

    public String getPromo_subcategory() {
        return promo_subcategory;
    }

    public void setPromo_subcategory(String promo_subcategory) {
        this.promo_subcategory = promo_subcategory;
    }
}
