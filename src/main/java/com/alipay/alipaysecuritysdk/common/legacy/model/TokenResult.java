package com.alipay.alipaysecuritysdk.common.legacy.model;

/**
 * What the token engine hands back for one app name.
 */
public class TokenResult {
    public String apdid;
    public String apdidToken;
}
