/*
 * Checks GuideDialog's delayed show: with a delay of 500 the alert appears between about 410 and
 * 620 ms after show(), carries the title, message and button texts from its DialogConfig, and runs
 * each button's own listener. A GuideController with a timeout of 2 is attached and sends no
 * listener event over the whole run, so only "retry" and "exit" reach the shared list.
 */
package com.alipay.zoloz.zface.ui.flow;

import static com.alipay.zoloz.zface.ui.flow.GuideControllerTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.RelativeLayout;

import com.alipay.zoloz.toyger.R;
import com.alipay.zoloz.zface.ui.dialog.BaseGuideDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuideDialogTest {
    @Test
    public void showsTheConfiguredTextsButtonsCallTheirListenersAndTheGuideWaits() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        root.setId(R.id.garfield_root_view);
        activity.setContentView(root);
        List<String> events = new ArrayList<>();
        GuideController guide = new GuideController(activity, root, 60, 60, 2);
        guide.setListener(GuideControllerTest.recorder(events));

        GuideDialog dialog = new GuideDialog(activity, new BaseGuideDialog.DialogConfig("Timed out", "Try again?",
                "Retry", (d, which) -> events.add("retry"), "Exit", (d, which) -> events.add("exit")), 500);
        dialog.setGuideController(guide);
        dialog.show();
        run(400);
        // run(400) moves the clock 410 ms, still short of the 500 ms delay.
        assertNull(ShadowDialog.getLatestDialog());
        // Another 210 ms passes the delay, so the alert is now the latest dialog.
        run(200);
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Timed out", shadowOf(shown).getTitle());
        assertEquals("Try again?", shadowOf(shown).getMessage());
        assertEquals("Exit", shown.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(3000);
        // A click on an AlertDialog button dismisses the dialog as well as running that button's
        // listener.
        assertFalse(shown.isShowing());
        assertEquals(Arrays.asList("retry", "exit"), events);
    }
}
