package com.alipay.alipaysecuritysdk.modules.rpc;

public interface RpcClient {
    /**
     * Returns an implementation of the service interface whose calls go to the gateway named by
     * the config.
     */
    <T> T createService(Class<T> service, RpcServiceConfig config);
}
