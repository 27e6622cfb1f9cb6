/*
 * Fetches system messages for a given position and turns the data array of a successful response
 * into SystemMsgRecord objects holding content, type and order number. ApiRequest calls
 * parseResult only for code 200, and fillMessages keeps at most the first 22 entries.
 */
package com.taldania.finance.api.system;

import com.taldania.finance.api.base.ApiRequest;
import com.taldania.finance.api.base.ResultCallback;
import com.taldania.finance.api.system.data.SystemMsgResult;
import com.taldania.finance.dao.SystemMsgRecord;
import com.taldania.finance.platform.api.base.CommonResult;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.user.ApiUrls;

import java.util.ArrayList;
import java.util.List;

public class SystemMsgRequest extends ApiRequest {
    /**
     * Sent as the position parameter; set it before send().
     */
    public int position;

    public SystemMsgRequest(Object owner, ResultCallback callback) {
        super(owner, callback);
    }

    protected void fillMessages(final SystemMsgResult result, final ResultItem rootItem) {
        // An absent or empty data array leaves msgList as the fresh result had it.
        List<ResultItem> msgItemList = rootItem.getItems("data");
        if (msgItemList != null && msgItemList.size() > 0) {
            List<SystemMsgRecord> msgList = new ArrayList<SystemMsgRecord>();
            for (int i = 0; i < msgItemList.size(); i++) {
                // Stops after index 21, so at most 22 records are kept: a 30-entry array yields
                // indices 0 through 21, and the last 8 entries are dropped.
                if (i > 21) {
                    break;
                }
                ResultItem msgItem = msgItemList.get(i);
                String content = msgItem.getString("msgcontent");
                int type = msgItem.getInt("msgtype");
                // orderno is copied as given; the list stays in response order and is not sorted
                // by it.
                int no = msgItem.getInt("orderno");

                SystemMsgRecord msg = new SystemMsgRecord(content, type, no);
                msgList.add(msg);
            }
            result.msgList = msgList;
        }
    }

    @Override
    protected void parseResult(final CommonResult result, final ResultItem rootItem) {
        fillMessages((SystemMsgResult) result, rootItem);
    }

    @Override
    protected CommonResult createResult() {
        return createSystemMsgResult();
    }

    @Override
    protected void fillParams() {
        httpRequest.addParam("position", position);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getInstance().getSysMsgListUrl();
    }

    protected SystemMsgResult createSystemMsgResult() {
        return new SystemMsgResult();
    }

}
