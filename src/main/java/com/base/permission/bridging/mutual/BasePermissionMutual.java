/*
 * Links a PermissionAction to one request: its askType, its permission list and a PermissionBean
 * describing it. askPermission is the entry point: it drops a repeat of the same askType within
 * one second, wraps the callback, and calls the subclass's showView only when a permission is
 * missing; showView then calls the action's requestPermission. loopRequestPermission is the
 * re-entry used after a denial and skips the repeat check. The last-ask time and type are static,
 * shared by every instance.
 */
package com.base.permission.bridging.mutual;

import android.content.Context;

import com.base.IPublic;
import com.base.permission.PermissionBean;
import com.base.permission.PermissionHelper;
import com.base.permission.PermissionManager;
import com.base.permission.action.DirectPermissionAction;
import com.base.permission.inteface.IPermRequestCallBack;
import com.base.permission.inteface.IPermRequestCallBackExt;
import com.base.permission.inteface.PermissionAction;
import com.base.util.LogUtil;

/**
 * 权限模块链接层
 */
public abstract  class BasePermissionMutual implements IPublic{

    private int askType;

    private PermissionBean bean;


    public static int step=0;

    protected PermissionAction mPermisionAction;

    private String[] permissions;

    /**
     * Static, so the one-second repeat check compares against the last askPermission of any
     * instance, not only this one.
     */
    private static long lastAskTimeStamp=-1;

    private static long lastAskType=-1;

    public BasePermissionMutual(PermissionAction permisionAction,int askType, String[] pers){
        this.permissions=pers;
        this.mPermisionAction=permisionAction;
        // Binds the action back to this mutual; an action shared between mutuals ends up pointing
        // at the one built most recently.
        permisionAction.setMutual(this);
        this.askType=askType;

        bean= PermissionHelper.getCurrentBean();
        // A current bean with the same askType is adopted, so a loop mutual built after a
        // DirectPermissionAction denial keeps that bean; otherwise a new bean records the
        // permissions, whether a dialog is shown (false only for DirectPermissionAction) and the
        // askType.
        if(bean==null||(bean!=null&&bean.getAskType()!=askType)){  // 考虑与之前的检测串联
            bean=new PermissionBean();
            bean.setPermissions(pers);
            if(permisionAction instanceof DirectPermissionAction){
                bean.setShowDialog(false);
            }else{
                bean.setShowDialog(true);
            }
            bean.setAskType(askType);
        }
    }

    public void askPermission(final Context context, final IPermRequestCallBack callBack){
        long costTime=System.currentTimeMillis()-lastAskTimeStamp;
        LogUtil.d("askPermission-costTime:"+costTime);
        LogUtil.d("askPermission-askType:"+askType);
        // For example, askType 16 asked at 0 ms and again at 400 ms returns the second time
        // without calling any callback; at 1200 ms, or with a different askType, the request goes
        // on.
        if(lastAskTimeStamp!=-1&&lastAskType==askType) {
            if (costTime < 1000) {
                return;
            }
        }
        lastAskTimeStamp=System.currentTimeMillis();
        lastAskType=askType;
        IPermRequestCallBack callBackWrapper;
        if(callBack instanceof IPermRequestCallBackExt){
            callBackWrapper=new IPermRequestCallBackExt(){
                @Override
                public void onCancel() {
                    ((IPermRequestCallBackExt) callBack).onCancel();
                }
                @Override
                public void onFinishPermissionAsk() {
                    callBack.onFinishPermissionAsk();
                }
            };
        }else{
            callBackWrapper=new IPermRequestCallBack(){
                @Override
                public void onFinishPermissionAsk() {
                    callBack.onFinishPermissionAsk();
                }
            };
        }
        try {
            boolean po1 = PermissionHelper.hasAllPermissions(context, permissions);
            boolean po2 = PermissionHelper.isShootAskedForType(context, askType);
            // A request is made only when some permission is missing and, for askType 16, the
            // screenshot question is not stored as asked; otherwise the original callback finishes
            // at once.
            if(!po1&&!po2){
                PermissionManager.requestState.set(0);
                showView(context, callBackWrapper);
            }else {
                callBack.onFinishPermissionAsk();
            }
        }catch (Exception e){
            // An exception during the check or the display is logged, and the flow still ends
            // through onFinishPermissionAsk.
            LogUtil.e(e);
            e.getMessage();
            PermissionHelper.stackTraceToString(e);
            callBack.onFinishPermissionAsk();
        }
    }

    public int getAskType(){
        return askType;
    }

    abstract void showView(Context context, IPermRequestCallBack callBack);

    public PermissionBean getBean() {
        return bean;
    }

    public PermissionAction getPermisionAction() {
        return mPermisionAction;
    }

    public String[] getPermissions() {
        return permissions;
    }

    /**
     * 循环询问（sdk的功能权限申请服务）
     * 先检测是否有需要申请的权限
     *      有（进入循环询问）
     *      没有（直接回调申请成功）
     */
    public void loopRequestPermission(final Context context, final IPermRequestCallBack callBack){
        try {
            // The system state is checked again on each loop, so the loop stops once every
            // permission is granted.
            boolean hasPer=PermissionHelper.hasAllPermissions(context,permissions);//有一个没有权限，都要进行权限申请
            if(hasPer) {
                callBack.onFinishPermissionAsk();
            }else{
                showView(context, callBack);
            }
        }catch (Exception e){
            LogUtil.e(e);
            e.getMessage();
            PermissionHelper.stackTraceToString(e);
            callBack.onFinishPermissionAsk();
        }
    }

    public void setBean(PermissionBean bean) {
        this.bean = bean;
    }
}
