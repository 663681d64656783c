/*
 * Result type that adds a string map of update data to BaseResult.
 */
package com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model;

import java.util.Map;

public class EdgeConfigResult extends BaseResult {
    public Map<String, String> resultData; // 更新结果数据

    public EdgeConfigResult() {
    }
}
