// Stand-in for AndroidX core's ResourcesCompat (shaded into branelin.androidx by the SDK build): only the members this SDK calls.
package branelin.androidx.core.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResourcesCompat {
    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }
}
