/*
 * React activity for a downloaded bundle; its delegate gets the static bundleName that
 * ApiModule.actionJMP sets.
 */
package com.galtetro.ab.modules;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class AppActivity extends ReactActivity {

  // 静态变量，用于在整个应用程序中共享bundleName
  public static String bundleName;

  @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new AppDelegate(this,bundleName);
    }
}
