/*
 * Checks that BaseTask.executeTask hands its callback exactly one result, on the main thread, when
 * the task completes from another thread and then also tries to fail. Robolectric's main looper is
 * drained before the asserts so that a posted result has already run.
 */
package com.branelin.sdk.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.branelin.core.info.BranelinSDKError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseTaskTest {

    /** Completes from a worker thread, then tries to fail as well. */
    public static class WorkerTask extends BaseTask<TaskStartInfo, String> {
        @Override
        public String getTaskName() {
            return null;
        }

        @Override
        protected void doExecute(TaskStartInfo startInfo, final TaskCompleter completer) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    completer.complete("done");
                    // The test expects this call to be dropped, since the result asserted below is
                    // the successful "done".
                    completer.fail(BranelinSDKError.newBuilder(1).build());
                }
            });
            worker.start();
            try {
                // Waiting here means both completer calls have been made before doExecute returns.
                worker.join();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void deliversOneResultOnTheMainThread() {
        final List<TaskResult<String>> results = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        BaseTask.executeTask(WorkerTask.class, new TaskStartInfo(RuntimeEnvironment.getApplication()),
                new BaseTask.TaskCallback<String>() {
                    @Override
                    public void onFinished(TaskResult<String> result) {
                        results.add(result);
                        threads.add(Thread.currentThread());
                    }
                });
        // Runs the callbacks posted to the main looper; a result delivered that way reaches
        // results only here.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertFalse(results.get(0).isError());
        assertEquals("done", results.get(0).getData());
        // Shows that delivery moved off the worker thread onto the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
    }
}
