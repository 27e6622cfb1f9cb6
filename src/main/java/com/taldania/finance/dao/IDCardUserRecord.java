/*
 * Stores an account's identity-card data in the IDCardUsers table: a number, a name, an entry
 * type, and an id, a URL and a thumbnail URL for each of two images. It is Serializable. The
 * constructor sets only the number, name, entry type and the two image ids, so the four URL fields
 * stay null until filled.
 */
package com.taldania.finance.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

import java.io.Serializable;

@Table(name = "IDCardUsers")
public class IDCardUserRecord extends SugarRecord implements Serializable {

    @Column(name = "accountId")
    public String accountId;
    @Column(name = "idcardId")
    public String id;
    @Column(name = "cardno")
    public String cardno;
    @Column(name = "cardname")
    public String cardname;
    @Column(name = "entertype")
    public int entertype;
    @Column(name = "posimageid")
    public String posimageid;
    @Column(name = "oppimageid")
    public String oppimageid;
    @Column(name = "posimageurl")
    public String posimageurl;
    @Column(name = "posimagethumurl")
    public String posimagethumurl;
    @Column(name = "oppimageurl")
    public String oppimageurl;
    @Column(name = "oppimagethumurl")
    public String oppimagethumurl;
    /**
     * Both flags start as true on every new instance, whichever constructor builds it, and are
     * stored in the isModify and isModifyImages columns.
     */
    @Column(name = "isModify")
    public boolean isModify = true;
    @Column(name = "isModifyImages")
    public boolean isModifyImages = true;

    public IDCardUserRecord() {
    }

    public IDCardUserRecord(String accountId, String cardno, String cardname,
                            int entertype, String posimageid, String oppimageid) {
        this.accountId = accountId;
        this.cardno = cardno;
        this.cardname = cardname;
        this.entertype = entertype;
        this.posimageid = posimageid;
        this.oppimageid = oppimageid;
    }

}
