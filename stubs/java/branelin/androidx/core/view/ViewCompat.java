// Stand-in for AndroidX core's ViewCompat (shaded into branelin.androidx by the SDK build): only the members this SDK calls.
package branelin.androidx.core.view;

import android.view.View;

public class ViewCompat {
    public static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }
}
