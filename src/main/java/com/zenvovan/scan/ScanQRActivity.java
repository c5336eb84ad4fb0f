/*
 * The surface's callbacks drive the camera's lifetime: surfaceCreated opens it, attaches the
 * preview and registers this activity for frames, and surfaceDestroyed releases it. Each frame is
 * decoded in onPreviewFrame, which relies on previewSize having been read in surfaceCreated. A
 * successful decode releases the camera itself and finishes the activity, so the later
 * surfaceDestroyed finds nothing left to release.
 */
package com.zenvovan.scan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Shows the camera's preview and reads QR codes from its frames; the first code read is returned
 * as the string extra "QRCODE" with RESULT_OK.
 */
public class ScanQRActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
  private final QRCodeReader reader = new QRCodeReader();
  private Camera camera;
  private Camera.Size previewSize;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SurfaceView preview = new SurfaceView(this);
    preview.getHolder().addCallback(this);
    setContentView(preview);
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    camera = Camera.open();
    try {
      camera.setPreviewDisplay(holder);
    } catch (IOException e) {
      // Finishing without setResult leaves the activity's result at RESULT_CANCELED.
      finish();
      return;
    }
    previewSize = camera.getParameters().getPreviewSize();
    // This rotates only what is shown on screen; the bytes handed to onPreviewFrame keep the
    // sensor's orientation, so decoding uses previewSize unrotated.
    camera.setDisplayOrientation(90);
    camera.setPreviewCallback(this);
    camera.startPreview();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    releaseCamera();
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    // Only the first width*height bytes are read, the luminance plane of the NV21 frame: for
    // 640x480 that is bytes 0 to 307199, cropped to the whole frame and not mirrored.
    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width,
      previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
    try {
      String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
      // Releasing first clears the preview callback, so no later frame can decode again and set a
      // second result.
      releaseCamera();
      setResult(RESULT_OK, new Intent().putExtra("QRCODE", text));
      finish();
    } catch (ReaderException e) {
      // No code in this frame: keep scanning
    }
  }

  /**
   * Safe to call twice: nulling camera turns the next call into a no-op.
   */
  private void releaseCamera() {
    if (camera != null) {
      camera.setPreviewCallback(null);
      camera.stopPreview();
      camera.release();
      camera = null;
    }
  }
}
