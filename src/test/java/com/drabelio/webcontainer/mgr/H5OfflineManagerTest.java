package com.drabelio.webcontainer.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.alipay.zoloz.toyger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class H5OfflineManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private H5OfflineManager initAndWait(H5OfflineManager manager) throws InterruptedException {
        manager.init(context);
        assertTrue(manager.lock.await(10, TimeUnit.SECONDS));
        return manager;
    }

    @Test
    public void initUnpacksRawBundleAndMapsPagesOntoIt() throws Exception {
        H5OfflineManager manager = new H5OfflineManager();
        manager.setOffResId(R.raw.ekyc_web);
        initAndWait(manager);
        String index = context.getFilesDir().getPath() + "/config/ekyc_web/index.html";
        assertTrue(new File(index).isFile());
        assertEquals(index + "?a=1", manager.getCacheUrl("https://h5.test/ekyc/index.html?a=1"));
        assertEquals("", manager.getCacheUrl("https://h5.test/ekyc/other.html"));
        assertEquals("", manager.getCacheUrl(null));
    }

    @Test
    public void initUnpacksAssetBundleUnderBaseName() throws Exception {
        H5OfflineManager manager = new H5OfflineManager();
        manager.setWebAssetPath("ekyc_web.zip");
        manager.setUnzipBaseName("abc");
        initAndWait(manager);
        assertEquals(context.getFilesDir().getPath() + "/abc/ekyc_web/index.html",
                manager.getCacheUrl("https://h5.test/index.html"));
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
        assertEquals(0, noContext.lock.getCount());
        assertFalse(noContext.isReady);
    }

    @Test
    public void missingBundleLeavesManagerNotReady() throws Exception {
        H5OfflineManager manager = new H5OfflineManager();
        manager.setWebAssetPath("missing.zip");
        manager.setUnzipBaseName("none");
        assertFalse(initAndWait(manager).isReady);
    }
}
