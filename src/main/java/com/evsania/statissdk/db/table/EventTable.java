package com.evsania.statissdk.db.table;

/**
 * 统计库中的一行：记录类型（AppInfo、PageInfo、EventInfo）、记录的JSON和保存时间
 */
public class EventTable {
    public long id;
    public String type;
    public String content;
    public long time;
}
