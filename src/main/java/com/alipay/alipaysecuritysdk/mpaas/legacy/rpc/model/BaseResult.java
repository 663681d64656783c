/*
 * Common outcome fields of gateway rpc results, read by ConvertUtil.
 */
package com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model;

public class BaseResult {
    public boolean success;
    public String resultCode;
}
