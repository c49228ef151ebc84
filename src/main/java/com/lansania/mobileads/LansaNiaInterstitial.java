/*
 * Runs one interstitial through loading and showing. loadInManager starts an AdViewController and
 * downloads the first image url of each placement it is offered with Volley. A placement whose
 * image is missing or fails is reported, and the controller is asked for the next one. The first
 * image that arrives is stored with its response. showInManager then puts that bitmap in a
 * full-screen dialog, reports the start, click and close, and clears the bitmap so the unit has to
 * be loaded again. Together, the loading flag and the creative field keep a single load running at
 * a time.
 */
package com.lansania.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.galvono.JDAdMasterManager;
import com.galvono.ReportManager;
import com.lansania.ads.R;
import com.lansania.network.AdResponse;
import com.lansania.network.Networking;
import com.valderia.ads.jmopub.ui.WebInfoActivity;

import java.util.UUID;

/**
 * One interstitial ad unit: loads the unit's waterfall, keeps the first placement whose image
 * creative loads, and shows it full screen with a close button. Events go to the listener set on
 * it; loaded and failed also go to globalListener, because JDInterstitalManager's shared listener
 * forwards only shown, clicked and dismissed there.
 */
public class LansaNiaInterstitial {
    /**
     * Static, so every instance shares it; this class sends it only the loaded and failed
     * callbacks.
     */
    public static InterstitialAdListener globalListener;

    /**
     * Each load that actually starts replaces this view's controller with its own.
     */
    public final LansaNiaInterstitialView mInterstitialView = new LansaNiaInterstitialView();

    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean insideObject;
    /**
     * Read by the start, click and close reports, so callers set it before showInManager.
     */
    private String currentTryToShowGameEntry;
    private AdResponse lastAdResponse;
    /**
     * Set only when an image load succeeds and cleared by showInManager; isReady reads it.
     */
    private Bitmap creative;
    /**
     * True from the start of a load until the waterfall ends in a loaded image or in onAdFailed.
     */
    private boolean loading;
    private Dialog dialog;

    public LansaNiaInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    // Marks an instance held by JDInterstitalManager rather than by the game.
    public void setInsideObject(boolean insideObject) {
        this.insideObject = insideObject;
    }

