package com.taldania.finance.platform.base.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {

    @Test
    public void valuesSurviveReInitAndReadAcrossStoredTypes() {
        ConfigStore.put("faq_url", "http://h/faq");
        ConfigStore.put("home_status", 6);
        ConfigStore.put("key_register_success", Boolean.TRUE);
        ConfigStore.put("sms_login", Integer.valueOf(0));
        ConfigStore.put("max_login_error_num", "5");

        ConfigStore.init(RuntimeEnvironment.getApplication());

        assertEquals("http://h/faq", ConfigStore.getString("faq_url"));
        assertEquals(6, ConfigStore.getInt("home_status"));
        assertTrue(ConfigStore.getBoolean("key_register_success"));
        // an Integer read as long (countdown expiry) and a number stored as text read as int
        assertEquals(0L, ConfigStore.getLong("sms_login", 9L));
        assertEquals(5, ConfigStore.getInt("max_login_error_num"));
        assertEquals("6", ConfigStore.getString("home_status"));

        ConfigStore.remove("faq_url");
        assertFalse(ConfigStore.contains("faq_url"));
        assertNull(ConfigStore.getString("faq_url"));
        assertEquals(3, ConfigStore.getInt("absent", 3));
    }
}
