package com.taldania.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taldania.finance.account.AnswerPresenter;
import com.taldania.finance.account.BillPresenter;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.api.user.data.AskResult;
import com.taldania.finance.api.user.data.BillDetailResult;
import com.taldania.finance.api.user.data.BillListResult;
import com.taldania.finance.business.bill.BillDetailManager;
import com.taldania.finance.model.AmountInfo;
import com.taldania.finance.model.QuestionInfo;
import com.taldania.finance.user.ApiUrls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * After the application is submitted: the review questionnaire, then a loan paid out and its
 * bills, through the presenters of those screens.
 */
@RunWith(RobolectricTestRunner.class)
public class LoanFlowTest extends BackendCase {

    @Before
    public void apply() throws Exception {
        signUp();
        submitApplication();
    }

    @Test
    public void questionnaireIsLoadedAndAnswered() {
        AnswerPresenter presenter = new AnswerPresenter(context);
        presenter.loadAnswers();
        AskResult ask = expect(536870929, 536870930);
        assertEquals(2, ask.questionInfos.size());
        StringBuilder answers = new StringBuilder("[");
        for (QuestionInfo q : ask.questionInfos) {
            answers.append(answers.length() > 1 ? "," : "").append("{\"bocquestioncode\":\"").append(q.bocquestioncode)
                    .append("\",\"bocanswercode\":\"").append(q.answerList.get(0).bocanswercode).append("\"}");
        }
        presenter.submitAnswers("[]");
        assertEquals(1250001, this.<DynaCommonResult>expect(536870931, 536870932).retcode);
        presenter.submitAnswers(answers + "]");
        assertEquals(200, this.<DynaCommonResult>expect(536870931, 536870932).retcode);
    }

    @Test
    public void answersAfterTheDeadlineAreRefused() {
        server.passDays(2);
        new AnswerPresenter(context).submitAnswers("[]");
        assertEquals(1250002, this.<DynaCommonResult>expect(536870931, 536870932).retcode);
    }

    @Test
    public void billsOfAPaidOutLoanAreListedWithTheirDetail() {
        ApiUrls u = ApiUrls.getInstance();
        server.review(MOBILE, true, 5000);
        call(u.getSetCashPassUrl(), "cashpassword", "cash", "idcard6end", "071234");
        call(u.getSendSmsCodeUrl(), "mobile", MOBILE, "type", 9);
        assertEquals(200, call(u.getApplyRepaymentUrl(), "applyamount", 3000, "cashpassword", "cash",
                "smscode", server.lastSmsCode(MOBILE), "isCharge", "1", "periodnumber", "3").retcode);
        server.payOut(MOBILE, true);

        new BillPresenter(context).loadBills(1, 15);
        BillListResult list = expect(536870933, 536870934);
        assertEquals(3, list.billInfoList.size());
        AmountInfo first = list.billInfoList.get(0);
        assertEquals(1, first.count);
        assertEquals(1029.4, first.amount, 0.001);

        BillDetailManager detail = new BillDetailManager(context);
        detail.requestBillDetail(first.title);
        BillDetailResult bill = expect(536870935, 536870936);
        assertEquals(first.title, bill.billInfo.billNo);
        assertEquals(1000, bill.billInfo.amount, 0.001);
        assertEquals("6222020200112233445", bill.billInfo.cardNo);
        detail.requestBillDetail("none");
        BillDetailResult missing = expect(536870935, 536870936);
        assertEquals(1000004, missing.retcode);
        assertNull(missing.billInfo);
    }
}
