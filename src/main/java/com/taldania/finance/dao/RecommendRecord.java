/*
 * Stores recommendations in the Recommend table as a title, a description, an icon and two links,
 * link and linknew, which are separate columns. The constructor sets all five in that order.
 */
package com.taldania.finance.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "Recommend")
public class RecommendRecord extends SugarRecord {

    @Column(name = "title")
    public String title;
    @Column(name = "des")
    public String des;
    @Column(name = "icon")
    public String icon;
    @Column(name = "link")
    public String link;
    @Column(name = "linknew")
    public String linknew;

    /**
     * Used by the ORM for loading.
     */
    public RecommendRecord() {
    }

    public RecommendRecord(String title, String des, String icon, String link, String linknew) {
        this.title = title;
        this.des = des;
        this.icon = icon;
        this.link = link;
        this.linknew = linknew;
    }

}
