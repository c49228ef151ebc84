/*
 * Polls the service-state command through BaseTask, first at once and then intervalMillis after
 * each handled reply, so within a round the next check is scheduled only from onResult. A reply
 * stops polling only if its state code is 0 and its data string parses to an object with stop
 * true; then the listener gets that hint, content and url. Task errors, bad JSON and non-stop
 * replies all just schedule the next check.
 */
package com.branelin.sdk.base;

import com.base.log.config.ApplicationContextHolder;
import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.branelin.sdk.command.ServeStateCommand;
import com.branelin.sdk.commond.Info.JsonDataInfo;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.TaskResult;
import com.branelin.sdk.task.TaskStartInfo;

import org.json.JSONObject;

/**
 * Asks the server for the service state at once and then every interval seconds, on the main
 * thread, until stop is called or the server says the service is stopped; then the listener gets
 * the notice. Reply data: {"stop":true,"hint":"..","content":"..","url":".."}.
 */
public class ServeStateLooper {

    public interface OnServeStopListener {
        void onServeStop(ServeInfo info);
    }

    public static class ServeInfo {
        private final String hint;
        private final String content;
        private final String url;

        ServeInfo(JSONObject data) {
            hint = data.optString("hint");
            content = data.optString("content");
            url = data.optString("url");
        }

        public String getHint() {
            return hint;
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }
    }

    private final long intervalMillis;
    private OnServeStopListener listener;
    private boolean running;
    /** Counts start calls, so a reply to a request from before a stop is dropped. */
    private int round;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            // Captured when the request goes out; a stop followed by a start bumps round, so a
            // reply to the older request is dropped instead of starting a second chain of checks.
            final int askedInRound = round;
            BaseTask.executeTask(ServeStateCommand.class, new TaskStartInfo(ApplicationContextHolder.get()),
                    new BaseTask.TaskCallback<JsonDataInfo>() {
                        @Override
                        public void onFinished(TaskResult<JsonDataInfo> result) {
                            if (askedInRound == round) {
                                onResult(result);
                            }
                        }
                    });
        }
    };

    public ServeStateLooper(int intervalSeconds) {
        this.intervalMillis = intervalSeconds * 1000L;
    }

    public void setListener(OnServeStopListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        // Each start opens a new round, which outdates any reply still in flight from before.
        round++;
        ThreadUtil.runOnMainThread(check);
    }

    public void stop() {
        running = false;
        ThreadUtil.removeCallbackOnMain(check);
    }

    private void onResult(TaskResult<JsonDataInfo> result) {
        // A stop between request and reply in the same round ends polling here without scheduling
        // another check.
        if (!running) {
            return;
        }
        if (!result.isError()) {
            try {
                JSONObject reply = result.getData().toJsonObject();
                JSONObject state = reply.optJSONObject("state");
                // The -1 default makes a missing code count as a failure instead of as 0.
                if (state != null && state.optInt("code", -1) == 0) {
                    // data is a JSON string inside the reply; when it is missing, optString gives
                    // an empty string and the parse throws, which leads to the catch and another
                    // check.
                    JSONObject data = new JSONObject(reply.optString("data"));
                    if (data.optBoolean("stop")) {
                        // Cleared before the listener runs, so the listener may call start to
                        // resume polling in a new round.
                        running = false;
                        if (listener != null) {
                            listener.onServeStop(new ServeInfo(data));
                        }
                        return;
                    }
                }
            } catch (Exception e) {
                LogUtil.e("ServeStateLooper---" + e);
            }
        }
        // Reached for task errors, non-zero codes, bad data and stop false alike; the delay counts
        // from this reply, not from the previous request.
        ThreadUtil.runOnMainThread(check, intervalMillis);
    }
}
