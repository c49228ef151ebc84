package com.ui.core.utils;

import android.content.Context;

import com.base.util.ui.ToastUtil;

/**
 * @描述 Toast
 */
public class ToastUtils {

    /**
     * 中部显示toast
     *
     * @param toast
     * @param context
     */
    public static void center(String toast, Context context) {
        // Both methods only forward their arguments to ToastUtil.
        ToastUtil.center(toast, context);
    }

    /**
     * 顶部显示toast
     *
     * @param toast
     * @param context
     */
    public static void top(String toast, Context context) {
        ToastUtil.top(toast, context);
    }
}
