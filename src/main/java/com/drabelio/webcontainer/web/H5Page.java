package com.drabelio.webcontainer.web;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.drabelio.webcontainer.WebContainerKit;

/**
 * The container's page: shows the URL of its intent's "url" extra in a WebView and enters the page manager
 * under that URL; exit() finishes it.
 */
public class H5Page extends Activity {
    public static final String EXTRA_URL = "url";

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra(EXTRA_URL);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(url);
        WebContainerKit.getInstance().getPageManager().enterPage(url, this);
    }

    public String getUrl() {
        return url;
    }

    public void exit() {
        finish();
    }
}
