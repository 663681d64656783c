/*
 * Edge config gateway call; as an RpcClient proxy its Operation-Type is
 * "AliyunEdgeConfigService.getEdgeConfig".
 */
package com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.service;

import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.EdgeConfigRequest;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.EdgeConfigResult;

public interface AliyunEdgeConfigService {
    EdgeConfigResult getEdgeConfig(EdgeConfigRequest request);
}
