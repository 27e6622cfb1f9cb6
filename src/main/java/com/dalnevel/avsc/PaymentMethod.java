package com.dalnevel.avsc;

import android.support.annotation.Keep;

import com.dalnevel.json.JSONObject2;

/**
 * One payment method, used in CreateAccount and CreateOrder lists. Every field is an unchecked
 * String, and the Stripe check fields accept values outside pass, fail, unavailable or unchecked.
 */
@Keep
public class PaymentMethod {
    /**
     * Address Verification Service result code.
     */
    public java.lang.String __avs_result_code;
    /**
     * Card bin information.
     */
    public java.lang.String __card_bin;
    /**
     * Last four digits of credit or debit card.
     */
    public java.lang.String __card_last4;
    /**
     * Full primary account number of credit or debit card.
     */
    public java.lang.String __card_no;
    /**
     * Card Verification Value result code.
     */
    public java.lang.String __cvv_result_code;
    /**
     * Payment method decline reason code.
     */
    public java.lang.String __decline_reason_code;
    /**
     * Payment gateway used for transaction.
     */
    public java.lang.String __payment_gateway;
    /**
     * Payment method used for this transaction (e.g. credit card, gift
     * card).
     */
    public java.lang.String __payment_type;
    /**
     * PayPal address status.
     */
    public java.lang.String __paypal_address_status;
    /**
     * PayPal payer email address.
     */
    public java.lang.String __paypal_payer_email;
    /**
     * PayPal payer id.
     */
    public java.lang.String __paypal_payer_id;
    /**
     * PayPal payer status.
     */
    public java.lang.String __paypal_payer_status;
    /**
     * PayPal payment status.
     */
    public java.lang.String __paypal_payment_status;
    /**
     * PayPal protection eligibility.
     */
    public java.lang.String __paypal_protection_eligibility;
    /**
     * Depending on country, the ABA RTN.
     */
    public java.lang.String __routing_number;
    /**
     * Stripe address line 1 checks – pass, fail, unavailable, or unchecked.
     */
    public java.lang.String __stripe_address_line1_check;
    /**
     * Stripe address line 2 checks – pass, fail, unavailable, or unchecked.
     */
    public java.lang.String __stripe_address_line2_check;
    /**
     * Stripe address zip checks – pass, fail, unavailable, or unchecked.
     */
    public java.lang.String __stripe_address_zip_check;
    /**
     * Stripe brand.
     */
    public java.lang.String __stripe_brand;
    /**
     * Stripe CVC checks – pass, fail, unavailable, or unchecked.
     */
    public java.lang.String __stripe_cvc_check;
    /**
     * Stripe funding.
     */
    public java.lang.String __stripe_funding;
    /**
     * Verification status of payment.
     */
    public java.lang.String __verification_status;
    /**
     * Creates a new builder.
     *
     * @return A builder for a new <code>PaymentMethod</code> instance.
     */
    public static Builder newBuilder() {
        // The returned Builder is empty. Fields are assigned directly.
        return new Builder();
    }
    public java.lang.String get__avs_result_code(){
        return this.__avs_result_code ;
    }
    public java.lang.String get__card_bin(){
        return this.__card_bin ;
    }
    public java.lang.String get__card_last4(){
        // Kept as a String so leading zeros survive; for example, 0042 stays four characters.
        return this.__card_last4 ;
    }
    public java.lang.String get__card_no(){
        // Nothing here derives __card_bin or __card_last4 from this value. Each is set separately,
        // so they may disagree.
        return this.__card_no ;
    }
    public java.lang.String get__cvv_result_code(){
        return this.__cvv_result_code ;
    }
    public java.lang.String get__decline_reason_code(){
        return this.__decline_reason_code ;
    }
    public java.lang.String get__payment_gateway(){
        return this.__payment_gateway ;
    }
    public java.lang.String get__payment_type(){
        return this.__payment_type ;
    }
    public java.lang.String get__paypal_address_status(){
        return this.__paypal_address_status ;
    }
    public java.lang.String get__paypal_payer_email(){
        return this.__paypal_payer_email ;
    }
    public java.lang.String get__paypal_payer_id(){
        return this.__paypal_payer_id ;
    }
    public java.lang.String get__paypal_payer_status(){
        return this.__paypal_payer_status ;
    }
    public java.lang.String get__paypal_payment_status(){
        return this.__paypal_payment_status ;
    }
    public java.lang.String get__paypal_protection_eligibility(){
        return this.__paypal_protection_eligibility ;
    }
    public java.lang.String get__routing_number(){
        // Kept as a String so leading zeros in the number are preserved.
        return this.__routing_number ;
    }
    public java.lang.String get__stripe_address_line1_check(){
        return this.__stripe_address_line1_check ;
    }
    public java.lang.String get__stripe_address_line2_check(){
        return this.__stripe_address_line2_check ;
    }
    public java.lang.String get__stripe_address_zip_check(){
        return this.__stripe_address_zip_check ;
    }
    public java.lang.String get__stripe_brand(){
        return this.__stripe_brand ;
    }
    public java.lang.String get__stripe_cvc_check(){
        return this.__stripe_cvc_check ;
    }
    public java.lang.String get__stripe_funding(){
        return this.__stripe_funding ;
    }
    public java.lang.String get__verification_status(){
        return this.__verification_status ;
    }
    @Override
    public String toString(){
        return new JSONObject2(this).toString();
    }
    /**
     * Builder for PaymentMethod instances.
     */
    public static class Builder {
    }
}
