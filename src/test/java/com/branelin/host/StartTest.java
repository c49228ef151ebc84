package com.branelin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branelin.core.BranelinSDKCore;

import org.junit.Test;

public class StartTest extends PluginTest {

    @Test
    public void initFetchesTheConfigAndAnswersSuccess() throws Exception {
        initSdk();
        assertTrue(BranelinSDKCore.getInstance().isHasInit());
        assertEquals("US", BranelinSDKCore.getInstance().getRegion());
        assertEquals(8, BranelinSDKCore.getInstance().getmActivateCode().length());
    }
}
