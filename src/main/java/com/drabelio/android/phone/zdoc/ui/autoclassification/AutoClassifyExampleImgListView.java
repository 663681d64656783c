/*
 * Shows one example image chosen from a full list of URLs. The image at index 0 is shown normally
 * and the one at index 1 in passport mode. switch2Passport changes the mode and reapplies the
 * stored list.
 */
package com.drabelio.android.phone.zdoc.ui.autoclassification;

import android.content.Context;
import android.util.AttributeSet;

import com.drabelio.android.phone.zdoc.ui.ExampleImgListView;

import java.util.ArrayList;
import java.util.List;

public class AutoClassifyExampleImgListView extends ExampleImgListView {

  /**
   * Keeps the complete list given by the caller. The inherited imgUrlList holds only the single
   * entry on display.
   */
  protected List<String> autoClassifyimgUrlList = new ArrayList<String>();

  private boolean showPassportExample = false;

  public AutoClassifyExampleImgListView(Context context, AttributeSet attrs) {
  super(context, attrs);
  }

  public AutoClassifyExampleImgListView(Context context) {
    super(context);
    }

  @Override
  public void setImgUrlList(List<String> imgUrlList) {
    autoClassifyimgUrlList = imgUrlList;
    // The displayed list is rebuilt from scratch. In passport mode a list with fewer than two
    // entries shows nothing, and an empty list shows nothing in either mode.
    this.imgUrlList.clear();
    if (autoClassifyimgUrlList != null) {
      if (showPassportExample) {
        if (autoClassifyimgUrlList.size() >= 2) {
          this.imgUrlList.add(autoClassifyimgUrlList.get(1));
        }

      } else {
        if (autoClassifyimgUrlList.size() > 0) {
          this.imgUrlList.add(autoClassifyimgUrlList.get(0));
        }
      }
    }
    refreshImgs();
  }

  public void switch2Passport(Boolean passport) {
    this.showPassportExample = passport;
    setImgUrlList(autoClassifyimgUrlList);
    }

  public boolean isShowPassportExample() {
    return showPassportExample;
  }

  public AutoClassifyExampleImgListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    }

  }
