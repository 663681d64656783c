package com.alipay.mobile.security.bio.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtil {
    private FileUtil() {
    }

    /**
     * The text of the file at path, or null when it cannot be read (a missing file included).
     */
    public static String getJsonFromFile(Context context, String path) {
        try {
            return readString(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The text of the bundled asset, or null when it cannot be read.
     */
    public static String assetsToString(Context context, String name) {
        try {
            return readString(context.getAssets().open(name));
        } catch (IOException e) {
            BioLog.e(e);
            return null;
        }
    }

    private static String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
