package com.galtetro.ab.newarchitecture.components;

import com.facebook.jni.HybridData;
import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.soloader.SoLoader;

/**
 * Class responsible to load the custom Fabric Components. This class has native methods and needs a
 * corresponding C++ implementation to work correctly.
 */
@DoNotStrip
@SuppressWarnings("MissingNativeLoadLibrary")
public class MainComponentsRegistry {
  static {
    // The native library must be loaded before initHybrid is first called. Doing it in the static
    // block guarantees that.
    SoLoader.loadLibrary("fabricjni");
  }

  /**
   * Holds the C++ peer. It stays alive as long as this object is reachable.
   */
  private final HybridData mHybridData;

  private native HybridData initHybrid(ComponentFactory componentFactory);

  @DoNotStrip
  private MainComponentsRegistry(ComponentFactory componentFactory) {
    mHybridData = initHybrid(componentFactory);
  }

  /**
   * Kept from stripping because it is looked up by name.
   */
  @DoNotStrip
  public static MainComponentsRegistry register(ComponentFactory componentFactory) {
    return new MainComponentsRegistry(componentFactory);
  }
}
