package com.taldania.finance.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.orm.SugarContext;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.model.HomeStatusInfo;
import com.taldania.finance.model.UserInfo;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.user.UserContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeDataParserTest {

    @Before
    public void setUp() {
        ConfigStore.init(RuntimeEnvironment.getApplication());
        SugarContext.init(RuntimeEnvironment.getApplication());
        UserInfo user = new UserInfo();
        user.accountId = "a1";
        user.token = "t1";
        UserContext.saveUser(user);
    }

    @After
    public void tearDown() {
        UserContext.logout();
        AppSettings.getInstance().reset();
        SugarContext.terminate();
    }

    private static HomeStatusInfo parse(String data) throws Exception {
        String json = "{\"code\":200,\"msg\":\"ok\",\"data\":" + data + "}";
        DynaCommonResult result = new DynaCommonResult();
        result.retcode = 200;
        result.data = new ResultItem(new JSONObject(json));
        result.setJsonString(json);
        return HomeDataParser.parseHomeStatus(result);
    }

    /** The reply's status names the home page; a web template overrides it but keeps the state. */
    @Test
    public void statusNamesTheHomePage() throws Exception {
        assertEquals(4, parse("{\"status\":\"APPROVALING\"}").status);
        assertEquals(9, parse("{\"status\":\"WITHDRAWING\"}").status);
        assertEquals(13, parse("{\"status\":\"OVERDUE\"}").status);

        HomeStatusInfo info = parse("{\"status\":\"APPROVALING\",\"istmp\":true,"
                + "\"showtemp\":{\"tmpurl\":\"http://h/tmp\",\"tmpid\":\"7\"}}");
        assertEquals(26, info.status);
        assertEquals(4, info.subStauts);
        assertEquals("http://h/tmp", AppSettings.getInstance().getString("homeUrl"));
        assertEquals("7", AppSettings.getInstance().getString("tmpid"));

        assertEquals(14, parse("null").status);
    }
}
