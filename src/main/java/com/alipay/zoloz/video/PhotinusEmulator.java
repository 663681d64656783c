/*
 * Buffers RGB frames while RECORDING and, on complete, turns them into a y4m file in the app
 * cache, reporting each step to a VideoRecordListener. init and setListener must come before
 * start, because start and complete dereference config and listener. A caller moves the state to
 * AWAITING_COMPLETION through setState, and only then does complete encode. Every method is
 * synchronized on the instance, so an addFrame from another thread cannot interleave with
 * encoding.
 */
package com.alipay.zoloz.video;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Records the frames it is given, in order, into one uncompressed YUV4MPEG2 (.y4m) video in the
 * cache directory. Frames are kept only while recording; complete writes the video once the state
 * is AWAITING_COMPLETION.
 */
public class PhotinusEmulator {
    /** Camera frames per second the kept frame interval divides. */
    private static final int CAMERA_FPS = 30;

    /**
     * start moves to RECORDING, only setState reaches AWAITING_COMPLETION, complete sets COMPLETED
     * and reset returns to IDLE.
     */
    public enum State {
        IDLE, RECORDING, AWAITING_COMPLETION, COMPLETED
    }

    /**
     * Frames are held as given, so a caller that later changes a frame's data array changes what
     * gets encoded.
     */
    private final List<VideoFrame> frames = new ArrayList<>();
    private Context context;
    /**
     * The size of incoming frames, used to map video pixels back to source pixels; each frame's
     * data needs frameWidth*frameHeight*3 bytes.
     */
    private int frameWidth;
    private int frameHeight;
    private VideoConfig config;
    private VideoRecordListener listener;
    private State state = State.IDLE;
    /**
     * Set by complete once encoding succeeds, and cleared by reset.
     */
    private byte[] videoContent;

    /** width and height are those of the frames; the video has the config's size. */
    public synchronized void init(Context context, int width, int height, VideoConfig config) {
        this.context = context;
        this.frameWidth = width;
        this.frameHeight = height;
        this.config = config;
    }

    public synchronized void setListener(VideoRecordListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        listener.onPrepare();
        state = State.RECORDING;
        HashMap<String, String> map = new HashMap<>();
        // Reports the video size from config, not the frame size; the VideoConfig defaults give
        // 640 and 480.
        map.put("width", String.valueOf(config.width));
        map.put("height", String.valueOf(config.height));
        listener.onStartRecord(map);
    }

    public synchronized void addFrame(VideoFrame frame) {
        // Frames that arrive outside RECORDING, including after AWAITING_COMPLETION is set, are
        // dropped.
        if (state == State.RECORDING) {
            frames.add(frame);
        }
    }

    public synchronized void setState(State state) {
        this.state = state;
    }

    public synchronized void complete() {
        // In any other state the method returns without a callback, so a second complete does
        // nothing.
        if (state != State.AWAITING_COMPLETION) {
            return;
        }
        // Set before any callback, so a listener that calls complete again returns early.
        state = State.COMPLETED;
        HashMap<String, String> map = new HashMap<>();
        map.put("frames", String.valueOf(frames.size()));
        listener.onEndRecord(map);
        // With no frames, onEndRecord reports 0, onFilesReady gets null with "timeout", and no
        // file is written.
        if (frames.isEmpty()) {
            listener.onFilesReady(null, "timeout");
            return;
        }
        try {
            videoContent = encode();
            File file = new File(context.getCacheDir(), "photinus_" + System.currentTimeMillis() + ".y4m");
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(videoContent);
            } finally {
                out.close();
            }
            // Reached only after the write and close succeed.
            listener.onFilesReady(Uri.fromFile(file), "ready");
        } catch (IOException | RuntimeException e) {
            listener.onEncodeError("encode", String.valueOf(e));
        }
    }

    /** A recording not yet completed is discarded. */
    public synchronized void reset() {
        // Only an unfinished recording counts as discarded, so a reset from IDLE or COMPLETED
        // sends no callback.
        boolean discarded = state == State.RECORDING || state == State.AWAITING_COMPLETION;
        state = State.IDLE;
        frames.clear();
        videoContent = null;
        if (discarded && listener != null) {
            listener.onFilesReady(null, "discard");
        }
    }

    public synchronized byte[] getVideoContent() {
        return videoContent;
    }

    /**
     * A y4m header, then per frame "FRAME" and the Y, Cb and Cr planes (4:4:4, full range), each
     * frame scaled to the video size by nearest pixel.
     */
    private byte[] encode() {
        int width = config.width;
        int height = config.height;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The defaults give "YUV4MPEG2 W640 H480 F30:1 …"; frameInterval is the rate's
        // denominator, so 2 gives 15 fps.
        String header = "YUV4MPEG2 W" + width + " H" + height + " F" + CAMERA_FPS + ":" + config.frameInterval
                + " Ip A1:1 C444 XCOLORRANGE=FULL XROTATION=" + config.rotation + "\n";
        // The header is ASCII, so its byte count equals header.length().
        out.write(header.getBytes(StandardCharsets.US_ASCII), 0, header.length());
        // One buffer, reused for every frame, holds three planes of width*height bytes each; for
        // 640x480 that is 921600 bytes.
        byte[] planes = new byte[width * height * 3];
        for (VideoFrame frame : frames) {
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Nearest-pixel source index with integer division; for a 1280x960 frame, x=10
                    // and y=5 read row 10, column 20, so src is (10*1280+20)*3=38460.
                    int src = ((y * frameHeight / height) * frameWidth + x * frameWidth / width) * 3;
                    int r = frame.data[src] & 0xff;
                    int g = frame.data[src + 1] & 0xff;
                    int b = frame.data[src + 2] & 0xff;
                    int i = y * width + x;
                    // Full-range BT.601 coefficients, with the chroma planes offset by 128.
                    planes[i] = clamp(0.299 * r + 0.587 * g + 0.114 * b);
                    planes[width * height + i] = clamp(128 - 0.168736 * r - 0.331264 * g + 0.5 * b);
                    planes[2 * width * height + i] = clamp(128 + 0.5 * r - 0.418688 * g - 0.081312 * b);
                }
            }
            // Writes the 6 bytes of "FRAME\n".
            out.write("FRAME\n".getBytes(StandardCharsets.US_ASCII), 0, 6);
            out.write(planes, 0, planes.length);
        }
        return out.toByteArray();
    }

    /**
     * Rounds, then clamps to 0..255 before narrowing; for example, 255.6 becomes 255 and -0.4
     * becomes 0.
     */
    private static byte clamp(double value) {
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }
}
