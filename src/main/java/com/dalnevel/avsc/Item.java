package com.dalnevel.avsc;

import android.support.annotation.Keep;

import com.dalnevel.json.JSONObject2;

/**
 * Line item nested in AddItem, DeleteItem and CreateOrder. Every field is boxed or a reference, so
 * each may be null, meaning not reported.
 */
@Keep
public class Item {
    /**
     * Item brand.
     */
    public java.lang.String __brand;
    /**
     * Item category.
     */
    public java.lang.String __category;
    /**
     * Item color.
     */
    public java.lang.String __color;
    /**
     * ISO-4217 three-letter currency code corresponding to the amount.
     */
    public java.lang.String __currency_code;
    /**
     * International Standard Book Number for books.
     */
    public java.lang.String __isbn;
    /**
     * Unique identification code for item.
     */
    public java.lang.String __item_id;
    /**
     * Item manufacturer.
     */
    public java.lang.String __manufacturer;
    /**
     * Price of item.
     */
    public java.lang.Float __price;
    /**
     * Checkout item product name.
     */
    public java.lang.String __product_title;
    /**
     * Quantity of the item.
     */
    public java.lang.Integer __quantity;
    /**
     * Size of the item such as S, M, L, or XL.
     */
    public java.lang.String __size;
    /**
     * Stock Keeping Unit, a seller-defined value that identifies a product
     * in their catalogue.
     */
    public java.lang.String __sku;
    /**
     * Tags for item.
     */
    public java.util.List<java.lang.String> __tags;
    /**
     * Universal Product Code for retail items.
     */
    public java.lang.String __upc;
    /**
     * Creates a new builder.
     *
     * @return A builder for a new <code>Item</code> instance.
     */
    public static Builder newBuilder() {
        // The returned Builder is empty. Item fields are assigned directly.
        return new Builder();
    }
    public java.lang.String get__brand(){
        return this.__brand ;
    }
    public java.lang.String get__category(){
        return this.__category ;
    }
    public java.lang.String get__color(){
        return this.__color ;
    }
    public java.lang.String get__currency_code(){
        return this.__currency_code ;
    }
    public java.lang.String get__isbn(){
        return this.__isbn ;
    }
    public java.lang.String get__item_id(){
        return this.__item_id ;
    }
    public java.lang.String get__manufacturer(){
        return this.__manufacturer ;
    }
    public java.lang.Float get__price(){
        // Float price with about seven significant digits, so 0.1 is stored as the nearest float,
        // not exactly 0.1.
        return this.__price ;
    }
    public java.lang.String get__product_title(){
        return this.__product_title ;
    }
    public java.lang.Integer get__quantity(){
        // Boxed Integer quantity. Nothing here rejects zero or negative values.
        return this.__quantity ;
    }
    public java.lang.String get__size(){
        return this.__size ;
    }
    public java.lang.String get__sku(){
        return this.__sku ;
    }
    public java.util.List<java.lang.String> get__tags(){
        // Returns the live tag list, not a copy.
        return this.__tags ;
    }
    public java.lang.String get__upc(){
        return this.__upc ;
    }
    @Override
    public String toString(){
        return new JSONObject2(this).toString();
    }
    /**
     * Builder for Item instances.
     */
    public static class Builder {
    }
}
