package com.dalnevel.avsc;

import android.support.annotation.Keep;

import com.dalnevel.json.JSONObject2;

/**
 * Review record carrying both __review_user_id and __user_id. Nothing here requires them to match
 * or be set.
 */
@Keep
public class SubmitReview {
  /**
   * Credential for accessing the service.
   */
  public java.lang.String __api_key;
  /**
   * Review content.
   */
  public java.lang.String __content;
  /**
   * Optional additional data fields for review submissions.
   */
  public java.util.Map<java.lang.String,java.lang.String> __fields;
  /**
   * Unique identifier for review item.
   */
  public java.lang.String __item_id;
  /**
   * Review title.
   */
  public java.lang.String __review_title;
  /**
   * A unique identifier for the user submitting this review.
   */
  public java.lang.String __review_user_id;
  /**
   * A unique identifier for the session. If the session id changes, a
   * new session is generated.
   */
  public java.lang.String __session_id;
  /**
   * The submission status of the review.
   */
  public java.lang.String __submission_status;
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
   * @return A builder for a new <code>SubmitReview</code> instance.
   */
  public static Builder newBuilder() {
    // The returned Builder is empty. Fields are assigned directly on a new SubmitReview.
    return new Builder();
  }
  public java.lang.String get__api_key(){
    return this.__api_key ;
  }
  public java.lang.String get__content(){
    return this.__content ;
  }
  public java.util.Map<java.lang.String,java.lang.String> get__fields(){
    return this.__fields ;
  }
  public java.lang.String get__item_id(){
    return this.__item_id ;
  }
  public java.lang.String get__review_title(){
    return this.__review_title ;
  }
  public java.lang.String get__review_user_id(){
    return this.__review_user_id ;
  }
  public java.lang.String get__session_id(){
    return this.__session_id ;
  }
  public java.lang.String get__submission_status(){
    // Free-text status. No allowed values are enforced here.
    return this.__submission_status ;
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
   * Builder for SubmitReview instances.
   */
  public static class Builder {
  }
}
