/*
 * Base for steps drawn on the shared Lottie view. It finds the composition data for the step's
 * json name: a file of that name under the configured base path comes first, and the bundled asset
 * of the same name is used otherwise. Subclasses decide how the composition plays and when it
 * counts as ended.
 */
package com.alipay.zoloz.zface.ui.animation;

import android.content.Context;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieTask;
import com.alipay.mobile.security.bio.utils.BioLog;
import com.alipay.zoloz.config.PathConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class LottieAnimation extends AbsAnimation {

    protected LottieAnimationView mAnimationView;

    protected Context mContext;

    private String name;

    protected String jsonName;

    public LottieAnimation(LottieAnimationView animationView, String name, String jsonName) {
        this.mAnimationView = animationView;
        mContext = animationView.getContext();
        this.name = name;
        this.jsonName = jsonName;
    }

    /**
     * Returns null when the file cannot be opened, since FileNotFoundException is an IOException.
     * getLottieTask then falls back to the asset.
     */
    public InputStream getJsonInputStream(Context context) {
        InputStream inputStream = null;
        try {
            File file = new File(PathConfig.getInstance().getBasePath() + "/" + getRawResId());
            inputStream = new FileInputStream(file);
        } catch (IOException e) {
            BioLog.e(e);
        }
        return inputStream;
    }

    protected LottieTask<LottieComposition> getLottieTask() {
        // The file's stream, when it can be opened, is parsed with the file name as the Lottie
        // cache key. Without a file, the bundled asset of the same name is used.
        InputStream inputStream = getJsonInputStream(mAnimationView.getContext());
        if (inputStream != null) {
            return LottieCompositionFactory.fromJsonInputStream(inputStream, getRawResId());
        } else {
            return LottieCompositionFactory.fromAsset(mAnimationView.getContext(), getRawResId());
        }
    }

    @Override
    public void showEnd() {
        super.showEnd();
        // The manager calls this on the last step of a chain, so the shared view stays visible
        // when nothing follows.
        mAnimationView.setVisibility(View.VISIBLE);
    }

    public String getRawResId() {
        // Example: jsonName "scan" gives "scan.json", which is used as the file name, the asset
        // name and the cache key.
        return jsonName + ".json";
    }
}
