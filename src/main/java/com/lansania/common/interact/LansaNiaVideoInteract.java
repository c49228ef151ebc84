/*
 * Full-screen activity that plays one interact video and then sends the user to the ad's web page.
 * onCreate reads the AdResponse from the intent and the listener from JDInteractManager. It picks
 * the next url from a rotation kept in preferences per custom event class and plays it through
 * VideoCache's proxy. When playback is prepared or fails, it preloads the url for the next show
 * and writes it to JDInteractManager.preLoadVideoUrl, which hasInteract checks. A Handler loop
 * updates the progress bar every 100 ms until onDestroy.
 */
package com.lansania.common.interact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.base.log.config.ApplicationContextHolder;
import com.base.util.ui.ToastUtil;
import com.lansania.ads.R;
import com.lansania.network.AdResponse;
import com.galvono.AdTracker;
import com.galvono.JDAdMasterManager;
import com.branelin.BranelinAdInfo;
import com.branelin.interact.BraneLinVideoInteractListener;
import com.valderia.ads.cache.VideoCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * Started by JDInteractManager.showInteract with the response under the "adResponse" extra;
 * onCreate depends on that extra being present.
 */
public class LansaNiaVideoInteract extends Activity implements View.OnClickListener {
    private BraneLinVideoInteractListener listener;
    private VideoView videoView;
    private AdResponse adResponse;
    private BranelinAdInfo adInfo;
    private List<String> videoUrls = new ArrayList<>();
    private String customEventClassName;
    private Handler handler = new Handler();
    private Runnable progressRunnable;

