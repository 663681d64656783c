/*
 * Drives the face-guide flow end to end under Robolectric with a paused choreographer and a clock
 * moved by hand, so Lottie frames, timers and phase changes happen only inside run. Each test
 * builds a GuideController over a screen that holds the root layout, and a dynamic proxy records
 * every GuideListener call by method name. Assertions then read the event order, the name of the
 * composition's first layer and whether the view animates. Static state is shared: setUp sets
 * LottieTask.EXECUTOR, one test swaps it, and CameraZoomConfig.zoom is read directly.
 */
package com.alipay.zoloz.zface.ui.flow;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieTask;
import com.alipay.zoloz.hardware.camera.config.CameraZoomConfig;
import com.alipay.zoloz.toyger.R;
import com.alipay.zoloz.zface.ui.animation.ProxyAnimatorListener;
import com.alipay.zoloz.zface.ui.animation.ShowGuideAnimationManager;
import com.alipay.zoloz.zface.ui.animation.SingleAnimation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuideControllerTest {
    final List<String> events = new ArrayList<>();
    FrameLayout screen;
    RelativeLayout root;

    @Before
    public void setUp() throws Exception {
        // Lottie's composition loading then runs on the calling thread, so a composition is in
        // place as soon as the animation is set.
        LottieTask.EXECUTOR = Runnable::run;
        // Frames run only as run() moves the clock.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        screen = new FrameLayout(activity);
        root = new RelativeLayout(activity);
        root.setId(R.id.garfield_root_view);
        screen.addView(root);
        activity.setContentView(screen);
        // Robolectric adds the window as not visible to the app, and Lottie plays only in a visible one.
        Object viewRoot = screen.getRootView().getParent();
        // dispatchAppVisibility is reached by reflection on the view root object, as it is not
        // part of the public API.
        viewRoot.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(viewRoot, true);
        // Lets the work posted during activity setup run once before a test starts.
        run(0);
    }

    /** Runs the main looper for ms, 10 ms at a time, so that timers and frames run when due. */
    static void run(long ms) {
        // The bound is inclusive, so run(ms) takes ms/10 + 1 steps: run(500) moves the clock 510
        // ms, and run(0) still does one 10 ms step.
        for (long i = 0; i <= ms; i += 10) {
            // Under Robolectric this advances the fake system clock instead of blocking, and
            // idle() then runs whatever has come due.
            SystemClock.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    static GuideController.GuideListener recorder(List<String> events) {
        // The proxy discards the Boolean from events.add for the listener's void methods, so each
        // call, whatever its arguments, adds just its method name.
        return (GuideController.GuideListener) Proxy.newProxyInstance(GuideController.class.getClassLoader(),
                new Class<?>[]{GuideController.GuideListener.class}, (p, m, a) -> events.add(m.getName()));
    }

    GuideController guide(int liftPhone, int warning, int timeout) {
        GuideController guide = new GuideController(screen.getContext(), screen, liftPhone, warning, timeout);
        guide.setListener(recorder(events));
        return guide;
    }

    String last() {
        return events.get(events.size() - 1);
    }

    @Test
    public void phasesFollowTheChainUntilVerified() {
        GuideController guide = guide(1, 60, 90);
        run(500);
        LottieAnimationView view = root.findViewById(R.id.animation_view);
        assertEquals("scan", view.getComposition().getLayers().get(0).getName());
        assertTrue(view.isAnimating());

        run(1200);
        assertEquals("onLiftPhone", last());
        assertEquals("lift_phone", view.getComposition().getLayers().get(0).getName());
        // In the lift-phone phase the root stays unscaled and the static camera zoom is 1.
        assertEquals(1f, root.getScaleX(), 0f);
        assertEquals(1f, CameraZoomConfig.zoom, 0f);

        guide.showProcessing();
        // showProcessing reports to the listener at once, with no clock movement.
        assertEquals("onProcessing", last());
        guide.setResultCallback(() -> events.add("onVerified"));
        run(5000);
        // The list starts at onLiftPhone, so the scan phase before it sends nothing to the
        // listener; the result callback set after processing fires last, after onSuccess.
        assertEquals(Arrays.asList("onLiftPhone", "onProcessing", "onSuccess", "onVerified"), events);
    }

    @Test
    public void theChainEndsWithoutAChangeListener() {
        // Runs ShowGuideAnimationManager on its own, with no phase change listener set, to check
        // that the SUCCESS phase is reached and kept once its animation has had 5 s to end.
        ShowGuideAnimationManager manager = new ShowGuideAnimationManager();
        manager.initialization(root, root.getContext());
        manager.start();
        run(500);
        manager.update(GuidePhase.SUCCESS);
        run(5000);
        assertEquals(GuidePhase.SUCCESS, manager.getCurrentStatus());
    }

    @Test
    public void anInterruptibleStopBeforeTheLoadKeepsItStill() {
        List<Runnable> loads = new ArrayList<>();
        // Lottie loads are queued here instead of run, so the animation is started and stopped
        // while its composition is still missing.
        LottieTask.EXECUTOR = loads::add;
        LottieAnimationView view = new LottieAnimationView(root.getContext());
        root.addView(view);
        SingleAnimation success = new SingleAnimation(view, "success", "garfield_success");
        success.setHandler(new Handler(getMainLooper()));
        // Marks the animation as interruptible, the case in which a stop cancels it before the
        // load.
        success.setInterrupt(true);
        success.setOnAnimationCallback(() -> events.add("end"));
        ProxyAnimatorListener proxy = new ProxyAnimatorListener();
        // The proxy forwards the view's animator events to success, which is how its end callback
        // is reached.
        proxy.setAnimation(success);
        view.addAnimatorListener(proxy);
        success.start();
        run(0);
        success.stop();
        // The composition loads only now, after the stop; the inline executor restored on the next
        // line covers any later loads.
        loads.forEach(Runnable::run);
        LottieTask.EXECUTOR = Runnable::run;
        run(2000);
        // Only the stop's cancel ends it.
        assertEquals(Arrays.asList("end"), events);
    }

    @Test
    public void countdownWarnsThenTimesOutAndStartRestartsTheScan() {
        // Warning 2 and timeout 3, with a lift-phone value of 60 that keeps the lift-phone phase
        // from interfering.
        GuideController guide = guide(60, 2, 3);
        run(1500);
        assertEquals("onTimeoutWarning", last());
        run(1500);
        // Robolectric plays an endless Lottie loop twice, so the scan restarts (onScan) meanwhile.
        events.removeIf("onScan"::equals);
        assertEquals(Arrays.asList("onTimeoutWarning", "onTimeout"), events);
        LottieAnimationView view = root.findViewById(R.id.animation_view);
        assertFalse(view.isAnimating());

        // start restarts the scan phase after a timeout; the listener sees this as onScan and the
        // view as a running animation.
        guide.start();
        run(500);
        assertEquals("onScan", last());
        assertTrue(view.isAnimating());
    }

    @Test
    public void timeoutViewPlaysTheAlert() {
        GuideController guide = guide(60, 60, 90);
        // The guide creates the timeout view, but the test attaches it; about 100 ms after being
        // added it plays the alert composition.
        LottieAnimationView alert = (LottieAnimationView) guide.getTimeoutView();
        screen.addView(alert);
        run(100);
        assertTrue(alert.isAnimating());
        assertEquals("alert", alert.getComposition().getLayers().get(0).getName());
    }
}
