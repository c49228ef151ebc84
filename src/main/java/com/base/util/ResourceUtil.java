/*
 * Both string lookups go through the identifier search, so a name with no matching resource never
 * reaches getString.
 */
package com.base.util;

import android.content.Context;

// Looks resources up by name in the app's package.
public class ResourceUtil {

    public static int getIdByReflection(Context context, String type, String name) {
        // Searches only the app's own package; getIdentifier returns 0 when nothing matches.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getResourceString(Context context, String name) {
        return getResourceString(context, name, "");
    }

    public static String getResourceString(Context context, String name, String defaultValue) {
        int id = getIdByReflection(context, "string", name);
        // Zero means not found, so a missing name gives defaultValue, or "" from the two-argument
        // form.
        if (id == 0) {
            return defaultValue;
        }
        return context.getString(id);
    }
}
