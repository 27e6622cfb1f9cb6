/*
 * Serializable in-app message holding its id, title, icon, link, type, read flag and creation
 * time.
 */
package com.taldania.finance.model;

import java.io.Serializable;

public class MessageInfo implements Serializable {

	public String usermsgid;	//消息id
	public String msgtitle;
	public String msgimgurl; 		//消息图标url
	public String msgsummary;  // 简介
	public int msgtype;				//消息类型 1-系统模板消息 2-自定义链接消息
	public String msgopenurl;		//链接消息地址
	public int readflag;			//阅读标记 0-未读 1-已读
	public String createtime;

	public MessageInfo() {
	}

	/**
	 * The argument order differs from the field order, since msgopenurl comes before msgtype;
	 * msgsummary is not set and stays null.
	 */
	public MessageInfo(String usermsgid, String msgtitle, String msgimgurl,
			String msgopenurl, int msgtype, int readflag, String createtime) {
		super();
		this.usermsgid = usermsgid;
		this.msgtitle = msgtitle;
		this.msgimgurl = msgimgurl;
		this.msgopenurl = msgopenurl;
		this.msgtype = msgtype;
		this.readflag = readflag;
		this.createtime = createtime;
	}
	
	
}
