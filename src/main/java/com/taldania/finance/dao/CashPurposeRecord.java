/*
 * Stores cash-purpose choices in the CashPurposes table as a code, a display name and an orderno
 * sort value; the constructor sets all three.
 */
package com.taldania.finance.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name="CashPurposes")
public class CashPurposeRecord extends SugarRecord {

    @Column(name="purposecode")
    public String purposecode;
    @Column(name="purposename")
    public String purposename;
    @Column(name="orderno")
    public int orderno;

    /**
     * Lets the ORM build instances when reading rows.
     */
    public CashPurposeRecord() {
    }

    public CashPurposeRecord(String purposecode, String purposename, int orderno) {
        this.purposecode = purposecode;
        this.purposename = purposename;
        this.orderno = orderno;
    }
}
