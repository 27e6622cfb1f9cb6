package com.dalnevel.avsc;

import android.support.annotation.Keep;

import com.dalnevel.json.JSONObject2;

/**
 * Content-creation record filled by direct field assignment. Nothing validates the contact email
 * or phone, and any field may be null.
 */
@Keep
public class CreateContent {
    /**
     * Credential for accessing the service.
     */
    public java.lang.String __api_key;
    /**
     * Email address of content creator.
     */
    public java.lang.String __contact_email;
    /**
     * Phone number of content creator.
     */
    public java.lang.String __contact_phone;
    /**
     * Content body.
     */
    public java.lang.String __content;
    /**
     * Optional additional data fields for content creations.
     */
    public java.util.Map<java.lang.String,java.lang.String> __fields;
    /**
     * A unique identifier for the session. If the session id changes, a
     * new session is generated.
     */
    public java.lang.String __session_id;
    /**
     * Content subject.
     */
    public java.lang.String __subject;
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
     * @return A builder for a new <code>CreateContent</code> instance.
     */
    public static Builder newBuilder() {
        // The returned Builder is empty and cannot produce a CreateContent. Assign fields on a new
        // instance instead.
        return new Builder();
    }
    public java.lang.String get__api_key(){
        return this.__api_key ;
    }
    public java.lang.String get__contact_email(){
        return this.__contact_email ;
    }
    public java.lang.String get__contact_phone(){
        return this.__contact_phone ;
    }
    public java.lang.String get__content(){
        return this.__content ;
    }
    public java.util.Map<java.lang.String,java.lang.String> get__fields(){
        // Returns the stored map, not a copy.
        return this.__fields ;
    }
    public java.lang.String get__session_id(){
        return this.__session_id ;
    }
    public java.lang.String get__subject(){
        return this.__subject ;
    }
    public java.lang.Long get__timestamp(){
        // Epoch milliseconds. Null means not set.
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
     * Builder for CreateContent instances.
     */
    public static class Builder {
      }
}
