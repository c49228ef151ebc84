/*
 * Plays a reward video full screen and reports playback events to the static callback. onCreate
 * reads the video URL and an optional image URL from the intent and plays the video through the
 * VideoCache proxy. A state listener turns player states into callback calls: onShow when
 * prepared, onComplete at the end and onError once on failure. A runnable reposts itself every 100
 * ms to drive the progress bar and the seconds countdown until onDestroy removes it. After
 * playback the video is hidden and the close button and the image, if one was given, are shown;
 * taps on the video or image report onClick.
 */
package com.valderia.ads.jmopub.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valderia.ads.cache.VideoCache;
import com.valderia.ads.common.LManager;
import com.valderia.ads.jmopub.info.VideoPlayCallback;
import com.base.util.ThreadUtil;
import com.base.util.StringUtil;
import com.valderia.core.utils.ui.ScreenUtils;
import com.branelin.R;

import xyz.doikki.videoplayer.player.VideoView;

public class JDVideoPlayActivity extends Activity {

    /**
     * Set by whoever launches this activity. Being static, it is shared by every instance, and
     * each use checks it for null.
     */
    public static VideoPlayCallback callback;

    private VideoView videoView;
    private MyImageView coverImage;
    private ImageView closeButton;
    private TextView timeText;

    private String videoUrl;
    private String imageUrl;

    /**
     * Counts STATE_ERROR events so that finish and onError run only for the first one.
     */
    private int errorCount;
    private VideoView.OnStateChangeListener stateListener;
    private Runnable progressRunnable;

    /**
     * Video length in whole seconds, set once the player is prepared; the countdown subtracts
     * elapsed seconds from it.
     */
    private int totalSeconds;
    private final String logTag = JDVideoPlayActivity.class.getSimpleName() + "--";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_video);
        videoView = findViewById(R.id.videoView);
        coverImage = findViewById(R.id.re_img);
        closeButton = findViewById(R.id.rew_iv_close);
        timeText = findViewById(R.id.rew_tv_time);

        closeButton.setOnClickListener(this::onCloseClicked);

        ProgressBar loadingBar = findViewById(R.id.loading_bar);
        ProgressBar horizontalBar = findViewById(R.id.horizontal_bar);

        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("extra_video_url");
        String image = intent.getStringExtra("extra_image_url");
        // With an image, the view spans the screen width and its height follows the image, capped
        // at five widths. On a 1080 px wide screen the cap is 5400 px.
        if(!StringUtil.isBlank(image)) {
            imageUrl = image.trim();
            int width = ScreenUtils.getScreenWidth(this);

            ViewGroup.LayoutParams params = coverImage.getLayoutParams();
            params.width = width;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            coverImage.setLayoutParams(params);

            coverImage.setMaxWidth(width);
            coverImage.setMaxHeight(width * 5);
            coverImage.setImageURL(imageUrl);
        }
        videoView.setOnClickListener(this::onVideoClicked);
        coverImage.setOnClickListener(this::onImageClicked);

        // The cache's proxy URL is played instead of the raw URL so the stream can be served
        // through the cache; completion later asks the cache whether the raw URL is cached.
        videoView.setUrl(VideoCache.getInstance(this).getProxyUrl(videoUrl));

        stateListener = new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {
                LManager.ilog(logTag + "videoView onPlayerStateChanged:" + playerState);
            }

            @Override
            public void onPlayStateChanged(int playState) {
                LManager.ilog(logTag + "videoView onPlayStateChanged:" + playState);
                switch (playState) {
                    case VideoView.STATE_PREPARED: {
                        LManager.ilog(logTag + " video play prepare");
                        loadingBar.setVisibility(View.INVISIBLE);

                        // The bar's range is in milliseconds, the same unit as getCurrentPosition
                        // in the progress runnable.
                        horizontalBar.setMax((int) videoView.getDuration());

                        if(callback != null) {
                            callback.onShow(JDVideoPlayActivity.this);
                        }

                        // The cast applies to the duration before dividing, and integer division
                        // truncates, so 15900 ms gives 15.
                        totalSeconds = (int) videoView.getDuration() / 1000;
                        LManager.ilog(logTag + "video totalTime:" + totalSeconds);
                        timeText.setText(String.valueOf(totalSeconds));
                        timeText.setVisibility(View.VISIBLE);
                    }
                    break;
                    case VideoView.STATE_PLAYBACK_COMPLETED: {
                        boolean ispre = VideoCache.getInstance(JDVideoPlayActivity.this).isCached(videoUrl);
                        LManager.ilog(logTag + " video play finish isPre:" + ispre);

                        LManager.ilog(logTag + " video play finish");
                        videoView.setVisibility(View.GONE);

                        if(callback != null) {
                            callback.onComplete(JDVideoPlayActivity.this);
                        }

                        timeText.setVisibility(View.GONE);
                        closeButton.setVisibility(View.VISIBLE);

                        if(imageUrl != null) {
                            coverImage.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                    case VideoView.STATE_ERROR: {
                        if (errorCount == 0) {
                            LManager.ilog(logTag + " video play error");
                            finish();

                            if(callback != null) {
                                callback.onError(-1, "play error");
                            }
                        }
                        errorCount++;
                    }
                    break;
                }
            }
        };
        videoView.addOnStateChangeListener(stateListener);

        videoView.start();

        // Runs on the main thread, updates only while the video is playing, and always schedules
        // itself again 100 ms later. For example, with 15 total seconds and a position of 4200 ms,
        // the text shows 11.
        ThreadUtil.runOnMainThread(progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (videoView.isPlaying()) {
                    horizontalBar.setProgress((int) videoView.getCurrentPosition());
                    int currentTime = (int) videoView.getCurrentPosition() / 1000;
                    timeText.setText(String.valueOf(totalSeconds - currentTime));
                }
                ThreadUtil.runOnMainThread(this, 100L);
            }
        });
    }

    // stop any close action when user use system exit event
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (stateListener != null) {
            videoView.removeOnStateChangeListener(stateListener);
        }
        videoView.release();

        // Without removing it, the runnable would keep rescheduling itself after the player has
        // been released.
        ThreadUtil.removeCallbackOnMain(progressRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.resume();
    }

    /**
     * Reports onClose first, then finishes the activity.
     */
    private void onCloseClicked(View view) {
        if(callback != null) {
            callback.onClose(this);
        }

        finish();
    }

    /**
     * The video and the cover image report the same onClick.
     */
    private void onVideoClicked(View view) {
        if(callback != null) {
            callback.onClick(this);
        }
    }

    private void onImageClicked(View view) {
        if(callback != null) {
            callback.onClick(this);
        }
    }
}
