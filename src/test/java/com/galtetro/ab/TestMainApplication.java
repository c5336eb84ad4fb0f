package com.galtetro.ab;

import com.blankj.utilcode.util.Utils;
import com.facebook.soloader.SoLoader;

/**
 * The application under Robolectric: SoLoader's test mode, as the JVM has no native libraries, and
 * utilcode pointed at this test's application (its static one outlives each test).
 */
public class TestMainApplication extends MainApplication {
  @Override
  public void onCreate() {
    // This must run before super.onCreate, which calls SoLoader.init.
    SoLoader.setInTestMode();
    Utils.init(this);
    super.onCreate();
  }
}
