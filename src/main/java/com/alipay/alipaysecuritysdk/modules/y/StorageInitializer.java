package com.alipay.alipaysecuritysdk.modules.y;

import java.io.File;
import java.io.IOException;

/**
 * The SDK's own folder under the app's files folder.
 */
public class StorageInitializer {
    public static void init() throws IOException {
        File dir = new File(SdkContext.getInstance().context.getFilesDir(), "apsecuritysdk");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
    }
}
