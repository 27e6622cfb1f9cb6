package com.evsania.statissdk.model;

/**
 * 上传的一条记录：记录类型、记录时间和记录内容
 */
public class BodyInfo {
    public String type;
    public long time;
    public Object data;
}
