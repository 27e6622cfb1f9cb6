/*
 * Session record with its token, id, type, and start and end times held as longs; the full
 * constructor sets every field.
 */
package com.taldania.finance.model;

/**
 * Session info
 *
 */

public class SessionInfo {

    public String token;
    public String id;
    public int type;
    public long startTime;
    public long endTime;

    public SessionInfo() {

    }

    public SessionInfo(String token, String id, int type, long startTime, long endTime) {
        this.token = token;
        this.id = id;
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
