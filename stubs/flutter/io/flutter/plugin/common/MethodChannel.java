// Stand-in for Flutter's method channel, which carries calls to the Dart side. There is no Dart
// side here: each call is written to the log (tag MethodChannel) so that it can be seen.
package io.flutter.plugin.common;

import android.util.Log;

public class MethodChannel {
    public final String name;

    public MethodChannel(String name) {
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments, Object callback) {
        Log.i("MethodChannel", this.name + " " + method + " " + arguments);
    }
}
