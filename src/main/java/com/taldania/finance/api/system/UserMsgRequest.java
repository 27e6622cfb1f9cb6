/*
 * Fetches one page of the user's messages, filtered by msgType, and maps every entry of the
 * response's data array into a MessageInfo. fillParams reads pageIndex, pageSize and msgType
 * during send(), so set them first. Unlike SystemMsgRequest, no cap is applied, so the list size
 * follows what the server returns for the page.
 */
package com.taldania.finance.api.system;

import com.taldania.finance.api.base.ApiRequest;
import com.taldania.finance.api.base.ResultCallback;
import com.taldania.finance.api.system.data.UserMsgResult;
import com.taldania.finance.model.MessageInfo;
import com.taldania.finance.platform.api.base.CommonResult;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.user.ApiUrls;

import java.util.ArrayList;
import java.util.List;

public class UserMsgRequest extends ApiRequest {
    public int pageIndex;

    public int pageSize;

    public String msgType;

    public UserMsgRequest(Object owner, ResultCallback callback) {
        super(owner, callback);
    }

    protected void fillMessages(final UserMsgResult result, final ResultItem rootItem) {
        // A missing or empty data array leaves msgList as the fresh result had it, rather than
        // setting an empty list.
        List<ResultItem> msgItemList = rootItem.getItems("data");
        if (msgItemList != null && msgItemList.size() > 0) {
            List<MessageInfo> msgList = new ArrayList<MessageInfo>();
            for (ResultItem msgItem : msgItemList) {

                // Variable names do not match keys: createtime goes in as the last constructor
                // argument, msgtitle as the content and usermsgid as the id, so changing the
                // argument order of MessageInfo's constructor would shift these values.
                String msgIntro = msgItem.getString("createtime");
                String msgLogo = msgItem.getString("msgimgurl");
                String msgURL = msgItem.getString("msgopenurl");
                String msgContent = msgItem.getString("msgtitle");
                String msgsummary = msgItem.getString("msgsummary");
                int msgType = msgItem.getInt("msgtype");
                int readFlag = msgItem.getInt("readflag");
                String msgid = msgItem.getString("usermsgid");
                MessageInfo msgInfo = new MessageInfo(msgid, msgContent, msgLogo, msgURL, msgType,
                        readFlag, msgIntro);
                // msgsummary is not a constructor argument, so it is assigned after construction.
                msgInfo.msgsummary=msgsummary;
                msgList.add(msgInfo);
            }
            result.msgList = msgList;
        }
    }

    @Override
    protected void parseResult(final CommonResult result, final ResultItem rootItem) {
        fillMessages((UserMsgResult) result, rootItem);
    }

    @Override
    protected CommonResult createResult() {
        return createUserMsgResult();
    }

    @Override
    protected void fillParams() {
        // The type key is sent in lower case as msgtype, while the page keys keep camel case.
        httpRequest.addParam("msgtype", msgType);
        httpRequest.addParam("pageIndex", pageIndex);
        httpRequest.addParam("pageSize", pageSize);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getInstance().getUserMsgListUrl();
    }

    protected UserMsgResult createUserMsgResult() {
        return new UserMsgResult();
    }

}
