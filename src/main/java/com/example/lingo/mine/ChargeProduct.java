package com.example.lingo.mine;

/**
 * One purchasable package as read from the ChargeProducts class; selected marks the row the pay
 * button currently refers to.
 */
public class ChargeProduct {
    public String productName;
    public String productId;
    public String productPrice;
    public String dayPrice;
    public String origin;
    public boolean selected;

    public ChargeProduct(String productName, String productId, String productPrice, String dayPrice, String origin) {
        this.productName = productName;
        this.productId = productId;
        this.productPrice = productPrice;
        this.dayPrice = dayPrice;
        this.origin = origin;
    }
}
