/*
 * Report result; ConvertUtil reads resultData as a config answer's data.
 */
package com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model;

import java.util.Map;

public class ReportResult extends BaseResult {
    public String apdid;
    public String apdidToken;
    public Map<String, String> resultData;
}