    public void setInterstitialAdListenerButNotCacheToMap(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getCurrentTryToShowGameEntry() {
        return currentTryToShowGameEntry;
    }

    public void setCurrentTryToShowGameEntry(String gameEntry) {
        currentTryToShowGameEntry = gameEntry;
    }

    public AdResponse getLastAdResponse() {
        return lastAdResponse;
    }

    public boolean isReady() {
        return creative != null;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadInManager() {
        // A call made while a load is running or while an ad is waiting to be shown does nothing,
        // so each instance walks at most one waterfall at a time.
        if (loading || creative != null) {
            return;
        }
        loading = true;
        // The request id is a random UUID with its dashes removed, which leaves 32 hex characters.
        ReportManager.reportStartLoadAd("interstitial", adUnitId, UUID.randomUUID().toString().replaceAll("-", ""), null);
        AdViewController controller = new AdViewController(adUnitId, "interstitial");
        mInterstitialView.mAdViewController = controller;
        controller.loadAd(new AdViewController.Listener() {
            @Override
            public void onAdResponse(final AdViewController controller, final AdResponse response) {
                // Only image creatives are rendered, so a placement with no image url is reported
                // and skipped.
                if (response.getImage_urls().isEmpty()) {
                    ReportManager.reportAdapterError(response, "no image creative", -1);
                    controller.loadNext();
                    return;
                }
                // With a maximum width and height of 0, Volley decodes the image at full size;
                // RGB_565 uses two bytes per pixel instead of four.
                ImageRequest request = new ImageRequest(response.getImage_urls().get(0), new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        loading = false;
                        creative = bitmap;
                        lastAdResponse = response;
                        // Records which image was loaded, so the reports and the ad screens can
                        // read it from the response.
                        response.setPictureUrl(response.getImage_urls().get(0));
                        ReportManager.reportSuccLoadAd("interstitial", adUnitId, response);
                        JDAdMasterManager.adUnitLoaded(adUnitId, response);
                        if (listener != null) {
                            listener.onInterstitialLoaded(LansaNiaInterstitial.this);
                        }
                        if (globalListener != null) {
                            globalListener.onInterstitialLoaded(LansaNiaInterstitial.this);
                        }
                    }
                }, 0, 0, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Timeouts and connection errors carry no networkResponse, so they are
                        // reported with code -1.
                        int code = error.networkResponse == null ? -1 : error.networkResponse.statusCode;
                        ReportManager.reportAdapterError(response, "image creative failed", code);
                        // Moves on through the waterfall; once no placement is left, the
                        // controller calls onAdFailed below.
                        controller.loadNext();
                    }
                });
                Networking.getRequestQueue(activity).add(request);
            }

            @Override
            public void onAdFailed(AdViewController controller, LansaNiaErrorCode errorCode) {
                // Clearing the flag lets a later loadInManager call start the whole unit again.
                loading = false;
                ReportManager.reportFailLoadAdError("interstitial", adUnitId, errorCode, 0);
                JDAdMasterManager.adUnitFailed(adUnitId);
                if (listener != null) {
                    listener.onInterstitialFailed(LansaNiaInterstitial.this, errorCode);
                }
                if (globalListener != null) {
                    globalListener.onInterstitialFailed(LansaNiaInterstitial.this, errorCode);
                }
            }
        });
    }

    public boolean showInManager() {
        // Returns false when no bitmap is loaded, or when the activity is finishing and no dialog
        // should be opened on it.
        if (creative == null || activity.isFinishing()) {
            return false;
        }
        // Captured so that the click and close handlers report the response that was shown, even
        // after a later load replaces lastAdResponse.
        final AdResponse response = lastAdResponse;
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.lansania_interstitial);
        // Back does not close the dialog; in this code, only the close button dismisses it.
        dialog.setCancelable(false);
        ImageView image = dialog.findViewById(R.id.interstitial_image);
        image.setImageBitmap(creative);
        // Clearing the bitmap makes isReady false and lets loadInManager start the next load while
        // this dialog is still on screen.
        creative = null;
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportManager.reportClickAd("interstitial", adUnitId, currentTryToShowGameEntry, response);
                if (listener != null) {
                    listener.onInterstitialClicked(LansaNiaInterstitial.this);
                }
                // The url comes from the placement's clickUrl extra; without one, the click is
                // still reported and passed on but opens nothing.
                if (response.getUrl() != null && !response.getUrl().isEmpty()) {
                    WebInfoActivity.start(activity.getApplicationContext(), response.getUrl(), "");
                }
            }
        });
        dialog.findViewById(R.id.interstitial_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The field is cleared before the reports run; the handlers use the captured
                // response, not the field.
                dialog = null;
                ReportManager.reportClosePlayAd("interstitial", adUnitId, currentTryToShowGameEntry, response);
                if (listener != null) {
                    listener.onInterstitialDismissed(LansaNiaInterstitial.this);
                }
                // Runs after the listener's dismissed callback.
                JDAdMasterManager.adUnitClosed("interstitial", adUnitId);
            }
        });
        dialog.show();
        // The start event is reported only after the dialog has been shown, and the listener hears
        // about it after that.
        ReportManager.reportStartPlayAd("interstitial", adUnitId, currentTryToShowGameEntry, response);
        if (listener != null) {
            listener.onInterstitialShown(this);
        }
        return true;
    }

    // What MoPub calls the interstitial's ad view: it holds the controller of the last load.
    public static class LansaNiaInterstitialView {
        public AdViewController mAdViewController;
    }

    /**
     * All five callbacks reach the listener set on the instance; globalListener gets only loaded
     * and failed.
     */
    public interface InterstitialAdListener {
        void onInterstitialLoaded(LansaNiaInterstitial interstitial);

        void onInterstitialFailed(LansaNiaInterstitial interstitial, LansaNiaErrorCode errorCode);

        void onInterstitialShown(LansaNiaInterstitial interstitial);

        void onInterstitialClicked(LansaNiaInterstitial interstitial);

        void onInterstitialDismissed(LansaNiaInterstitial interstitial);
    }
}
