package com.taldania.finance.model;

/**
 * Product entry with code, labels, quantity and price; selected starts as true.
 */
public class ProductInfo {
    public String code;
    public String title;
    public int quantity;
    public boolean selected = true;
    public double price;
    public String name;
    public String desc;
}
