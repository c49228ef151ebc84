/*
 * Static helpers shared by the permission flow: system permission checks, boolean flags kept in
 * one preferences file, rationale text built from an askType code, and one static PermissionBean
 * slot. Callers first use hasAllPermissions and the stored flags to decide whether to ask at all.
 * They then use shouldShowRationale to choose between showing a rationale and the already-asked
 * path, and getPermissionTitle with buildRationaleMessage to fill the dialog. currentBean is
 * process-wide state that lets a later flow with the same askType pick up the bean of an earlier
 * one.
 */
package com.base.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.base.util.LogUtil;
import com.base.util.ResourceUtil;
import com.base.util.io.PreferencesUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;

/**
 * UI 文案构造层:
 * <p>
 * 根据askType构建申请原因
 */
public class PermissionHelper {
    /**
     * Name of the preferences file for every flag here; per-permission flags live in the same
     * file, keyed by the permission string itself, next to the three fixed KEY_ entries.
     */
    public static String PREFS_NAME = "sdk_game_info";
    public static String KEY_IS_ASK_ONCE="isAskOnce";
    public static String KEY_IS_SHOOT_ASKED="isShootAsked";
    public static String KEY_IS_HAS_REFUSED ="isHasRefused";
    /**
     * Set by DirectPermissionAction when a request is denied; the BasePermissionMutual constructor
     * adopts it only when its askType equals the new request's askType.
     */
    public static PermissionBean currentBean;

