package com.taldania.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taldania.finance.account.AccountView;
import com.taldania.finance.account.AnswerView;
import com.taldania.finance.account.BillView;
import com.taldania.finance.account.LoanView;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.api.user.data.AskResult;
import com.taldania.finance.api.user.data.BillDetailResult;
import com.taldania.finance.api.user.data.BillListResult;
import com.taldania.finance.business.bill.BillDetailManager;
import com.taldania.finance.model.AmountInfo;
import com.taldania.finance.model.QuestionInfo;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.sms.ProfileApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * After the application is submitted: the review questionnaire, then a loan applied for, paid
 * out, its bills, repayment and the service fee, through the presenters of those screens.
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
        AnswerView presenter = ServiceRegistry.get(AnswerView.class);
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
        ServiceRegistry.get(AnswerView.class).submitAnswers("[]");
        assertEquals(1250002, this.<DynaCommonResult>expect(536870931, 536870932).retcode);
    }

    @Test
    public void loanIsAppliedForPaidOutListedAndRepaid() {
        server.review(MOBILE, true, 5000);
        ServiceRegistry.get(AccountView.class).setCashPassword(0, "cash1", "", "071234");
        assertEquals(200, this.<DynaCommonResult>expect(536870925, 536870926).retcode);
        ServiceRegistry.get(ProfileApi.class).sendPhoneCode(0, MOBILE, 9);
        expect(268435462, 268435463);
        LoanView loan = ServiceRegistry.get(LoanView.class);
        loan.applyLoan(0, 3000, "cash2", "1", server.lastSmsCode(MOBILE), "0", "3", "1029.4");
        assertEquals(1120002, this.<DynaCommonResult>expect(1048577, 1048578).retcode);
        loan.applyLoan(0, 3000, "cash1", "1", server.lastSmsCode(MOBILE), "0", "3", "1029.4");
        assertEquals(200, this.<DynaCommonResult>expect(1048577, 1048578).retcode);
        server.payOut(MOBILE, true);

        ServiceRegistry.get(BillView.class).loadBills(0, 15);
        BillListResult list = expect(536870933, 536870934);
        assertEquals(3, list.billInfoList.size());
        AmountInfo first = list.billInfoList.get(0);
        assertEquals(3, first.count); // the loan's number of periods
        assertEquals(1029.4, first.amount, 0.001);

        BillDetailManager detail = ServiceRegistry.get(BillDetailManager.class);
        detail.requestBillDetail(first.title);
        BillDetailResult bill = expect(536870935, 536870936);
        assertEquals(first.title, bill.billInfo.billNo);
        assertEquals(1000, bill.billInfo.amount, 0.001);
        assertEquals("6222020200112233445", bill.billInfo.cardNo);
        detail.requestBillDetail("none");
        BillDetailResult missing = expect(536870935, 536870936);
        assertEquals(1000004, missing.retcode);
        assertNull(missing.billInfo);

        loan.repayLoan(0, list.billInfoList.get(1).title, 1);
        assertEquals(1130002, this.<DynaCommonResult>expect(1048579, 1048580).retcode);
        loan.repayLoan(0, first.title, 1);
        assertEquals(200, this.<DynaCommonResult>expect(1048579, 1048580).retcode);
        loan.fetchLoanInfo();
        assertEquals(200, this.<DynaCommonResult>expect(1048581, 1048582).retcode);
        loan.fetchLoanInfo();
        assertEquals(1120010, this.<DynaCommonResult>expect(1048581, 1048582).retcode);
    }
}
