/*
 * Stores per-user operations-ad entries in the OperationsAd table: the ad id, its URL, a
 * promptrate and a times count. The constructor sets all five columns in field order.
 */
package com.taldania.finance.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "OperationsAd")
public class OperationsAdRecord extends SugarRecord {

    @Column(name = "userId")
    public String userId;//用户Id
    @Column(name = "operationsAdId")
    public String operationsAdId;//运营广告ID

    @Column(name = "url")
    public String url;

    @Column(name = "promptrate")
    public int promptrate;

    @Column(name = "times")
    public int times;


    /**
     * Used by the ORM for loading.
     */
    public OperationsAdRecord() {
    }

    public OperationsAdRecord(String userId, String operationsAdId, String url, int promptrate, int times) {
        this.userId = userId;
        this.operationsAdId = operationsAdId;
        this.url = url;
        this.promptrate = promptrate;
        this.times = times;
    }

}
