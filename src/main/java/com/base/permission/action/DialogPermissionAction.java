/*
 * Shows an AlertDialog that explains why permissions are needed, with text built from the mutual's
 * askType, and starts the system request when the user allows. For forced mutuals the allow button
 * uses PositiveClickListener, whose LoopRequestCallback asks again after a denial, and the refuse
 * button may be left out. For non-forced mutuals one request is made and a denial is reported to
 * the callback. Both dialogs consume every key and cannot be cancelled, so pressing a button is
 * the only way out.
 */
package com.base.permission.action;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.base.permission.PermissionHelper;
import com.base.permission.PermissionManager;
import com.base.permission.PermissionRequester;
import com.base.permission.bridging.mutual.ForcePermissionMutual;
import com.base.permission.inteface.IPermRequestCallBack;
import com.base.permission.inteface.IPermRequestCallBackExt;
import com.base.permission.inteface.PermissionResultCallback;
import com.base.util.ResourceUtil;

import java.util.List;

/**
 * 动作层(对话框版本)
 */
public class DialogPermissionAction extends BasePermissionAction {
    @Override
    public  void showRationaleDialog(final Context context, final IPermRequestCallBack callBack){
        // The forced or non-forced path is chosen by the mutual's class, not by the bean's force
        // flag.
        boolean isForceCheck = (getMutual()) instanceof ForcePermissionMutual;
        int askType = getMutual().getAskType();
        String title= PermissionHelper.getPermissionTitle(context, getMutual().getPermissions());
        String requestHint=PermissionHelper.buildRationaleMessage(context, askType);
        String allow=  ResourceUtil.getResourceString(context, "branelin_permission_allow");
        String refuse=  ResourceUtil.getResourceString(context, "branelin_permission_refuse");
        getMutual().getBean();
        if (isForceCheck) {
            // Built with the platform Material light alert theme, whatever theme the app uses.
            AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
                    .setTitle(title)
                    .setMessage(requestHint)
                    .setPositiveButton(allow, new PositiveClickListener(this, context, callBack, askType))
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog,
                                             int keyCode, KeyEvent event) {
                            // Returning true consumes every key, Back included, so with
                            // setCancelable(false) the dialog can only be left through a button.
                            return true;
                        }
                    })
                    .setCancelable(false);
            // For askType 2 no negative button is added, so allow is the only button.
            if(PermissionHelper.isNegativeAllowed(askType)){
                builder.setNegativeButton(refuse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(callBack instanceof IPermRequestCallBackExt){
                            ((IPermRequestCallBackExt)callBack).onCancel();
                        }else{
                            callBack.onFinishPermissionAsk();
                        }
                    }
                });
            }
            Dialog dialog=builder.create();
            dialog.show();
            if (askType == 2) {
                dialog.getWindow().getDecorView().bringToFront();
            }
            // Called after show so the alert's title and message views exist when
            // setDialogMultiLine reads them by reflection.
            PermissionHelper.setDialogMultiLine(context,dialog);
            if(askType==2){
                // The askType 2 dialog is kept in the static PermissionManager.forceUpdateDialog,
                // where other code can reach it after this method returns.
                PermissionManager.forceUpdateDialog=dialog;
            }
        } else {
            AlertDialog dialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
                    .setTitle(title)
                    .setMessage(requestHint)
                    .setPositiveButton(allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only one request is made: a grant finishes the flow, and a denial
                            // ends it through onCancel or onFinishPermissionAsk without asking
                            // again, unlike the forced path.
                            PermissionRequester.requestPermissions(context, getMutual().getPermissions(), new PermissionResultCallback() {
                                @Override
                                public void onGranted() {
                                    callBack.onFinishPermissionAsk();
                                }

                                @Override
                                public void onDenied(List<String> deniedPers) {
                                    if(callBack instanceof IPermRequestCallBackExt){
                                        ((IPermRequestCallBackExt)callBack).onCancel();
                                    }else{
                                        callBack.onFinishPermissionAsk();
                                    }
                                }
                            });
                        }
                    }).setNegativeButton(refuse, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Refusing reports the same outcome as a denial from the system.
                            if(callBack instanceof IPermRequestCallBackExt){
                                ((IPermRequestCallBackExt)callBack).onCancel();
                            }else{
                                callBack.onFinishPermissionAsk();
                            }
                        }
                    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog,
                                             int keyCode, KeyEvent event) {
                            return true;
                        }
                    })
                    .setCancelable(false)
                    .create();
            dialog.show();
            if (askType == 2) {
                dialog.getWindow().getDecorView().bringToFront();
            }
            // On this path the refuse button is always present, even for askType 2.
            PermissionHelper.setDialogMultiLine(context, dialog);
        }
    };
}
