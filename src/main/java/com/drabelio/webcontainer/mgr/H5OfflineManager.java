/*
 * Unpacks a bundled offline web package into the app's files directory on a background thread,
 * then maps web request URLs to the unpacked local files. init picks the source: the asset path if
 * setWebAssetPath was called, otherwise the raw resource from setOffResId, so the setters must run
 * before init. A CountDownLatch is released when unpacking ends or when init returns early.
 * Callers can wait on it before using baseTargetPath, which getCacheUrl reads and only the worker
 * thread writes.
 */
package com.drabelio.webcontainer.mgr;

import android.content.Context;
import android.net.Uri;

import com.drabelio.webcontainer.H5Log;
import com.drabelio.webcontainer.util.FileUtil;
import com.drabelio.webcontainer.util.ZipUtil;

import java.util.concurrent.CountDownLatch;

public class H5OfflineManager {

   /**
    * Starts true, and isRunOffline returns it as the offline switch, so getCacheUrl tries local
    * files unless setConfigOK(false) is called.
    */
   private  boolean isConfigOK = true;
   String endPath = "/config/ekyc_web";
   int offResId;
   String unzipBaseName;
   String webAssetPath;
   boolean isReady;
   private boolean unzipping;
   String baseTargetPath;
    /**
     * Count 1 holds any waiting thread until init releases it; the early returns for a null
     * context or disabled config also release it, so waiters are not left blocked.
     */
    CountDownLatch lock =  new CountDownLatch(1);

    public synchronized void init(final Context context) {
      if (context == null) {
            lock.countDown();
            return;
        }
      if(!isConfigOK) {
          H5Log.e("H5OfflineManager", "isConfigOK is false from ekyc init config");
          lock.countDown();
          return;
      }

        // Repeated init calls start no second worker while one is running or after a successful
        // unzip; release() clears isReady, so a later init unpacks again.
        if (!isReady && !unzipping) {
            unzipping = true;
            // A spent latch is replaced so that threads waiting from now on block until this new
            // unzip finishes.
            if (lock.getCount() == 0) {
                lock = new CountDownLatch(1);
            }
            // Unzip the offline web bundle in the background; the latch is released once done.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (webAssetPath != null) {
                        // For example, files dir "/data/app/files" with unzipBaseName "kit" gives
                        // "/data/app/files/kit/ekyc_web".
                        baseTargetPath = context.getFilesDir().getPath() + "/" + unzipBaseName + "/ekyc_web";
                        isReady = ZipUtil.assetPathUnzip(context, webAssetPath, baseTargetPath);
                        H5Log.d("H5OfflineManager", "resourceId have not been set, unzip from assets");
                    } else {
                        baseTargetPath = context.getFilesDir().getPath() + endPath;
                        H5Log.d("H5OfflineManager", " unzip base path " + baseTargetPath);
                        isReady = ZipUtil.unzip(context, offResId, baseTargetPath);
                        H5Log.d("H5OfflineManager", " unzip base path ok? " + isReady);
                    }
                    // Uses the same monitor as the synchronized init, so clearing the flag and
                    // releasing the latch cannot interleave with init swapping in a new latch.
                    synchronized (H5OfflineManager.this) {
                        unzipping = false;
                        lock.countDown();
                    }
                }
            }).start();
        }
    }

    public boolean isRunOffline() {
        return isConfigOK;
    }

    /**
     * Returns "" for a null path, when offline mode is off, or when no file matches. Text after
     * the path is kept: ".../x/index.html?a=1" maps to baseTargetPath + "/index.html?a=1".
     */
    public String getCacheUrl(String path) {
        if (path == null) {
            return "";
        }

        if (isRunOffline()) {
            String filename = parseSuffixUrl(path);
            String filePath = baseTargetPath+ "/" + filename;
            if (FileUtil.exists(filePath)) {
                String encodedPath = Uri.parse(path).getEncodedPath();
                // Finds the encoded path's last occurrence in the raw URL and appends whatever
                // follows it, such as the query or fragment.
                return filePath + path.substring(path.lastIndexOf(encodedPath) + encodedPath.length());
            } else {
                H5Log.w("H5OfflineManager", "error local zip don't exist this page "+filePath);
                return "";
            }
        }else {
            H5Log.d("H5OfflineManager", "don't run offline");
            return "";
        }
    }
    private String parseSuffixUrl(String url) {
        String fileName = Uri.parse(url).getLastPathSegment();
        H5Log.d("H5OfflineManager", "fileName");
        return fileName;
    }

    /**
     * Only the ready flag is reset; baseTargetPath and the latch keep their values.
     */
    public void release() {
        isReady = false;
    }

    public void setWebAssetPath(String path) {
        webAssetPath = path;
    }

    public void setUnzipBaseName(String unzipBaseName) {
        this.unzipBaseName = unzipBaseName;
    }

    public void setOffResId(int offResId) {
        this.offResId = offResId;
    }

    public int getOffResId() {
        return offResId;
    }

    public String getUnzipBaseName() {
        return unzipBaseName;
    }

    public void setConfigOK(boolean configOK) {
        isConfigOK = configOK;
    }
}
