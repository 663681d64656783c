package com.alipay.zoloz.video;

import android.net.Uri;

import java.util.HashMap;

/**
 * What a recorder reports. onFilesReady gives "ready" with the video's uri, "discard" when a
 * recording is reset, or "timeout" when it completes without frames.
 */
public interface VideoRecordListener {
    void onPrepare();

    void onStartRecord(HashMap<String, String> map);

    void onEndRecord(HashMap<String, String> map);

    void onFilesReady(Uri uri, String result);

    void onEncodeError(String code, String message);

    void onInfo(String message);
}
