package com.alipay.alipaysecuritysdk.api.legacy.service.impl;

import android.content.Context;

import com.alipay.alipaysecuritysdk.api.legacy.service.ServiceManager;
import com.alipay.alipaysecuritysdk.modules.rpc.RpcClient;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.RPCServiceImpl;

import java.util.Map;

/**
 * The RPCService of an app that hands in an external-net service (exNetServiceClassName): the same
 * reports, sent through that service, an RpcClient over the host app's own network. It is looked
 * up at each init, since it is created after this one.
 */
public class ExNetRPCServiceImpl extends RPCServiceImpl {

    private void useExternalNet() {
        Object service = ServiceManager.getService("", ServiceManager.TYPE_SERVICE_EXTERNAL_NET);
        if (service instanceof RpcClient) {
            mRpcClient = (RpcClient) service;
        }
    }

    @Override
    public void initDataReportService(Context context, String url, Map<String, String> headers) {
        useExternalNet();
        super.initDataReportService(context, url, headers);
    }

    @Override
    public void initConfigReportService(Context context, String url, Map<String, String> headers) {
        useExternalNet();
        super.initConfigReportService(context, url, headers);
    }

    @Override
    public void initBehaviorReportService(Context context, String url, Map<String, String> headers) {
        useExternalNet();
        super.initBehaviorReportService(context, url, headers);
    }
}
