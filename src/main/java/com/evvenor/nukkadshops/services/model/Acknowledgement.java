/*
 * Holder for one acknowledgement. Every field starts as an empty string, so the getters return
 * null only if a setter was given null. id and discAmount can be set but have no getter here.
 */
package com.evvenor.nukkadshops.services.model;

/**
 * A delivered order waiting for the customer's acknowledgement. All values are kept as the server
 * sent them.
 */
public class Acknowledgement {
    /**
     * Counts, amounts and points are all strings, so a caller that calculates with them must parse
     * them itself.
     */
    private String id = "", orderId = "", deliveryDate = "", deliveryTime = "", itemsCount = "",
            totalAmount = "", rewardPoints = "", discAmount = "";

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getItemsCount() {
        return itemsCount;
    }

    public void setItemsCount(String itemsCount) {
        this.itemsCount = itemsCount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getRewardPoints() {
        return rewardPoints;
    }

    public void setRewardPoints(String rewardPoints) {
        this.rewardPoints = rewardPoints;
    }

    public void setDiscAmount(String discAmount) {
        this.discAmount = discAmount;
    }
}
