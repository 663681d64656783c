package com.drabelio.android.phone.zdoc;

import com.alipay.zoloz.toyger.R;

/** Colours of the document-scan views, through the R that aapt writes. */
public final class ZR {
    private ZR() {
    }

    public static final class color {
        public static final int z_white_50 = R.color.z_white_50;
        public static final int zdoc_mask_cover = R.color.zdoc_mask_cover;
        public static final int zdoc_frame_normal = R.color.zdoc_frame_normal;
    }
}
