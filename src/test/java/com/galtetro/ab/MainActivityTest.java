/*
 * Launches the app's launcher activity under Robolectric and checks that its root view runs the
 * JavaScript module "ab" with the default UI manager, on the same instance manager the
 * application's host holds. It then asks every package of that manager that is not a
 * TurboReactPackage for its native modules and expects exactly the names AB_API and RNHelper, in
 * that order.
 */
package com.galtetro.ab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.common.UIManagerType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Test
  public void launcherShowsAbFromTheAppsHostWithBothModules() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The launcher is taken from the manifest's launch intent, so the test follows whichever
    // activity the manifest marks as launcher.
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> launcher =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

    ReactRootView root =
        (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals("ab", root.getJSModuleName());
    assertEquals(UIManagerType.DEFAULT, root.getUIManagerType());
    // The cast holds because the test application is TestMainApplication, a MainApplication
    // subclass.
    ReactInstanceManager manager =
        ((MainApplication) app).getReactNativeHost().getReactInstanceManager();
    // Same instance, not just an equal one: the activity must use the host's manager rather than
    // build its own.
    assertSame(manager, root.getReactInstanceManager());

    List<String> names = new ArrayList<>();
    for (ReactPackage reactPackage : manager.getPackages()) {
      if (!(reactPackage instanceof TurboReactPackage)) {
        for (NativeModule module : reactPackage.createNativeModules(new ReactApplicationContext(app))) {
          names.add(module.getName());
        }
      }
    }
    assertEquals(Arrays.asList("AB_API", "RNHelper"), names);
  }
}
