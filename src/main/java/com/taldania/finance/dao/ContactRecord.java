/*
 * Stores an account's contacts in the Contacts table, each with a name, a phone and an int
 * contacttype. It is Serializable, and the constructor leaves id, the contactId column, null.
 */
package com.taldania.finance.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

import java.io.Serializable;

@Table(name = "Contacts")
public class ContactRecord extends SugarRecord implements Serializable {

	@Column(name = "accountId")
	public String accountId;
	@Column(name = "contactId")
	public String id;
	@Column(name = "contactname")
	public String contactname;
	@Column(name = "contactphone")
	public String contactphone;
	@Column(name = "contacttype")
	public int contacttype;

	/**
	 * The ORM uses this empty form when loading rows.
	 */
	public ContactRecord() {
	}

	public ContactRecord(String accountId, String contactname, String contactphone,
						 int contacttype) {
		this.accountId = accountId;
		this.contactname = contactname;
		this.contactphone = contactphone;
		this.contacttype = contacttype;
	}

}
