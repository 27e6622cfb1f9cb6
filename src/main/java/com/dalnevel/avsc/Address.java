package com.dalnevel.avsc;

import android.support.annotation.Keep;

import com.dalnevel.json.JSONObject2;

/**
 * Holder nested in account and order records. Every field is a String that may be null, and
 * nothing checks the format of phone or zip code.
 */
@Keep
public class Address {
  /**
   * Address line 1.
   */
  public java.lang.String __address_1;
  /**
   * Address line 2.
   */
  public java.lang.String __address_2;
  /**
   * Address city.
   */
  public java.lang.String __city;
  /**
   * Address country.
   */
  public java.lang.String __country;
  /**
   * Name associated with address.
   */
  public java.lang.String __name;
  /**
   * Phone number associated with the address.
   */
  public java.lang.String __phone;
  /**
   * Address province.
   */
  public java.lang.String __province;
  /**
   * Address region.
   */
  public java.lang.String __region;
  /**
   * Address zip code.
   */
  public java.lang.String __zipcode;
  /**
   * Creates a new builder.
   *
   * @return A builder for a new <code>Address</code> instance.
   */
  public static Builder newBuilder() {
    // The returned Builder has no setters or build(), so addresses are filled by assigning fields
    // directly.
    return new Builder();
  }
  public java.lang.String get__address_1(){
    return this.__address_1 ;
  }
  public java.lang.String get__address_2(){
    return this.__address_2 ;
  }
  public java.lang.String get__city(){
    return this.__city ;
  }
  public java.lang.String get__country(){
    return this.__country ;
  }
  public java.lang.String get__name(){
    return this.__name ;
  }
  public java.lang.String get__phone(){
    return this.__phone ;
  }
  public java.lang.String get__province(){
    return this.__province ;
  }
  public java.lang.String get__region(){
    return this.__region ;
  }
  public java.lang.String get__zipcode(){
    return this.__zipcode ;
  }
  @Override
  public String toString(){
    return new JSONObject2(this).toString();
  }
  /**
   * Builder for Address instances.
   */
  public static class Builder {
  }
}
