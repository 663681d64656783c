/*
 * Covers how ServiceManager fills an app's services from class names when checkService runs. It
 * also covers how a lookup by app name resolves, including for the empty and null names.
 */
package com.alipay.alipaysecuritysdk.api.legacy.service;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alipay.alipaysecuritysdk.mpaas.legacy.log.LogServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {
    @Test
    public void defaultsStayUnderNullNamesAndOthersComeByName() {
        // A null class name leaves the log type with its default, LogServiceImpl.
        ServiceManager.setServiceClass("smApp", ServiceManager.TYPE_SERVICE_LOG, null);
        ServiceManager.setServiceClass("smApp", ServiceManager.TYPE_SERVICE_FGBG, ServiceManagerTest.class.getName());
        ServiceManager.setServiceClass("smApp", ServiceManager.TYPE_SERVICE_MDAP, "no.such.MdapService");
        // The first check creates services from the named classes. A name that resolves to a class
        // gives an instance of it, and an unknown name gives null.
        ServiceManager.checkService("smApp");
        assertTrue(ServiceManager.getService("smApp", ServiceManager.TYPE_SERVICE_LOG) instanceof LogServiceImpl);
        Object byName = ServiceManager.getService("smApp", ServiceManager.TYPE_SERVICE_FGBG);
        assertTrue(byName instanceof ServiceManagerTest);
        assertNull(ServiceManager.getService("smApp", ServiceManager.TYPE_SERVICE_MDAP));
        // A second check keeps the instance already made, so the same object comes back.
        ServiceManager.checkService("smApp");
        assertSame(byName, ServiceManager.getService("smApp", ServiceManager.TYPE_SERVICE_FGBG));
    }

    @Test
    public void anAppsServicesServeTheEmptyOrNullNameButNoOtherApp() {
        ServiceManager.setServiceClass("pubApp", ServiceManager.TYPE_SERVICE_FILE_UPLOAD, ServiceManagerTest.class.getName());
        ServiceManager.checkService("pubApp");
        Object upload = ServiceManager.getService("pubApp", ServiceManager.TYPE_SERVICE_FILE_UPLOAD);
        // The app's services are also returned for the empty and the null app name.
        assertSame(upload, ServiceManager.getService("", ServiceManager.TYPE_SERVICE_FILE_UPLOAD));
        assertSame(upload, ServiceManager.getService(null, ServiceManager.TYPE_SERVICE_FILE_UPLOAD));
        // An app that set no class of this type gets null, not pubApp's service.
        ServiceManager.checkService("ownApp");
        assertNull(ServiceManager.getService("ownApp", ServiceManager.TYPE_SERVICE_FILE_UPLOAD));
    }
}
