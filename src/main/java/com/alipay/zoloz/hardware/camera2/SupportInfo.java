/*
 * Holds the native-support verdict and string diagnostics filled by collectSupportInfo.
 */
package com.alipay.zoloz.hardware.camera2;

import java.util.HashMap;

public class SupportInfo {
    public boolean supportNdk;
    public HashMap<String, String> info = new HashMap<>();
}
