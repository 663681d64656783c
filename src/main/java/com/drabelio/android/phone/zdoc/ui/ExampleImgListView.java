/*
 * Shows a horizontal strip of example images loaded from URLs. Each call to refreshImgs empties
 * the inner linear_layout and adds one ImageView per URL in imgUrlList. The first image is
 * centered on screen and the last gets a matching right margin. Each image is fetched and decoded
 * by a LoadImageTask on a background thread, then set on its view once it arrives. setImgUrlList
 * and setMarginAndHeight store their values and then rebuild the strip at once.
 */
package com.drabelio.android.phone.zdoc.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alipay.mobile.security.bio.utils.BioLog;
import com.alipay.mobile.security.bio.utils.DisplayUtil;
import com.alipay.zoloz.toyger.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * base view.
 */
public class ExampleImgListView extends HorizontalScrollView {
    /**
     * Top margin in pixels for every image. It also sets the gap between images. It stays 0 until
     * setMarginAndHeight is called.
     */
    private int exampleImageTopMargin;
    /**
     * Image height in dp. It is converted to pixels in refreshImgs.
     */
    private int exampleImageHeight = 130;

    protected List<String> imgUrlList = new ArrayList<String>();

    public ExampleImgListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExampleImgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExampleImgListView(Context context) {
        super(context);
    }

    /**
     * Views are removed before the null check, so a null list leaves an empty strip rather than
     * stale images.
     */
    public void refreshImgs() {
        LinearLayout linearLayout = findViewById(R.id.linear_layout);
        linearLayout.removeAllViews();

        if (imgUrlList == null) {
            return;
        }

        final int imgHeight = DisplayUtil.dip2px(getContext(), exampleImageHeight);
        // Width follows the card aspect ratio from the height, so every image keeps the same
        // shape.
        final int imgWidth = (int) (ScanLiteMaskView.CARD_RATIO * imgHeight);

        // For example, a screen 1080 px wide with 600 px images gives 240 px, which centers the
        // first image.
        int edgeMargin = (DisplayUtil.getScreenMetrics(getContext()).x - imgWidth) / 2;
        for (int i = 0; i < imgUrlList.size(); i++) {
            ImageView imgView = new ImageView(getContext());
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(imgWidth, imgHeight);
            if (i == 0) {
                lParam.leftMargin = edgeMargin;
            } else {
                // The gap is 1.2 times the top margin, capped at 40 dp. For example, a 20 px
                // margin gives 24 px unless 40 dp is smaller.
                lParam.leftMargin = (int) Math.min(exampleImageTopMargin * 1.2f, DisplayUtil.dip2px(getContext(), 40.0f));
            }
            if (i == imgUrlList.size() - 1) {
                lParam.rightMargin = edgeMargin;
            }
            lParam.topMargin = exampleImageTopMargin;
            // Loading is asynchronous, so the view is added empty and filled in later.
            new LoadImageTask(imgView).execute(imgUrlList.get(i));
            linearLayout.addView(imgView, lParam);
        }
    }

    public void setImgUrlList(List<String> imgUrlList) {
        this.imgUrlList = imgUrlList;
        refreshImgs();
    }

    public void setMarginAndHeight(int imageTopMargin, int imageHeight) {
        exampleImageHeight = imageHeight;
        exampleImageTopMargin = imageTopMargin;
        refreshImgs();
    }

    /**
     * Holds its ImageView weakly, so a pending download does not keep a removed view alive.
     */
    private static class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        private WeakReference<ImageView> imageViewRef;

        public LoadImageTask(ImageView imageView) {
            imageViewRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String url = params[0];
            Bitmap bitmap = null;
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) (new URL(url)).openConnection();
                urlConnection.setDoInput(true);
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                // decodeStream returns null for data it cannot decode. The null then reaches
                // onPostExecute, which ignores it.
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (IOException e) {
                BioLog.e(e);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The view may have been collected while the download ran. In that case, or with no
            // bitmap, nothing is set.
            ImageView imageView = imageViewRef.get();
            if (imageView != null && bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
