// Stand-in for the share plugin's object: the application context it was attached with and the
// activity it is bound to, null while it has none.
package dev.fluttercommunity.plus.share;

import android.app.Activity;
import android.content.Context;

public class Share {
    public Context context;
    public Activity activity;
}
