/*
 * Delegate for AppActivity that runs the bundle ApiModule downloaded, using a private
 * ReactNativeHost whose bundle file is the download folder plus bundleName.jsbundle. The
 * constructor sets bundleName, and onCreate then replaces it from the Intent extra before the host
 * is built.
 */
package com.galtetro.ab.modules;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.facebook.react.PackageList;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JSIModulePackage;
import com.swmansion.reanimated.ReanimatedJSIModulePackage;

import java.util.List;

/**
 * Loads the downloaded JS bundle file for the given bundle name.
 */
public class AppDelegate extends ReactActivityDelegate {

  private String bundleName;
  private AppActivity appActivity;
  private ReactNativeHost reactNativeHost;
    public AppDelegate(AppActivity activity, String bundlename) {
        // Registers the JS root component under the name app, whichever bundle is loaded.
        super(activity,"app");
        appActivity = activity;
        bundleName=bundlename;
    }

    @Override
  protected void onCreate(Bundle savedInstanceState) {
    // 进程被回收后静态 bundleName 为空，从 Intent 读取
    bundleName = appActivity.getIntent().getStringExtra(ApiModule.JS_FILE_NAME);
    // bundleName must be set before super.onCreate, which starts the app through the host and so
    // reads the bundle path.
    super.onCreate(savedInstanceState);
  }
    
    @Override
  protected ReactNativeHost getReactNativeHost() {
    // One host is built per delegate and then reused, so its bundle path is fixed once created.
    if (reactNativeHost != null) {
      return reactNativeHost;
    }
    return reactNativeHost = new ReactNativeHost(appActivity.getApplication()) {
      @Override
      protected List<ReactPackage> getPackages() {
        return new PackageList(appActivity.getApplication()).getPackages();
      }

      @Nullable
      @Override
      protected String getJSBundleFile() {
        // 从外部下载目录加载 JSBundle 文件
        final String path = PathUtils.getExternalAppDownloadPath() + "/" + bundleName + ".jsbundle";
        // A missing file is only logged; the path is still returned, so the failure surfaces when
        // React Native tries to load it.
        if (!FileUtils.isFileExists(path)) {
              Log.e ("###", "JSBundleFile: 不存在 error");
        }
        return path;
      }

      @Nullable
      @Override
      protected JSIModulePackage getJSIModulePackage() {
        return new ReanimatedJSIModulePackage();
      }

      @NonNull
      @Override
      protected String getBundleAssetName() {
          return bundleName + ".bundle";
      }

      @Nullable
@Override
      protected String getJSMainModuleName() {
        return "index";
      }

      @Override
      public boolean getUseDeveloperSupport() {
        // With developer support off, the bundle comes from the file rather than a dev server.
        return false;
      }
    };
  }

}
