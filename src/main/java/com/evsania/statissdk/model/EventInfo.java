package com.evsania.statissdk.model;

/**
 * 自定义事件记录
 */
public class EventInfo {
    public String eventCode;
    public String ref;
    public String pageCode;
    public String eventTime;
    public String accountId;
    public String mobile;

    public EventInfo(String eventCode, String ref, String pageCode) {
        this.eventCode = eventCode;
        this.ref = ref;
        this.pageCode = pageCode;
        this.eventTime = String.valueOf(System.currentTimeMillis());
    }
}
