package com.taldania.finance.model;

import java.io.Serializable;
import java.util.List;

/**
 * 主要功能:错误信息
 */

public class ErrorInfo implements Serializable{
    public int type;// 1 -模态提示框  2-toast
    public String errorMsg;  //  -将自己的错误信息 附加在末尾
    public int status;// /1-正常  2-审核中  3-审核通过 4-审核失败（这几个状态都要跳转到审核页面）
    /**
     * Left null unless filled in, so check before iterating.
     */
    public List<ErrorDetailInfo> errorDetails;
}
