/*
 * Checks H5OfflineManager, which unpacks a zipped web bundle from a raw resource or an asset into
 * the app's files folder and then maps page URLs onto the unpacked index.html. init does its work
 * and counts down the manager's lock latch whether or not it succeeds, and isReady reports the
 * outcome; tests wait on the latch before reading either. getCacheUrl returns the local path with
 * the request's query kept, or an empty string when the manager is not ready, the URL does not
 * match, or the URL is null.
 */
package com.drabelio.webcontainer.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;


import com.alipay.zoloz.toyger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class H5OfflineManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private H5OfflineManager initAndWait(H5OfflineManager manager) throws InterruptedException {
        manager.init(context);
        // Ten seconds is only an upper bound, so a latch that never opens fails the test instead
        // of hanging it.
        assertTrue(manager.lock.await(10, TimeUnit.SECONDS));
        return manager;
    }

    @Test
    public void initUnpacksRawBundleAndMapsPagesOntoIt() throws Exception {
        H5OfflineManager manager = new H5OfflineManager();
        manager.setOffResId(R.raw.ekyc_web);
        initAndWait(manager);
        // By default the bundle goes under a config folder, and its ekyc_web folder holds the
        // page.
        String index = context.getFilesDir().getPath() + "/config/ekyc_web/index.html";
        // The query string ?a=1 carries over onto the local path.
        assertEquals(index + "?a=1", manager.getCacheUrl("https://h5.test/ekyc/index.html?a=1"));
        assertEquals("", manager.getCacheUrl("https://h5.test/ekyc/other.html"));
        assertEquals("", manager.getCacheUrl(null));
    }

    @Test
    public void initUnpacksAssetBundleUnderBaseName() throws Exception {
        H5OfflineManager manager = new H5OfflineManager();
        manager.setWebAssetPath("ekyc_web.zip");
        // With a base name set, abc replaces config as the folder under the files directory.
        manager.setUnzipBaseName("abc");
        initAndWait(manager);
        assertEquals(context.getFilesDir().getPath() + "/abc/ekyc_web/index.html",
                manager.getCacheUrl("https://h5.test/index.html"));
    }

    @Test
    public void initAgainWhileUnpackingKeepsTheLatchAndOneUnzip() throws Exception {
        CountDownLatch go = new CountDownLatch(1);
        AtomicInteger unzips = new AtomicInteger();
        // getFilesDir blocks on go and counts its calls, standing in for the number of unzip runs.
        Context slow = new ContextWrapper(context) {
            @Override
            public File getFilesDir() {
                unzips.incrementAndGet();
                try {
                    go.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return super.getFilesDir();
            }
        };
        H5OfflineManager manager = new H5OfflineManager();
        manager.setOffResId(R.raw.ekyc_web);
        // The latch is read before init, to check that the second init keeps this same latch
        // instead of replacing it.
        CountDownLatch first = manager.lock;
        manager.init(slow);
        // init must return without waiting for the blocked getFilesDir, or this second call would
        // never be reached; it arrives while the first unpack is still held.
        manager.init(slow);
        go.countDown();
        assertTrue(first.await(10, TimeUnit.SECONDS));
        assertTrue(manager.isReady);
        // A single getFilesDir call means the second init started no new unpack.
        assertEquals(1, unzips.get());
    }

    @Test
    public void configOffOrNullContextOnlyOpensTheLatch() throws Exception {
        H5OfflineManager manager = new H5OfflineManager();
        manager.setOffResId(R.raw.ekyc_web);
        manager.setConfigOK(false);
        initAndWait(manager);
        assertFalse(manager.isReady);
        assertEquals("", manager.getCacheUrl("https://h5.test/index.html"));

        H5OfflineManager noContext = new H5OfflineManager();
        noContext.init(null);
        // For a null context the latch opens inside init itself, since its count is read with no
        // wait.
        assertEquals(0, noContext.lock.getCount());
        assertFalse(noContext.isReady);
    }

    @Test
    public void missingBundleOrEntryOutsideTheFolderLeavesManagerNotReady() throws Exception {
        H5OfflineManager manager = new H5OfflineManager();
        manager.setWebAssetPath("missing.zip");
        assertFalse(initAndWait(manager).isReady);

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // An entry whose name climbs out of the target folder.
            out.putNextEntry(new ZipEntry("../escaped.html"));
            out.write(1);
        }
        Resources res = context.getResources();
        // Every raw resource read through this context returns the zip built above, whatever id
        // the manager asks for.
        Context evil = new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public InputStream openRawResource(int id) {
                        return new ByteArrayInputStream(zip.toByteArray());
                    }
                };
            }
        };
        H5OfflineManager refused = new H5OfflineManager();
        refused.init(evil);
        assertTrue(refused.lock.await(10, TimeUnit.SECONDS));
        assertFalse(refused.isReady);
        // Besides leaving the manager not ready, the bundle must leave no escaped.html under
        // config.
        assertFalse(new File(context.getFilesDir(), "config/escaped.html").exists());
    }
}
