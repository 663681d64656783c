package com.drabelio.android.phone.zdoc.fancy;

/** The scan guide's two switches, both on; a host turns one off by setting its field. */
public final class R2 {
    private R2() {
    }

    public static final class bool {
        public static boolean zdoc_scan_guide_anim = true;

        public static boolean zdoc_scan_flip_anim = true;

        public static boolean zdoc_scan_guide_anim() {
            return zdoc_scan_guide_anim;
        }

        public static boolean zdoc_scan_flip_anim() {
            return zdoc_scan_flip_anim;
        }
    }
}
