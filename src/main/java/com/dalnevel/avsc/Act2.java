package com.dalnevel.avsc;

import android.support.annotation.Keep;

import com.dalnevel.android.tracking.sdk.DeviceInfoCollector;
import com.dalnevel.android.tracking.util.ObjectUtils;
import com.dalnevel.json.JSONArray2;
import com.dalnevel.json.JSONObject2;

import java.util.Map;

/**
 * Keep stops code shrinking from removing or renaming this class and its members, so field and
 * getter names stay as written at runtime.
 */
@Keep
public class Act2 {
    /**
     * Credential for accessing the service. This must not be
     * <code>null</code>.
     */
    public java.lang.String __api_key;
    /**
     * Optional additional data fields. These can be used to capture
     * additional data in custom attributes. Attribute values must be in
     * strings.
     */
    public java.util.Map<java.lang.String,java.lang.String> __fields;
    /**
     * If this is a privileged action
     */
    public java.lang.Boolean __privileged;
    /**
     * Device data, taken from DeviceInfoCollector when the record is built.
     */
    public JSONArray2 __risk_alist1;
    /**
     * A unique identifier for the session. If the session id changes, a
     * new session is generated. This must not be <code>null</code>.
     */
    public java.lang.String __session_id;
    /**
     * Set only through Builder.setTact, which, unlike the id setters, accepts null.
     */
    public java.lang.String __tact;
    /**
     * Milliseconds elapsed since January 1, 1970 in UTC.
     */
    public java.lang.Long __timestamp;
    /**
     * Type of action that is logged. This must not be <code>null</code>.
     */
    public String __type;

    /**
     * A unique identifier for the user. This must not be
     * <code>null</code>.
     */
    public java.lang.String __user_id;
    /**
     * Creates a new builder.
     *
     * @return A builder for a new <code>Act2</code> instance.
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
    public java.lang.Boolean get__privileged(){
        return this.__privileged ;
    }
    public JSONArray2 get__risk_alist1(){
        return this.__risk_alist1 ;
    }
    public java.lang.String get__session_id(){
        return this.__session_id ;
    }
    public java.lang.String get__tact(){
        return this.__tact ;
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
        // Output reflects the field values at call time. All fields are public, so a record
        // changed after build() prints its current values.
        return new JSONObject2(this).toString();
    }
    /**
     * Builder for Act2 instances.
     */
    public static class Builder {


        /**
         * Every builder field starts null. It stays null unless its setter is called, because
         * build() copies values without checking them.
         */
        private String apiKey;


        private Boolean privileged;

        private String type;


        private java.lang.String userId;

        private java.lang.String sessionId;

        private java.lang.String tact;

        private java.util.Map<java.lang.String,java.lang.String> fields;

        private java.lang.Long timestamp;

        public Builder setPrivileged(Boolean privileged) {
            this.privileged = privileged;
            return this;
        }

        public Builder setTimestamp(Long timestamp) {
            // No default is filled in. The record's __timestamp stays null unless this is called.
            this.timestamp = timestamp;
            return this;
        }

        public Builder setType(String type) {
            // Null is rejected only here, when the setter runs. build() does not check again, so
            // skipping this setter leaves __type null.
            ObjectUtils.requireNonNull(type, "type cannot be null");
            this.type = type;
            return this;
        }

        public Builder setFields(Map<String, String> fields) {
            // Stored by reference, so changes to the caller's map after build() appear in the
            // built Act2.
            this.fields = fields;
            return this;
        }

        /**
         * Builds an Act2 from the values set on this builder.
         * @return the new Act2
         */
        public Act2 build() {
            // Each call makes a new Act2 from the current builder values. One builder can
            // therefore produce several records that share the same fields map.
            Act2 act2 = new Act2();
            act2.__type = type;
            act2.__api_key = apiKey;
            act2.__user_id = userId;
            act2.__session_id = sessionId;
            act2.__tact = tact;
            act2.__privileged = privileged;
            act2.__fields = fields;
            act2.__timestamp = timestamp;
            // Read when build() runs, not when the setters run. Records built before and after
            // DeviceInfoCollector.appJson changes carry different values, and the reference is
            // shared, not copied.
            act2.__risk_alist1 = DeviceInfoCollector.appJson;
            return act2;
        }

        /**
         * Sets the value of '__api_key'.
         * Credential for accessing the service. This must not be
         * <code>null</code>.
         * @param apiKey The value of '__api_key'.
         * @return A reference to this Builder.
         */
        public Builder setApiKey(java.lang.String apiKey) {
            ObjectUtils.requireNonNull(apiKey, "api_key cannot be null");
            this.apiKey = apiKey;
            return this;
        }


        /**
         * Sets the value of '__user_id'.
         * A unique identifier for the user. This must not be
         * <code>null</code>.
         * @param userId The value of '__user_id'.
         * @return A reference to this Builder.
         */
        public Builder setUserId(java.lang.String userId) {
            ObjectUtils.requireNonNull(userId, "user_id cannot be null");
            this.userId = userId;
            return this;
        }

        /**
         * Sets the value of '__session_id'.
         * A unique identifier for the session. If the session id changes, a
         * new session is generated. This must not be <code>null</code>.
         * @param sessionId The value of '__session_id'.
         * @return A reference to this Builder.
         */
        public Builder setSessionId(java.lang.String sessionId) {
            ObjectUtils.requireNonNull(sessionId, "session_id cannot be null");
            this.sessionId = sessionId;
            return this;
        }

        /**
         * Sets the value of '__tact'.
         * @param tact The value of '__tact'.
         * @return A reference to this Builder.
         */
        public Builder setTact(java.lang.String tact) {
            this.tact = tact;
            return this;
        }




      }
}
