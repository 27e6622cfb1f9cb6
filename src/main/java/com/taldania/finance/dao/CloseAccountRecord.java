/*
 * Stores a click count and an end time per account and per day in the CloseAccount table. The
 * constructor takes clickCount before endTime, unlike the order of the fields.
 */
package com.taldania.finance.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "CloseAccount")
public class CloseAccountRecord extends SugarRecord {

    @Column(name = "accountId")
    public String accountId;
    @Column(name = "day")
    public String day;
    @Column(name = "endTime")
    public long endTime;
    @Column(name = "clickCount")
    public int clickCount;

    /**
     * The ORM uses this when loading rows.
     */
    public CloseAccountRecord() {
    }

    public CloseAccountRecord(String accountId, String day, int clickCount, long endTime) {
        this.accountId = accountId;
        this.day = day;
        this.clickCount = clickCount;
        this.endTime = endTime;
    }

}
