/*
 * Result holder whose msgList carries the user's MessageInfo entries beside inherited CommonResult
 * fields.
 */
package com.taldania.finance.api.system.data;

import com.taldania.finance.model.MessageInfo;
import com.taldania.finance.platform.api.base.CommonResult;

import java.util.List;

/**
 * 用户消息
 */
public class UserMsgResult extends CommonResult {
    public List<MessageInfo> msgList;  //用户消息列表
}
