/*
 * Static view helpers: a global click throttle, dp-to-pixel conversion, keyboard hiding,
 * layout-size updates, and password visibility toggling with its eye icon.
 */
package com.ui.core.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

public class ViewUtil {
    /**
     * Time of the last accepted click, shared by every caller of clickChilling across all views.
     */
    private static long lastClickTime;

    public static boolean clickChilling(long durtion) {
        long time = System.currentTimeMillis();
        boolean result;
        // The comparison is strict: with last=1000 and durtion=1000, a click at 2000 is rejected
        // and one at 2001 is accepted. Rejected clicks don't update lastClickTime, so rapid
        // tapping cannot extend the block.
        if (time - lastClickTime > durtion) {
            result = true;
            lastClickTime = time;
        } else {
            result = false;
        }
        return result;
    }

    public static boolean clickChilling() {
        // Default window of 1000 ms.
        return clickChilling(1000);
    }

    public static int dp2px(Context context, float dpVal) {
        // The result is truncated toward zero: 50dp at density 2.75 gives 137.5, returned as 137.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics());
    }

    // 隐藏键盘的方法
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Focus is cleared even when no input method service is available.
        view.clearFocus(); // 取消焦点
    }

    public static void setViewLayoutParams(View view, int width, int height) {
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // setLayoutParams triggers a new layout, so it's skipped when both dimensions already
            // match.
            if (layoutParams.height != height || layoutParams.width != width) {
                layoutParams.width = width;
                layoutParams.height = height;
                view.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Toggles between hidden and visible password; any input type other than the visible-password
     * variation (with or without the text class) counts as hidden, so such a field is revealed on
     * the first call.
     */
    public static void transformPwdEye(Context context, EditText etPwd, ImageView eye, int show, int hide) {
        Drawable eyeDraw;
        int inputType = etPwd.getInputType();
        if (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD == inputType
                || (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == inputType) {
            etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // The hide drawable marks the masked state; show marks the revealed state.
            eyeDraw = context.getResources().getDrawable(hide);
        } else {
            etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            eyeDraw = context.getResources().getDrawable(show);
        }
        eye.setImageDrawable(eyeDraw);
        //修改密码后光标一直在最前方,须设置到密码末尾
        etPwd.setSelection(etPwd.getText().toString().length());
    }
}
