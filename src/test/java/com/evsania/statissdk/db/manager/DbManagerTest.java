package com.evsania.statissdk.db.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.evsania.statissdk.db.table.EventTable;
import com.evsania.statissdk.model.AppInfo;
import com.evsania.statissdk.model.EventInfo;
import com.evsania.statissdk.model.PageInfo;
import com.evsania.statissdk.util.CommonUtils;
import com.evsania.statissdk.util.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbManagerTest {

    @Test
    public void pageAndEventAreReadBackAsOneBatchAndDeletedByIds() {
        DbManager db = DbManager.getInstance(RuntimeEnvironment.getApplication());
        db.init();
        PageInfo page = new PageInfo();
        page.pageCode = "LoginActivity";
        page.visitDuration = "3";
        AppInfo exit = new AppInfo();
        exit.actionType = 2;
        db.save(page);
        db.save(new EventInfo("AE00182", "label", "LoginActivity"));
        db.save(exit);

        ArrayList<EventTable> batch = db.query(2);
        JSONArray body = JSON.parseArray(JsonUtils.toJson(CommonUtils.buildBodyInfos(null, batch)));
        assertEquals(2, body.size());
        assertEquals("PageInfo", body.getJSONObject(0).getString("type"));
        assertEquals("3", body.getJSONObject(0).getJSONObject("data").getString("visitDuration"));
        assertEquals("EventInfo", body.getJSONObject(1).getString("type"));
        assertEquals("AE00182", body.getJSONObject(1).getJSONObject("data").getString("eventCode"));

        db.delete(batch.get(0).id + "," + batch.get(1).id);
        assertEquals(1, db.getCount());
        assertEquals("AppInfo", db.query(10).get(0).type);
    }
}
