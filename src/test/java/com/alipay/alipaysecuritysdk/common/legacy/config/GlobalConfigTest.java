/*
 * Checks the stored form of switches the code reads, and the gateway that Configuration gives for
 * each Locale. It also checks that an app with no configuration of its own gets the one set under
 * the empty name.
 */
package com.alipay.alipaysecuritysdk.common.legacy.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GlobalConfigTest {
    @Test
    public void everySwitchTheCodeReadsHasAValueOfItsForm() {
        // The switch must parse as an integer and equal 0.
        assertEquals(0, Integer.parseInt(GlobalConfig.getGlobalSwitch("edge_device_color_update_switch")));
        assertTrue(GlobalConfig.getGlobalSwitch("sync_config_switch").matches("[01]"));
        // The test expects the default, 7, back for this key.
        assertEquals(7, GlobalConfig.getGlobalSwitchInt("mraas_apsec_main_sign_switch", 7));
    }

    @Test
    public void gatewayComesFromTheSettingsFileOnLoopbackAndAnAppFallsBackToPublic() {
        // For every Locale, index 3 must give a configuration of that locale whose gateway is a
        // loopback http URL with a port.
        for (Locale locale : Locale.values()) {
            Configuration configuration = Configuration.getConfiguration(locale, 3);
            assertSame(locale, configuration.locale);
            assertTrue(configuration.gateway, configuration.gateway.matches("http://127\\.0\\.0\\.1:\\d+/.*"));
        }
        // Index 99 gives a configuration whose gateway is null.
        assertNull(Configuration.getConfiguration(Locale.China, 99).gateway);
        Configuration shared = Configuration.createConfiguration("http://127.0.0.1:2/mgw2.htm", 0);
        // A configuration set under the empty app name is returned for gcOther, which set none.
        GlobalConfig.setConfiguration("", shared);
        assertSame(shared, GlobalConfig.getConfiguration("gcOther"));
    }
}
