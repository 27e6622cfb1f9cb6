/*
 * Carries a question list plus the expected and server times as the raw strings from the reply.
 */
package com.taldania.finance.api.user.data;

import com.taldania.finance.model.QuestionInfo;
import com.taldania.finance.platform.api.base.CommonResult;

import java.util.List;

public class AskResult extends CommonResult{
    public List<QuestionInfo> questionInfos;
    public String expectTime;//预计时间
    public String servertime;//服务器时间
}
