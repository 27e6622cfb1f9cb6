/*
 * Asks the face ID card endpoint to read the upload named by fileId, then maps the returned data
 * object into an IDCardInfo on an IDCardResult. Set fileId before send(); fillParams sends it as
 * the only parameter specific to this request.
 */
package com.taldania.finance.api.idcard;

import com.taldania.finance.api.base.ApiRequest;
import com.taldania.finance.api.base.ResultCallback;
import com.taldania.finance.api.idcard.data.IDCardResult;
import com.taldania.finance.model.IDCardInfo;
import com.taldania.finance.platform.api.base.CommonResult;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.user.ApiUrls;

public class IdCardRequest extends ApiRequest {
    public String fileId;

    public IdCardRequest(Object owner, ResultCallback callback) {
        super(owner, callback);
    }

    /**
     * Checks code 200 again because file responses reach here with a null root; a missing data
     * object leaves idCardInfo unset.
     */
    protected void fillIdCard(final IDCardResult result, final ResultItem rootItem) {
        if (rootItem == null || rootItem.getInt("code") != 200) {
            // failed
            return;
        }
        ResultItem data = (ResultItem) rootItem.get("data");
        if (data != null) {
            // Keys must match the server's spelling exactly, brithday included; a field the
            // response lacks gets whatever getString returns for a missing key.
            IDCardInfo idCardInfo = new IDCardInfo();
            idCardInfo.address = data.getString("address");
            idCardInfo.cardNo = data.getString("cardNo");
            idCardInfo.brithday = data.getString("brithday");
            idCardInfo.sex = data.getString("sex");
            idCardInfo.cardName = data.getString("cardName");
            result.idCardInfo = idCardInfo;
        }
    }

    @Override
    protected void parseResult(final CommonResult result, final ResultItem rootItem) {
        fillIdCard((IDCardResult) result, rootItem);
    }

    @Override
    protected CommonResult createResult() {
        return createIdCardResult();
    }

    @Override
    protected void fillParams() {
        httpRequest.addParam("fileId", fileId);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getInstance().getFaceIdcardUrl();
    }

    protected IDCardResult createIdCardResult() {
        return new IDCardResult();
    }

}