    /**
     * A tap on the video reports a click and leaves for the web page, which ends playback early.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.videoView) {
            AdTracker.logDebug("LansaNiaVideoInteract videoView is onClick");
            AdTracker.trackClick(adResponse.getAdType(), adResponse.getAdUnitId(), adResponse.getGameEntry(), adResponse);
            if (listener != null) {
                listener.videoInteractDidTap(adResponse.getGameEntry(), adInfo);
            }
            openWebView();
        }
    }

    /**
     * Left empty without calling super, so the back key does not close the ad; it ends only on a
     * tap, on completion or on an error.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_video_interact);
        // The listener is read once here, so a later setVideoInteractListener does not reach a
        // running instance.
        listener = JDInteractManager.getInstance().getVideoInteractListener();
        adResponse = (AdResponse) getIntent().getSerializableExtra("adResponse");
        videoUrls = adResponse.getVideo_urls();
        customEventClassName = adResponse.getCustomEventClassName();
        AdTracker.logDebug("LansaNiaVideoInteract video url:" + videoUrls.get(0));
        videoView = findViewById(R.id.videoView);
        ProgressBar loadingBar = findViewById(R.id.loading_bar);
        ProgressBar progressBar = findViewById(R.id.horizontal_bar);
        videoView.setOnClickListener(this);

        // Same rotation as the image interact, under a videoInteract_ key: unplayed urls come
        // first, and once all have played the whole list becomes candidates again.
        List<String> needLoadUrls = new ArrayList<>();
        String loadedVideoUrls = JDAdMasterManager.getString("videoInteract_" + customEventClassName, "");
        List<String> hasLoaded = new ArrayList<>();
        if (!loadedVideoUrls.isEmpty()) {
            hasLoaded = new ArrayList<>(Arrays.asList(loadedVideoUrls.split(",")));
        }
        for (String url : videoUrls) {
            if (!hasLoaded.contains(url)) {
                needLoadUrls.add(url);
            }
        }
        if (needLoadUrls.isEmpty()) {
            needLoadUrls.addAll(videoUrls);
        }
        // Plays through VideoCache's url so a preloaded copy is used when one exists.
        videoView.setUrl(VideoCache.getInstance(ApplicationContextHolder.get()).getProxyUrl(needLoadUrls.get(0)));

        videoView.start();
        videoView.addOnStateChangeListener(new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                AdTracker.logDebug("LansaNiaVideoInteract--videoView playState:" + playState);
                // The duration is known at prepare, so the bar's maximum is set here; the show and
                // video-start events fire on prepare, not on launch.
                if (playState == VideoView.STATE_PREPARED) {
                    loadingBar.setVisibility(View.INVISIBLE);
                    // Duration and position are both in milliseconds: for a 15 s clip the max is
                    // 15000, and halfway through the bar is at 7500.
                    progressBar.setMax((int) videoView.getDuration());
                    AdTracker.trackShow(adResponse.getAdType(), adResponse.getAdUnitId(), adResponse);
                    AdTracker.trackVideoStart(adResponse.getAdType(), adResponse.getAdUnitId(), adResponse.getGameEntry(), adResponse);
                    // The next url is the second unplayed one. When this is the last unplayed url,
                    // the list's first is chosen, which is what the rotation picks once all have
                    // played. Example with a,b,c and "a,b" stored: c plays, a is preloaded,
                    // "a,b,c" is saved, and the next show plays a.
                    if (needLoadUrls.size() > 1) {
                        VideoCache.getInstance(ApplicationContextHolder.get()).preload(needLoadUrls.get(1));
                        JDInteractManager.preLoadVideoUrl = needLoadUrls.get(1);
                        AdTracker.logDebug("LansaNiaVideoInteract next play url:" + needLoadUrls.get(1));
                    } else {
                        VideoCache.getInstance(ApplicationContextHolder.get()).preload(videoUrls.get(0));
                        JDInteractManager.preLoadVideoUrl = videoUrls.get(0);
                        AdTracker.logDebug("LansaNiaVideoInteract next play url:" + videoUrls.get(0));
                    }
                } else if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
                    AdTracker.logDebug("LansaNiaVideoInteract video play finish");
                    AdTracker.trackVideoComplete(adResponse.getAdType(), adResponse.getAdUnitId(), adResponse.getGameEntry(), adResponse);
                    if (listener != null) {
                        listener.videoInteractAdDidEndPlayingVideo(adResponse.getGameEntry(), adInfo);
                    }
                    // Completion opens the web page and closes this activity.
                    openWebView();
                } else if (playState == VideoView.STATE_ERROR) {
                    // On error the next url is still preloaded, so hasInteract can offer another
                    // video later; then the failure is reported and the activity closes after a
                    // toast.
                    if (needLoadUrls.size() > 1) {
                        VideoCache.getInstance(ApplicationContextHolder.get()).preload(needLoadUrls.get(1));
                        JDInteractManager.preLoadVideoUrl = needLoadUrls.get(1);
                        AdTracker.logDebug("LansaNiaVideoInteract next play url:" + needLoadUrls.get(1));
                    } else {
                        VideoCache.getInstance(ApplicationContextHolder.get()).preload(videoUrls.get(0));
                        JDInteractManager.preLoadVideoUrl = videoUrls.get(0);
                        AdTracker.logDebug("LansaNiaVideoInteract next play url:" + videoUrls.get(0));
                    }
                    AdTracker.trackError(adResponse, "videoView play error", -1);
                    AdTracker.trackLoadFailed(adResponse, "videoView play error");
                    if (listener != null) {
                        listener.videoInteractDidPlayError(adResponse.getGameEntry(), adInfo);
                    }
                    loadingBar.setVisibility(View.VISIBLE);
                    ToastUtil.center("video source error", LansaNiaVideoInteract.this);
                    finish();
                }
            }

            @Override
            public void onPlayerStateChanged(int playerState) {
                AdTracker.logDebug("LansaNiaVideoInteract--videoView playerState:" + playerState);
            }
        });

        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (videoView.isPlaying()) {
                    int currentPosition = (int) videoView.getCurrentPosition();
                    progressBar.setProgress(currentPosition);
                }
                // Reposts itself every 100 ms whether or not the video is playing; only onDestroy
                // stops it.
                handler.postDelayed(this, 100);
            }
        };

        // A 0 ms delay runs the first tick on a later pass of the main loop, after onCreate
        // returns.
        handler.postDelayed(progressRunnable, 0);

        adInfo = new BranelinAdInfo(adResponse.getNetworkType(), adResponse.getCustomEventClassName(), adResponse.getAdUnitId());
        if (listener != null) {
            // Reported when the activity is created, before the video is prepared.
            listener.videoInteractAdDidStartPlayingVideo(adResponse.getGameEntry(), adInfo);
        }

        // The request is tracked after playback has been started, with a fresh UUID that has its
        // dashes removed.
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        AdTracker.trackRequest(adResponse.getAdType(), adResponse.getAdUnitId(), uuid, adResponse);

        // Remember played urls so the next show rotates to one not played yet
        if (hasLoaded.size() >= videoUrls.size()) hasLoaded.clear();
        // Saved before any play outcome is known, so a url that then fails still counts as played.
        // The list "[a, b]" is stored as "a,b".
        hasLoaded.add(needLoadUrls.get(0));
        String after = hasLoaded.toString();
        String edit = after.substring(1, hasLoaded.toString().length() - 1).replaceAll("\\s", "");
        JDAdMasterManager.putString("videoInteract_" + customEventClassName, edit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the 100 ms loop before the player is released, so no tick runs against a released
        // player.
        handler.removeCallbacks(progressRunnable);
        videoView.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback follows the activity's visibility: it pauses when the activity leaves the
        // foreground and resumes on return.
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.resume();
    }

    /**
     * Launches the web view with the same response and then finishes, so the video activity leaves
     * the back stack.
     */
    private void openWebView() {
        Intent intent = new Intent();
        intent.setClass(LansaNiaVideoInteract.this, JDInteractWebView.class);
        intent.putExtra("adResponse", adResponse);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
