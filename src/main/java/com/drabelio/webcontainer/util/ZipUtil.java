/*
 * Both public methods open a stream, from the assets or from a raw resource, and pass it to the
 * private unzip. A failure to open or read is logged and returns false. The private unzip writes
 * each entry under the canonical target folder and creates folders as needed. It stops at the
 * first entry whose resolved path is not inside that folder.
 */
package com.drabelio.webcontainer.util;

import android.content.Context;
import android.content.res.Resources;

import com.drabelio.webcontainer.H5Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip from the assets or from a raw resource into a folder; returns whether it worked. A zip with
 * an entry that would land outside the target folder is refused.
 */
public class ZipUtil {
    private static final String TAG = "ZipUtil";

    public static boolean assetPathUnzip(Context context, String assetPath, String targetDir) {
        try {
            return unzip(context.getAssets().open(assetPath), targetDir);
        } catch (IOException e) {
            H5Log.e(TAG, "unzip asset " + assetPath + " failed: " + e);
            return false;
        }
    }

    /**
     * openRawResource throws Resources.NotFoundException for an unknown id, so that case also ends
     * in false.
     */
    public static boolean unzip(Context context, int rawResId, String targetDir) {
        try {
            return unzip(context.getResources().openRawResource(rawResId), targetDir);
        } catch (IOException | Resources.NotFoundException e) {
            H5Log.e(TAG, "unzip resource " + rawResId + " failed: " + e);
            return false;
        }
    }

    private static boolean unzip(InputStream in, String targetDir) throws IOException {
        // The target is made canonical so that the prefix test below compares it against canonical
        // entry paths.
        File target = new File(targetDir).getCanonicalFile();
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // Canonicalising resolves "..", so with target /data/t the entry "../x" becomes
                // /data/x. That path does not start with "/data/t/", so the entry is refused.
                File file = new File(target, entry.getName()).getCanonicalFile();
                if (!file.getPath().startsWith(target.getPath() + File.separator)) {
                    H5Log.e(TAG, "refused entry outside target: " + entry.getName());
                    // This returns immediately, and any entries already written stay on disk.
                    return false;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // The parent folders are created here because a zip may list a file without
                // listing its folders as entries.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // read returns -1 at the end of the current entry, so this loop copies that
                    // entry only.
                    for (int n; (n = zip.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
        return true;
    }
}
