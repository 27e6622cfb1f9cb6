/*
 * Stores an account's bank cards in the BankUsers table, one row per card, tied to the account
 * through accountId. It implements Serializable, so whole records can go through Java
 * serialization. The constructor fills every column except id, bankLogo and bankBackground, which
 * stay null until set directly.
 */
package com.taldania.finance.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

import java.io.Serializable;

@Table(name = "BankUsers")
public class BankUserRrecord extends SugarRecord implements Serializable{

	@Column(name = "accountId")
	public String accountId;
	@Column(name = "bankId")
	public String id;
	@Column(name = "bankCode")
	public String bankCode;
	@Column(name = "bankNumber")
	public String bankNumber;
	@Column(name = "bankName")
	public String bankName;
	@Column(name = "bankType")
	public int bankType;
	@Column(name = "openProvince")
	public String openProvince;
	@Column(name = "openCity")
	public String openCity;
	@Column(name = "phone")
	public String phone;
	@Column(name = "bankLogo")
	public String bankLogo;
	@Column(name = "bankBackground")
	public String bankBackground;

	/**
	 * The ORM needs this to create instances from rows.
	 */
	public BankUserRrecord() {
	}
	
	public BankUserRrecord(String accountId, String bankCode, String bankNumber, String bankName,
			int bankType, String openProvince, String openCity,String phone) {
		this.accountId = accountId;
		this.bankCode = bankCode;
		this.bankNumber = bankNumber;
		this.bankName = bankName;
		this.bankType = bankType;
		this.openProvince = openProvince;
		this.openCity = openCity;
		this.phone = phone;
	}

}
