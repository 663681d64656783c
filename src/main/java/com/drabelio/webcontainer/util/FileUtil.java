/*
 * Reports whether anything, file or folder, exists at the given path.
 */
package com.drabelio.webcontainer.util;

import java.io.File;

public class FileUtil {
    public static boolean exists(String path) {
        return new File(path).exists();
    }
}
