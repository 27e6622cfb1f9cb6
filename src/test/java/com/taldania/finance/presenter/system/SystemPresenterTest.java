package com.taldania.finance.presenter.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taldania.finance.BackendCase;
import com.taldania.finance.api.system.data.SystemMsgResult;
import com.taldania.finance.api.system.data.UserMsgResult;
import com.taldania.finance.model.MessageInfo;
import com.taldania.finance.platform.base.manager.ServiceRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lender's notices and the user's own messages, as the message screens load them. */
@RunWith(RobolectricTestRunner.class)
public class SystemPresenterTest extends BackendCase {

    @Test
    public void noticesAndUserMessagesAreLoaded() throws Exception {
        SystemView presenter = ServiceRegistry.get(SystemView.class);
        presenter.loadSystemMsg(0);
        assertNull(this.<SystemMsgResult>expect(-1879048191, -1879048190).msgList);
        server.addNotice("系统维护通知", "");
        presenter.loadSystemMsg(0);
        assertEquals("系统维护通知", this.<SystemMsgResult>expect(-1879048191, -1879048190).msgList.get(0).msgcontent);

        signUp();
        presenter.loadUserMsg("1", 0, 15);
        MessageInfo welcome = this.<UserMsgResult>expect(-1879048189, -1879048188).msgList.get(0);
        assertEquals("注册成功", welcome.msgtitle);
        assertEquals(0, welcome.readflag);
    }

    @Test
    public void userMessagesNeedALogin() {
        ServiceRegistry.get(SystemView.class).loadUserMsg("1", 0, 15);
        UserMsgResult result = expect(-1879048189, -1879048188);
        assertEquals(1, result.retcode);
        assertNull(result.msgList);
    }
}
