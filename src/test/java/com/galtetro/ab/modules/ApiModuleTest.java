/*
 * Tests ApiModule.load against a local HTTP server and AppActivity's choice of bundle file. A 201
 * answer is expected to be saved as "<appid>.jsbundle" in utilcode's external download folder,
 * answered with (null, "ok") and followed by a start of AppActivity naming the bundle in
 * JS_FILE_NAME. Any other status, or a port nobody listens on, answers with a message as the first
 * argument instead. A separate case clears AppActivity's static bundleName and checks the file
 * path is then rebuilt from the intent alone.
 */
package com.galtetro.ab.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import com.blankj.utilcode.util.PathUtils;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.galtetro.ab.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ApiModuleTest {
  /**
   * A fresh activity per test; it is the one resumed on the context, and started intents are read
   * from its shadow.
   */
  private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  private HttpServer server;

  /** Calls AB_API.load with the given base URL, as JavaScript does, and returns the callback's arguments. */
  private Object[] load(String appid, String baseUrl) throws Exception {
    // Marked mounted because the bundle is expected under the external app download path.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    context.onHostResume(activity);
    // Capacity one holds the single expected answer from whatever thread gives it; poll waits up
    // to 10 s and yields null on timeout, which then fails the array comparison instead of
    // hanging.
    BlockingQueue<Object[]> answers = new ArrayBlockingQueue<>(1);
    new ApiModule(context).load(appid, baseUrl, answers::add);
    return answers.poll(10, TimeUnit.SECONDS);
  }

  private String serve(int status, String body) throws Exception {
    // Port 0 lets the system choose a free port; the context is matched by prefix, so the module's
    // request must start with "/android" under the returned base URL.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/ab/android", exchange -> {
      byte[] bytes = body.getBytes("UTF-8");
      // The status is passed through unchanged so each test picks success (201) or not.
      exchange.sendResponseHeaders(status, bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
    });
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/ab";
  }

  @After
  public void stopServer() {
    // Null in tests that never called serve.
    if (server != null) {
      server.stop(0);
    }
  }

  @Test
  public void loadSavesTheBundleAndOpensItInAppActivity() throws Exception {
    String bundle = "AppRegistry.registerComponent('app', () => App);";
    assertArrayEquals(new Object[] {null, "ok"}, load("demo", serve(201, bundle)));
    File saved = new File(PathUtils.getExternalAppDownloadPath(), "demo.jsbundle");
    assertEquals(bundle, new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

    Intent started = null;
    // Looked for up to 500 times at 10 ms, about 5 s, because the start need not have happened by
    // the time the callback answered.
    for (int i = 0; i < 500 && started == null; i++) {
      Thread.sleep(10);
      started = shadowOf(activity).getNextStartedActivity();
    }
    assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("demo", started.getStringExtra("JS_FILE_NAME"));

    AppActivity app = Robolectric.buildActivity(AppActivity.class, started).setup().get();
    ReactRootView root =
        (ReactRootView) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals("app", root.getJSModuleName());
    // Reached by reflection because these methods are protected.
    ReactNativeHost host = ReflectionHelpers.callInstanceMethod(app, "getReactNativeHost");
    assertEquals(saved.getPath(), ReflectionHelpers.callInstanceMethod(host, "getJSBundleFile"));
    assertSame(root.getReactInstanceManager(), host.getReactInstanceManager());
  }

  @Test
  public void appActivityRestoredInANewProcessLoadsTheBundleNamedInItsIntent() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // Clearing the static mimics a new process, where only the intent's extra survives.
    AppActivity.bundleName = null;
    Intent restored = new Intent(activity, AppActivity.class).putExtra("JS_FILE_NAME", "demo");
    AppActivity app = Robolectric.buildActivity(AppActivity.class, restored).setup().get();
    ReactNativeHost host = ReflectionHelpers.callInstanceMethod(app, "getReactNativeHost");
    assertEquals(new File(PathUtils.getExternalAppDownloadPath(), "demo.jsbundle").getPath(),
        ReflectionHelpers.callInstanceMethod(host, "getJSBundleFile"));
  }

  @Test
  public void loadAnswersAnExpiredCodeWhenTheStatusIsNot201() throws Exception {
    // A 200 counts as failure: the first argument carries the expired-code message and nothing is
    // started.
    assertArrayEquals(new Object[] {"二维码失效", null}, load("demo", serve(200, "bundle")));
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void loadAnswersDownloadFailedWhenNoServerAnswers() throws Exception {
    int port;
    // Binding port 0 and closing the socket yields a port with no listener, so the connection is
    // refused.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = socket.getLocalPort();
    }
    assertArrayEquals(new Object[] {"下载失败", null}, load("demo", "http://127.0.0.1:" + port));
  }
}
