// Stand-in for React Native's ReactActivityDelegate: no JavaScript renders here, so onCreate only
// puts an empty root view in the activity.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactActivityDelegate {
  private final Activity activity;

  public ReactActivityDelegate(Activity activity) {
    this.activity = activity;
  }

  public void onCreate(Bundle savedInstanceState) {
    activity.setContentView(new FrameLayout(activity));
  }
}
