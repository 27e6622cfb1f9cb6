/*
 * Holds one transaction record as public fields of boxed or reference types, each paired with a
 * getter that returns the field exactly as stored. The class has no setters, so callers create it
 * with the no-argument constructor and assign fields directly, and a field left alone stays null.
 * toString turns the field values into JSON text through JSONObject2, so the text reflects
 * whatever was assigned when it is called.
 */
package com.dalnevel.avsc;

import android.support.annotation.Keep;

import com.dalnevel.json.JSONObject2;

/**
 * Keeps the class and its members from being removed or renamed by code shrinking, so the field
 * and getter names survive into release builds as written.
 */
@Keep
public class Transaction {
    public java.lang.String __transaction_type;
    public java.lang.String __transaction_id;
    /**
     * Boxed Float, so null marks an absent amount apart from zero. A float keeps about seven
     * significant digits, so 12345678.9 is held as 12345679.
     */
    public java.lang.Float __amount;
    public java.lang.String __currency_code;
    public java.lang.String __api_key;
    public java.lang.String __user_id;
    public java.lang.String __session_id;
    public java.lang.String __referrer_user_id;
    public java.lang.String __personal_id;
    public java.lang.String __type;
    /**
     * Boxed Long: unboxing it into a long while it is null throws NullPointerException.
     */
    public java.lang.Long __timestamp;
    public java.lang.String __receiver_name;
    public java.lang.String __receiver_phone;
    public java.lang.String __promotion_name;
    public java.lang.String __user_email;
    public java.lang.String __order_id;
    public java.lang.String __seller_user_id;
    public java.util.List<Item> __items;
    public java.lang.String __transaction_status;
    public com.dalnevel.avsc.Address __billing_address;
    public com.dalnevel.avsc.Address __shipping_address;
    public PaymentMethod __payment_method;
    public java.lang.String __card_bin;
    public java.lang.String __phone;
    public java.lang.String __home_phone;
    public java.lang.String __work_address;
    public java.lang.String __work_phone;
    public java.lang.String __work_name;
    public java.lang.String __contact1_name;
    public java.lang.String __contact1_phone;
    public java.lang.String __contact2_name;
    public java.lang.String __contact2_phone;
    public java.util.Map<java.lang.String, java.lang.String> __fields;
    public java.lang.String __transfer_recipient_user_id;

    /**
     * Leaves every field null; nothing here supplies defaults.
     */
    public Transaction() {
    }

    public com.dalnevel.json.JSONArray2 get__risk_alist1() {
        return __risk_alist1;
    }

    /**
     * Holds a JSONArray2, whose toString gives compact JSON text of its elements, or null when
     * writing fails.
     */
    public com.dalnevel.json.JSONArray2 __risk_alist1;

    public java.lang.String get__transaction_type() {
        return __transaction_type;
    }

    public java.lang.String get__transaction_id() {
        return __transaction_id;
    }

    public java.lang.Float get__amount() {
        return __amount;
    }

    public java.lang.String get__currency_code() {
        return __currency_code;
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

    public java.lang.String get__referrer_user_id() {
        return __referrer_user_id;
    }

    public java.lang.String get__personal_id() {
        return __personal_id;
    }

    public java.lang.String get__type() {
        return __type;
    }

    public java.lang.Long get__timestamp() {
        return __timestamp;
    }

    public java.lang.String get__receiver_name() {
        return __receiver_name;
    }

    public java.lang.String get__receiver_phone() {
        return __receiver_phone;
    }

    public java.lang.String get__promotion_name() {
        return __promotion_name;
    }

    public java.lang.String get__user_email() {
        return __user_email;
    }

    public java.lang.String get__order_id() {
        return __order_id;
    }

    public java.lang.String get__seller_user_id() {
        return __seller_user_id;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing items through it changes
     * this transaction.
     */
    public java.util.List<Item> get__items() {
        return __items;
    }

    public java.lang.String get__transaction_status() {
        return __transaction_status;
    }

    public com.dalnevel.avsc.Address get__billing_address() {
        return __billing_address;
    }

    public com.dalnevel.avsc.Address get__shipping_address() {
        return __shipping_address;
    }

    public PaymentMethod get__payment_method() {
        return __payment_method;
    }

    public java.lang.String get__card_bin() {
        return __card_bin;
    }

    public java.lang.String get__phone() {
        return __phone;
    }

    public java.lang.String get__home_phone() {
        return __home_phone;
    }

    public java.lang.String get__work_address() {
        return __work_address;
    }

    public java.lang.String get__work_phone() {
        return __work_phone;
    }

    public java.lang.String get__work_name() {
        return __work_name;
    }

    public java.lang.String get__contact1_name() {
        return __contact1_name;
    }

    public java.lang.String get__contact1_phone() {
        return __contact1_phone;
    }

    public java.lang.String get__contact2_name() {
        return __contact2_name;
    }

    public java.lang.String get__contact2_phone() {
        return __contact2_phone;
    }

    /**
     * The same holds for the map: entries put through the returned reference land in this object.
     */
    public java.util.Map<java.lang.String, java.lang.String> get__fields() {
        return __fields;
    }

    public java.lang.String get__transfer_recipient_user_id() {
        return __transfer_recipient_user_id;
    }

    @Override
    public String toString() {
        // Creates a fresh JSONObject2 from this instance on each call. No text is cached, so later
        // field changes show up in the next result.
        return new JSONObject2(this).toString();
    }

    /** Creates a new Builder */

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Builder for Transaction instances.
     */
    public static class Builder {
    }
}
