/*
 * Checks the load cycle of ModelProtectModule. initialize returns 0 each time but loads the core
 * only once, which shows as a single "stee,core_init," log line after two calls. nnSecRunStee
 * returns 0 while loaded, throws EdgeException with a nonzero code after finitialize, and works
 * again after a fresh initialize.
 */
package com.alipay.blueshield.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.alipay.edge.legacy.face.EdgeException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ModelProtectModuleTest {

	@Test
	public void initializesOnceThenRunsUntilUnloaded() throws Exception {
		ModelProtectModule module = new ModelProtectModule();
		ShadowLog.clear();
		assertEquals(0, module.initialize(RuntimeEnvironment.getApplication()));
		assertEquals(0, module.initialize(RuntimeEnvironment.getApplication()));
		int loads = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			loads += item.msg.contains("stee,core_init,") ? 1 : 0;
		}
		assertEquals(1, loads);
		// The same arguments are used for all three runs, so only the load state differs between
		// them.
		assertEquals(0, module.nnSecRunStee(1, 64, -1, 2, 16, 3, 16, 4, 16));
		module.finitialize();
		try {
			module.nnSecRunStee(1, 64, -1, 2, 16, 3, 16, 4, 16);
			throw new AssertionError("ran after unload");
		} catch (EdgeException expected) {
			assertNotEquals(0, expected.getErrorCode());
		}
		assertEquals(0, module.initialize(RuntimeEnvironment.getApplication()));
		assertEquals(0, module.nnSecRunStee(1, 64, -1, 2, 16, 3, 16, 4, 16));
	}
}
