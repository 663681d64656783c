/*
 * Receives recorder callbacks for CollectVideoTask and turns them into a videoResult on the
 * context, recorded events and, for two outcomes, a latch release. A "ready" file result hands off
 * to the owner, which stores the video blob and releases the latch. "timeout" releases it
 * directly, while "discard" and encoding errors only record events.
 */
package com.alipay.zoloz.zface.group.task;

import android.net.Uri;
import android.util.Log;

import com.alipay.zoloz.video.VideoRecordListener;

import java.util.HashMap;

class CollectVideoListener implements VideoRecordListener {

    @Override
    public void onFilesReady(Uri uri, String result) {
        Log.d("CollectVideoTask", "onFilesReady: " + result);
        if (result.equals("ready")) {
            this.owner.context.videoResult = "SUCCESS";
            this.owner.handleVideoReady();
        } else if (result.equals("discard")) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("closeFile", "reinit");
            this.owner.context.recordEvent("recordVideoException", params);
        } else if (result.equals("timeout")) {
            // Timeout releases the latch without adding a blob, so the waiter proceeds with no
            // video.
            this.owner.context.videoResult = "OTHER_REASON_VideoTimeout";
            this.owner.context.collectLatch.countDown();
        }
    }

    @Override
    public void onEncodeError(String code, String message) {
        Log.d("CollectVideoTask", "onEncodeError: ");
        // Only the result and an event are set here. The latch is not released.
        this.owner.context.videoResult = "OTHER_REASON_EncodeError";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("message", message);
        params.put("code", code);
        this.owner.context.recordEvent("recordVideoException", params);
    }

    @Override
    public void onStartRecord(HashMap<String, String> map) {
        this.owner.context.recordEvent("startRecordVideo", map);
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onEndRecord(HashMap<String, String> map) {
        this.owner.context.recordEvent("endRecordVideo", map);
    }

    @Override
    public void onInfo(String message) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("message", message);
        this.owner.context.recordEvent("VideoInfo", params);
    }

    final CollectVideoTask owner;

     CollectVideoListener(CollectVideoTask owner) {
        this.owner = owner;
    }
}
