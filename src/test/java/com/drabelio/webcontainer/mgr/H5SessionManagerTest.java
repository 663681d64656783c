/*
 * Checks how H5SessionManager finishes H5Page activities grouped under a session id, and how each
 * page registers under its URL in the shared page manager. Pages are real Robolectric activities
 * opened with their URL in the intent. A session lists them in registration order with the root
 * first, and pop, popToRoot and exitSession finish pages from the top of that list. The page
 * manager is a process-wide singleton, so each test uses URLs of its own.
 */
package com.drabelio.webcontainer.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;


import com.drabelio.webcontainer.WebContainerKit;
import com.drabelio.webcontainer.web.H5Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class H5SessionManagerTest {
    private final H5PageManager pages = WebContainerKit.getInstance().getPageManager();

    private static H5Page open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5Page.class)
                .putExtra(H5Page.EXTRA_URL, url);
        // setup() carries the activity through create, start and resume, so the page has loaded
        // its WebView and entered the page manager before it is returned.
        return Robolectric.buildActivity(H5Page.class, intent).setup().get();
    }

    private static H5SessionManager session(String id, H5Page... list) {
        H5SessionManager manager = new H5SessionManager();
        for (H5Page page : list) {
            manager.registerSessionActivity(id, page);
        }
        return manager;
    }

    @Test
    public void pageShowsItsUrlAndEntersThePageManagerUnderIt() {
        H5Page page = open("https://h5.test/enter.html");
        // The WebView is the first child of the content frame, and its last loaded URL is the one
        // from the intent.
        assertEquals("https://h5.test/enter.html",
                shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0))
                        .getLastLoadedUrl());
        assertTrue(pages.isPageExist("https://h5.test/enter.html"));
        // exitPage both finishes the activity and removes its URL.
        pages.exitPage("https://h5.test/enter.html");
        assertTrue(page.isFinishing());
        assertFalse(pages.isPageExist("https://h5.test/enter.html"));
    }

    @Test
    public void popExitsTopPagesWhateverTheSign() {
        H5Page root = open("https://h5.test/p/root"), a = open("https://h5.test/p/a"),
                b = open("https://h5.test/p/b");
        H5SessionManager manager = session("s", root, a, b);
        // A count of -1 still removes one page, the top one.
        manager.pop("s", -1);
        assertTrue(b.isFinishing());
        // A count of 3 with only two pages left finishes both and leaves an empty list, with no
        // error.
        manager.pop("s", 3);
        assertTrue(a.isFinishing());
        assertTrue(root.isFinishing());
        assertTrue(manager.sessionMap.get("s").isEmpty());
    }

    @Test
    public void popToRootKeepsTheRootAndExitSessionEmptiesTheList() {
        H5Page root = open("https://h5.test/r/root"), a = open("https://h5.test/r/a"),
                b = open("https://h5.test/r/b");
        H5SessionManager manager = session("s", root, a, b);
        // Every page above the root is finished; the root stays in the list and in the page
        // manager.
        manager.popToRoot("s");
        List<H5Page> list = manager.sessionMap.get("s");
        assertEquals(1, list.size());
        assertSame(root, list.get(0));
        assertTrue(a.isFinishing() && b.isFinishing());
        assertFalse(root.isFinishing());
        assertTrue(pages.isPageExist("https://h5.test/r/root"));

        manager.exitSession("s");
        assertTrue(root.isFinishing());
        assertFalse(pages.isPageExist("https://h5.test/r/root"));
        // exitSession also finishes the root and leaves an empty list in sessionMap rather than
        // removing the key.
        assertTrue(manager.sessionMap.get("s").isEmpty());
    }
}
