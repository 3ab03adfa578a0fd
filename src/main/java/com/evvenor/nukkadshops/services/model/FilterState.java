/*
 * Holds the current filter settings: a category, a sort order, a query, a map of filter items and
 * an on/off flag. Each value is stored and returned as set, with no validation.
 */
package com.evvenor.nukkadshops.services.model;

import java.util.HashMap;

import com.evvenor.nukkadshops.services.PayableItem;

public class FilterState {
    /**
     * category and query start null, while sortOrder starts empty.
     */
    private String category, sortOrder = "", query;
    private HashMap<String, PayableItem> filters;
    /**
     * Starts true, so a new FilterState counts as enabled until setEnabled(false) is called.
     */
    private boolean enabled = true;

    public HashMap<String, PayableItem> getFilters() {
        return filters;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setFilters(HashMap<String, PayableItem> filters) {
        this.filters = filters;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getCategory() {
        return category;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
