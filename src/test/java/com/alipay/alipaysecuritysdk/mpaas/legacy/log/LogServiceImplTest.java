/*
 * Checks how SdkLogger output reaches the Android log through the log service that
 * ServiceManager.checkService sets up. A message is split at newlines and each line into chunks of
 * at most 10000 characters. Each chunk is logged with the caller's location padded to 60 columns
 * and a space. An error with an exception logs the message, then one ERROR entry per stack frame,
 * each ending in a tab and the frame.
 */
package com.alipay.alipaysecuritysdk.mpaas.legacy.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.alipay.alipaysecuritysdk.api.legacy.service.ServiceManager;
import com.alipay.alipaysecuritysdk.modules.y.SdkLogger;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

@RunWith(RobolectricTestRunner.class)
public class LogServiceImplTest {
    @Test
    public void sdkLoggerWritesEachLineInChunksThenEachFrameThroughTheLogService() {
        ServiceManager.checkService("logApp");
        // "first" (5 characters) followed by a 25000-character line gives four entries of 5,
        // 10000, 10000 and 5000 characters.
        char[] longLine = new char[25000];
        Arrays.fill(longLine, 'x');
        SdkLogger.info("LogTest", "first\n" + new String(longLine));
        List<LogItem> logs = ShadowLog.getLogsForTag("LogTest");
        int[] lengths = {5, 10000, 10000, 5000};
        assertEquals(lengths.length, logs.size());
        for (int i = 0; i < lengths.length; i++) {
            // caller's location padded to 60 columns, a space, then the chunk
            String msg = logs.get(i).msg;
            // 61 is the 60-column location plus the space; the test uses at least rather than
            // equal since padding sets only a minimum width.
            assertTrue(msg.length() >= 61 + lengths[i]);
            assertEquals(' ', msg.charAt(msg.length() - lengths[i] - 1));
        }
        assertTrue(logs.get(0).msg.endsWith(" first"));

        Exception e = new Exception("cause");
        SdkLogger.error("LogTest2", "boom", e);
        logs = ShadowLog.getLogsForTag("LogTest2");
        // One entry for "boom" plus one per stack frame of the exception.
        assertEquals(1 + e.getStackTrace().length, logs.size());
        assertTrue(logs.get(0).msg.endsWith(" boom"));
        assertEquals(Log.ERROR, logs.get(1).type);
        assertTrue(logs.get(1).msg.endsWith("\t" + e.getStackTrace()[0]));
    }
}
