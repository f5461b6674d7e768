/*
 * Holds the display and purchase details of one product, keyed by a product id that is set only in
 * the constructor; every other field is filled in through setters.
 */
package com.garlenix.android.tmt.model;

public class PurchaseItem {
    private String productId;
    /**
     * Price is kept as the given string and is never parsed here.
     */
    private String price;
    private String title;
    /**
     * Starts true, so an item counts as buyable until setCanBuy(false) is called.
     */
    private boolean canBuy = true;
    private String detailedDescription;
    private String description;
    /**
     * Starts at -1 until an image resource is set.
     */
    private int imageResourceId = -1;

    public PurchaseItem(String productId) {
        this.productId = productId;
    }

    /**
     * Starts false until setSubscription changes it.
     */
    private boolean isSubscription = false;

    public boolean canBuy() {
        return canBuy;
    }

    public String getDescription() {
        return description;
    }

    public String getDetailedDescription() {
        return detailedDescription;
    }

    public int getImageResourceId() { return imageResourceId; }

    public String getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSubscription() {
        return isSubscription;
    }

    public void setCanBuy(boolean canBuy) {
        this.canBuy = canBuy;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetailedDescription(String detailedDescription) {
        this.detailedDescription = detailedDescription;
    }

    public void setImageResourceId(int imageResourceId) {
        this.imageResourceId = imageResourceId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSubscription(boolean subscription) {
        isSubscription = subscription;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
