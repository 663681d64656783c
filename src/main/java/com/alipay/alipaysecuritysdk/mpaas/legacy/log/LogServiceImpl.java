/*
 * Writes messages to the Android log at one of four levels. The level methods all pass through
 * out, which splits each message into lines and each line into pieces of at most 10000 characters.
 * Every piece gets a prefix with the file, line and method of the code that called into logging,
 * which getFileLineMethod finds by walking the current stack.
 */
package com.alipay.alipaysecuritysdk.mpaas.legacy.log;

import android.util.Log;

import com.alipay.alipaysecuritysdk.api.legacy.service.LogService;

import java.util.ArrayList;
import java.util.List;

public class LogServiceImpl implements LogService {
    private static final int MAX_LOG_SIZE = 10000;

    /**
     * Level codes passed to out; any other value is logged at debug level.
     */
    public static final int LEVEL_LOG_INFO=0;
    public static final int LEVEL_LOG_DEBUG=1;
    public static final int LEVEL_LOG_WARN=2;
    public static final int LEVEL_LOG_ERROR=3;

    // Returns "(File:line)method" of the caller just outside the logging classes.
    private static String getFileLineMethod() {    
        // Scans from the outermost frame inward and stops at the first frame whose inner neighbour
        // belongs to a class whose lower-cased name contains "log", so it reports the frame that
        // entered logging code. If no frame matches, the loop ends at index 0 and an empty string
        // is returned.
        StackTraceElement[] stackTrace=new Exception().getStackTrace();
        int index=stackTrace.length-1;
        StringBuilder builder=new StringBuilder();
        while (index>0) {
            if (!stackTrace[index-1].getClassName().toLowerCase().contains("log")) {
                index--;
            } else {
                builder.append("(");
                builder.append(stackTrace[index].getFileName());
                builder.append(":");
                builder.append(stackTrace[index].getLineNumber());
                builder.append(")");
                builder.append(stackTrace[index].getMethodName());
                break;
            }
        }
        return builder.toString();
    } 

    /**
     * Null content or isPrint false logs nothing. Each chunk recomputes its prefix, left-aligned
     * in a field of at least 60 characters, so the pieces of one message line up.
     */
    private static void out(int type, String tag, String content, boolean isPrint) {
        if(content == null){
            return;
        }
        if (!isPrint) {
            return;
        }
        // String.split drops trailing empty strings, so trailing newlines add no blank entries,
        // while empty content still logs one entry.
        String[] lines = content.split("\n");
        for (String line : lines) {
            List<String> chunks = split(line, MAX_LOG_SIZE);
            for (String chunk : chunks) {
                switch (type) {
                case LEVEL_LOG_INFO:
                    Log.i(tag, String.format("%-60s %s", getFileLineMethod(), chunk));
                    break;
                case LEVEL_LOG_DEBUG:
                    Log.d(tag, String.format("%-60s %s", getFileLineMethod(), chunk));
                    break;
                case LEVEL_LOG_WARN:
                    Log.w(tag, String.format("%-60s %s", getFileLineMethod(), chunk));
                    break;
                case LEVEL_LOG_ERROR:
                    Log.e(tag, String.format("%-60s %s", getFileLineMethod(), chunk));
                    break;
                default:
                    Log.d(tag, String.format("%-60s %s", getFileLineMethod(), chunk));
                    break;
                }
            }
        }
    }

    /**
     * Text shorter than len, the empty string included, is returned whole. Otherwise it is cut at
     * multiples of len: 25000 characters with len 10000 give pieces 0–10000, 10000–20000 and
     * 20000–25000.
     */
    private static List<String> split(String text, int len) {
        List<String> list = new ArrayList<String>();
        if (text.length() < len) {
            list.add(text);
            return list;
        }

        for (int index = 0; index < text.length();) {
            if (index + len >= text.length()) {
                list.add(text.substring(index, text.length()));
            } else {
                list.add(text.substring(index, index + len));
            }
            index += len;
        }
        return list;
    }

    @Override
    public void e(String tag, String info) {
        out(LEVEL_LOG_ERROR, tag, info, true);
    }

    @Override
    public void w(String tag, String info) {
        out(LEVEL_LOG_WARN, tag, info, true);
    }

    /**
     * Logs only the frames of tr, one error entry per frame, each prefixed by a tab; the message
     * of tr is not written.
     */
    @Override
    public void e(String tag, Throwable tr) {
        StackTraceElement[] stackTraceElements = tr.getStackTrace();
        for (int elementIndex = 0; elementIndex < stackTraceElements.length; elementIndex++) {
            out(LEVEL_LOG_ERROR, tag, "\t" + stackTraceElements[elementIndex].toString(), true);
        }

    }

    @Override
    public void w(String tag, Throwable tr) {
        StackTraceElement[] stackTraceElements = tr.getStackTrace();
        for (int elementIndex = 0; elementIndex < stackTraceElements.length; elementIndex++) {
            out(LEVEL_LOG_WARN, tag, "\t" + stackTraceElements[elementIndex].toString(), true);
        }

    }

    /**
     * Logs info first, then the frames of tr at the same error level.
     */
    @Override
    public void e(String tag, String info, Throwable tr) {
        out(LEVEL_LOG_ERROR, tag, info, true);
        StackTraceElement[] stackTraceElements = tr.getStackTrace();
        for (int elementIndex = 0; elementIndex < stackTraceElements.length; elementIndex++) {
            out(LEVEL_LOG_ERROR, tag, "\t" + stackTraceElements[elementIndex].toString(), true);
        }
    }

    @Override
    public void d(String tag, String info) {
        out(LEVEL_LOG_DEBUG, tag, info, true);
    }

    @Override
    public void i(String tag, String info) {
        out(LEVEL_LOG_INFO, tag, info, true);
    }

}
