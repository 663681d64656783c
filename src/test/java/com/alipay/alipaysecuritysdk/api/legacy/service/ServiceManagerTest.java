package com.alipay.alipaysecuritysdk.api.legacy.service;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alipay.alipaysecuritysdk.mpaas.legacy.log.LogServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {
    public static class TestConfigService implements ConfigService {
        @Override
        public String getConfig(String key) {
            return null;
        }

        @Override
        public void addConfigChangeListener(String key, ConfigChangeListener listener) {
        }
    }

    @Test
    public void defaultsStayUnderNullNamesAndOthersComeByName() {
        ServiceManager.setServiceClass("smApp", ServiceManager.TYPE_SERVICE_LOG, null);
        ServiceManager.setServiceClass("smApp", ServiceManager.TYPE_SERVICE_CONFIG, TestConfigService.class.getName());
        ServiceManager.setServiceClass("smApp", ServiceManager.TYPE_SERVICE_MDAP, "no.such.MdapService");
        ServiceManager.checkService("smApp");
        assertTrue(ServiceManager.getService("smApp", ServiceManager.TYPE_SERVICE_LOG) instanceof LogServiceImpl);
        Object config = ServiceManager.getService("smApp", ServiceManager.TYPE_SERVICE_CONFIG);
        assertTrue(config instanceof TestConfigService);
        assertNull(ServiceManager.getService("smApp", ServiceManager.TYPE_SERVICE_MDAP));

        ServiceManager.checkService("smApp");
        assertSame(config, ServiceManager.getService("smApp", ServiceManager.TYPE_SERVICE_CONFIG));
    }

    @Test
    public void emptyOrNullAppNameIsPublicAndAnAppFallsBackToIt() {
        ServiceManager.checkService("");
        Object log = ServiceManager.getService("public", ServiceManager.TYPE_SERVICE_LOG);
        assertTrue(log instanceof LogServiceImpl);
        assertSame(log, ServiceManager.getService(null, ServiceManager.TYPE_SERVICE_LOG));
        assertSame(log, ServiceManager.getService("", ServiceManager.TYPE_SERVICE_LOG));
        assertSame(log, ServiceManager.getService("uncheckedApp", ServiceManager.TYPE_SERVICE_LOG));
        ServiceManager.checkService("ownApp");
        assertNotSame(log, ServiceManager.getService("ownApp", ServiceManager.TYPE_SERVICE_LOG));
    }
}
