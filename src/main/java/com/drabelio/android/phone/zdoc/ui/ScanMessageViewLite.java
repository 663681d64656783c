/*
 * A frame layout that inflates its subclass's layout into itself at construction.
 */
package com.drabelio.android.phone.zdoc.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/** The scan screen's message area: inflates its subclass's layout into itself. */
public abstract class ScanMessageViewLite extends FrameLayout {
    public ScanMessageViewLite(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * This runs from the constructor, before a subclass's field initialisers, so getLayoutId must
     * not depend on subclass fields.
     */
    protected void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
    }

    protected abstract int getLayoutId();
}
