/*
 * Records per account in the GpsStatus table whether the upload flag is set, with static helpers
 * to read and set it.
 */
package com.taldania.finance.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

import java.util.List;

@Table(name = "GpsStatus")
public class GpsStatusRecord extends SugarRecord {

    @Column(name = "accountId")
    public String accountId;
    @Column(name = "is_upload")
    public boolean isUpload; // 是否上传，true为是

    public GpsStatusRecord() {

    }

    public GpsStatusRecord(String accountId, boolean isUpload) {
        this.accountId = accountId;
        this.isUpload = isUpload;
    }

    /**
     * Finds rows whose accountId matches and returns the flag of the first one; a null or empty
     * result gives false.
     */
    public static boolean isUpload(String accountId) {
        List<GpsStatusRecord> list = GpsStatusRecord.find(GpsStatusRecord.class, "accountId = ?",
                accountId);
        if (list != null && list.size() > 0) {
            return list.get(0).isUpload;
        }
        return false;
    }

    /**
     * Every call saves a new row with the flag true; no existing row is read or updated.
     */
    public static void setUpload(String accountId) {

        new GpsStatusRecord(accountId, true).save();
    }
}
