package com.alipay.zoloz.zface.ui.flow;

/**
 * 引导阶段
 */
public enum GuidePhase {
    /**
     * 扫描阶段
     */
    SCAN,

    /**
     * 非扫描阶段，需要举机
     */
    LIFT_PHONE,

    /**
     * 鉴权、校验阶段
     */
    PROCESSING,

    /**
     * 鉴权、校验通过，准备退出
     */
    SUCCESS;
}
