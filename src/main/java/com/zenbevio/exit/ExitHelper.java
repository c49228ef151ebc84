/*
 * shutdown ignores its Context and never runs ExitHelper$1, so calling it leaves the process
 * running.
 */
package com.zenbevio.exit;

import android.content.Context;

public class ExitHelper {

    // 空实现，不执行任何操作
    public static void shutdown(Context mContext) {
    }
}
