/*
 * Keeps an errorCount per account and per day in the DrawingsError table; here day is an int,
 * while CloseAccountRecord stores it as a String.
 */
package com.taldania.finance.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "DrawingsError")
public class DrawingsErrorRecord extends SugarRecord {

    @Column(name = "accountId")
    public String accountId;
    @Column(name = "day")
    public int day;
    @Column(name = "errorCount")
    public int errorCount;

    /**
     * Used for ORM instantiation.
     */
    public DrawingsErrorRecord() {
    }

    public DrawingsErrorRecord(String accountId, int day, int errorCount) {
        this.accountId = accountId;
        this.day = day;
        this.errorCount = errorCount;
    }

}
