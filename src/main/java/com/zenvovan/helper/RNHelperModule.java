/*
 * Exposes a React Native method, qr, that asks for the camera permission group, opens
 * ScanQRActivity for a result and reports back through one JavaScript callback. qr stores the
 * callback in mCallback. The listener registered in the constructor then passes a non-empty
 * "QRCODE" extra to it as (null, code). A denied permission passes an error message as (message,
 * null) instead. Both paths clear mCallback, so a callback fires at most once, and a later qr call
 * replaces any pending one.
 */
package com.zenvovan.helper;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.zenvovan.scan.ScanQRActivity;

import java.util.List;

public class RNHelperModule extends ReactContextBaseJavaModule {
  /**
   * Ties ScanQRActivity's result to this module; the listener ignores results with any other
   * request code.
   */
  private static final int QR_REQUEST_CODE = 99;
  private final ReactApplicationContext reactContext;
  /**
   * Pending callback from the latest qr call; set back to null once it has been invoked.
   */
  private Callback mCallback;

  public RNHelperModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;

    // Delivers the scanned code from ScanQRActivity back to the pending JS callback
    reactContext.addActivityEventListener(new BaseActivityEventListener() {
      @Override
      public void onActivityResult(Activity activity, int requestCode, int resultCode,
                                   Intent intent) {
        // A result with no intent returns early and leaves the callback pending, so JavaScript
        // gets no reply.
        if (intent == null) {
          return;
        }
        switch (requestCode) {
          case QR_REQUEST_CODE:
            String qrCode = intent
              .getStringExtra("QRCODE");

            // A missing or empty code likewise leaves the callback uninvoked.
            if (qrCode != null && qrCode.length() > 0) {
              invokeSuccessWithResult(qrCode);
            }
            break;
        }
      }
    });
  }

  @Override
  public String getName() {
    // JavaScript reaches this module under this name.
    return "RNHelper";
  }

  @ReactMethod
  public void qr(Callback cb) {
    mCallback = cb;

    PermissionUtils permission = PermissionUtils.permissionGroup("CAMERA");
    permission.rationale((activity, shouldRequest) -> {
      Log.e("弹窗", "shouldRequest");
      // Always goes on to the system permission prompt after the rationale step.
      shouldRequest.again(true);
    });
    permission.callback(new PermissionUtils.FullCallback() {
      @Override
      public void onGranted(List<String> permissionsGranted) {
        Log.e("AAA", "CAMERA is granted");
        realScan();
      }

      @Override
      public void onDenied(List<String> permissionsDeniedForever,
                           List<String> permissionsDenied) {
        if (!permissionsDeniedForever.isEmpty()) {
          Log.e("AAA", "CAMERA is denied forever");
          ToastUtils.make().show("没有相机权限，请在设置中打开.");
        } else {
          Log.e("AAA", "CAMERA is denied");
          ToastUtils.make().show("没有相机权限，请在设置中打开");
        }
        // Both denial branches end here, so JavaScript receives an error either way.
        invokeError("没有相机权限");
      }
    });
    permission.theme(activity -> ScreenUtils.setFullScreen(activity));
    permission.request();
  }

  private void realScan() {
    Activity activity = getCurrentActivity();
    Intent intent = new Intent(activity.getApplicationContext(),
      ScanQRActivity.class);
    // The result comes back through the activity event listener registered in the constructor.
    activity.startActivityForResult(intent,
      QR_REQUEST_CODE);
  }

  private void invokeSuccessWithResult(String str) {
    if (mCallback != null) {
      // Error first, result second, matching invokeError's argument order.
      mCallback.invoke(null, str);
      mCallback = null;
    }
  }

  private void invokeError(String errorMessage) {
    if (mCallback != null) {
      mCallback.invoke(errorMessage, null);
      mCallback = null;
    }
  }
}
