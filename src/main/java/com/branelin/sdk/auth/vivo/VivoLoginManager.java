/*
 * Logs in through the vivo union SDK and hands the caller a VivoAuthInfo, a cancellation or an
 * error. login and silentLogin both run VivoLoginTask via BaseTask, passing the silent flag in
 * VivoLoginStartInfo; the task uses that flag only in its logged event. The task checks that the
 * context is an Activity, registers an account callback, starts the vivo login and finishes when
 * that callback reports a login or a cancel; startLoginTask then maps the VivoLoginResult to
 * onSuccess, onCancel or onFail. A successful login also writes the open id into
 * VivoPurchaseConfig.
 */
package com.branelin.sdk.auth.vivo;

import android.app.Activity;
import android.content.Context;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.AccountAuthenticator;
import com.branelin.sdk.purchase.vivo.VivoPurchaseConfig;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;
import com.branelin.sdk.task.TaskStartInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.HashMap;

public class VivoLoginManager extends AccountAuthenticator<VivoAuthInfo> {

    public static VivoLoginManager getInstance(){
        // The holder class creates the instance when it is first loaded, so the instance is made
        // on the first getInstance call.
        return VivoLoginManager.SingletonHolder.instance;
    }
    LoginCallback<VivoAuthInfo> callback = null;


    private static class SingletonHolder {
        static VivoLoginManager instance = new VivoLoginManager();
    }


    private void startLoginTask(final Activity context,final boolean silent,final LoginCallback<VivoAuthInfo> callback){
        BaseTask.executeTask(VivoLoginTask.class, new VivoLoginStartInfo(context, silent), new BaseTask.TaskCallback<VivoLoginResult>(){

            @Override
            public void onFinished(TaskResult<VivoLoginResult> result){
                if (callback == null) {
                    return;
                }

                if (result.isError()) {
                    callback.onFail(result.getError());
                } else {
                    // A successful task result can still be a cancel; only when cancelled is false
                    // does it carry auth info.
                    if (result.getData().isCancelled()) {
                        callback.onCancel();
                    } else {
                        callback.onSuccess(result.getData().getAuthInfo());
                    }
                }
            }
        });
    }

    @Override
    public void login(final Activity context, final LoginCallback<VivoAuthInfo> callback){
        startLoginTask(context, false, callback);
    }

    @Override
    public void silentLogin(final Activity context, final LoginCallback<VivoAuthInfo> callback){
        startLoginTask(context, true, callback);

    }

    @Override
    public void logout(final Activity context, final LogoutCallback callback){

    }

    public static abstract class VivoTaskBase<StartInfo extends TaskStartInfo,FinishMessage> extends SingleTask<StartInfo,FinishMessage>{
        /**
         * Every subclass reports VivoTaskBase.class as its task key rather than its own class.
         */
        @Override
        protected Class<? extends SingleTask> getTaskKey(){
            return VivoTaskBase.class;
        }
    }

    public static class VivoLoginTask extends VivoTaskBase<VivoLoginStartInfo,VivoLoginResult>{
        /**
         * Fails with error code 4 for a null or non-Activity context before touching the vivo SDK,
         * since both registration and login cast the context to Activity.
         */
        @Override
        protected void doExecute(final VivoLoginStartInfo startInfo, final BaseTask<VivoLoginStartInfo,VivoLoginResult>.TaskCompleter finisher){

            if (startInfo.getContext() == null) {
                finisher.fail(BranelinSDKError.newBuilder(4).setMessage("contextEmpty").setDomain("SDKErrorDomainSDKClient").build());
                return;
            }

            if (!(startInfo.getContext() instanceof Activity)) {
                finisher.fail(BranelinSDKError.newBuilder(4).setMessage("contextNotActivity:" + startInfo.getContext().getClass().getName()).setDomain("SDKErrorDomainSDKClient").build());
                return;
            }
            BranelinSDKEvents.logSDKInfo("SDK_VivoNetLogin", new HashMap<String,Object>(){{
                put("isSilently", startInfo.isSilent());
            }}, new BranelinSDKModuleInfo("sdk","vivonetlogin"));

            try {
                // The callback is registered before VivoUnionSDK.login is called, so it is in
                // place when the login reports back.
                VivoUnionSDK.registerAccountCallback((Activity)startInfo.getContext(), new VivoAccountCallback(){

                    @Override
                    public void onVivoAccountLogin(String userName, String openId, String authToken){
                        // Stores the open id in a static field of VivoPurchaseConfig before
                        // completing, so it is set by the time the caller sees success.
                        VivoPurchaseConfig.openId = openId;

                        VivoLoginResult vvLoginResult = new VivoLoginResult();
                        vvLoginResult.setAuthInfo(new VivoAuthInfo(authToken, openId));
                        finisher.complete(vvLoginResult);
                    }

                    @Override
                    public void onVivoAccountLogout(int i){

                    }

                    @Override
                    public void onVivoAccountLoginCancel(){
                        // A cancel completes the task rather than failing it, so callers see
                        // onCancel and not onFail.
                        VivoLoginResult vvLoginResult = new VivoLoginResult();
                        vvLoginResult.setCancelled(true);
                        finisher.complete(vvLoginResult);
                    }
                });
                VivoUnionSDK.login((Activity)startInfo.getContext());
            } catch (Exception e) {
                e.printStackTrace();
                // An exception from registering or starting the login fails the task with code
                // 10040 and the exception's message.
                finisher.fail(BranelinSDKError.newBuilder(10040).setMessage(e.getMessage()).setDomain("SDKErrorDomainSDKClient").build());
            }

        }



        @Override
        public String getTaskName(){
            return "VivoNetLoginTask";
        }
    }

    static class VivoLoginStartInfo extends TaskStartInfo{

        public boolean isSilent(){
            return silent;
        }

        /**
         * Defaults to false; the one-argument constructor keeps that default.
         */
        boolean silent = false;

        public VivoLoginStartInfo(Context context){
            this(context, false);
        }

        public VivoLoginStartInfo(Context context, boolean silent){
            super(context);
            this.silent = silent;
        }
    }

    /**
     * Either cancelled is true, or authInfo holds the login result; the setters return this for
     * chaining.
     */
    private static class VivoLoginResult{

        public VivoAuthInfo getAuthInfo(){
            return authInfo;
        }

        public boolean isCancelled(){
            return cancelled;
        }

        public VivoLoginResult setAuthInfo(VivoAuthInfo authInfo){
            this.authInfo = authInfo;
            return this;
        }

        public VivoLoginResult setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
            return this;
        }

        VivoAuthInfo authInfo;
        boolean cancelled = false;
    }

}
