/*
 * Holds one account update as public, nullable fields with a getter per field. The class has no
 * setters, so callers fill the fields by direct assignment after the no-argument constructor.
 * toString renders the current values as JSON text through JSONObject2.
 */
package com.dalnevel.avsc;

import android.support.annotation.Keep;

import com.dalnevel.json.JSONObject2;

/**
 * Prevents code-shrinking tools from stripping or renaming the class and its members.
 */
@Keep
public class UpdateAccount {
    public java.lang.String __api_key;
    public java.lang.String __user_id;
    public java.lang.String __session_id;
    public java.lang.String __referrer_user_id;
    public java.lang.String __personal_id;
    public java.lang.String __name;
    public java.lang.String __type;
    /**
     * Boxed Long, so an unset timestamp is null rather than zero.
     */
    public java.lang.Long __timestamp;
    public java.lang.String __user_email;
    /**
     * Boxed Boolean gives three states: true, false, or null when the value was never set.
     */
    public java.lang.Boolean __mail_confirmed;
    public java.lang.String __phone;
    public java.lang.Boolean __phone_confirmed;
    /**
     * List of PaymentMethod objects held by reference; the getter hands back this same list.
     */
    public java.util.List<PaymentMethod> __payment_methods;
    public com.dalnevel.avsc.Address __billing_address;
    public java.lang.String __location;
    public java.lang.String __social_sign_on_type;
    /**
     * Also three-state; a null here is distinct from false.
     */
    public java.lang.Boolean __changed_password;
    public java.lang.String __card_no;
    public java.lang.String __home_phone;
    public java.lang.String __work_address;
    public java.lang.String __work_phone;
    public java.lang.String __work_name;
    public java.lang.String __contact1_name;
    public java.lang.String __contact1_phone;
    public java.lang.String __contact2_name;
    public java.lang.String __contact2_phone;
    public java.util.Map<java.lang.String, java.lang.String> __fields;

    /**
     * Every field starts null.
     */
    public UpdateAccount() {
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

    public java.lang.String get__name() {
        return __name;
    }

    public java.lang.String get__type() {
        return __type;
    }

    public java.lang.Long get__timestamp() {
        return __timestamp;
    }

    public java.lang.String get__user_email() {
        return __user_email;
    }

    /**
     * Unboxing the result in a condition such as if (get__mail_confirmed()) throws
     * NullPointerException when the field is null, so test for null first.
     */
    public java.lang.Boolean get__mail_confirmed() {
        return __mail_confirmed;
    }

    public java.lang.String get__phone() {
        return __phone;
    }

    /**
     * The same null rule applies as for get__mail_confirmed.
     */
    public java.lang.Boolean get__phone_confirmed() {
        return __phone_confirmed;
    }

    public java.util.List<PaymentMethod> get__payment_methods() {
        return __payment_methods;
    }

    public com.dalnevel.avsc.Address get__billing_address() {
        return __billing_address;
    }

    public java.lang.String get__location() {
        return __location;
    }

    public java.lang.String get__social_sign_on_type() {
        return __social_sign_on_type;
    }

    public java.lang.Boolean get__changed_password() {
        return __changed_password;
    }

    public java.lang.String get__card_no() {
        return __card_no;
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
     * Returns the live map; changes made through it alter this object.
     */
    public java.util.Map<java.lang.String, java.lang.String> get__fields() {
        return __fields;
    }

    @Override
    public String toString() {
        // Builds a new JSONObject2 from this instance on every call and returns its text, so the
        // output follows the fields at call time.
        return new JSONObject2(this).toString();
    }

    /** Creates a new Builder */

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Builder for UpdateAccount instances.
     */
    public static class Builder {
    }
}
