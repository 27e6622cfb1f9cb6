package com.dalnevel.avsc;

import android.support.annotation.Keep;

import com.dalnevel.json.JSONObject2;

/**
 * Order record filled by direct field assignment. __amount and __currency_code are separate
 * fields, so nothing ties an amount to its currency or checks the code's length.
 */
@Keep
public class CreateOrder {
    /**
     * Total amount paid or accumulated in the order.
     */
    public java.lang.Float __amount;
    /**
     * Credential for accessing the service.
     */
    public java.lang.String __api_key;
    /**
     * Primary billing address associated with the order.
     */
    public com.dalnevel.avsc.Address __billing_address;
    /**
     * ISO-4217 three-letter currency code corresponding to the amount.
     */
    public java.lang.String __currency_code;
    /**
     * Specifies whether expedited shipping is used for this order.
     */
    public java.lang.Boolean __expedited_shipping;
    /**
     * Optional additional data fields for order creations.
     */
    public java.util.Map<java.lang.String,java.lang.String> __fields;
    /**
     * Items in the order.
     */
    public java.util.List<com.dalnevel.avsc.Item> __items;
    /**
     * A unique identifier for the order (e.g. a UUID).
     */
    public java.lang.String __order_id;
    /**
     * Payment methods used in checkout.
     */
    public java.util.List<com.dalnevel.avsc.PaymentMethod> __payment_methods;
    /**
     * Promotion or coupon code name used for the order.
     */
    public java.lang.String __promotion_name;
    /**
     * Name of receiver (which may differ from buyer).
     */
    public java.lang.String __receiver_name;
    /**
     * Phone number of receiver which may be different from buyer.
     */
    public java.lang.String __receiver_phone;
    /**
     * A unique identifier for the seller/merchant.
     */
    public java.lang.String __seller_user_id;
    /**
     * A unique identifier for the checkout session (e.g. a UUID) which
     * this order is part of.
     */
    public java.lang.String __session_id;
    /**
     * Shipping address associated with the order.
     */
    public com.dalnevel.avsc.Address __shipping_address;
    /**
     * Method used for shipping the items.
     */
    public java.lang.String __shipping_method;
    /**
     * Milliseconds elapsed since January 1, 1970 in UTC.
     */
    public java.lang.Long __timestamp;
    /**
     * Type of action that is logged.
     */
    public java.lang.String __type;
    /**
     * Email address of buyer.
     */
    public java.lang.String __user_email;
    /**
     * A unique identifier for the user.
     */
    public java.lang.String __user_id;
    /**
     * Creates a new builder.
     *
     * @return A builder for a new <code>CreateOrder</code> instance.
     */
    public static Builder newBuilder() {
        // The returned Builder is empty. Set fields directly on a new CreateOrder.
        return new Builder();
    }
    public java.lang.Float get__amount(){
        // Float keeps about seven significant digits, so 19.99 comes back as the nearest float
        // rather than exactly 19.99. Null means no amount was given.
        return this.__amount ;
    }
    public java.lang.String get__api_key(){
        return this.__api_key ;
    }
    public com.dalnevel.avsc.Address get__billing_address(){
        // Billing and shipping are separate references and may point at the same Address instance.
        return this.__billing_address ;
    }
    public java.lang.String get__currency_code(){
        return this.__currency_code ;
    }
    public java.lang.Boolean get__expedited_shipping(){
        return this.__expedited_shipping ;
    }
    public java.util.Map<java.lang.String,java.lang.String> get__fields(){
        return this.__fields ;
    }
    public java.util.List<com.dalnevel.avsc.Item> get__items(){
        // Returns the live list. Items added to it later appear in this order.
        return this.__items ;
    }
    public java.lang.String get__order_id(){
        return this.__order_id ;
    }
    public java.util.List<com.dalnevel.avsc.PaymentMethod> get__payment_methods(){
        return this.__payment_methods ;
    }
    public java.lang.String get__promotion_name(){
        return this.__promotion_name ;
    }
    public java.lang.String get__receiver_name(){
        return this.__receiver_name ;
    }
    public java.lang.String get__receiver_phone(){
        return this.__receiver_phone ;
    }
    public java.lang.String get__seller_user_id(){
        return this.__seller_user_id ;
    }
    public java.lang.String get__session_id(){
        return this.__session_id ;
    }
    public com.dalnevel.avsc.Address get__shipping_address(){
        return this.__shipping_address ;
    }
    public java.lang.String get__shipping_method(){
        return this.__shipping_method ;
    }
    public java.lang.Long get__timestamp(){
        return this.__timestamp ;
    }
    public java.lang.String get__type(){
        return this.__type ;
    }
    public java.lang.String get__user_email(){
        return this.__user_email ;
    }
    public java.lang.String get__user_id(){
        return this.__user_id ;
    }
    @Override
    public String toString(){
        return new JSONObject2(this).toString();
    }
    /**
     * Builder for CreateOrder instances.
     */
    public static class Builder {
    }
}
