/*
 * Serializable push-notification payload: user, status, target page type, description, push, task
 * and message ids, and jump targets.
 */
package com.taldania.finance.model;

import java.io.Serializable;

/**
 * 主要功能:推送消息
 */

public class NotifyInfo implements Serializable {
    public String userId;//用户编号
    public String status;//用户状态
    public String type;// 跳转页面的 type
    public String desc;//信息 描述
    public String pushId;//消息编号
    public String jumpInner;//内自跳转地址
    public String taskid;//消息任务号
    public String messageid;//透传消息id
    public String url;


    public NotifyInfo() {

    }
    /**
     * Short form for status, type and description only; every id field and both jump targets stay
     * null.
     */
    public NotifyInfo(String status, String type, String desc) {

        this.status = status;
        this.type = type;
        this.desc = desc;
    }

    /**
     * Sets everything except jumpInner and url, which stay null.
     */
    public NotifyInfo(String userId, String status, String type, String desc, String pushId,String taskid,String messageid) {

        this.userId = userId;
        this.status = status;
        this.type = type;
        this.desc = desc;
        this.pushId = pushId;
        this.taskid = taskid;
        this.messageid = messageid;
    }
}
