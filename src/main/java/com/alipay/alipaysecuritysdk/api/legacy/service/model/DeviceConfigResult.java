package com.alipay.alipaysecuritysdk.api.legacy.service.model;

import java.util.Map;

public class DeviceConfigResult {
    public boolean success;
    public String resultCode;
    /** The config: switch name to value. */
    public Map<String, String> resultData;
}
