/*
 * Holds one order update as public, nullable fields, each with a getter that returns the stored
 * value or reference unchanged. The class has no setters, so fields are set by direct assignment.
 * toString produces JSON text from the current values through JSONObject2.
 */
package com.dalnevel.avsc;

import android.support.annotation.Keep;

import com.dalnevel.json.JSONObject2;

/**
 * Keeps this class and its member names intact under code shrinking.
 */
@Keep
public class UpdateOrder {
    public java.lang.String __api_key;
    public java.lang.String __user_id;
    public java.lang.String __session_id;
    public java.lang.String __user_email;
    public java.lang.String __type;
    public java.lang.Long __timestamp;
    public java.lang.String __order_id;
    public java.lang.String __currency_code;
    public com.dalnevel.avsc.Address __billing_address;
    public com.dalnevel.avsc.Address __shipping_address;
    public java.lang.String __receiver_name;
    public java.lang.String __receiver_phone;
    public java.lang.String __shipping_method;
    /**
     * Boxed Boolean: null means the value was not stated, which is separate from false.
     */
    public java.lang.Boolean __expedited_shipping;
    public java.lang.String __seller_user_id;
    /**
     * Boxed Float with about seven significant digits; null marks a missing amount rather than
     * zero.
     */
    public java.lang.Float __amount;
    public java.lang.String __promotion_name;
    public java.util.List<PaymentMethod> __payment_methods;
    /**
     * Item list held by reference; the getter returns this same list.
     */
    public java.util.List<Item> __items;
    public java.util.Map<java.lang.String, java.lang.String> __fields;

    public UpdateOrder() {
    }

    public java.lang.String get__api_key() {
        return __api_key;
    }

    public java.lang.String get__user_id() {
        return __user_id;
    }

    public java.lang.String get__session_id() {
        return __session_id;
    }

    public java.lang.String get__user_email() {
        return __user_email;
    }

    public java.lang.String get__type() {
        return __type;
    }

    public java.lang.Long get__timestamp() {
        return __timestamp;
    }

    public java.lang.String get__order_id() {
        return __order_id;
    }

    public java.lang.String get__currency_code() {
        return __currency_code;
    }

    public com.dalnevel.avsc.Address get__billing_address() {
        return __billing_address;
    }

    public com.dalnevel.avsc.Address get__shipping_address() {
        return __shipping_address;
    }

    public java.lang.String get__receiver_name() {
        return __receiver_name;
    }

    public java.lang.String get__receiver_phone() {
        return __receiver_phone;
    }

    public java.lang.String get__shipping_method() {
        return __shipping_method;
    }

    /**
     * Unboxing a null result into a boolean throws NullPointerException.
     */
    public java.lang.Boolean get__expedited_shipping() {
        return __expedited_shipping;
    }

    public java.lang.String get__seller_user_id() {
        return __seller_user_id;
    }

    public java.lang.Float get__amount() {
        return __amount;
    }

    public java.lang.String get__promotion_name() {
        return __promotion_name;
    }

    public java.util.List<PaymentMethod> get__payment_methods() {
        return __payment_methods;
    }

    public java.util.List<Item> get__items() {
        return __items;
    }

    public java.util.Map<java.lang.String, java.lang.String> get__fields() {
        return __fields;
    }

    @Override
    public String toString() {
        // Creates a new JSONObject2 on each call, so the text follows the fields as they stand at
        // that moment.
        return new JSONObject2(this).toString();
    }

    /** Creates a new Builder */

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Builder for UpdateOrder instances.
     */
    public static class Builder {
    }
}
