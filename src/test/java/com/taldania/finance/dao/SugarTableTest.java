package com.taldania.finance.dao;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.orm.SugarContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SugarTableTest {

    @Before
    public void setUp() {
        SugarContext.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        SugarContext.terminate();
    }

    /** ContactRecord keeps the server's id in its own String "id" field beside Sugar's row id. */
    @Test
    public void recordsAreSavedUpdatedAndFoundByColumn() {
        ContactRecord contact = new ContactRecord("u1", "张三", "13800000000", 1);
        contact.id = "c9";
        contact.save();
        ContactRecord loaded = ContactRecord.find(ContactRecord.class, "accountId = ?", "u1").get(0);
        loaded.contactphone = "13900000000";
        loaded.update();
        ProtocolRecord.saveInTx(new ProtocolRecord("1", "服务协议", "http://x/p"));

        List<ContactRecord> found = ContactRecord.find(ContactRecord.class, "accountId = ?", "u1");
        assertEquals(1, found.size());
        assertEquals("c9", found.get(0).id);
        assertEquals("13900000000", found.get(0).contactphone);
        assertEquals("http://x/p", ProtocolRecord.find(ProtocolRecord.class, "type = ?", "1").get(0).url);
    }
}
