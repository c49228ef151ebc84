/*
 * Runs a task in two parts. execute may first report a start event, then posts doExecute to the
 * main thread with a TaskCompleter wrapped around the caller's callback. The subclass ends the
 * work by calling complete or fail, which wrap the outcome in a TaskResult and hand it to the
 * callback on the main thread. executeTask builds a fresh task from its class by reflection and
 * runs it.
 */
package com.branelin.sdk.task;

import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.command.AppInitCmd;
import com.branelin.sdk.info.DeviceInfo;
import com.branelin.sdk.info.SdkInfo;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseTask<StartInfo extends TaskStartInfo, FinishMessage> {

    // names of tasks whose start has already been reported
    private static final List<String> runningTaskNames = new CopyOnWriteArrayList<String>();

    public interface TaskCallback<FinishMessage> {
        public void onFinished(TaskResult<FinishMessage> result);
    }

    public class TaskCompleter {
        TaskCallback<FinishMessage> callback = null;
        public TaskCompleter(TaskCallback<FinishMessage> callback) {
            this.callback = callback;
        }

        public void complete(FinishMessage data) {
            deliver(new TaskResult<>(data));
        }

        public void fail(BranelinSDKError error) {
            deliver(new TaskResult<>(error));
        }

        // delivers the result once on the main thread
        private void deliver(final TaskResult<FinishMessage> result)
        {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFinished(result);
                    }
                    // Clearing the callback after the first delivery drops any later complete or
                    // fail on the same completer. Both kinds of delivery run on the main thread,
                    // so they cannot interleave.
                    callback = null;
                }
            });
        }
    }

    public abstract String getTaskName();

    public void execute(final StartInfo startInfo, final TaskCallback callback){
        // The start event is sent only for a named task once the SDK is initialized; doExecute is
        // posted below either way.
        if(getTaskName() != null && AppInitCmd.isInitialized() && !runningTaskNames.contains(getTaskName())) {
            runningTaskNames.add(getTaskName());
            LogUtil.d("BaseTask start");
            BranelinSDKEvents.logSDKInfo("SDK_taskStart",new HashMap(){
                {
                    put("distributor", SdkInfo.getFinalDistributor(startInfo.getContext()));
                    put("taskName",getTaskName());
                    put("device_info", DeviceInfo.getInstance().toJson(startInfo.getContext()));
                }
            }, new BranelinSDKModuleInfo("sdk","task"));
        }
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override public void run() {
                doExecute(startInfo, new TaskCompleter(callback));
            }
        });
    }

    protected abstract void doExecute(StartInfo startInfo,final TaskCompleter completer);

    public static <StartInfo extends TaskStartInfo, FinishMessage, Task extends BaseTask<StartInfo, FinishMessage>> void executeTask(Class<Task> taskClass,
                                                                                                                                     StartInfo startInfo, TaskCallback<FinishMessage> callback){
        try {
            // newInstance needs an accessible no-argument constructor. If it fails, the exception
            // is only printed and the callback is never called.
            Task task = taskClass.newInstance();
            task.execute(startInfo, callback);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }
}
