/*
 * Stores notices in the NoticeRecord table as a URL, a summary and an int type; the constructor
 * sets all three.
 */
package com.taldania.finance.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "NoticeRecord")
public class NoticeRecord extends SugarRecord {

    @Column(name = "url")
    public String url;
    @Column(name = "summary")
    public String summary;
    @Column(name = "type")
    public int type;

    /**
     * Used by the ORM for loading.
     */
    public NoticeRecord() {
    }

    public NoticeRecord(String url, String summary, int type) {
        this.url = url;
        this.summary = summary;
        this.type = type;
    }

}
