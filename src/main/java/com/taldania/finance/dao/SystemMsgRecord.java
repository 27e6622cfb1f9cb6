/*
 * Stores messages in the SystemMsg table with a type, content and an orderno sort value, and is
 * Serializable. The constructor takes msgcontent first, then msgtype, then orderno.
 */
package com.taldania.finance.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

import java.io.Serializable;

@Table(name = "SystemMsg")
public class SystemMsgRecord extends SugarRecord implements Serializable {

    @Column(name = "msgtype")
    public int msgtype; // 消息类型
    @Column(name = "msgcontent")
    public String msgcontent; // 消息内容
    @Column(name = "orderno")
    public int orderno;

    /**
     * Used by the ORM for loading.
     */
    public SystemMsgRecord() {
    }

    public SystemMsgRecord(String msgcontent, int msgtype, int orderno) {
        this.msgcontent = msgcontent;
        this.msgtype = msgtype;
        this.orderno = orderno;
    }

}
