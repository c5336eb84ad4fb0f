/*
 * Supplies the React Native host that the app's activities run on, and prepares native library
 * loading when the process starts. Both hosts are built when the application object is
 * constructed: a classic one with the packages from PackageList, developer support only in debug
 * builds and "index" as the JavaScript entry module, and the new-architecture host.
 * getReactNativeHost picks between them by the same build flag that onCreate copies into the
 * TurboModule feature flag before SoLoader is initialised.
 */
package com.galtetro.ab;

import android.app.Application;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.config.ReactFeatureFlags;
import com.facebook.soloader.SoLoader;
import com.galtetro.ab.newarchitecture.MainApplicationReactNativeHost;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          // Here this is the anonymous ReactNativeHost, so the PackageList(ReactNativeHost)
          // constructor is chosen; it ignores its argument.
          return new PackageList(this).getPackages();
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }
      };

  /**
   * Created eagerly even in builds that never return it from getReactNativeHost.
   */
  private final ReactNativeHost mNewArchitectureNativeHost =
      new MainApplicationReactNativeHost(this);

  @Override
  public ReactNativeHost getReactNativeHost() {
    if (BuildConfig.IS_NEW_ARCHITECTURE_ENABLED) {
      return mNewArchitectureNativeHost;
    } else {
      return mReactNativeHost;
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // If you opted-in for the New Architecture, we enable the TurboModule system
    ReactFeatureFlags.useTurboModules = BuildConfig.IS_NEW_ARCHITECTURE_ENABLED;
    SoLoader.init(this, /* native exopackage */ false);
  }
}
