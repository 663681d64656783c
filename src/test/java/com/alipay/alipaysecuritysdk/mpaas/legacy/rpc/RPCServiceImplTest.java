/*
 * Drives RPCServiceImpl's data-report, config, sec-info and behavior calls against a
 * GatewayStandIn started before each test and stopped after it. Each init method takes a context,
 * a url and a map, and an update call made with no init behaves as if no answer came. The config
 * url picks the operation, which the gateway records in lastOperation: "/gw/mgw2.htm" gives
 * AliyunEdgeConfigService.getEdgeConfig and "/mgw2.htm/gw" gives
 * DeviceDataReportService.reportStaticData. Failures come back as results, not exceptions: success
 * is false and resultCode either names the step and the exception or equals ConvertUtil.NO_RESULT
 * when there is no answer.
 */
package com.alipay.alipaysecuritysdk.mpaas.legacy.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alipay.alipaysecuritysdk.api.legacy.service.model.BehaviorRequest;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.BehaviorResult;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.DeviceConfigRequest;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.DeviceConfigResult;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.DeviceRpcRequest;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.DeviceRpcResponse;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.service.DeviceDataReportServiceV2;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.tool.ConvertUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RPCServiceImplTest {
    /**
     * Both are fresh for each test because JUnit builds a new instance for each method.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final RPCServiceImpl rpc = new RPCServiceImpl();
    private GatewayStandIn gateway;

    @Before
    public void setUp() throws Exception {
        gateway = GatewayStandIn.start(0);
        // Seeds one switch so config answers carry a known map, which tests compare with
        // result.resultData.
        gateway.switches.put("rpc_test_switch", "1");
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    /**
     * One-entry data map; the model value differs between the two reports so their contents
     * differ.
     */
    private static DeviceRpcRequest device(String model) {
        DeviceRpcRequest request = new DeviceRpcRequest();
        request.dataMap = Collections.singletonMap("model", model);
        return request;
    }

    private static DeviceConfigRequest config() {
        DeviceConfigRequest request = new DeviceConfigRequest();
        request.dataMap = Collections.singletonMap("root", "0");
        return request;
    }

    @Test
    public void dataReportReturnsTheServersToken() {
        rpc.initDataReportService(context, gateway.url("/mgw2.htm"),
                Collections.singletonMap("operationType", "com.alipay.tscentercore.device.report"));
        // Passing this operationType selects DeviceDataReportServiceV2 as the data service.
        assertTrue(rpc.mDeviceFingerPrintService instanceof DeviceDataReportServiceV2);
        DeviceRpcResponse first = rpc.updateStaticData(device("a"));
        assertTrue(first.resultCode, first.success);
        assertNotNull(first.apdidToken);
        // The second report sends the first report's apdid with different data, and the gateway
        // returns the same token.
        DeviceRpcRequest again = device("b");
        again.apdid = first.apdid;
        assertEquals(first.apdidToken, rpc.updateStaticData(again).apdidToken);
    }

    @Test
    public void mgw2UrlTakesTheQueryConfigPath() {
        // This url takes the edge-config query operation.
        rpc.initConfigReportService(context, gateway.url("/gw/mgw2.htm"), null);
        DeviceConfigResult result = rpc.updateConfigData(config());
        assertTrue(result.resultCode, result.success);
        assertEquals(gateway.switches, result.resultData);
        assertEquals("AliyunEdgeConfigService.getEdgeConfig", gateway.lastOperation);
    }

    @Test
    public void otherUrlTakesTheReportPathAndSecInfoIsStored() {
        // With mgw2.htm not at the end of the path, the report operation is used; the answer still
        // carries the gateway's switches.
        rpc.initConfigReportService(context, gateway.url("/mgw2.htm/gw"), null);
        DeviceConfigResult result = rpc.updateConfigData(config());
        assertTrue(result.success);
        assertEquals(gateway.switches, result.resultData);
        assertEquals("DeviceDataReportService.reportStaticData", gateway.lastOperation);
        // The sec-info result carries back exactly the data map that was sent.
        DeviceConfigResult secInfo = rpc.updateSecInfoData(config());
        assertTrue(secInfo.success);
        assertEquals(config().dataMap, secInfo.resultData);
    }

    @Test
    public void behaviorUploadSucceeds() {
        rpc.initBehaviorReportService(context, gateway.url("/mgw2.htm"), null);
        BehaviorRequest request = new BehaviorRequest();
        request.data = Collections.singletonMap("click", "1");
        assertTrue(rpc.uploadBehaviorData(request).success);
    }

    @Test
    public void stoppedServerGivesFailureResults() {
        // The gateway is stopped before any init, so each of the three calls gets success false
        // and a resultCode made of its own prefix followed by the ConnectException.
        gateway.stop();
        String url = gateway.url("/mgw2.htm");
        rpc.initDataReportService(context, url, null);
        rpc.initConfigReportService(context, url, null);
        rpc.initBehaviorReportService(context, url, null);
        DeviceRpcResponse data = rpc.updateStaticData(device("a"));
        assertFalse(data.success);
        assertTrue(data.resultCode, data.resultCode.startsWith("update static data error:java.net.ConnectException"));
        DeviceConfigResult config = rpc.updateConfigData(config());
        assertFalse(config.success);
        assertTrue(config.resultCode, config.resultCode.startsWith("update config data error:java.net.ConnectException"));
        BehaviorResult behavior = rpc.uploadBehaviorData(new BehaviorRequest());
        assertFalse(behavior.success);
        assertTrue(behavior.resultCode, behavior.resultCode.startsWith("upload behavior data error:java.net.ConnectException"));
    }

    @Test
    public void noAnswerInTimeOrNoInitGivesAFailureResult() throws Exception {
        // No initDataReportService has run in this test, so updateStaticData returns NO_RESULT.
        assertEquals(ConvertUtil.NO_RESULT, rpc.updateStaticData(device("a")).resultCode);
        rpc.initConfigReportService(context, gateway.url("/mgw2.htm"), null);
        assertTrue(rpc.updateConfigData(config()).success);
        // Accepts connections but never answers.
        ServerSocket silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        try {
            rpc.initConfigReportService(context, "http://127.0.0.1:" + silent.getLocalPort() + "/mgw2.htm", null);
            // Not the earlier call's result.
            DeviceConfigResult result = rpc.updateConfigData(config());
            assertFalse(result.success);
            assertEquals(ConvertUtil.NO_RESULT, result.resultCode);
        } finally {
            // Closed in finally so the socket is released even if an assertion fails.
            silent.close();
        }
    }
}
