package com.dalnevel.avsc;

import android.support.annotation.Keep;

import com.dalnevel.json.JSONObject2;

/**
 * Customization record carrying only the common fields. All are public and unchecked, so any may
 * be null.
 */
@Keep
public class Customize {
    /**
     * Credential for accessing the service.
     */
    public java.lang.String __api_key;
    /**
     * Optional additional data fields for SDK customization.
     */
    public java.util.Map<java.lang.String,java.lang.String> __fields;
    /**
     * A unique identifier for the session. If the session id changes, a
     * new session is generated.
     */
    public java.lang.String __session_id;
    /**
     * Milliseconds elapsed since January 1, 1970 in UTC.
     */
    public java.lang.Long __timestamp;
    /**
     * Type of action that is logged.
     */
    public java.lang.String __type;
    /**
     * A unique identifier for the user.
     */
    public java.lang.String __user_id;
    /**
     * Creates a new builder.
     *
     * @return A builder for a new <code>Customize</code> instance.
     */
    public static Builder newBuilder() {
        // The Builder is empty. Set fields directly on a new Customize instead.
        return new Builder();
    }
    public java.lang.String get__api_key(){
        return this.__api_key ;
    }
    public java.util.Map<java.lang.String,java.lang.String> get__fields(){
        return this.__fields ;
    }
    public java.lang.String get__session_id(){
        return this.__session_id ;
    }
    public java.lang.Long get__timestamp(){
        return this.__timestamp ;
    }
    public java.lang.String get__type(){
        return this.__type ;
    }
    public java.lang.String get__user_id(){
        return this.__user_id ;
    }
    @Override
    public String toString(){
        return new JSONObject2(this).toString();
    }
    /**
     * Builder for Customize instances.
     */
    public static class Builder {
    }
}
