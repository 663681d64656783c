package com.alipay.alipaysecuritysdk.modules.rpc;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import org.apache.http.Header;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A service is a dynamic proxy: each call POSTs its argument as JSON to the config's url with the
 * config's headers and an "Operation-Type" header naming the service and method, and the JSON
 * answer becomes the method's return value. A network or HTTP failure is thrown to the caller
 * unchecked, its message naming the failure (a checked one would reach it without a message).
 */
public class RpcClientImpl implements RpcClient {
    public static final String HEADER_OPERATION = "Operation-Type";

    /**
     * The context is not needed: the calls go over HttpURLConnection.
     */
    public RpcClientImpl(Context context) {
    }

    @Override
    public <T> T createService(final Class<T> service, final RpcServiceConfig config) {
        return service.cast(Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        String body = JSON.toJSONString(args[0]);
                        String answer;
                        try {
                            answer = post(config, service.getSimpleName() + "." + method.getName(), body);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        return JSON.parseObject(answer, method.getGenericReturnType());
                    }
                }));
    }

    private static String post(RpcServiceConfig config, String operation, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(config.url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (config.headers != null) {
                for (Header header : config.headers) {
                    conn.setRequestProperty(header.getName(), header.getValue());
                }
            }
            conn.setRequestProperty(HEADER_OPERATION, operation);
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) != -1; ) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            return buffer.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
