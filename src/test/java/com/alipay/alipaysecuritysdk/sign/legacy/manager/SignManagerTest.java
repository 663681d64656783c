/*
 * Tests SignManager's signing (getColorInfo) and preprocessing (preColorInfo); before each test
 * the application context goes into SdkContext and initColorInfo(0) must return 1. Output is the
 * same for the same input and changes with the data, with the extra map and with a stored color
 * code. Bits of mraas_apsec_main_sign_switch turn each of the two calls off, and
 * edge_device_color_update_switch can block color code updates. A code that gets through is
 * written later to the "apsec_color" preferences under "color_code", so tests poll for it. Both
 * switches are reset after every test because GlobalConfig is shared.
 */
package com.alipay.alipaysecuritysdk.sign.legacy.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.alipay.alipaysecuritysdk.common.legacy.config.GlobalConfig;
import com.alipay.alipaysecuritysdk.common.legacy.exception.APSecException;
import com.alipay.alipaysecuritysdk.modules.y.SdkContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SignManagerTest {
    private SignManager signManager;

    /**
     * GlobalConfig holds the switches for the whole process, so a value set here stays until it is
     * set again.
     */
    private static void setSwitch(String key, String value) {
        GlobalConfig.updateGlobalSwitches(Collections.singletonMap(key, value));
    }

    @Before
    public void setUp() {
        SdkContext.getInstance().context = RuntimeEnvironment.getApplication();
        signManager = SignManager.getInstance();
        assertEquals(1, signManager.initColorInfo(0));
    }

    @After
    public void restoreSwitches() {
        // Restores these values after each test so a changed switch does not leak into the next
        // one.
        setSwitch("mraas_apsec_main_sign_switch", "7");
        setSwitch("edge_device_color_update_switch", "0");
    }

    @Test
    public void signAndPreprocess() throws Exception {
        String sign = signManager.getColorInfo(0, "key", "data", null);
        assertFalse(sign.isEmpty());
        assertEquals(sign, signManager.getColorInfo(0, "key", "data", null));
        assertNotEquals(sign, signManager.getColorInfo(0, "key", "datb", null));
        assertNotEquals(sign, signManager.getColorInfo(0, "key", "data", Collections.singletonMap("mode", "1")));
        String pre = signManager.preColorInfo(0, "raw");
        assertFalse(pre.isEmpty());
        assertNotEquals(pre, signManager.preColorInfo(0, "raw2"));
    }

    @Test
    public void mainSwitchBitsTurnSigningOff() throws Exception {
        // 6 leaves bit 0 clear and getColorInfo returns "" while preColorInfo still works; 5
        // clears bit 1 instead, so only preColorInfo returns "".
        setSwitch("mraas_apsec_main_sign_switch", "6");
        assertEquals("", signManager.getColorInfo(0, "key", "data", null));
        assertFalse(signManager.preColorInfo(0, "raw").isEmpty());
        setSwitch("mraas_apsec_main_sign_switch", "5");
        assertEquals("", signManager.preColorInfo(0, "raw"));
        assertFalse(signManager.getColorInfo(0, "key", "data", null).isEmpty());
    }

    @Test
    public void signFailureIsReportedThenThrown() {
        ShadowLog.clear();
        try {
            // Null data makes signing throw APSecException, and before that a line containing
            // "color_info,invoke,key," and the same "error=" code is logged.
            signManager.getColorInfo(0, "key", null, null);
            fail();
        } catch (APSecException e) {
            boolean reported = false;
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                reported |= item.msg.contains("color_info,invoke,key,") && item.msg.contains("error=" + e.getErrorCode());
            }
            assertTrue(reported);
        }
    }

    @Test
    public void colorCodeUpdateReachesTheSignUnlessSwitchBit2() throws Exception {
        // The store that updateColorCode writes to.
        SharedPreferences prefs = SdkContext.getInstance().context.getSharedPreferences("apsec_color", Context.MODE_PRIVATE);
        String sign = signManager.getColorInfo(0, "key", "data", null);
        String pre = signManager.preColorInfo(0, "raw");
        // With value 2 the update is not stored; the check runs after a fixed 1.5 s wait.
        setSwitch("edge_device_color_update_switch", "2");
        signManager.updateColorCode("config", "blocked");
        Thread.sleep(1500);
        assertNull(prefs.getString("color_code", null));
        // Value 1 lets the update through; the loop polls up to 200 times at 50 ms until it lands.
        // Afterwards both outputs differ from before, so the stored code feeds signing and
        // preprocessing.
        setSwitch("edge_device_color_update_switch", "1");
        signManager.updateColorCode("config", "passed");
        for (int i = 0; i < 200 && prefs.getString("color_code", null) == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("passed", prefs.getString("color_code", null));
        assertNotEquals(sign, signManager.getColorInfo(0, "key", "data", null));
        assertNotEquals(pre, signManager.preColorInfo(0, "raw"));
        // A non-numeric switch closes nothing.
        setSwitch("edge_device_color_update_switch", "on");
        // The poll waits for "again" itself, since "color_code" already holds "passed".
        signManager.updateColorCode("config", "again");
        for (int i = 0; i < 200 && !"again".equals(prefs.getString("color_code", null)); i++) {
            Thread.sleep(50);
        }
        assertEquals("again", prefs.getString("color_code", null));
    }
}
