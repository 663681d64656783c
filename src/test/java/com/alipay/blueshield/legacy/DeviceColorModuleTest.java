/*
 * Exercises DeviceColorModule: getColorInfo signs for each biz code, getColorLabel builds JSON
 * labels, and label and code updates are stored in the "apsec_color" preferences. setUp installs
 * the context, sets edge_device_color_update_switch to 0 so updates go through, and clears
 * ShadowLog so reports sees only this test's lines. An engine error comes back as an empty string
 * and one logged "color_info,invoke," report, not as an exception. DeviceColorManager.getInstance
 * is the same object that SdkContext holds as colorService.
 */
package com.alipay.blueshield.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;

import com.alipay.alipaysecuritysdk.common.legacy.config.GlobalConfig;
import com.alipay.alipaysecuritysdk.devicecolor.legacy.manager.DeviceColorManager;
import com.alipay.alipaysecuritysdk.modules.y.SdkContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceColorModuleTest {
	private final DeviceColorModule module = new DeviceColorModule();

	@Before
	public void setUp() {
		SdkContext.getInstance().context = RuntimeEnvironment.getApplication();
		GlobalConfig.updateGlobalSwitches(Collections.singletonMap("edge_device_color_update_switch", "0"));
		ShadowLog.clear();
	}

	/**
	 * Returns every logged message containing prefix, in log order; the tests count failure
	 * reports with it.
	 */
	private static List<String> reports(String prefix) {
		List<String> found = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.contains(prefix)) {
				found.add(item.msg);
			}
		}
		return found;
	}

	@Test
	public void initThenSignPerBizCode() throws Exception {
		assertEquals(1, module.initColorInfo(0));
		// The signature is the same for repeated inputs and differs by biz code.
		String sign = module.getColorInfo(1, "salt", "biz-a", null);
		assertFalse(sign.isEmpty());
		assertEquals(sign, module.getColorInfo(1, "salt", "biz-a", null));
		assertNotEquals(sign, module.getColorInfo(1, "salt", "biz-b", null));
		// mode 1 signs differently; the edge keys leave the caller's map
		Map<String, String> extra = new HashMap<>();
		extra.put("mode", "1");
		extra.put("appid", "app");
		extra.put("k", "v");
		assertNotEquals(sign, module.getColorInfo(1, "salt", "biz-a", extra));
		// The "mode" and "appid" entries were removed from the caller's own HashMap, so a map
		// reused for a second call would no longer carry them.
		assertEquals(Collections.singletonMap("k", "v"), extra);
	}

	@Test
	public void engineErrorGivesEmptyAndOneFailureReport() throws Exception {
		// A null salt gives "" and exactly one report, whose error code is not 0.
		assertEquals("", module.getColorInfo(1, null, "biz", null));
		List<String> invoke = reports("color_info,invoke,");
		assertEquals(1, invoke.size());
		assertFalse(invoke.get(0).contains("error=0"));
		// A null biz code is reported the same way.
		assertEquals("", module.getColorInfo(1, "salt", null, null));
		assertEquals(2, reports("color_info,invoke,").size());
	}

	@Test
	public void labelFromManagerAndModule() throws Exception {
		DeviceColorManager manager = DeviceColorManager.getInstance();
		assertSame(manager, SdkContext.getInstance().colorService);
		// The manager's label echoes the token; the module's label for scene 2 carries the scene
		// and the ext string.
		JSONObject label = new JSONObject(manager.getColorLabel(0, "token", null));
		assertEquals("token", label.getString("label"));
		label = new JSONObject(module.getColorLabel(2, "risk://time", "ext", null));
		assertEquals(2, label.getInt("scene"));
		assertEquals("ext", label.getString("ext"));
	}

	@Test
	public void updatesReachLaterAnswersUnlessSwitchedOff() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("apsec_color", Context.MODE_PRIVATE);
		// Cleared first so prefs.getAll().size() counts only this test's writes.
		prefs.edit().clear().commit();
		String info = module.getColorInfo(1, "salt", "biz", null);
		assertFalse(new JSONObject(module.getColorLabel(0)).has("risk"));
		// Value 3 blocks both the label and the code update; switching back to 0 lets the next two
		// through.
		GlobalConfig.updateGlobalSwitches(Collections.singletonMap("edge_device_color_update_switch", "3"));
		module.updateColorLabel("scene", "{\"color\":\"closed\"}");
		module.updateColorCode("config", "closed");
		GlobalConfig.updateGlobalSwitches(Collections.singletonMap("edge_device_color_update_switch", "0"));
		module.updateColorLabel("scene", "{\"color\":\"label-1\"}");
		module.updateColorCode("config", "code-1");
		// Polls up to 200 times at 50 ms until both keys are present, since the writes land after
		// the calls return.
		for (int i = 0; i < 200 && prefs.getAll().size() < 2; i++) {
			Thread.sleep(50);
		}
		assertEquals("label-1", prefs.getString("color_label", null));
		assertEquals("code-1", prefs.getString("color_code", null));
		// The stored code changes the signature, and the label's "risk" field, absent before, now
		// carries the stored label.
		assertNotEquals(info, module.getColorInfo(1, "salt", "biz", null));
		assertEquals("label-1", new JSONObject(module.getColorLabel(0)).getString("risk"));
	}
}
