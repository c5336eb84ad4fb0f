/*
 * Exposes a React Native module named AB_API. Its load method fetches a JS bundle over HTTP, saves
 * it in the app's external download folder as appid.jsbundle, and then opens AppActivity on it.
 * OkHttp runs the download asynchronously, so the JS callback is answered later from onFailure or
 * onResponse. The pending callback sits in mCallback, and invokeError and invokeSuccessWithResult
 * each fire it and clear it, so each load gets at most one answer.
 */
package com.galtetro.ab.modules;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Native module that downloads a JS bundle and opens it in {@link AppActivity}.
 */
public class ApiModule extends ReactContextBaseJavaModule {

  /* Intent 传参 */
  static final String JS_FILE_NAME  = "JS_FILE_NAME";
  /**
   * Holds only the latest load call's callback; a second load before the first finishes replaces
   * it, so only the newer caller is answered.
   */
  private Callback mCallback;
  private static ReactApplicationContext reactContext;
  public ApiModule(ReactApplicationContext context) {
    super(context);
    // 保存上下文
    reactContext = context;
    
    // 添加Activity结果监听器
    context.addActivityEventListener(new BaseActivityEventListener() {
      @Override
      public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
      }
    });
  }

  @Override
    public String getName() {
        return "AB_API";
    }

@ReactMethod
  public void load(String appid, String baseUrl, Callback callback) {
    this.mCallback = callback;

    final String url = baseUrl + "/android";
    final String jsPathExternalStored = PathUtils.getExternalAppDownloadPath();
    FileUtils.createOrExistsDir(jsPathExternalStored);
    
    final String destinationPath = jsPathExternalStored + "/" + appid + ".jsbundle";
    // appid comes from JS and is spliced into the path, so this check rejects values such as ../x
    // that would resolve outside the download folder.
    if (!isInsideDir(jsPathExternalStored, destinationPath)) {
      invokeError("下载失败");
      return;
    }

    OkHttpClient client = new OkHttpClient();
    Request okRequest = new Request.Builder().url(url).build();
    
    client.newCall(okRequest).enqueue(new okhttp3.Callback() {
        
        @Override
        public void onFailure(Call call, IOException e) {
            invokeError("下载失败");
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            ResponseBody responseBody = response.body();
            // Only status 201 with a body counts as a fresh bundle; any other status, including
            // 200, is reported as an expired code.
            if (responseBody!=null && response.code() == 201) {
                try {
                  String data = responseBody.string();
                  boolean success = FileIOUtils.writeFileFromString(destinationPath, data); // 保存文件
                  if (success) {
                    Log.e("TAG", "写入成功");
                    // 跳转
                    Log.e("TAG", "跳转");
                    // The activity is started before JS hears ok, so the success callback fires
                    // after the jump.
                    actionJMP(appid);
                    invokeSuccessWithResult("ok");
                  } else {
                    invokeError("下载失败-1");
                  }
                } catch (Throwable e)  {
                  invokeError("下载错误: error");
                  Log.e("TAG",  e.getMessage());
                }
            } else {
              // 二维码失效
              response.close();
              invokeError("二维码失效");
            }
        }
    });
}

  public void actionJMP(String bundleName) {
    Log.e("AAA JMP", bundleName);
    Activity currentActivity = getCurrentActivity();
    Intent intent = new Intent(currentActivity.getApplicationContext(), AppActivity.class);
      intent.putExtra(JS_FILE_NAME, bundleName);
      // AppActivity reads the static field when it creates its delegate, while AppDelegate also
      // rereads the Intent extra, which survives a process restart that clears statics.
      AppActivity.bundleName = bundleName;
    currentActivity.startActivity(intent);
  }

  private static boolean isInsideDir(String baseDir, String path) {
    try {
      String base = new File(baseDir).getCanonicalPath();
      String target = new File(path).getCanonicalPath();
      // The added separator stops a sibling such as /dl2/a from matching base /dl, and it also
      // rejects the base folder itself.
      return target.startsWith(base + File.separator);
    } catch (IOException e) {
      return false;
    }
  }

  private void invokeSuccessWithResult(String result) {
    if (mCallback != null) {
        // Callbacks are error-first: a null error, then the result.
        mCallback.invoke(null, result);
        mCallback = null;
    }
  }

  private void invokeError(String message) {
      if (mCallback != null) {
          mCallback.invoke(message, null);
          mCallback = null;
      }
  }


}
