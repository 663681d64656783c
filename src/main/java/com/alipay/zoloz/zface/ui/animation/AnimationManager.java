/*
 * Loads a JSON list of animation steps from assets, plays them on one shared Lottie view or on
 * custom views, and moves through them as the guide phase changes. Steps are kept by name and by
 * index. Each index's first step opens that phase. When a step ends, its callback comes back here
 * and the link for the current phase picks the next step. start, stop and update switch phases or
 * halt the chain, and a subclass supplies the asset name.
 */
package com.alipay.zoloz.zface.ui.animation;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.alipay.biometrics.common.proguard.INotProguard;
import com.alipay.mobile.security.bio.utils.BioLog;
import com.alipay.mobile.security.bio.utils.FileUtil;
import com.alipay.mobile.security.bio.utils.StringUtil;
import com.alipay.zoloz.config.PathConfig;
import com.alipay.zoloz.toyger.R;
import com.alipay.zoloz.zface.ui.AnimationController;
import com.alipay.zoloz.zface.ui.flow.GuidePhase;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AnimationManager implements INotProguard, AbsAnimation.OnAnimationCallback, AnimationController {

    /**
     * The first step in config order for each index wins. A phase's name, lowercased, is used as
     * the index key when that phase starts.
     */
    private Map<String, AbsAnimation> mFirstAnimations = new HashMap<>();

    /**
     * Keyed by step name, and a later entry with the same name replaces the earlier one.
     */
    private Map<String, AbsAnimation> mAllAnimations = new HashMap<>();

    protected abstract String getGarfieldConfigName();

    private LayoutInflater mInflater;

    private AbsAnimation mCurrentAnimation;

    private GuidePhase mCurrentStatus = GuidePhase.SCAN;

    private Handler mHandler;
    /**
     * 是否停止了动画的播放
     */
    private boolean isStoped = false;

    /**
     * Told when a phase's opening step starts and when a chain runs out of links.
     */
    private OnAnimationChangeListener mAnimationStatusChange;

    private ProxyAnimatorListener mProxyAnimatorListener;


    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the manager must be
     * built on a thread that has one.
     */
    public AnimationManager() {
        mHandler = new Handler();
    }


    @Override
    public View getTimeoutView() {
        // Uses mInflater, so initialization must have run first. A file under the base path is
        // preferred to the bundled asset.
        LottieAnimationView animationView = (LottieAnimationView) mInflater.inflate(R.layout.kakao_garfield_timeout_view, null);
        String path = PathConfig.getInstance().getBasePath() + "/garfield_alert.json";
        String json = FileUtil.getJsonFromFile(animationView.getContext(), path);
        if (!StringUtil.isNullorEmpty(json)) {
            animationView.setAnimationFromJson(json, null);
        } else {
            animationView.setAnimation("garfield_alert.json");
        }
        animationView.playAnimation();
        return animationView;
    }

    @Override
    public void initialization(RelativeLayout relativeLayout, Context context) {
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.kakao_garfield_animation_view, relativeLayout, true);
        LottieAnimationView animationView = relativeLayout.findViewById(R.id.animation_view);
        mProxyAnimatorListener = new ProxyAnimatorListener();
        animationView.addAnimatorListener(mProxyAnimatorListener);

        try {
            String json = FileUtil.assetsToString(context, getGarfieldConfigName());
            if (TextUtils.isEmpty(json)) {
                Log.e("ERROR", "Please set garfield animation configuration.");
                return;
            }

            JSONArray jsonArray = new JSONArray(json);
            AbsAnimation animation;
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                // Reset on each pass so that a failed reflective build is skipped instead of
                // reusing the previous entry's step.
                animation = null;
                JSONObject object = jsonArray.getJSONObject(i);
                String name = object.optString("name");

                String type = object.optString("type", "lottie");
                String jsonName = object.optString("json");
                String index = object.optString("index");
                boolean repeat = object.optBoolean("repeat", false);
                boolean interrupt = object.optBoolean("interrupt", false);

                // A repeating Lottie entry loops until stopped, and any other Lottie entry plays
                // once.
                if (type.equals("lottie")) {
                    if (repeat) {
                        animation = new CircleAnimation(animationView, name, jsonName);
                    } else {
                        animation = new SingleAnimation(animationView, name, jsonName);
                    }
                } else {
                    try {
                        // Non-Lottie types need a public constructor taking (Context, ViewGroup).
                        // Any failure logs and skips only this entry.
                        Class<?> animationClass = Class.forName(object.optString("class"));
                        Constructor<?> constructor = animationClass.getConstructor(Context.class, ViewGroup.class);
                        animation = (AbsAnimation) constructor.newInstance(context, relativeLayout);
                    } catch (Exception e) {
                        BioLog.e(e);
                    }
                }

                if (animation != null) {
                    animation.setHandler(mHandler);
                    animation.setInterrupt(interrupt);
                    animation.setIndex(index);

                    JSONArray nextLinks = object.optJSONArray("next");
                    if (nextLinks != null) {
                        for (int j = 0; j < nextLinks.length(); j++) {
                            JSONObject link = nextLinks.getJSONObject(j);
                            // getString throws when "status" or "aim" is missing, which ends the
                            // whole load in the outer catch.
                            animation.addNext(link.getString("status"), link.getString("aim"));
                        }
                    }
                    animation.setOnAnimationCallback(this);

                    mAllAnimations.put(name, animation);
                    if (mFirstAnimations.get(index) == null) {
                        mFirstAnimations.put(index, animation);
                    }
                }
            }


        } catch (Exception e) {
            // a broken configuration leaves the animations loaded so far
            BioLog.e(e);
        }
    }

    @Override
    public void onAnimationEnd() {
        // After stop, end callbacks are ignored, so a cancelled step does not advance the chain.
        if (isStoped) return;
        realDealAnimationEnd();
    }

    private void realDealAnimationEnd() {
        // SCAN replays its first animation. Any other phase follows the current animation's link
        // for that phase. With no link the chain ends, and the change listener, if set, is told.
        if (GuidePhase.SCAN == mCurrentStatus) {
            startScan();
        } else if (mCurrentAnimation != null) {
            AbsAnimation current = mCurrentAnimation;
            // The link key is the current phase's string, lowercased.
            String nextAimIndex = current.getNextAnimation(mCurrentStatus.toString().toLowerCase());
            AbsAnimation nextAnimation = mAllAnimations.get(nextAimIndex);
            mCurrentAnimation = nextAnimation;
            if (null == nextAnimation) {
                current.showEnd();
                if (mAnimationStatusChange != null) {
                    mAnimationStatusChange.onAnimationComplete();
                }
            } else {
                start(nextAnimation);
            }
        }
    }

    @Override
    public void start() {
        // When a step is playing, it is force-stopped instead of being replaced at once. Because
        // the phase is now SCAN, its end callback restarts the SCAN opening step.
        mCurrentStatus = GuidePhase.SCAN;
        if (mCurrentAnimation == null || isStoped) {
            isStoped = false;
            startScan();
        } else {
            mCurrentAnimation.focusStop();
        }
    }

    @Override
    public void stop() {
        // Also makes start(AbsAnimation) refuse new steps until start or update clears the flag.
        isStoped = true;
        if (mCurrentAnimation != null) {
            mCurrentAnimation.focusStop();
        }
    }

    @Override
    public void update(GuidePhase status) {
        // When stopped, the chain resumes at once by following the current step's link for the new
        // phase. Otherwise the current step gets a plain stop, and its end callback follows that
        // link later.
        mCurrentStatus = status;
        boolean saveState = isStoped;
        isStoped = false;
        if (saveState) {
            realDealAnimationEnd();
        } else if (mCurrentAnimation != null) {
            mCurrentAnimation.stop();
        }
    }

    private void startScan() {
        // Passes null when no step has this phase's index, which start(AbsAnimation) ignores.
        start(mFirstAnimations.get(mCurrentStatus.toString().toLowerCase()));
    }

    protected void start(AbsAnimation animation) {
        // A null step or a stopped manager starts nothing and leaves the current step as it was.
        if (animation == null || isStoped) return;
        mCurrentAnimation = animation;
        AbsAnimation first = mFirstAnimations.get(mCurrentStatus.toString().toLowerCase());
        // The phase change is reported only when the phase's opening step starts, not for later
        // steps in its chain.
        if (mCurrentAnimation == first && mAnimationStatusChange != null) {
            mAnimationStatusChange.onPhaseChanged(mCurrentStatus);
        }
        // Points the view's shared listener at the new step before playing, so the new step
        // receives the events.
        mProxyAnimatorListener.setAnimation(mCurrentAnimation);
        mCurrentAnimation.start();
    }

    @Override
    public void setOnAnimationChangeListener(OnAnimationChangeListener onAnimationChangeListener) {
        mAnimationStatusChange = onAnimationChangeListener;
    }

    public GuidePhase getCurrentStatus() {
        return mCurrentStatus;
    }
}
