/*
 * Settings screen shell that shows layout gi even when the parent onCreate throws a
 * RuntimeException, which is discarded.
 */
package com.drarivik.toolkit;

import android.os.Bundle;

import com.telbenex.cc.R;

public class ExtImReaderSettingActivity extends ToolkitActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    try {
      super.onCreate(savedInstanceState);
    } catch (RuntimeException e) {}
    finally{
      setContentView(R.layout.gi);
    }
  }

}
