/*
 * Hosts the Flutter UI and remembers the job URL that opened it, so the Dart side can ask for it
 * over a method channel. Every lifecycle callback and onNewIntent pass the current intent to
 * recordIntent. recordIntent keeps the data string of a view intent in a map keyed by the
 * callback's label. When Dart calls getIntentJobUrl, extractIntentUri returns one recorded URL,
 * empties the map and clears the activity intent's data, so the same link is not delivered twice.
 */
package com.bririlor.mobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends FlutterActivity {

  private static final String LOG_TAG = MainActivity.class.getSimpleName();

  /* SECTION: Record intent. START */
  private Map<String,String> intentUriMap = new HashMap<>();


  /**
   * Only getIntentJobUrl is answered, with the recorded URL, or with null when nothing was
   * recorded.
   */
  private void handleMethodCall(MethodCall methodCall, MethodChannel.Result result) {
    Log.d(LOG_TAG, String.format(" --- intent: call.method: %s", methodCall.method));

    if (methodCall.method.contentEquals("getIntentJobUrl")) {
      result.success(extractIntentUri());
    }
  }

  void recordIntent(String label, Intent intent) {
    Log.d(LOG_TAG, String.format(" --- intent: label: %s", label));

    String action = intent.getAction();
    String type   = intent.getType();
    Uri dataUri   = intent.getData();
    String data   = intent.getDataString();

    Log.d(LOG_TAG, String.format(
            " --- intent: label %s Action: %s Type: %s data %s dataString: %s |%s|",
                    label, action, type,data,dataUri, intent));

    // Intents without data, such as a plain launch, add nothing to the map.
    if (isBlank(data)) {
            return;
        }

      // Repeated callbacks with the same label overwrite their entry, so the map holds at most one
      // URL per label.
      if (Intent.ACTION_VIEW.equals(action)) {
        this.intentUriMap.put(label, data);
      }

    Log.d(LOG_TAG, String.format(" --- intentUriMap: |%s|", this.intentUriMap));
  }

  public boolean isBlank(final String text) {
    return text==null || text.trim().isEmpty();
  }
  public boolean isNotBlank(final String text) {
    return text!=null && !text.trim().isEmpty();
  }

  String extractIntentUri() {
    Log.d(LOG_TAG, String.format(" ---> extractIntentUri Map: |%s|", this.intentUriMap));

    if (this.intentUriMap==null || this.intentUriMap.isEmpty()) {
            return null;
        }

    // The activity's intent keeps its data, so clear it, or the next lifecycle callback records
    // the handed-out URL again.
    getIntent().setData(null);

    // A URL recorded by onNewIntent is preferred. Otherwise whichever entry the HashMap yields
    // first is taken, since its iteration order is unspecified.
    String url = this.intentUriMap.get("onNewIntent");
    Log.d(LOG_TAG, String.format(" --- extractIntentUri onNewIntent URI: |%s|", url));

    if (isNotBlank(url)) {
      this.intentUriMap = new HashMap<>();
      return url;
    }

    Map.Entry<String, String> entry = this.intentUriMap.entrySet().iterator().next();
    Log.d(LOG_TAG, String.format(" --- extractIntentUri first map entry: |%s|", entry));

    url = entry.getValue();
    // Replacing the map drops every recorded URL, not only the one returned. Because the intent's
    // data was cleared above, later callbacks record nothing, and the next call returns null until
    // a new view intent arrives.
    this.intentUriMap = new HashMap<>();
    return url;
  }
  /* SECTION: Record intent. END */

  /* SECTION: Intent record onCreate etc. START */
  @Override
  protected void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);

    // Each lifecycle callback records getIntent() again, until extractIntentUri hands a URL out.
    recordIntent("onCreate", super.getIntent());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    recordIntent("onDestroy",super.getIntent());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    recordIntent("onNewIntent",intent);
  }

  @Override
  public void onPause() {
    super.onPause();
    recordIntent("onPause",super.getIntent());
  }

  @Override
  public void onResume() {
    super.onResume();
    recordIntent("onResume",super.getIntent());
  }

  @Override
  public void onStart() {
    super.onStart();
    recordIntent("onStart",super.getIntent());
  }

  @Override
  public void onStop() {
    super.onStop();
    recordIntent("onStop",super.getIntent());
  }
  /* SECTION: Intent record onCreate etc. END */


  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    Log.d(LOG_TAG, " ---> configureFlutterEngine");

    GeneratedPluginRegistrant.registerWith(flutterEngine);

    final MethodChannel channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "bririlor.method.channel.intent.url");

    // Each call that Dart sends on this channel name is routed to handleMethodCall; the Dart side
    // has to use the same channel name to reach it.
    channel.setMethodCallHandler((methodCall, result) -> handleMethodCall(methodCall, result));
  }
}