    /**
     * Reaches into the AlertDialog's private alert controller to turn off single-line mode on its
     * message and title views so long text wraps. A missing field, a dialog that is not an
     * AlertDialog or a null view lands in the catch, which only prints the trace, so the dialog
     * stays as it was at that step.
     */
    public static void setDialogMultiLine(Context context,Dialog dialog) {
        try {
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(dialog);
            Field messView = mAlertController.getClass().getDeclaredField("mMessageView");
            messView.setAccessible(true);
            TextView mMessageView = (TextView) messView.get(mAlertController);
            mMessageView.setSingleLine(false);

            Field mTitleView = mAlertController.getClass().getDeclaredField("mTitleView");
            mTitleView.setAccessible(true);
            TextView mTitle = (TextView) mTitleView.get(mAlertController);
            mTitle.setSingleLine(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true at once when runtime permissions do not apply, and also for an empty array;
     * otherwise the first entry the system reports as denied gives false, so one granted and one
     * denied permission gives false.
     */
    public static boolean hasAllPermissions(Context context,
                                            String[] permissions) {
        if (!needsRuntimePermission(context))
            return true;
        for (String str : permissions) {
            if (ContextCompat.checkSelfPermission(context, str) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isShootAsked(Context context){
        return PreferencesUtil.getBoolean(context, PREFS_NAME,KEY_IS_SHOOT_ASKED, false);
    }

    /**
     * Return whether the app is running on Android 6.0+ (Marshmallow) and its
     * targetSdkVersion is set to 23+.
     *
     * @param context a {@link Context} object
     * @return true if we need an on-demand runtime permission mechanism.
     */
    public static boolean needsRuntimePermission (Context context) {
        // Both conditions must hold: an app with targetSdkVersion 22 on an API 23 device gets
        // false, and hasAllPermissions then treats everything as granted.
        return context.getApplicationInfo().targetSdkVersion >= 23
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void markHasRefused(Context context){
        PreferencesUtil.putBoolean(context, PREFS_NAME, KEY_IS_HAS_REFUSED, true);
    }

    /**
     * 是否进行循环提示 （设置-安全-权限管理里的权限）
     * 没有权限或 权限被拒绝
     * @param context
     * @param pers
     * @return
     */
    public static boolean shouldShowRationale(Context context, String[] pers) {
        // 防止判断没有申请过
        boolean hasRequested=false;
        // Any one permission whose stored flag is true counts as requested before; the flags are
        // the ones written by setPermissionFlag.
        for(String per:pers){
            if(getPermissionFlag(context,per)){
                hasRequested=true;
                break;
            }
        }
        // 从没有申请过
        if(!hasRequested){
            // No flag is recorded for any entry, so the rationale path is chosen without asking
            // the system, and here context need not be an Activity.
            return true;
        }
        // From here context must be an Activity, or the cast throws. The system check looks at
        // each entry of pers and is true if any one of them asks for a rationale.
        Activity activity=(Activity)context;
        LogUtil.d("isUiCanShow111");
        for(String per:pers){
            if(activity.shouldShowRequestPermissionRationale(per)){
                return true;
            }
        }
        return false;
    }

    /**
     * askType 为 16 时返回是否已询问过截屏权限
     * @param context
     * @param askType
     * @return
     */
    public static boolean isShootAskedForType(Context context, int askType) {
        // Only the screenshot type 16 consults the stored flag; every other askType gives false,
        // so callers go on to ask.
        if(askType==16){
            return isShootAsked(context);
        }
        return false;
    }

    public static String joinPermissions(String[] permission) {
        StringBuilder sb=new StringBuilder();
        if(permission==null||permission.length==0){
            return "";
        }
        // Entries are appended with no separator, so {"a", "b"} yields "ab"; null or empty input
        // gives an empty string.
        for(int i=0;i<permission.length;i++) {
            String per = permission[i];
            sb.append(per);
        }
        return sb.toString();
    }

    public static boolean isAskOnce(Context context){
        return PreferencesUtil.getBoolean(context, PREFS_NAME,KEY_IS_ASK_ONCE, false);
    }

    // 保存一个权限的申请情况
    public static boolean setPermissionFlag(Context context, String permissionName, boolean flag){
        // The permission name itself is the preference key; the boolean returned is whatever
        // PreferencesUtil.putBoolean reports.
        return PreferencesUtil.putBoolean(context, PREFS_NAME, permissionName, flag);
    }

    // 查询一个权限的申请情况
    public static boolean getPermissionFlag(Context context, String permissionName){
        // A permission that was never stored reads as false, which shouldShowRationale treats as
        // never requested.
        return PreferencesUtil.getBoolean(context, PREFS_NAME, permissionName, false);
    }

    /**
     *  TYPE_KEFU_SELECT = 4;  客服模块调用相册权限
     *  TYPE_FORCE_UPDATE = 32; 强更弹框提示
     *  TYPE_SAVE_SHOOT=16; 截屏，录屏，分享
     *  TYPE_OTHERS =48; 其他权限申请
     *  TYPE_READPHONE_STATSU=64; 手机状态权限
     *  TYPE_GAME_PERMISSION=5;游戏自己设置的权限
     */
    public static String buildRationaleMessage(Context context, int askType) {
        // Every message starts with the shared header resource and a carriage return plus line
        // feed, then one type-specific string; for askType 16 the result is the header, the line
        // break, then branelin_permission_for_save_shoot.
        String message = ResourceUtil.getResourceString(context, "branelin_permission_for") + "\r\n";
        if(askType==4) {
            message += ResourceUtil.getResourceString(context, "branelin_permission_for_kefu_send_pic");
        }else if(askType==32){
            message += ResourceUtil.getResourceString(context, "branelin_permission_for_force_update");
        }else if(askType==16){
            message += ResourceUtil.getResourceString(context, "branelin_permission_for_save_shoot");
        }else if(askType==48){
            message += ResourceUtil.getResourceString(context, "branelin_permission_for_other");
        }else if(askType==64){
            message += ResourceUtil.getResourceString(context, "branelin_permission_for_read_phone_status");
        }else if(askType==5){
            message += ResourceUtil.getResourceString(context, "branelin_premission_for_game");
        }else{
            // Any other code, including 2, appends the literal text unknown after the header.
            message+="unknown";
        }
        return message;
    }

    /**
     * Gives true for every context.
     */
    public static boolean allowsAskFlow(Context context) {
        return  true;
    }

    /**
     * Gives false for every context.
     */
    public static boolean isFloatingRequired(Context context) {
        return  false;
    }

    /**
     * The permissions argument is not read, so every request gets the same title resource.
     */
    public static String getPermissionTitle(Context context, String[] permissions) {
        return ResourceUtil.getResourceString(context, "branelin_permission_title");
    }

    public static String stackTraceToString(Throwable e) {
        // A null throwable gives a fixed placeholder string instead of throwing.
        if(e==null){
            return "null throwable";
        }
        StringWriter sw= new StringWriter() ;
        PrintWriter pw= new PrintWriter(sw) ;
        e.printStackTrace(pw);
        return sw.toString();
    }

    public static void setCurrentBean(PermissionBean currentBean) {
        PermissionHelper.currentBean = currentBean;
    }

    public static PermissionBean getCurrentBean(){
        return currentBean;
    }

    public static boolean isNegativeAllowed(int askType){
        // Only askType 2 forbids a refuse button; DialogPermissionAction checks this before adding
        // its negative button on the forced path.
        if(askType==2) {
            return false;
        }
        return true;
    }
}
