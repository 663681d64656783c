/*
 * Sits between the SDK's service layer and the rpc gateway: request converters copy fields toward
 * the gateway, and result converters copy them back. Config and sec-info requests share one
 * ReportRequest builder that differs only in bizType, and both config result converters share
 * configResultOf. A target field the source does not fill stays null; for example, a config report
 * leaves appVersion, sdkName and apdidToken null. Request converters read their argument at once,
 * so a null request throws NullPointerException.
 */
package com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.tool;

import com.alipay.alipaysecuritysdk.api.legacy.service.model.BehaviorRequest;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.BehaviorResult;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.DeviceConfigRequest;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.DeviceConfigResult;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.DeviceRpcRequest;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.DeviceRpcResponse;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.BaseResult;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.BehaviorPbRequestPB;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.BehaviorPbResultPB;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.EdgeConfigRequest;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.EdgeConfigResult;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.ReportRequest;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.ReportResult;

import java.util.Map;

/**
 * Maps the SDK's service models to the gateway's rpc models and back, field by field. A null rpc
 * result (no answer within the wait) becomes a failure result.
 */
public class ConvertUtil {
    /**
     * Set as resultCode when a result is null; success then keeps the target's default and no
     * other field is filled.
     */
    public static final String NO_RESULT = "no result from the gateway";

    /**
     * Device-data report: bizType is left null, which tells it apart from config and sec-info
     * reports.
     */
    public static ReportRequest convertFrom(DeviceRpcRequest request) {
        ReportRequest to = new ReportRequest();
        to.os = request.os;
        to.appName = request.appName;
        to.appVersion = request.appVersion;
        to.sdkName = request.sdkName;
        to.sdkVersion = request.sdkVersion;
        to.apdid = request.apdid;
        to.apdidToken = request.apdidToken;
        to.dataMap = request.dataMap;
        return to;
    }

    /**
     * Only success, resultCode, apdid and apdidToken come across; the result's resultData map is
     * not carried into the response.
     */
    public static DeviceRpcResponse convertFrom(ReportResult result) {
        DeviceRpcResponse to = new DeviceRpcResponse();
        if (result == null) {
            to.resultCode = NO_RESULT;
            return to;
        }
        to.success = result.success;
        to.resultCode = result.resultCode;
        to.apdid = result.apdid;
        to.apdidToken = result.apdidToken;
        return to;
    }

    public static ReportRequest convertConfigRequest(DeviceConfigRequest request) {
        return reportOf(request, ReportRequest.BIZ_TYPE_CONFIG);
    }

    public static ReportRequest convertSecInfoRequest(DeviceConfigRequest request) {
        return reportOf(request, ReportRequest.BIZ_TYPE_SEC_INFO);
    }

    /**
     * Copies only os, appName, sdkVersion, apdid and dataMap. The map is assigned by reference, so
     * later changes to the request's map show in the report.
     */
    private static ReportRequest reportOf(DeviceConfigRequest request, String bizType) {
        ReportRequest to = new ReportRequest();
        to.os = request.os;
        to.appName = request.appName;
        to.sdkVersion = request.sdkVersion;
        to.apdid = request.apdid;
        to.dataMap = request.dataMap;
        to.bizType = bizType;
        return to;
    }

    /**
     * Passes resultData separately because BaseResult lacks it; a null result gives null data, and
     * configResultOf then returns the NO_RESULT code.
     */
    public static DeviceConfigResult convertConfigResult(ReportResult result) {
        return configResultOf(result, result == null ? null : result.resultData);
    }

    public static EdgeConfigRequest convertConfigRequestNewRpc(DeviceConfigRequest request) {
        EdgeConfigRequest to = new EdgeConfigRequest();
        to.os = request.os;
        to.appName = request.appName;
        to.sdkVersion = request.sdkVersion;
        to.apdid = request.apdid;
        to.dataMap = request.dataMap;
        return to;
    }

    /**
     * Same handling as convertConfigResult, for the edge-config rpc's result type.
     */
    public static DeviceConfigResult convertConfigResultNewRpc(EdgeConfigResult result) {
        return configResultOf(result, result == null ? null : result.resultData);
    }

    /**
     * A null result returns early, so resultData is ignored. For example,
     * convertConfigResult(null) gives resultCode NO_RESULT with no data.
     */
    private static DeviceConfigResult configResultOf(BaseResult result, Map<String, String> resultData) {
        DeviceConfigResult to = new DeviceConfigResult();
        if (result == null) {
            to.resultCode = NO_RESULT;
            return to;
        }
        to.success = result.success;
        to.resultCode = result.resultCode;
        to.resultData = resultData;
        return to;
    }

    /**
     * The data map is passed by reference, not copied.
     */
    public static BehaviorPbRequestPB convertBehaviorRequest(BehaviorRequest request) {
        BehaviorPbRequestPB to = new BehaviorPbRequestPB();
        to.appName = request.appName;
        to.apdidToken = request.apdidToken;
        to.data = request.data;
        return to;
    }

    /**
     * A null result gives only resultCode NO_RESULT; otherwise success and resultCode are copied
     * as they are.
     */
    public static BehaviorResult convertBehaviorResult(BehaviorPbResultPB result) {
        BehaviorResult to = new BehaviorResult();
        if (result == null) {
            to.resultCode = NO_RESULT;
            return to;
        }
        to.success = result.success;
        to.resultCode = result.resultCode;
        return to;
    }
}
