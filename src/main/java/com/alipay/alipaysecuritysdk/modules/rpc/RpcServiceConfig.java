package com.alipay.alipaysecuritysdk.modules.rpc;

import org.apache.http.Header;

import java.util.List;

/**
 * Where a service created by RpcClient posts its calls, and the headers each call carries.
 */
public class RpcServiceConfig {
    public String url;
    public List<Header> headers;
}
