package com.dalnevel.avsc;

import android.support.annotation.Keep;

import com.dalnevel.json.JSONObject2;

/**
 * Builder has no setters or build(), and newBuilder() only returns an empty one. Instances are
 * therefore filled by assigning the public fields directly.
 */
@Keep
public class AddItem {
    /**
     * Credential for accessing the service.
     */
    public java.lang.String __api_key;
    /**
     * Optional additional data fields for item additions.
     */
    public java.util.Map<java.lang.String,java.lang.String> __fields;
    /**
     * Item that is added
     */
    public com.dalnevel.avsc.Item __item;
    /**
     * A unique identifier for the checkout session (e.g. a UUID) which
     * this item is part of.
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
     * @return A builder for a new <code>AddItem</code> instance.
     */
    public static Builder newBuilder() {
        return new Builder();
    }
    public java.lang.String get__api_key(){
        return this.__api_key ;
    }
    public java.util.Map<java.lang.String,java.lang.String> get__fields(){
        return this.__fields ;
    }
    public com.dalnevel.avsc.Item get__item(){
        return this.__item ;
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
     * Builder for AddItem instances.
     */
    public static class Builder {
      }
}
