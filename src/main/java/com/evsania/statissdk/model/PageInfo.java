package com.evsania.statissdk.model;

/**
 * 页面访问记录，时间为毫秒，visitDuration为秒
 */
public class PageInfo {
    public String pageCode;
    public String pageStartTime;
    public String pageEndTime;
    public String visitDuration;
    public String sourcePageCode;
    public String accountId;
    public String mobile;
    public String pageParams;
}
