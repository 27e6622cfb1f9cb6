package com.taldania.finance.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 主要功能: 首页状态
 *
 */

public class HomeStatusInfo implements Serializable {
    /**
     * status and subStauts start at 1, so an object built without them reads as success.
     */
    public int status = 1;//与type字段 不冲突 0:失败  1:成功 2-取消
    public int subStauts = 1;//与type字段 不冲突 0-申请初审失败  1-申请初审成功
    public int isComment;
    public boolean istick;//是否填写过补全资料
    public double money;//用户数据采集阶段所填的对应金额
    public boolean isTempFull;// 当istick ==false时：true-临时额度已满 false-非临时额度已满

    /**
     * Each nested section stays null unless set, so check before reading.
     */
    public Fefuse fefuse;
    public Prep prep;
    public WithDrawalIng withDrawalIng;
    public WithDrawal withDrawal;
    public Repayment repayment;
    public Dataing dataing;
    public String askStatus;//A-可再借 B-冷却期 C-失败
    public boolean ismorecap;//是否可再借（老用户）
    public Map<String,ShowNext> showNextMap; // 申请环节 的 子状态

    public static class Fefuse implements Serializable {
        public String reapplyh5url;
        public String diversionUrl;
        public boolean iscountdown;
        public String servicetime;
        public String maintip;
        public String apkFileUrl;
        public String askIndexUrl;
        public String masktip;
        public String applyurl;//申请页
        public String applytime;
        public String expecttime;// 预计的放款时间
        public boolean twopiece;
        /**
         * destroyflag and isDataing start false. errorList stays null until set.
         */
        public boolean destroyflag = false; // 处理埋点(失败埋点时，切换回来状态，为代申请)
        public boolean isModify;//是否修改info
        public List<ErrorInfo> errorList; // 错误提示的优化
        public boolean needAskInLoan;
        public boolean isDataing = false;
    }

    public static class Prep implements Serializable {
        public String committime;//提交时间（已排队）
        /**
         * Minutes, so multiply by 60000 for milliseconds. For example, 5 gives 300000.
         */
        public long countdowntime;//倒数时长，单位：分钟
        public String pretime;//预审时间（即将放款）
    }

    public static class WithDrawalIng implements Serializable {
        public double applyamount;//申请金额
        public double factamount;//实际金额
        public double feeamount;//费用
        public double creditline;//余额
        public double installAmount;// 每期的金额(日还， 月还)
        public String expecttime;//预计提现时间
        public String repaytime;// 日期（日还）
        public int periodnumber; // 还款期次（日还）
        public String bankkNumber;//银行卡尾号
        public String bankName;//银行卡
        public String bankLogo;//银行的datas
    }


    public static class WithDrawal implements Serializable {
        public boolean showSuccess;
        public boolean showWithdrawFail;
        public double creditline;
        /**
         * 手续费 为最新的
         */
        public double feeamount;
        /**
         * 1 我要借款  2 我要续贷
         */
        public int flowType;
        public String bankkNumber;//银行卡尾号
        public String bankName;//银行卡
        public String bankLogo;//银行的datas
        public String content;//埋点
        public String errormsg;//费用规定字段
        /**
         * 0-我要提现 1-我要提现(不可用) 2-提现中
         */
        public String isWithraw;
        public String withdrawfailtip;
        public String wathdrawpromoteurl;
        public boolean isDayWithdraw = true;
        public String notWithrawRamark;

        /* 日均资费开关 */
        public int openmode;

        /* 用户勾选协议 */
        public boolean iscostagree;
        
        // 你有可用的借款,但还没到还款日，暂时不能提现; 没有可用的借款的 文案
        public boolean showDeductSuccess;
    }

    public static class Repayment implements Serializable {
        public double creditline;
        /**
         * With total 1000, applied 800, fee 50, daily fee 10 and no penalties, this is 140.
         */
        public double surplusAmount;// 剩余额度  计算逻辑， 总额度-（申请金额 + 手续费 + 日均资费 + 逾期罚息金额 + 逾期手续费）
        public double applyamount;
        public double factamount;//实际金额
        public double feeamount;//申请时所填的手续费
        public double totalamount;//总金额
        public double capitalamount;//本金
        public double nowrepayamount; //当期应还款
        /**
         * Interest and late fee are strings while other amounts are doubles, so parse before any
         * arithmetic.
         */
        public String interestamount;//利息
        public String latefeeamount;//逾期(综合）费
        public String errormsg;// 费用提示
        public String errormsgAll;
        public String errormsgA;
        public String errormsgB;
        public String errormsgC;
        public int repayperiod; // 当前期数
        public int periodnum; // 总期数
        public int diffcount;//差几天完结
        public int issuccecc;//0-借款失败  1-借款中 2-借款成功
        public boolean isoverdueing; // 逾期中（大于0天）
        public boolean showSuccess; // 展示借款成功
        public boolean showRepaymentFail;
        public String repaytime;//还款日期
        public String loantime;//放款日期  放款时间yy-MM-dd
        public boolean iscandebit;// 【是否可以代扣 ,用于银行渠道花费用户手动还款时使用】
        /**
         * Defaults to true, so an unset flag means daily mode. isDayWithdraw does the same.
         */
        public boolean isDayRepayment = true;// 是否为日还 false 月还  月:只有最后一期时,剩余额度=申请金额 ; 日/月:剩余天数为应还的前一天时,剩余额度=申请金额
        public String content;//埋点
        public String bankkNumber;//银行卡尾号
        public String bankName;//银行卡
        public String bankLogo;//银行的datas
        public String expecttime;//预计放款时间
        public String repaymentID;// 主要用于防止重复提交 主动还款

        public boolean isSuccessFeeamount;// 费用已成功,用来控制第三块的展示 (日均资费 还没放款结束 借款失败  代付成功  计划中  展示)
        /* 日均资费开关 */
        public int openmode;
    }

    /**
     * 主要功能:各个环节的子状态
     *
     */
    public static class ShowNext implements Serializable {
        public String title;
        public String url;

        /**
         * 0-第一次 非0 后面
         */
        public int type;

        /**
         * 此环节是否全面
         */
        public boolean isfull;
    }

    public static class Dataing implements Serializable {
        public boolean isIdCardFinish;// 身份认证是否完成
        public boolean isAddressFinish;// 信息完善是否完成
        public boolean isContactFinish;// 运营商是否完成
        public boolean isBankFinish;// 银行卡是否完成
        public boolean isMediaFinish;// 上传照片是否完成
        public double applyamount; // 登录时获取



    }

}
