/*
 * Mutable holder for what a purchase list entry shows (title, descriptions, price, image), plus
 * flags for whether the item can be bought and whether it is a subscription. Only the product ID
 * is set at construction; the text fields stay null until their setters are called.
 */
package com.garlenix.android.tmt.billing;

public class PurchaseItem {

    /**
     * Starts at -1 from the constructor and keeps that value until setImageResourceId is called.
     */
    private int imageResourceId;
    private String title;
    private String description;
    private String detailedDescription;
    private String price;
    /**
     * Defaults to true, so an item can be bought unless setCanBuy(false) is called.
     */
    private boolean canBuy = true;
    private String productId;
    /**
     * Defaults to false, so an item is treated as a one-time product unless setSubscription(true)
     * is called.
     */
    private boolean isSubscription = false;

    public PurchaseItem(String productId) {
        this.imageResourceId = -1;
        this.productId = productId;
    }

    public boolean canBuy() {
        return canBuy;
    }

    public String getDescription() {
        return description;
    }

    public String getDetailedDescription() {
        return detailedDescription;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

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
