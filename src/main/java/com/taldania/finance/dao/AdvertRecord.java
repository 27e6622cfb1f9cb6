/*
 * Stores advert entries in the Adverts table, one row per record, each with a type, a link,
 * display content, an open mode, a priority, a publish time and two login-related flags. The full
 * constructor never sets position, so it stays 0 unless assigned afterwards.
 */
package com.taldania.finance.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "Adverts")
public class AdvertRecord extends SugarRecord {

    @Column(name = "adverttype")
    public int adverttype;
    @Column(name = "adverturl")
    public String adverturl;
    @Column(name = "content")
    public String content;
    @Column(name = "opencontent")
    public String opencontent;
    @Column(name = "openmode")
    public int openmode;
    @Column(name = "priority")
    public int priority;
    @Column(name = "position")
    public int position;
    @Column(name = "publishtime")
    public String publishtime;
    @Column(name = "appPlace")
    public int appPlace;
    /**
     * loginStatus and isLogin are two separate int columns; the constructor takes them as its last
     * two arguments, in that order.
     */
    @Column(name = "loginstatus")
    public int loginStatus;
    @Column(name = "isLogin")
    public int isLogin;

    /**
     * The ORM needs this to instantiate rows read back from the table.
     */
    public AdvertRecord() {
    }

    public AdvertRecord(int adverttype, String adverturl, String content,
                        String opencontent, int openmode, int priority,
                        String publishtime, int appPlace, int loginStatus, int isLogin) {
        this.adverttype = adverttype;
        this.adverturl = adverturl;
        this.content = content;
        this.opencontent = opencontent;
        this.openmode = openmode;
        this.priority = priority;
        this.publishtime = publishtime;
        this.appPlace = appPlace;
        this.loginStatus = loginStatus;
        this.isLogin = isLogin;
    }

}
