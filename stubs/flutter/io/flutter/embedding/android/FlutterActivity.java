// Stand-in for the Flutter engine's FlutterActivity, which hosts the app's Dart UI. The engine is
// not rebuilt here: this is a plain Activity, so that MainActivity starts and handles its intents.
package io.flutter.embedding.android;

import android.app.Activity;

public class FlutterActivity extends Activity {
}
