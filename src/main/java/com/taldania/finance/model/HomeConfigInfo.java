/*
 * Serializable home-screen configuration: credit-line bounds and default, default period, tip
 * texts and the selectable periods.
 */
package com.taldania.finance.model;

import java.io.Serializable;
import java.util.List;

/**
 * 主要功能: 首页配置信息
 *
 */

public class HomeConfigInfo implements Serializable{
    public int minCreditline; // 最小额度
    public int maxCreditline; // 最大额度
    public int defalutCreditline;// 默认的额度，主要为开关
    public int defaultPeriod;
    public String applyTips;// 申请数据提示
    public String rateTips;//费率提示

    public List<PeriodInfo> periodInfoList; // 期数信息

}
