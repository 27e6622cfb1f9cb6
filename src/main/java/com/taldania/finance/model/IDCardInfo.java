/*
 * Serializable identity-card fields: name, address, sex, birthday and card number, all stored as
 * strings.
 */
package com.taldania.finance.model;

import java.io.Serializable;

/**
 * 主要功能:身份证
 */

public class IDCardInfo implements Serializable{
	public String cardName;
	public String address;
	public String sex;
	public String brithday;
	public String cardNo;


}
