/*
 * Each call builds a new StatFs, so figures are read fresh every time.
 */
package com.base.util.app;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

// Sizes in bytes of the internal data partition and of the external storage (0 when not mounted).
public class StorageUtil {

    public static long getInnerSDcardTotalSize(Context context) {
        // The internal figures come from the partition holding the data directory.
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getInnerSDcardAvailableSize(Context context) {
        // Counts only bytes apps can use, not blocks the system reserves.
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public static long getExtSDcardTotalSize(Context context) {
        // Any other state, including mounted read-only, returns 0 before StatFs is built.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
    }

    public static long getExtSDcardAvailableSize(Context context) {
        // Same mount check as the total.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }
}
