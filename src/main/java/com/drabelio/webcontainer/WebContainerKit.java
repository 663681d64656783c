package com.drabelio.webcontainer;

import com.drabelio.webcontainer.mgr.H5PageManager;

/** The web container's entry: holds the one page manager that pages enter and sessions exit through. */
public class WebContainerKit {
    private static final WebContainerKit INSTANCE = new WebContainerKit();

    private final H5PageManager pageManager = new H5PageManager();

    public static WebContainerKit getInstance() {
        return INSTANCE;
    }

    public H5PageManager getPageManager() {
        return pageManager;
    }
}
