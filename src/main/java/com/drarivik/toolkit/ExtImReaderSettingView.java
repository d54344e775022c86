/*
 * Reader settings page with two entries. Tapping either entry replaces the activity's whole
 * content with another layout, x or gg, rather than starting a new activity, so this view leaves
 * the screen.
 */
package com.drarivik.toolkit;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;

import com.drarivik.browser.view.impl.KActivitySpinner;
import com.telbenex.cc.R;

public class ExtImReaderSettingView extends ToolkitContentView implements OnClickListener {
  private KActivitySpinner firstSpinner;
  private KActivitySpinner secondSpinner;


  public ExtImReaderSettingView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public ExtImReaderSettingView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ExtImReaderSettingView(Context context) {
    super(context);
  }

  @Override
  public void setTitle(Activity activity) {
    activity.setTitle(R.string.n5);
  }

  @Override
  public void setUp() {
    // Runs the parent setup first, then looks up both spinners and registers this view as their
    // click listener.
    super.setUp();

    firstSpinner = (KActivitySpinner) findViewById(R.id.co);
    secondSpinner = (KActivitySpinner) findViewById(R.id.jc);
    firstSpinner.setOnClickListener(this);
    secondSpinner.setOnClickListener(this);
  }


  @Override
  public void onClick(View v) {
    // Any other clicked view does nothing.
    switch (v.getId()) {
      case R.id.co:
        ((Activity) getContext()).setContentView(R.layout.x);
        break;

      case R.id.jc:
        ((Activity) getContext()).setContentView(R.layout.gg);
        break;
      default:
        break;
    }
  }
}
