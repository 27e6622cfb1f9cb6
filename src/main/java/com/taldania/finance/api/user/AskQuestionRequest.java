/*
 * Fetches a question list with answer choices and turns the JSON reply into an AskResult. The base
 * ApiRequest drives the calls: createResult supplies the empty AskResult, parseResult hands it and
 * the parsed reply to parseAskResult, and getUrl names the endpoint. Subclasses can swap the
 * result object through newAskResult.
 */
package com.taldania.finance.api.user;

import com.taldania.finance.api.base.ApiRequest;
import com.taldania.finance.api.base.ResultCallback;
import com.taldania.finance.api.user.data.AskResult;
import com.taldania.finance.model.Answer;
import com.taldania.finance.model.QuestionInfo;
import com.taldania.finance.platform.api.base.CommonResult;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.user.ApiUrls;

import java.util.ArrayList;
import java.util.List;

public class AskQuestionRequest extends ApiRequest {

    public AskQuestionRequest(Object sender, ResultCallback callback) {
        super(sender, callback);
    }

    /**
     * No parameters are added, so the request is identified by its URL alone.
     */
    @Override
    protected void fillParams() {
    }

    @Override
    protected CommonResult createResult() {
        return newAskResult();
    }

    /**
     * Fills result only when the reply exists, its code is 200 and it has a data node; otherwise
     * every field keeps its default. questionInfos is left unset when questionlist is missing or
     * empty, so callers must handle null rather than an empty list.
     */
    protected void parseAskResult(AskResult result, ResultItem jsonResult) {
        if (jsonResult != null) {
            if (jsonResult.getInt("code") == 200) {
                ResultItem data = (ResultItem) jsonResult.get("data");
                if (data != null) {
                    result.expectTime = data.getString("expecttime");
                    result.servertime = data.getString("servertime");
                    List<ResultItem> questionInfo = data.getItems("questionlist");
                    if (questionInfo != null && questionInfo.size() != 0) {
                        List<QuestionInfo> questionInfoList = new ArrayList<>();
                        for (ResultItem item : questionInfo) {
                            QuestionInfo questionInfoItem = new QuestionInfo();
                            questionInfoItem.bocquestioncode = item.getString("bocquestioncode");
                            questionInfoItem.orderno = item.getInt("orderno");
                            questionInfoItem.questioncontent = item.getString("questioncontent");
                            questionInfoItem.questiontype = item.getInt("questiontype");
                            // Each question gets a non-null answer list; it stays empty when
                            // answerlist is absent, because the loop condition checks for null
                            // before every index.
                            List<Answer> answerInfoList=new ArrayList<>();
                            List<ResultItem> answerList = item.getItems("answerlist");

                            for (int i=0;answerList!=null&&i<answerList.size();i++) {
                                ResultItem   content= answerList.get(i);
                                Answer answerItem=new Answer();
                                answerItem.bocanswercode=content.getString("bocanswercode");
                                answerItem.itemcontent=content.getString("itemcontent");
                                answerItem.orderno=content.getInt("orderno");
                                answerInfoList.add(answerItem);
                            }
                            questionInfoItem.answerList=answerInfoList;

                            questionInfoList.add(questionInfoItem);
                        }
                        result.questionInfos = questionInfoList;
                    }
                }
            }
        }
    }

    /**
     * The cast holds as long as the result passed in is the one createResult built, which
     * newAskResult types as AskResult.
     */
    @Override
    protected void parseResult(CommonResult result, ResultItem jsonResult) {
        parseAskResult((AskResult) result, jsonResult);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getInstance().getAskinfoUrl();
    }

    /**
     * Factory hook; an override must still return an AskResult or the cast in parseResult fails.
     */
    protected AskResult newAskResult() {
        return new AskResult();
    }
}
