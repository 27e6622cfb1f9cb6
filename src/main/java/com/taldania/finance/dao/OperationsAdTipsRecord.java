/*
 * Keeps a count per user, operations-ad id and date in the OperationsAdTipsRecord table. Since
 * date is a String, rows only match when every caller writes dates in one format. The constructor
 * sets all four columns.
 */
package com.taldania.finance.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "OperationsAdTipsRecord")
public class OperationsAdTipsRecord extends SugarRecord {

    @Column(name = "userId")
    public String userId;//用户Id
    @Column(name = "operationsAdId")
    public String operationsAdId;//运营广告ID

    @Column(name = "date")
    public String date;

    @Column(name = "count")
    public int count;


    public OperationsAdTipsRecord() {
    }

    public OperationsAdTipsRecord(String userId, String operationsAdId, String date, int count) {
        this.userId = userId;
        this.operationsAdId = operationsAdId;
        this.date = date;
        this.count = count;
    }

}
