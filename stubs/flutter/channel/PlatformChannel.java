// Stand-in for Flutter's method channel, which carries calls to the Dart side. There is no Dart
// side here: each call is written to the log (tag PlatformChannel) so that it can be seen.
package channel;

import android.util.Log;

public class PlatformChannel {
    public final String name;

    public PlatformChannel(String name) {
        this.name = name;
    }

    public void invoke(String method, Object arguments, Object result) {
        Log.i("PlatformChannel", this.name + " " + method + " " + arguments);
    }
}
