/*
 * Logs in a tourist by resolving a persistent visitor id and handing it to the caller wrapped in
 * TouristAuthInfo. login and silentLogin differ only in the isSilently flag of the logged event;
 * both run TouristLoginTask through BaseTask, and startLogin turns its result into onFail or
 * onSuccess. The task keeps the id in preferences under login_visitor_uuid and records in
 * is_find_visitor_id whether the server lookup through CmdFindTourist has succeeded, so the lookup
 * runs only while no id is stored and no lookup has yet succeeded. Logout only logs an event and
 * reports success.
 */
package com.branelin.sdk.auth.tourist;

import android.app.Activity;

import com.base.device.FingerInfo;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.AccountAuthenticator;
import com.branelin.sdk.command.CmdFindTourist;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;
import com.branelin.sdk.task.TaskStartInfo;

import java.util.HashMap;
import java.util.UUID;

public class TouristLoginManager extends AccountAuthenticator<TouristAuthInfo> {


    private TouristLoginManager(){
    }
    private static TouristLoginManager instance;
    public static TouristLoginManager getInstance(){
        if (instance == null) {
            instance = new TouristLoginManager();
        }
        return instance;
    }


    @Override
    public void login(final Activity context, final LoginCallback<TouristAuthInfo> callback){
        BranelinSDKEvents.logSDKInfo( "SDK_VisitorLogin", new HashMap<String, Object>(){{
            put("isSilently", false);
        }}, new BranelinSDKModuleInfo("sdk","login"));

        startLogin(context, callback);
    }

    @Override
    public void logout(final Activity context, final LogoutCallback callback){
        BranelinSDKEvents.logSDKInfo("SDK_VisitorLogout",new BranelinSDKModuleInfo("sdk","login"));

        if (callback != null) {
            callback.onSuccess();
        }
    }


    @Override
    public void silentLogin(final Activity context, final LoginCallback<TouristAuthInfo> callback){
        BranelinSDKEvents.logSDKInfo( "SDK_VisitorLogin", new HashMap<String, Object>(){{
            put("isSilently", true);
        }}, new BranelinSDKModuleInfo("sdk","login"));

        startLogin(context, callback);
    }

    private void startLogin( final Activity context, final LoginCallback<TouristAuthInfo> callback){
        final Activity activity = context;
        // The activity captured here is stored in the resulting TouristAuthInfo, which reads its
        // device value later in toJson.
        BaseTask.executeTask(TouristLoginTask.class, new TaskStartInfo(context), new BaseTask.TaskCallback<VisitorIdHolder>(){

            @Override
            public void onFinished(TaskResult<VisitorIdHolder> result){
                // With no callback the result is dropped, but the task has still run and may have
                // written the visitor id to preferences.
                if (callback == null) {
                    return;
                }

                if (result.isError()) {
                    callback.onFail(result.getError());
                } else {
                    callback.onSuccess(new TouristAuthInfo(activity, result.getData().getVisitorId()));
                }
            }
        });
    }

    public static class TouristLoginTask extends TouristTaskBase<TaskStartInfo,VisitorIdHolder>{

        /**
         * Resolution order: a stored non-blank id is returned as is; otherwise, if no lookup has
         * succeeded yet, the server is asked with the device value; otherwise a fresh id is
         * generated and stored. Example: a first run with nothing stored and the server returning
         * blank gives a new 32-character id, stored together with the searched flag.
         */
        @Override
        protected void doExecute(final TaskStartInfo startInfo,final BaseTask<TaskStartInfo,VisitorIdHolder>.TaskCompleter finisher){
            if (startInfo.getContext() == null) {
                finisher.fail(
                    BranelinSDKError.newBuilder(4)
                        .setMessage("contextEmpty")
                        .setDomain("SDKErrorDomainSDKClient").build());
                return;
            }

            if (!(startInfo.getContext() instanceof Activity)) {
                finisher.fail(
                    BranelinSDKError.newBuilder(4)
                        .setMessage("contextNotActivity:" + startInfo.getContext().getClass().getName())
                        .setDomain("SDKErrorDomainSDKClient").build());
                return;
            }
            BranelinSDKEvents.logSDKInfo("SDK_VisitorLogin", new BranelinSDKModuleInfo("sdk","wechatlogin"));

            puid = PreferencesUtil.getString(startInfo.getContext(),"login_visitor_uuid");

            boolean hasSearched = PreferencesUtil.getBoolean(startInfo.getContext(),"is_find_visitor_id");

            if (StringUtil.isBlank(puid)) {
                if (!hasSearched) {
                    // Asynchronous: the task finishes in this callback, not below, which is why
                    // the branch returns right after starting the lookup.
                    new CmdFindTourist().findTourist(FingerInfo.getFinger(startInfo.getContext()).getAndroid_id(startInfo.getContext()), new CmdFindTourist.FindTouristCallback(){

                        @Override
                        public void onSuccess(String puidnew){
                            LogUtil.d("CmdFindTourist---onSuccess:" + puidnew);
                            // A blank answer from the server is treated like no match and replaced
                            // by a locally generated id.
                            if (StringUtil.isBlank(puidnew)) {
                                puid = generateUuid();
                            } else {
                                puid = puidnew;
                            }
                            PreferencesUtil.putString(startInfo.getContext(),"login_visitor_uuid",puid);
                            PreferencesUtil.putBoolean(startInfo.getContext(),"is_find_visitor_id",true);
                            finisher.complete(new VisitorIdHolder(puid));
                        }

                        @Override
                        public void onFail(BranelinSDKError err){
                            // Nothing is stored on failure, so the next login tries the lookup
                            // again.
                            finisher.fail(err);
                        }
                    });
                    return;
                }
                // Reached only when a lookup has succeeded before but the stored id is blank; the
                // searched flag is already true, so only the id is written.
                puid = generateUuid();
                PreferencesUtil.putString(startInfo.getContext(),"login_visitor_uuid",puid);
            }
            finisher.complete(new VisitorIdHolder(puid));
        }

        private String puid;



        private String generateUuid(){
            // A random UUID with its four hyphens removed, leaving 32 hexadecimal characters.
            String puid = UUID.randomUUID().toString().replace("-","");
            LogUtil.d("VisitorLoginManager---getPuid: " + puid);
            return puid;
        }

        @Override
        public String getTaskName(){
            return null;
        }
    }

    private static class VisitorIdHolder{
        private String visitorId;
        public VisitorIdHolder(String visitorId){
            this.visitorId = visitorId;
        }
        public String getVisitorId(){
            return visitorId;
        }
    }

    /**
     * All subclasses report TouristTaskBase.class as their task key instead of their own class, so
     * they share one key.
     */
    public static abstract class TouristTaskBase<StartInfo extends TaskStartInfo,FinishMessage> extends SingleTask<StartInfo,FinishMessage>{
        @Override
        protected Class<? extends SingleTask> getTaskKey(){
            return TouristTaskBase.class;
        }
    }




}
