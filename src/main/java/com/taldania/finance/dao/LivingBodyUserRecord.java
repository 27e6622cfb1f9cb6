/*
 * Links a media id to an account in the LivingBodyUser table, with an optional URL and thumbnail
 * URL. The constructor takes mediaid before accountId and leaves id, url and thumurl null.
 */
package com.taldania.finance.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "LivingBodyUser")
public class LivingBodyUserRecord extends SugarRecord {

    @Column(name = "accountId")
    public String accountId;
    @Column(name = "mediaId")
    public String mediaid;
    @Column(name = "livingId")
    public String id;
    @Column(name = "url")
    public String url;
    @Column(name = "thumurl")
    public String thumurl;

    public LivingBodyUserRecord() {
    }

    public LivingBodyUserRecord(String mediaid, String accountId) {
        this.mediaid = mediaid;
        this.accountId = accountId;
    }

}
