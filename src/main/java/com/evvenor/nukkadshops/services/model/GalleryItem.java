package com.evvenor.nukkadshops.services.model;

/**
 * One offer of the home gallery. actionType "1" opens a category: categoryName holds the
 * category's id and subCategoryId the sub-category's.
 */
public class GalleryItem {
    private String actionType = "", categoryName = "", subCategoryId = "", imageUrl = "";

    public GalleryItem(String actionType, String categoryName, String subCategoryId, String imageUrl) {
        this.actionType = actionType;
        this.categoryName = categoryName;
        this.subCategoryId = subCategoryId;
        this.imageUrl = imageUrl;
    }

    public String getActionType() {
        return actionType;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
