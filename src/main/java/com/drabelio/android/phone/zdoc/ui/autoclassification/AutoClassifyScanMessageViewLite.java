/*
 * A scan message view that uses the auto-classify layout. It passes the passport classification
 * result on to that layout's example image list, which switches the example shown.
 */
package com.drabelio.android.phone.zdoc.ui.autoclassification;

import android.content.Context;
import android.util.AttributeSet;

import com.alipay.zoloz.toyger.R;
import com.drabelio.android.phone.zdoc.ui.ScanMessageViewLite;

public class AutoClassifyScanMessageViewLite extends ScanMessageViewLite {
    private AutoClassifyExampleImgListView mAutoClassifyExampleImgListView;

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        // The view under this id is used as an AutoClassifyExampleImgListView, so the layout from
        // getLayoutId must provide that type there.
        mAutoClassifyExampleImgListView = findViewById(R.id.horizontal_scroll_view);
    }

    public AutoClassifyScanMessageViewLite(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_scan_message_auto_classify;
    }

    public boolean isShowPassportExample(){
        return mAutoClassifyExampleImgListView.isShowPassportExample();
    }

    /**
     * Switching refreshes the example strip at once through switch2Passport.
     */
    public void onAutoClassifyResultPassport(Boolean passport) {
        mAutoClassifyExampleImgListView.switch2Passport(passport);
    }
}
