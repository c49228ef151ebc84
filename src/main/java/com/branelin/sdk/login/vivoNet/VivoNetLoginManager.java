/*
 * Runs vivo account login as a task on the shared task runner and reports the outcome to an
 * addition-login listener. login and silentLogin both go through startLoginTask, which starts
 * VivoNetLoginTask with a start info carrying the silent flag. The task checks that the context is
 * an Activity, logs the call, registers a vivo account callback and then calls VivoUnionSDK.login.
 * The callback turns a login into a finish message holding the account, and a cancel into one
 * flagged as cancelled. The finish listener maps an error, a cancel or a success onto the
 * listener's matching callback.
 */
package com.branelin.sdk.login.vivoNet;

import android.app.Activity;
import android.content.Context;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.branelin.sdk.purchase.vivo.VivoPayManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.HashMap;

public class VivoNetLoginManager extends BaseAdditionLoginManager<VivoNetAccount> {

    AdditionLoginListener<VivoNetAccount> loginListener = null;

    @Override
    public void login(Activity activity, AdditionLoginListener<VivoNetAccount> listener) {
        startLoginTask(activity,false,listener);
    }

    @Override
    public void logout(Activity activity, AdditionLogoutListener listener) {

    }
    /**
     * Lazy singleton: the nested Instance class is initialised, and the manager created, on the
     * first call, and JVM class initialisation makes that creation happen once even across
     * threads.
     */
    public static VivoNetLoginManager getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        static VivoNetLoginManager instance = new VivoNetLoginManager();
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<VivoNetAccount> listener) {
        startLoginTask(activity,true,listener);
    }
    /**
     * Both public login paths land here. The silent flag only changes the isSilently value the
     * task logs, since the task calls the same VivoUnionSDK.login either way.
     */
    private void startLoginTask(Activity activity, boolean withSilent, final AdditionLoginListener<VivoNetAccount> mloginListener) {
        BaseTask.runTask(VivoNetLoginTask.class,new VivoNetLoginStartInfo(activity,withSilent),new BaseTask.FinishListner<VivoNetLoginFinishMessage>() {
            @Override
            public void onFinish(TaskResult<VivoNetLoginFinishMessage> result) {
                // A null listener is allowed: the task still runs and its result is dropped.
                if(mloginListener==null) return;
                if(result.isError()){
                    mloginListener.onFail(result.getErrorResult());
                }else {
                    // Cancel is checked first because a cancel message carries no account, so
                    // getSignedInAccount would be null there.
                    if(result.getFinishResult().isCancel()){
                        mloginListener.onCancel();
                    }else {
                        mloginListener.onSucceed(result.getFinishResult().getSignedInAccount());
                    }

                }

            }
        });
    }
    /**
     * Task input: the context to log in from plus the silent flag. The one-argument constructor
     * means a non-silent login.
     */
    static class VivoNetLoginStartInfo extends BaseTaskStartInfo{
        public  VivoNetLoginStartInfo(Context context,boolean withSilent){
            super(context);
            silently=withSilent;
        }
        public  VivoNetLoginStartInfo(Context context){
            this(context,false);
        }
        boolean silently=false;

        public boolean isSilently() {
            return silently;
        }
    }
    /**
     * Task output whose setters return this so a message can be built in one chain. Each callback
     * below sets either cancel or signedInAccount, not both.
     */
    private static class VivoNetLoginFinishMessage{
        boolean cancel = false;
        public VivoNetAccount getSignedInAccount() {
            return signedInAccount;
        }

        public VivoNetLoginFinishMessage setSignedInAccount(VivoNetAccount signedInAccount) {
            this.signedInAccount = signedInAccount;
            return this;
        }
        public boolean isCancel() {
            return cancel;
        }

        public VivoNetLoginFinishMessage setCancel(boolean cancel) {
            this.cancel = cancel;
            return this;
        }
        VivoNetAccount signedInAccount;
    }

    public static class VivoNetLoginTask extends VivoNetAccountBaseTask<VivoNetLoginStartInfo, VivoNetLoginFinishMessage> {


        @Override
        protected void onStart(VivoNetLoginStartInfo startInfo, BaseTask<VivoNetLoginStartInfo, VivoNetLoginFinishMessage>.CallbackHelper callbackHelper) {
            // The null check must come before the Activity check, because the error message there
            // calls getClass() on the context, which would throw on null.
            if(startInfo.getContext()==null){
                BranelinSDKError e = BranelinSDKError.newBuilder(100002).setClientMessage("contextEmpty").setErrorDomain("SDKErrorDomainSDKClient").build();
                callbackHelper.onError(e);
                return;
            }
            if(startInfo.getContext() instanceof Activity){

            }else {
                BranelinSDKError e = BranelinSDKError.newBuilder(100002).setClientMessage("contextNotActivity:"+startInfo.getContext().getClass().getName()).setErrorDomain("SDKErrorDomainSDKClient").build();
                callbackHelper.onError(e);
                return;
            }

            BranelinSDKEvents.logSDKInfo("SDK_VivoNetLogin", new HashMap(){{
                put("isSilently",startInfo.isSilently());

            }},new BranelinSDKModuleInfo("sdk","vivonetlogin"));
            try {
                // The callback is registered before login is called, so the login result reaches
                // this task's callbackHelper.
                VivoUnionSDK.registerAccountCallback((Activity) startInfo.getContext(), new VivoAccountCallback() {
                    @Override
                    public void onVivoAccountLogin(String openJsonStr, String openId, String nickName) {
                        // The openId is also written to a static field of VivoPayManager, so it
                        // outlives this task and is shared with that class.
                        VivoPayManager.openId=openId;
                        VivoNetLoginFinishMessage finishMessage = new VivoNetLoginFinishMessage();
                        finishMessage.setSignedInAccount(new VivoNetAccount(nickName,openId));
                        callbackHelper.onFinish(finishMessage);
                    }

                    @Override
                    public void onVivoAccountLogout(int i) {

                    }

                    @Override
                    public void onVivoAccountLoginCancel() {
                        VivoNetLoginFinishMessage finishMessage = new VivoNetLoginFinishMessage();
                        finishMessage.setCancel(true);
                        callbackHelper.onFinish(finishMessage);
                    }
                });
                VivoUnionSDK.login((Activity) startInfo.getContext());
            }catch (Exception e){
                e.printStackTrace();
                BranelinSDKError e2 = BranelinSDKError.newBuilder(10040).setClientMessage(e.getMessage()).setErrorDomain("SDKErrorDomainSDKClient").build();
                callbackHelper.onError(e2);
            }

        }


        @Override
        public String getTaskName() {
            return "VivoNetLoginTask";
        }
    }
    /**
     * Shared base for vivo account tasks. getSingleTag returns this abstract class rather than the
     * concrete one, so every subclass reports the same tag to SingleTask.
     */
    static  public abstract class VivoNetAccountBaseTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends SingleTask<StartInfo,FinishMessage> {

        @Override
        protected Class<? extends SingleTask> getSingleTag() {
            return VivoNetAccountBaseTask.class;
        }
    }

}
