package com.dalnevel.avsc;

import android.support.annotation.Keep;

import com.dalnevel.json.JSONObject2;

/**
 * Message record where __user_id is the sender and __receipient_user_id the recipient. Nothing
 * checks that they differ or are non-null.
 */
@Keep
public class SendMessage {
  /**
   * Credential for accessing the service.
   */
  public java.lang.String __api_key;
  /**
   * Message content.
   */
  public java.lang.String __content;
  /**
   * Optional additional data fields for message sending.
   */
  public java.util.Map<java.lang.String,java.lang.String> __fields;
  /**
   * A unique identifier for the message recipient.
   */
  public java.lang.String __receipient_user_id;
  /**
   * A unique identifier for the session. If the session id changes, a
   * new session is generated.
   */
  public java.lang.String __session_id;
  /**
   * Message subject.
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
   * @return A builder for a new <code>SendMessage</code> instance.
   */
  public static Builder newBuilder() {
    // The returned Builder is empty. Fields are assigned directly on a new SendMessage.
    return new Builder();
  }
  public java.lang.String get__api_key(){
    return this.__api_key ;
  }
  public java.lang.String get__content(){
    return this.__content ;
  }
  public java.util.Map<java.lang.String,java.lang.String> get__fields(){
    // Returns the stored map, not a copy.
    return this.__fields ;
  }
  public java.lang.String get__receipient_user_id(){
    return this.__receipient_user_id ;
  }
  public java.lang.String get__session_id(){
    return this.__session_id ;
  }
  public java.lang.String get__subject(){
    return this.__subject ;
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
   * Builder for SendMessage instances.
   */
  public static class Builder {
  }
}
