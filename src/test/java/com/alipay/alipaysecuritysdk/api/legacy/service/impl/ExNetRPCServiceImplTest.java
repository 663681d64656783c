/*
 * Registers HostNet as the external-net service and sends one static-data report through
 * ExNetRPCServiceImpl to the gateway. The test expects the report to succeed, with exactly one
 * createService call on HostNet.
 */
package com.alipay.alipaysecuritysdk.api.legacy.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.alipaysecuritysdk.api.legacy.service.ServiceManager;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.DeviceRpcRequest;
import com.alipay.alipaysecuritysdk.modules.rpc.RpcClientImpl;
import com.alipay.alipaysecuritysdk.modules.rpc.RpcServiceConfig;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.GatewayStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ExNetRPCServiceImplTest {
    /**
     * An RPC client that counts createService calls in a static field, so the test can see whether
     * reports used it.
     */
    public static class HostNet extends RpcClientImpl {
        static int services;

        public HostNet() {
            super(null);
        }

        @Override
        public <T> T createService(Class<T> service, RpcServiceConfig config) {
            services++;
            return super.createService(service, config);
        }
    }

    @Test
    public void reportsGoThroughTheExternalNetService() throws Exception {
        // The class is registered under the empty app name, and checkService("") then creates the
        // instance.
        ServiceManager.setServiceClass("", ServiceManager.TYPE_SERVICE_EXTERNAL_NET, HostNet.class.getName());
        ServiceManager.checkService("");
        GatewayStandIn gateway = GatewayStandIn.start(0);
        try {
            ExNetRPCServiceImpl rpc = new ExNetRPCServiceImpl();
            rpc.initDataReportService(RuntimeEnvironment.getApplication(), gateway.url("/mgw2.htm"), null);
            DeviceRpcRequest request = new DeviceRpcRequest();
            request.dataMap = Collections.singletonMap("model", "a");
            assertTrue(rpc.updateStaticData(request).success);
            // A count of one shows that the report's RPC service was created through HostNet.
            assertEquals(1, HostNet.services);
        } finally {
            gateway.stop();
        }
    }
}
