package com.drabelio.android.phone.zdoc.fancy;

import android.app.Application;

import com.alipay.mobile.security.bio.utils.BioLog;
import com.alipay.zoloz.toyger.R;

/**
 * The scan guide's two switches, read from the bool resources zdoc_scan_guide_anim and zdoc_scan_flip_anim of
 * the running application; a host turns one off by overriding its resource.
 */
public final class R2 {
    private R2() {
    }

    public static final class bool {
        public static boolean zdoc_scan_guide_anim() {
            return read(R.bool.zdoc_scan_guide_anim);
        }

        public static boolean zdoc_scan_flip_anim() {
            return read(R.bool.zdoc_scan_flip_anim);
        }

        private static boolean read(int id) {
            try {
                Application app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                return app.getResources().getBoolean(id);
            } catch (ReflectiveOperationException e) {
                BioLog.e(e);
                return false;
            }
        }
    }
}
