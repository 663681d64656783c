/*
 * Behavior upload gateway call; as an RpcClient proxy its Operation-Type is
 * "BehaviorReportPbService.upload".
 */
package com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.service;

import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.BehaviorPbRequestPB;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.BehaviorPbResultPB;

public interface BehaviorReportPbService {
    BehaviorPbResultPB upload(BehaviorPbRequestPB request);
}
