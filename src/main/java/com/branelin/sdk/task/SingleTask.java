/*
 * Lets only one task per key run at a time, where the key is the concrete class unless getTaskKey
 * is overridden. execute either claims the key in runningClasses and runs through BaseTask with a
 * SingleTaskCallback, or appends a PendingTask to the queue. When the running task finishes, that
 * callback frees the key and posts it to a background handler thread. That thread takes the oldest
 * queued task with the key and runs it on a new instance. All static state is read and changed
 * under the runningClasses lock.
 */
package com.branelin.sdk.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.branelin.core.info.BranelinSDKError;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class SingleTask<StartInfo extends TaskStartInfo, FinishMessage> extends BaseTask<StartInfo, FinishMessage>{

    static List<Class<? extends SingleTask>> runningClasses = new ArrayList<>();
    static LinkedList<PendingTask> pendingTasks = new LinkedList<>();
    static Handler handler = null;
    static HandlerThread handlerThread = null;

    /**
     * Subclasses can return a shared class here so that different task classes queue behind each
     * other. PendingTask keeps the implementing class separate from the key for this reason.
     */
    protected Class<? extends SingleTask> getTaskKey()
    {
        return this.getClass();
    }

    // starts the next queued task that waits for the given key
    private static void scheduleNext(final Class<? extends SingleTask> curTaskClass)
    {
        // Checked again under the lock so that only one handler thread is created; a dead thread
        // is replaced.
        if(handlerThread == null || !handlerThread.isAlive())
        {
            synchronized (runningClasses)
            {
                if(handlerThread == null || !handlerThread.isAlive())
                {
                    handlerThread = new HandlerThread("SingleTaskThread");
                    handlerThread.start();
                    handler = new Handler(handlerThread.getLooper()){
                        @Override
                        public void handleMessage(Message msg)
                        {
                            super.handleMessage(msg);
                            if(msg.what == 0)
                            {
                                PendingTask task = null;
                                synchronized (runningClasses)
                                {
                                    for(PendingTask pt : pendingTasks)
                                    {
                                        // Classes are compared by identity. The queue is scanned
                                        // from the front and add appends, so the oldest waiting
                                        // task with this key runs first.
                                        if(pt.getKey() == msg.obj)
                                        {
                                            task = pt;
                                            break;
                                        }
                                    }
                                    if(task != null)
                                    {
                                        pendingTasks.remove(task);
                                    }
                                }
                                if(task != null)
                                {
                                    // executeTask makes a new instance and calls execute again,
                                    // which claims the key. If another caller took the key first,
                                    // the task is queued once more, and the new instance has a
                                    // timeout of 0.
                                    executeTask(task.getTaskClass(), task.getStartInfo(), task.getCallback());
                                }
                            }
                        }
                    };
                }
            }
        }
        // A null class only makes sure the thread exists. Each message starts at most one queued
        // task, which keeps one task in flight per key.
        if(curTaskClass != null)
        {
            handler.sendMessage(handler.obtainMessage(0,curTaskClass));
        }
    }

    @Override public void execute(StartInfo startInfo, TaskCallback callback)
    {
        PendingTask pendingTask = null;
        SingleTaskCallback newCallback = null;

        synchronized (runningClasses)
        {
            if (runningClasses.contains(getTaskKey()))
            {
                // The task's own class is stored as the class to instantiate later, next to the
                // key, which may be shared.
                pendingTask = new PendingTask(getTaskKey(),getClass(),startInfo,callback);
                pendingTasks.add(pendingTask);
            }
            else
            {
                newCallback = new SingleTaskCallback(getTaskKey(),callback);
                runningClasses.add(getTaskKey());
            }
        }
        if (newCallback != null) {
            super.execute(startInfo, newCallback);
        }
        else
        {
            // Only queued tasks get a timeout; a task that claims the key at once runs with no
            // limit here.
            if(pendingTask != null && timeoutMillis > 0)
            {
                final PendingTask timedTask = pendingTask;
                // fail the queued task if it is still waiting after the timeout
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            // The wait counts from the moment of queueing. Example: timeout 5000
                            // ms, task queued at 0 ms, running task finishes at 7000 ms. At 5000
                            // ms the entry is still queued, so it is removed and failed, and the
                            // finish at 7000 ms finds nothing to start. An interrupt ends the wait
                            // early.
                            Thread.sleep(timeoutMillis);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        PendingTask task = null;
                        synchronized (runningClasses)
                        {
                            for(PendingTask pt : pendingTasks)
                            {
                                if(pt == timedTask)
                                {
                                    task = timedTask;
                                    break;
                                }
                            }
                            if(task != null)
                            {
                                pendingTasks.remove(task);
                            }
                        }
                        if(task != null)
                        {
                            new TaskCompleter(task.getCallback()).fail(BranelinSDKError.newBuilder(3).setMessage("SingleTaskTimeOut").setDomain("SDKErrorDomainSDKClient").build());
                        }
                    }
                }).start();
            }
        }
    }
	/**
	 * Zero means no timeout; only setTimeout changes it.
	 */
	long timeoutMillis = 0;
    protected SingleTask<StartInfo, FinishMessage> setTimeout(long timeoutMillis)
    {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public static <StartInfo extends TaskStartInfo, FinishMessage, Task extends SingleTask<StartInfo, FinishMessage>> void executeWithTimeout(Class<Task> taskClass,
                            StartInfo startInfo, long timeoutMillis, TaskCallback<FinishMessage> callback)
    {
        try {
            Task t = taskClass.newInstance();

            t.setTimeout(timeoutMillis).execute(startInfo, callback);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }


    static class SingleTaskCallback implements TaskCallback {
        TaskCallback delegate = null;
        Class<? extends SingleTask> taskClass = null;
        public SingleTaskCallback(Class<? extends SingleTask> taskClass,TaskCallback delegate)
        {
            this.delegate = delegate;
            this.taskClass = taskClass;
        }
        /**
         * Runs on the main thread via TaskCompleter. The key is freed before scheduleNext so that
         * the dequeued task's execute can claim it instead of queuing again.
         */
        @Override
        public void onFinished(TaskResult result) {
            synchronized (runningClasses)
            {
                runningClasses.remove(this.taskClass);
            }
            scheduleNext(this.taskClass);
            if(delegate != null)
            {
                delegate.onFinished(result);
            }
        }
    }


    private static class PendingTask
    {
        Class<? extends SingleTask> key = null;
        Class<? extends SingleTask> implClass = null;
        TaskStartInfo startInfo;
        TaskCallback callback;
        public PendingTask(Class<? extends SingleTask> key,Class<? extends SingleTask> implClass,TaskStartInfo startInfo,TaskCallback callback)
        {
            this.key = key;
            this.implClass = implClass;
            this.startInfo = startInfo;
            this.callback = callback;
        }
        public Class<? extends SingleTask> getKey()
        {
            return key;
        }

        public TaskCallback getCallback()
        {
            return callback;
        }
        public TaskStartInfo getStartInfo()
        {
            return startInfo;
        }
        public Class<? extends SingleTask> getTaskClass()
        {
            return this.implClass;
        }
    }
}
