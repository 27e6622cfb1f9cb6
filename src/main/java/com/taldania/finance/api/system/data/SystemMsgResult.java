/*
 * Result holder whose msgList carries system notice records beside the fields inherited from
 * CommonResult.
 */
package com.taldania.finance.api.system.data;

import com.taldania.finance.dao.SystemMsgRecord;
import com.taldania.finance.platform.api.base.CommonResult;

import java.util.List;

/**
 * 系统公告/通知
 *
 */
public class SystemMsgResult extends CommonResult {
    public List<SystemMsgRecord> msgList; //通知列表
}
