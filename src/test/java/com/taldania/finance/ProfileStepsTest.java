package com.taldania.finance;

import static org.junit.Assert.assertEquals;

import com.taldania.finance.api.bank.data.BankInfoResult;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.api.idcard.data.IDCardResult;
import com.taldania.finance.api.profile.UserDetail;
import com.taldania.finance.b.bank.BankService;
import com.taldania.finance.b.profile.ProfileService;
import com.taldania.finance.media.MediaSubmitter;
import com.taldania.finance.model.CardInfo;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.presenter.card.CardView;
import com.taldania.finance.presenter.contact.ContactUploadService;
import com.taldania.finance.sms.ProfileApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The application's profile steps (ID card, bank card, addresses, contacts, video) sent by their
 * presenters to the stand-in, with the codes their screens branch on; the saved ID card read back.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileStepsTest extends BackendCase {

    @Before
    public void logIn() throws Exception {
        signUp();
    }

    @Test
    public void idCardIsRecognizedAndSaved() throws Exception {
        CardView presenter = ServiceRegistry.get(CardView.class);
        String front = upload("front.jpg"), back = upload("back.jpg"), face = upload("face.jpg");
        server.holdIdCard(MOBILE, "张三", "110101199003071234", "北京市东城区");
        presenter.recognizeIdCard(front);
        IDCardResult read = expect(805306371, 805306377);
        assertEquals("110101199003071234", read.idCardInfo.cardNo);
        assertEquals("张三", read.idCardInfo.cardName);
        assertEquals("19900307", read.idCardInfo.brithday);

        CardInfo card = new CardInfo("张三", "11010119900307", front, back, 1);
        presenter.submitCardInfo(card, face);
        assertEquals(1230001, this.<DynaCommonResult>expect(805306369, 805306370).retcode);
        card.cardno = read.idCardInfo.cardNo;
        presenter.submitCardInfo(card, face);
        assertEquals(200, this.<DynaCommonResult>expect(805306369, 805306370).retcode);
        ServiceRegistry.get(ProfileApi.class).fetchOrderList();
        assertEquals(card.cardno, data(this.<DynaCommonResult>expect(268435495, 268435496)).getString("cardno"));
    }

    @Test
    public void bankCardIsLookedUpAndBoundWithTheSmsCode() {
        BankService presenter = ServiceRegistry.get(BankService.class);
        presenter.queryBankInfo("6222020200112233445");
        assertEquals("ICBC", data(this.<DynaCommonResult>expect(805306372, 805306373)).getString("bankcode"));
        presenter.queryBankInfo("9999990000112233445");
        assertEquals(1220001, this.<DynaCommonResult>expect(805306372, 805306373).retcode);

        BankInfoResult bind = new BankInfoResult("ICBC", "6222020200112233445", "110000", "110100", MOBILE, null);
        bind.banktype = 1;
        presenter.bindBankCard(bind);
        DynaCommonResult sent = expect(805306374, 805306375);
        assertEquals(1220015, sent.retcode);
        bind.platFlowNo = sent.msg;
        bind.validitycode = "000000".equals(server.lastSmsCode(MOBILE)) ? "111111" : "000000";
        presenter.bindBankCard(bind);
        assertEquals(1920004, this.<DynaCommonResult>expect(805306374, 805306375).retcode);
        bind.validitycode = server.lastSmsCode(MOBILE);
        presenter.bindBankCard(bind);
        assertEquals(200, this.<DynaCommonResult>expect(805306374, 805306375).retcode);
    }

    @Test
    public void addressesAreSaved() {
        ProfileService presenter = ServiceRegistry.get(ProfileService.class);
        UserDetail user = new UserDetail("110101", "某街1号", "110105", "某路2号");
        presenter.updateProfile(user);
        assertEquals(1240002, this.<DynaCommonResult>expect(1073741825, 1073741826).retcode);
        user.nickname = "某公司";
        user.address = "010";
        user.city = "12345678";
        presenter.updateProfile(user);
        assertEquals(200, this.<DynaCommonResult>expect(1073741825, 1073741826).retcode);
    }

    @Test
    public void contactsAreSaved() {
        ContactUploadService presenter = ServiceRegistry.get(ContactUploadService.class);
        presenter.uploadContacts("李四&13900139000", "王五&" + MOBILE, "赵六&13700137000");
        assertEquals(1240001, this.<DynaCommonResult>expect(1342177281, 1342177282).retcode);
        presenter.uploadContacts("李四&13900139000", "王五&13600136000", "赵六&13700137000");
        assertEquals(200, this.<DynaCommonResult>expect(1342177281, 1342177282).retcode);
    }

    @Test
    public void videoIsSaved() throws Exception {
        MediaSubmitter task = ServiceRegistry.get(MediaSubmitter.class);
        task.submitMedia("no-such-video", "");
        assertEquals(1300001, this.<DynaCommonResult>expect(1879048193, 1879048194).retcode);
        task.submitMedia(upload("video.mp4"), "");
        assertEquals(200, this.<DynaCommonResult>expect(1879048193, 1879048194).retcode);
    }
}
