package com.alipay.zoloz.zface.ui.flow;

/**
 * 结果回调接口
 */
public interface ResultCallback {
    /**
     * 验证通过，准备退出
     */
    void onVerified();
}
