package com.taldania.finance.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

import java.io.Serializable;

/**
 * 版本信息
 */
@Table(name = "Version")
public class VersionRecord extends SugarRecord implements Serializable {
    /**
     * 版本号
     */
    @Column(name = "versionno")
    public String versionno;
    /**
     * 版本名称
     */
    @Column(name = "versionname")
    public String versionname;

    /**
     * Column names are fixed by these annotations, so renaming a field does not change the stored
     * schema.
     */
    @Column(name = "downloadUrl")
    public String downloadUrl;
    /**
     * 更新说明
     */
    @Column(name = "updateDesc")
    public String updateDesc;
    /**
     * 强制升级标志
     */
    @Column(name = "force")
    public int force;

    @Column(name = "deviceType")
    public int deviceType;

    @Column(name = "updatetime")
    public String updatetime;

    @Column(name = "promptRate")
    public int promptRate;

    /**
     * Sugar ORM uses the no-argument constructor to build records from rows.
     */
    public VersionRecord() {
    }

    /**
     * updatetime is not set here and stays null until assigned separately.
     */
    public VersionRecord(String versionno, String versionname, String downloadUrl, String updateDesc, int force, int deviceType, int promptRate) {
        this.versionno = versionno;
        this.versionname = versionname;
        this.downloadUrl = downloadUrl;
        this.force = force;
        this.deviceType = deviceType;
        this.updateDesc = updateDesc;
        this.promptRate = promptRate;
    }
}
