package com.drabelio.android.phone.zdoc.fancy;

import com.alipay.zoloz.toyger.R;

/** Ids of the document-scan views' resources in src/main/res, through the R that aapt writes. */
public final class ZR {
    private ZR() {
    }

    public static final class id {
        public static final int linear_layout = R.id.linear_layout;
        public static final int guideFront = R.id.guideFront;
        public static final int guideBack = R.id.guideBack;
        public static final int horizontal_scroll_view = R.id.horizontal_scroll_view;
    }

    public static final class layout {
        public static final int layout_zdoc_guide_flip_images = R.layout.layout_zdoc_guide_flip_images;
        public static final int layout_scan_message_auto_classify = R.layout.layout_scan_message_auto_classify;
    }

    public static final class animator {
        public static final int zodc_guide_front_anim_out = R.animator.zodc_guide_front_anim_out;
        public static final int zodc_guide_back_anim_in = R.animator.zodc_guide_back_anim_in;
    }
}
