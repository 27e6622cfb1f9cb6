package com.evsania.statissdk.model;

/**
 * 应用操作记录：actionType 1启动 2退出 3唤醒
 */
public class AppInfo {
    public String appId;
    public int actionType;
    public String actionTime;
    public String accountId;
    public String mobile;
    public String sourcePageCode;
    public String remark;
}
