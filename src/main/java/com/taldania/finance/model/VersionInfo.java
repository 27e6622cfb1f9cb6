/*
 * Serializable app version record: number, name, download link, forced-upgrade flag, device type,
 * description, prompt rate and update time.
 */
package com.taldania.finance.model;

import java.io.Serializable;

/**
 * 主要功能:版本对象
 *
 */

public class VersionInfo implements Serializable {
	public String versionno;//版本编号
	public String versionname; //版本名称
	public String downloadUrl;//下载链接
	public int force;//是否强制升级 0、否1、是
	public int deviceType;
	public String updateDesc;
	public int promptRate;
	public String updatetime;//最近一次更新时间

	/**
	 * The only constructor, so every field must be supplied; updateDesc comes fourth among the
	 * arguments, ahead of force, unlike the field order.
	 */
	public VersionInfo(String versionno, String versionname, String downloadUrl, String updateDesc, int force,
					   int deviceType, int promptRate, String updatetime) {
		this.versionno = versionno;
		this.versionname = versionname;
		this.downloadUrl = downloadUrl;
		this.force = force;
		this.deviceType = deviceType;
		this.updateDesc = updateDesc;
		this.promptRate = promptRate;
		this.updatetime = updatetime;
	}
}
