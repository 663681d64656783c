/*
 * Tracks open pages in a map by key: exitPage removes the page and calls its exit, and onRelease
 * drops all entries without exiting them.
 */
package com.drabelio.webcontainer.mgr;

import com.drabelio.webcontainer.web.H5Page;

import java.util.HashMap;

public class H5PageManager {
    private HashMap<String, H5Page> activities = new HashMap<String, H5Page>();

    public void exitPage(String sessionId) {
        // remove returns the mapped page, so an unknown key does nothing.
        H5Page page = activities.remove(sessionId);
        if (page!= null) {
            page.exit();
        }
    }

    public void enterPage(String sessionId, H5Page page) {
        activities.put(sessionId, page);
    }
    public boolean isPageExist(String sessionId) {
        return activities.get(sessionId)!= null;
    }
    public void onRelease() {
        activities.clear();
    }
}
