/*
 * Checks the example-image list inside AutoClassifyScanMessageViewLite against a local HTTP server
 * that serves two PNGs of different widths, so the width of the shown bitmap tells which URL was
 * loaded. Each test sets the URL list, idles the main looper and expects exactly one image view.
 * Passport results switch between the first and second URL, and a URL that fails leaves its image
 * without a drawable.
 */
package com.drabelio.android.phone.zdoc.ui.autoclassification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alipay.zoloz.toyger.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AutoClassifyScanMessageViewLiteTest {
    private HttpServer server;
    private String base;

    @Before
    public void serveImages() throws IOException {
        // Port 0 lets the system pick a free port, which is then read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/id.png", png(3, 2));
        serve("/passport.png", png(5, 4));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // AsyncTask work now runs at once on the calling thread, so only results posted to the
        // main looper wait for the idle in shownImage.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void serve(String path, byte[] body) {
        server.createContext(path, exchange -> {
            // The response length is given exactly, so the client reads the whole PNG before the
            // stream closes.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The pixels are left blank because only the dimensions matter: 3 wide for the ID image
        // and 5 wide for the passport one.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static ImageView shownImage(AutoClassifyExampleImgListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout images = list.findViewById(R.id.linear_layout);
        assertEquals(1, images.getChildCount());
        return (ImageView) images.getChildAt(0);
    }

    private static int shownWidth(AutoClassifyExampleImgListView list) {
        return ((BitmapDrawable) shownImage(list).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void passportResultSwitchesTheExampleImage() {
        AutoClassifyScanMessageViewLite view =
                new AutoClassifyScanMessageViewLite(RuntimeEnvironment.getApplication(), null);
        AutoClassifyExampleImgListView list = view.findViewById(R.id.horizontal_scroll_view);
        list.setImgUrlList(Arrays.asList(base + "/id.png", base + "/passport.png"));
        // The first URL is shown by default, so the width is 3.
        assertEquals(3, shownWidth(list));

        view.onAutoClassifyResultPassport(true);
        assertEquals(5, shownWidth(list));

        view.onAutoClassifyResultPassport(false);
        assertEquals(3, shownWidth(list));
    }

    @Test
    public void badUrlLeavesItsImageEmpty() {
        AutoClassifyExampleImgListView list = new AutoClassifyScanMessageViewLite(
                RuntimeEnvironment.getApplication(), null).findViewById(R.id.horizontal_scroll_view);
        list.setImgUrlList(Arrays.asList(base + "/missing.png", base + "/passport.png"));
        // The server has no context for /missing.png and answers 404, so that image view gets no
        // drawable.
        assertNull(shownImage(list).getDrawable());

        list.setImgUrlList(Arrays.asList(base + "/id.png"));
        list.switch2Passport(true);
        // With a single URL there is no second image to switch to, and the list ends up with no
        // child views.
        assertEquals(0, ((LinearLayout) list.findViewById(R.id.linear_layout)).getChildCount());
    }
}
