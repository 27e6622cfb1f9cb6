/*
 * Serializable user profile covering identity and contact details, account flags, avatar ids and
 * URLs, authorization URLs, counters, token expiry and total income. Every field is public, so
 * numeric flags read 0 and strings null until filled. The three getters simply return accountId,
 * mobile and token as stored.
 */
package com.taldania.finance.model;

import java.io.Serializable;

/**
 * 用户信息.
 *
 */

public class UserInfo implements Serializable{

	public String id;
	public String token;
	public String username;
	public String nickname;
	public String realname;
	public String idcard;
	public String mobile;
	public String city;
	public String updatetime;
	public String createtime;
	public String remark;
	public int usertype;
	public String carriercode;
	public int status;//运营商激活状态
	public int changephoneflag;//修改密码标记
	public int cashpassflag;
	public String zmxyAuthUrl;
	public String headimgUrl;
	public String headimgId;
	public String headimgThumbnailUrl;
	public int passwordflag;

	public String videoId;
	public int invitedcount;// 邀请的人数
	public int messagecount;// 未读消息
	public int redbagTotal;// 服务费
	public int redbagIsShow;//服务费开关
	public String redbagUrl;
	public String txxyAuthUrl;//腾讯授权地址

	public int sex;
	public String accountId;

	public long tokenExpire;
	public long timeChangeBankNum; // 密码错误超过三次到现在的时间
	public double totalincome;

	public String getAccountId() {
		return accountId;
	}

	public String getMobile() {
		return mobile;
	}

	public String getToken() {
		return token;
	}
}
