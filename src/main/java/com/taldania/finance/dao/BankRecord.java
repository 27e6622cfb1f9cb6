/*
 * Stores bank entries in the Banks table with a code, a display name, an orderno sort value and an
 * icon. The three-argument constructor leaves icon null; the four-argument one sets all four
 * columns.
 */
package com.taldania.finance.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name="Banks")
public class BankRecord extends SugarRecord {

    @Column(name="bankcode")
    public String bankcode;
    @Column(name="bankname")
    public String bankname;
    @Column(name="orderno")
    public int orderno;
    @Column(name="icon")
    public String icon;

    /**
     * The ORM needs this no-argument form to load rows.
     */
    public BankRecord() {
    }

    public BankRecord(String bankcode, String bankname, int orderno) {
        this.bankcode = bankcode;
        this.bankname = bankname;
        this.orderno = orderno;
    }

    public BankRecord(String bankcode, String bankname, int orderno, String icon) {
        this.bankcode = bankcode;
        this.bankname = bankname;
        this.orderno = orderno;
        this.icon = icon;
    }
}
