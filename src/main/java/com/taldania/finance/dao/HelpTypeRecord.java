/*
 * Stores help categories in the HelpTypeRecord table, each with a string id, an int typecode and a
 * display typename; the constructor sets all three.
 */
package com.taldania.finance.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "HelpTypeRecord")
public class HelpTypeRecord extends SugarRecord {

    @Column(name = "helptypeid")
    public String helptypeid;

    @Column(name = "typecode")
    public int typecode;
    @Column(name = "typename")
    public String typename;

    /**
     * Used for ORM instantiation.
     */
    public HelpTypeRecord() {
    }

    public HelpTypeRecord(String helptypeid,int typecode, String typename) {
        this.helptypeid = helptypeid;
        this.typecode = typecode;
        this.typename = typename;
    }
}
