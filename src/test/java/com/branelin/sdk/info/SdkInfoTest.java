package com.branelin.sdk.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SdkInfoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void forgetCachedConfig() throws Exception {
        setCachedConfig(null);
    }

    private static void setCachedConfig(JSONObject config) throws Exception {
        Field cache = SdkInfo.class.getDeclaredField("configCache");
        cache.setAccessible(true);
        cache.set(null, config);
    }

    @Test
    public void readsTheSettingsAsset() throws Exception {
        setCachedConfig(null);
        assertEquals("1001", SdkInfo.getValue(SdkInfo.SdkKey.KEY_GAMEID, context));
        assertEquals("", SdkInfo.getValue(SdkInfo.SdkKey.KEY_BUGLY_APPID, context));
        assertTrue(SdkInfo.getBoolean(SdkInfo.SdkKey.KEY_ENABLE_AF, true, context));
        assertTrue(SdkInfo.isConfigComplete(context));
    }

    @Test
    public void blankRequiredKeyMakesConfigIncomplete() throws Exception {
        setCachedConfig(new JSONObject("{\"game_id\":\"1001\",\"publisher\":\" \",\"distributor\":\"GOOGLE_PLAY\"}"));
        assertFalse(SdkInfo.isConfigComplete(context));
    }
}
