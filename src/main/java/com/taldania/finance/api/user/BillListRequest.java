/*
 * Requests one page of the user's bills and parses the reply into a BillListResult holding
 * AmountInfo entries. Callers set pageIndex and pageSize before sending; fillParams copies them
 * into the request, and the base class then uses createResult, parseResult and getUrl in turn.
 */
package com.taldania.finance.api.user;

import com.taldania.finance.api.base.ApiRequest;
import com.taldania.finance.api.base.ResultCallback;
import com.taldania.finance.api.user.data.BillListResult;
import com.taldania.finance.model.AmountInfo;
import com.taldania.finance.platform.api.base.CommonResult;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.user.ApiUrls;

import java.util.ArrayList;
import java.util.List;

public class BillListRequest extends ApiRequest {
    /**
     * Both paging fields are sent as they are; left unset they go out as 0.
     */
    public int pageIndex;
    public int pageSize;

    public BillListRequest(Object sender, ResultCallback callback) {
        super(sender, callback);
    }

    @Override
    protected void fillParams() {
        httpRequest.addParam("pageIndex", pageIndex);
        httpRequest.addParam("pageSize", pageSize);
    }

    @Override
    protected CommonResult createResult() {
        return newBillListResult();
    }

    /**
     * Only a reply with code 200 and a non-empty data array sets billInfoList; otherwise it stays
     * null. Each array element becomes one AmountInfo, with the bill keys stored in AmountInfo's
     * generic fields as noted per line.
     */
    protected void parseBillListResult(BillListResult result, ResultItem jsonResult) {
        if (jsonResult != null) {
            if (jsonResult.getInt("code") == 200) {
                List<ResultItem> data = jsonResult.getItems("data");//data节点
                if (data != null && data.size() != 0) {
                    List<AmountInfo> amountInfoList = new ArrayList<AmountInfo>();
                    for (ResultItem item : data) {
                        AmountInfo mAmountInfo = new AmountInfo();
                        mAmountInfo.name = item.getString("loantime"); //贷款时间
                        mAmountInfo.amount = item.getDouble("duecapitalamount"); //应还本金
                        mAmountInfo.title = item.getString("baseId"); //id
                        mAmountInfo.count = item.getInt("periodnum");//期数
                        mAmountInfo.status = item.getInt("clientrepaystatus");//还款状态
                        mAmountInfo.description = item.getString("url");
                        mAmountInfo.url = item.getString("source");//贷款来源
                        amountInfoList.add(mAmountInfo);
                    }
                    result.billInfoList = amountInfoList;
                }
            }
        }
    }

    /**
     * The cast relies on createResult having produced the BillListResult.
     */
    @Override
    protected void parseResult(CommonResult result, ResultItem jsonResult) {
        parseBillListResult((BillListResult) result, jsonResult);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getInstance().getBillListUrl();
    }

    /**
     * Override to supply a subclass; it must stay a BillListResult for the cast in parseResult.
     */
    protected BillListResult newBillListResult() {
        return new BillListResult();
    }
}
