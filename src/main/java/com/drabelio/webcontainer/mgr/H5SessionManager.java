/*
 * Keeps a stack of pages per session, with the last list element on top, and closes pages through
 * the shared page manager using each page's URL as the key. registerSessionActivity pushes. pop
 * and popToRoot remove from the top. exitSession exits every page and empties the list but keeps
 * the session key. Only exitSession and registerSessionActivity lock on this object.
 */
package com.drabelio.webcontainer.mgr;

import com.drabelio.webcontainer.H5Log;
import com.drabelio.webcontainer.WebContainerKit;
import com.drabelio.webcontainer.web.H5Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class H5SessionManager {
    public static final String TAG ="H5SessionManager";
    HashMap<String, List<H5Page>> sessionMap = new HashMap<String, List<H5Page>>();

    public void exitSession(String session) {
        synchronized (this) {
            List<H5Page> pageList = sessionMap.get(session);
            H5Log.d(TAG, "exitSession");
            if (pageList != null) {
                for (H5Page page : pageList) {
                    H5Log.d(TAG, "exitSession "+page);
                    WebContainerKit.getInstance().getPageManager().exitPage(page.getUrl());
                }
                // The list is cleared after the loop; removing inside the for-each would throw
                // ConcurrentModificationException.
                pageList.clear();
            }
        }
    }

    public void onRelease(String session) {
        exitSession(session);
    }

    /**
     * A negative count is treated as its magnitude. With two pages and index -3, both pages are
     * removed and exited, and the third step only logs an error.
     */
    public void pop(String session, int index) {
        if (index < 0) {
            index = Math.abs(index);
        }
        List<H5Page> pageList = sessionMap.get(session);
        if (pageList != null) {
            while (index!=0) {
                if (pageList.size() > 0) {
                    H5Page page = pageList.remove(pageList.size() - 1);
                    WebContainerKit.getInstance().getPageManager().exitPage(page.getUrl());
                } else {
                    H5Log.e("H5SessionManager", "pop error index "+ index);
                }
                index--;
            }
        } else {
            H5Log.e("H5SessionManager", "pop error session not found  "+ session);
        }
    }


    /**
     * Keeps element 0, the root. With three pages it removes index 2 and then index 1. With zero
     * or one page it only logs.
     */
    public void popToRoot(String session) {
        List<H5Page> pageList = sessionMap.get(session);
        if (pageList != null) {
            if (pageList.size() > 1) {
                for (int index = pageList.size() - 1; index > 0; index--) {
                    H5Page page = pageList.remove(index);
                    WebContainerKit.getInstance().getPageManager().exitPage(page.getUrl());
                }
            } else {
                H5Log.e("H5SessionManager", "popToRoot error, pageList empty");
            }
        } else {
            H5Log.e("H5SessionManager", "popToRoot error session not found  "+ session);
        }
    }

    public void registerSessionActivity(String sessionId, H5Page page) {
        synchronized (this) {
            List<H5Page> pageList = sessionMap.get(sessionId);
            if (pageList == null) {
                pageList = new ArrayList<H5Page>();
                sessionMap.put(sessionId, pageList);
            }
            pageList.add(page);
        }
    }

    public void removeSessionActivity(String sessionId, H5Page page) {
        List<H5Page> pageList = sessionMap.get(sessionId);
        if (pageList != null) {
            // Drops the first equal occurrence without calling exit on the page.
            pageList.remove(page);
        }
    }
    /**
     * Safe to iterate the keys directly, because exitSession empties each list but never adds or
     * removes map keys.
     */
    public void onRelease() {
        for (String session : sessionMap.keySet()) {
            exitSession(session);
        }
    }
}
