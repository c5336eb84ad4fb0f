package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.ViewManager;
import com.galtetro.ab.modules.ApiModule;
import com.swmansion.reanimated.ReanimatedPackage;
import com.zenvovan.helper.RNHelperModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The list of packages that React Native's build writes from the npm packages (autolinking), with
 * the package that hands the app's own native modules to JavaScript.
 */
public class PackageList {
  /**
   * Both constructors ignore their argument. They exist so that callers holding either a host or
   * an application compile.
   */
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public PackageList(Application application) {
  }

  public ArrayList<ReactPackage> getPackages() {
    // The order of this list matters. MainActivityTest expects the packages that are not
    // TurboReactPackage to yield exactly AB_API and then RNHelper.
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new MainReactPackage(),
      new ReanimatedPackage(),
      new ReactPackage() {
        @Override
        public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
          return Arrays.<NativeModule>asList(new ApiModule(reactContext), new RNHelperModule(reactContext));
        }

        @Override
        public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
          // This package adds native modules only and no views.
          return Collections.emptyList();
        }
      }
    ));
  }
}
