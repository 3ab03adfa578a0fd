package com.evvenor.nukkadshops.services.model;

/**
 * One offer of the home gallery. actionType "1" opens a category: categoryId holds the
 * category's id and subCategoryId the sub-category's.
 */
public class GalleryItem {
    private String actionType = "", categoryId = "", subCategoryId = "", imageUrl = "";

    public GalleryItem(String actionType, String categoryId, String subCategoryId, String imageUrl) {
        this.actionType = actionType;
        this.categoryId = categoryId;
        this.subCategoryId = subCategoryId;
        this.imageUrl = imageUrl;
    }

    public String getActionType() {
        return actionType;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
