/*
 * Tests RNHelperModule.qr together with ScanQRActivity. With the camera permission granted, qr
 * starts the scanner for a result with request code 99; a synthetic preview frame carrying a QR
 * code makes the scanner release the camera and return the text, and handing that result to the
 * context's onActivityResult answers the callback with (null, text). Other cases check that a
 * blank frame keeps the preview running, that a refused permission shows a toast and starts no
 * scanner, and that an empty code leaves the callback unanswered.
 */
package com.zenvovan.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.UtilsTransActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import com.galtetro.ab.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenvovan.scan.ScanQRActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RNHelperModuleTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  private final ReactApplicationContext context = new ReactApplicationContext(app);
  /**
   * Each answer adds its argument array, so the list size counts how often the callback was
   * invoked.
   */
  private final List<Object[]> answers = new ArrayList<>();

  /** Calls RNHelper.qr, as JavaScript does, with the main activity resumed. */
  private void qr() {
    // Resumes the activity on the context so the module has a current activity to start the scan
    // from.
    context.onHostResume(activity);
    new RNHelperModule(context).qr(answers::add);
    // Runs tasks queued on the main looper, so anything qr posts there has happened before the
    // test looks at started activities.
    ShadowLooper.idleMainLooper();
  }

  /** Starts the scan activity's preview and returns its camera. */
  private static Camera preview(ScanQRActivity scan) {
    SurfaceView view = (SurfaceView) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
    ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
    // surfaceCreated is called by hand on each registered callback; for the scanner this opens the
    // camera and starts the preview.
    for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
      callback.surfaceCreated(holder);
    }
    return ReflectionHelpers.getField(scan, "camera");
  }

  /** A 640x480 NV21 preview frame, white, with the QR code of the text (if any) in its middle. */
  private static byte[] frame(String text) throws Exception {
    // NV21 size: 640*480 = 307200 luminance bytes plus half as many chroma bytes, 460800 in all;
    // filling with 255 makes the picture white.
    byte[] frame = new byte[640 * 480 * 3 / 2];
    Arrays.fill(frame, (byte) 255);
    if (text != null) {
      BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
      for (int y = 0; y < 400; y++) {
        for (int x = 0; x < 400; x++) {
          // Centres the 400x400 code in the 640x480 luminance plane: (640-400)/2 = 120 and
          // (480-400)/2 = 40, so module (0,0) lands at index 40*640+120 = 25720. The layout
          // assumes the scanner's previewSize is 640x480, since onPreviewFrame sizes its source
          // from it.
          frame[(y + 40) * 640 + x + 120] = code.get(x, y) ? 0 : (byte) 255;
        }
      }
    }
    return frame;
  }

  @Test
  public void qrScansACodeAndAnswersWithItsText() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    qr();
    IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    // The module is expected to use 99 as its request code; the last test reuses that number.
    assertEquals(99, started.requestCode);
    assertEquals(ScanQRActivity.class.getName(), started.intent.getComponent().getClassName());

    ScanQRActivity scan = Robolectric.buildActivity(ScanQRActivity.class, started.intent).setup().get();
    Camera camera = preview(scan);
    // The frame reaches onPreviewFrame before this call returns, so finishing and release can be
    // checked right after it.
    shadowOf(camera).invokePreviewCallback(frame("ab://app/42"));
    assertTrue(scan.isFinishing());
    assertTrue(shadowOf(camera).isReleased());
    assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
    Intent result = shadowOf(scan).getResultIntent();
    assertEquals("ab://app/42", result.getStringExtra("QRCODE"));

    // Delivers the scanner's result to the main activity as Android would; the module must answer
    // through the callback it was given.
    context.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, result);
    assertEquals(1, answers.size());
    assertArrayEquals(new Object[] {null, "ab://app/42"}, answers.get(0));
  }

  @Test
  public void aFrameWithNoCodeKeepsScanning() throws Exception {
    ScanQRActivity scan = Robolectric.buildActivity(ScanQRActivity.class).setup().get();
    Camera camera = preview(scan);
    shadowOf(camera).invokePreviewCallback(frame(null));
    assertFalse(scan.isFinishing());
    // Still previewing shows the camera was not released after the failed decode.
    assertTrue(shadowOf(camera).isPreviewing());
  }

  @Test
  public void refusedCameraShowsTheToastAndStartsNoScan() {
    // No permission is granted, so qr goes through utilcode's request, which starts
    // UtilsTransActivity from the application.
    qr();
    Intent request = shadowOf(app).getNextStartedActivity();
    UtilsTransActivity trans = Robolectric.buildActivity(UtilsTransActivity.class, request).setup().get();
    IntentForResult permissionRequest = shadowOf(trans).getNextStartedActivityForResult();
    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
    // Reports CAMERA as denied, driving the module's refused branch.
    trans.onRequestPermissionsResult(permissionRequest.requestCode, new String[] {Manifest.permission.CAMERA},
        new int[] {PackageManager.PERMISSION_DENIED});
    ShadowLooper.idleMainLooper();
    TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
    assertEquals("没有相机权限，请在设置中打开", toast.getText().toString());
    // Drains every start recorded on the application; none may be the scanner, and intents without
    // a component are compared as null.
    for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
      assertNotEquals(ScanQRActivity.class.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
    }
  }

  @Test
  public void anEmptyCodeLeavesTheCallbackUnanswered() {
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    qr();
    // An empty QRCODE, even with RESULT_OK and the right request code, must leave the callback
    // unanswered.
    context.onActivityResult(activity, 99, Activity.RESULT_OK, new Intent().putExtra("QRCODE", ""));
    assertTrue(answers.isEmpty());
  }
}
