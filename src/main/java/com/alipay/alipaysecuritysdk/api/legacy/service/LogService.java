package com.alipay.alipaysecuritysdk.api.legacy.service;

public interface LogService {
    void i(String tag, String info);

    void d(String tag, String info);

    void w(String tag, String info);

    void w(String tag, Throwable tr);

    void e(String tag, String info);

    void e(String tag, Throwable tr);

    void e(String tag, String info, Throwable tr);
}
