/*
 * Logs events in the Statistics table as an event id, a start time and a result, all Strings; the
 * constructor sets the three in that order.
 */
package com.taldania.finance.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "Statistics")
public class StatisticsRecord extends SugarRecord {
    @Column(name = "eventid")
    public String eventid;// 事件ID
    @Column(name = "starttime")
    public String starttime;// 开始时间
    @Column(name = "result")
    public String result;// 事件结果

    /**
     * Used by the ORM for loading.
     */
    public StatisticsRecord() {
    }

    public StatisticsRecord(String eventid, String starttime, String result) {
        this.eventid = eventid;
        this.starttime = starttime;
        this.result = result;
    }
}
