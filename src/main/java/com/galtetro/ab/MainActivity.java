package com.galtetro.ab;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;

public class MainActivity extends ReactActivity {

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    // Must match the name the JS bundle registers, or nothing renders.
    return "ab";
  }

  /**
   * Returns the instance of the {@link ReactActivityDelegate}, with Fabric and Concurrent React
   * turned off.
   */
  @Override
protected ReactActivityDelegate createReactActivityDelegate() {
        return new MainActivityDelegate(this, getMainComponentName());
    }

    public static class MainActivityDelegate extends ReactActivityDelegate {
        public MainActivityDelegate(@Nullable ReactActivity activity, @Nullable String mainComponentName) {
            super(activity, mainComponentName);
        }

        @Override
        @NonNull
        protected ReactRootView createRootView() {
        // Fabric and the concurrent root both follow the same flag so they stay consistent. The
        // flag is false here, so both are off.
        ReactRootView reactRootView = new ReactRootView(getContext());
        reactRootView.setIsFabric(BuildConfig.IS_NEW_ARCHITECTURE_ENABLED);
        return reactRootView;
        }

        @Override
        protected boolean isConcurrentRootEnabled() {
        return BuildConfig.IS_NEW_ARCHITECTURE_ENABLED;
        }
    }
}
