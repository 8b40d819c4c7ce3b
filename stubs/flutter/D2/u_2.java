// Stand-in for the share plugin's object: the application context it was attached with (i) and
// the activity it is bound to, null while it has none (j_3).
package D2;

import android.app.Activity;
import android.content.Context;

public class u_2 {
    public Context i;
    public Activity j_3;
}
