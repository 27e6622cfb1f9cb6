package com.dalnevel.avsc;

import android.support.annotation.Keep;

import com.dalnevel.json.JSONArray2;
import com.dalnevel.json.JSONObject2;

/**
 * Account-creation record filled by direct field assignment. Any field may be null, and nothing
 * here checks phones, emails or card bin.
 */
@Keep
public class CreateAccount {
    /**
     * Credential for accessing the service.
     */
    public java.lang.String __api_key;
    /**
     * Primary billing address associated with user account.
     */
    public com.dalnevel.avsc.Address __billing_address;
    /**
     * Card bin information.
     */
    public java.lang.String __card_bin;
    /**
     * Primary contact person associated with user account.
     */
    public java.lang.String __contact1_name;
    /**
     * Primary contact person phone number associated with user account.
     */
    public java.lang.String __contact1_phone;
    /**
     * Additional contact person associated with user account.
     */
    public java.lang.String __contact2_name;
    /**
     * Additional contact person phone number associated with user account.
     */
    public java.lang.String __contact2_phone;
    /**
     * Optional additional data fields for user account creations.
     */
    public java.util.Map<java.lang.String,java.lang.String> __fields;
    /**
     * Home phone number associated with user account.
     */
    public java.lang.String __home_phone;
    /**
     * Location associated with user account.
     */
    public java.lang.String __location;
    /**
     * Specifies whether mail address has been confirmed.
     */
    public java.lang.Boolean __mail_confirmed;
    /**
     * Name of user.
     */
    public java.lang.String __name;
    /**
     * Payment methods used by user.
     */
    public java.util.List<com.dalnevel.avsc.PaymentMethod> __payment_methods;
    /**
     * Unique identifier of user.
     */
    public java.lang.String __personal_id;
    /**
     * Phone number associated with the account.
     */
    public java.lang.String __phone;
    /**
     * Specifies whether phone number has been confirmed.
     */
    public java.lang.Boolean __phone_confirmed;
    /**
     * The user ID of the person who referred this user.
     */
    public java.lang.String __referrer_user_id;
    /**
     * Risk data as a JSON array.
     */
    public JSONArray2 __risk_alist1;
    /**
     * A unique identifier for the session. If the session id changes, a
     * new session is generated.
     */
    public java.lang.String __session_id;
    /**
     * Type of social sign on used for this session.
     */
    public java.lang.String __social_sign_on_type;
    /**
     * Milliseconds elapsed since January 1, 1970 in UTC.
     */
    public java.lang.Long __timestamp;
    /**
     * Type of action that is logged.
     */
    public java.lang.String __type;
    /**
     * Email address associated with user account.
     */
    public java.lang.String __user_email;
    /**
     * A unique identifier for the user.
     */
    public java.lang.String __user_id;
    /**
     * Work address associated with the account.
     */
    public java.lang.String __work_address;
    /**
     * Company where user works.
     */
    public java.lang.String __work_name;
    /**
     * Work phone number associated with the account.
     */
    public java.lang.String __work_phone;
    /**
     * Creates a new builder.
     *
     * @return A builder for a new <code>CreateAccount</code> instance.
     */
    public static Builder newBuilder() {
        // The Builder has no setters or build(). This only returns an empty instance.
        return new Builder();
    }
    public java.lang.String get__api_key(){
        return this.__api_key ;
    }
    public com.dalnevel.avsc.Address get__billing_address(){
        // Returns the assigned Address itself, so changes made through it show in this record.
        return this.__billing_address ;
    }
    public java.lang.String get__card_bin(){
        return this.__card_bin ;
    }
    public java.lang.String get__contact1_name(){
        return this.__contact1_name ;
    }
    public java.lang.String get__contact1_phone(){
        return this.__contact1_phone ;
    }
    public java.lang.String get__contact2_name(){
        return this.__contact2_name ;
    }
    public java.lang.String get__contact2_phone(){
        return this.__contact2_phone ;
    }
    public java.util.Map<java.lang.String,java.lang.String> get__fields(){
        // Returns the stored map itself. Callers that change it change this record.
        return this.__fields ;
    }
    public java.lang.String get__home_phone(){
        return this.__home_phone ;
    }
    public java.lang.String get__location(){
        return this.__location ;
    }
    public java.lang.Boolean get__mail_confirmed(){
        // Boxed Boolean: null means not reported, which is distinct from false.
        return this.__mail_confirmed ;
    }
    public java.lang.String get__name(){
        return this.__name ;
    }
    public java.util.List<com.dalnevel.avsc.PaymentMethod> get__payment_methods(){
        // Returns the live list. An empty list and null are both possible and are different
        // values.
        return this.__payment_methods ;
    }
    public java.lang.String get__personal_id(){
        return this.__personal_id ;
    }
    public java.lang.String get__phone(){
        return this.__phone ;
    }
    public java.lang.Boolean get__phone_confirmed(){
        return this.__phone_confirmed ;
    }
    public java.lang.String get__referrer_user_id(){
        return this.__referrer_user_id ;
    }
    public JSONArray2 get__risk_alist1(){
        // Unlike Act2, nothing here fills this from DeviceInfoCollector. It stays null unless
        // assigned.
        return this.__risk_alist1 ;
    }
    public java.lang.String get__session_id(){
        return this.__session_id ;
    }
    public java.lang.String get__social_sign_on_type(){
        return this.__social_sign_on_type ;
    }
    public java.lang.Long get__timestamp(){
        // Epoch milliseconds. It is null when unset, since no default is applied.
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
    public java.lang.String get__work_address(){
        return this.__work_address ;
    }
    public java.lang.String get__work_name(){
        return this.__work_name ;
    }
    public java.lang.String get__work_phone(){
        return this.__work_phone ;
    }
    @Override
    public String toString(){
        return new JSONObject2(this).toString();
    }
    /**
     * Builder for CreateAccount instances.
     */
    public static class Builder {
    }
}
