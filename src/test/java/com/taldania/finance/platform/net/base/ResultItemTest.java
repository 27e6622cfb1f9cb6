package com.taldania.finance.platform.net.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResultItemTest {

    @Test
    public void typedGettersOnPresentAbsentAndNullValues() throws Exception {
        ResultItem item = new ResultItem(new JSONObject("{\"code\":200, \"amount\":\"12.5\", \"expire\":1700000000000,"
                + " \"flag\":1, \"ok\":\"true\", \"none\":null, \"bad\":\"abc\","
                + " \"bankinfo\":{\"bankname\":\"中行\"}, \"list\":[{\"id\":\"a\"},{\"id\":\"b\"}]}"));

        assertEquals(200, item.getInt("code", -1));
        assertEquals("200", item.getString("code"));
        assertEquals(12.5, item.getDouble("amount"), 0);
        assertEquals(1700000000000L, item.getLong("expire"));
        assertTrue(item.getBoolean("flag"));
        assertTrue(item.getBoolean("ok", false));
        assertEquals("中行", ((ResultItem) item.get("bankinfo")).getString("bankname"));
        List<ResultItem> list = item.getItems("list");
        assertEquals("b", list.get(1).getString("id"));

        assertEquals(-1, item.getInt("missing", -1));
        assertNull(item.getString("missing"));
        assertNull(item.getItems("missing"));
        assertFalse(item.getBoolean("missing"));

        assertNull(item.get("none"));
        assertNull(item.getString("none"));
        assertEquals("d", item.getString("none", "d"));
        assertEquals(7, item.getInt("none", 7));
        assertEquals(3, item.getInt("bad", 3));
    }
}
