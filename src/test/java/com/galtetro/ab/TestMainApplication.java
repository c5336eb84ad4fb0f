package com.galtetro.ab;

import com.facebook.soloader.SoLoader;

/** The application under Robolectric: SoLoader's test mode, as the JVM has no native libraries. */
public class TestMainApplication extends MainApplication {
  @Override
  public void onCreate() {
    SoLoader.setInTestMode();
    super.onCreate();
  }
}
