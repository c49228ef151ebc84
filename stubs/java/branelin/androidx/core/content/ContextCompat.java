// Stand-in for AndroidX core's ContextCompat (shaded into branelin.androidx by the SDK build): only the members this SDK calls.
package branelin.androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
