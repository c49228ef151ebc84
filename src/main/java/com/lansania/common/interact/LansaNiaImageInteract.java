/*
 * Loads one image for an image interact and wraps it in a clickable ImageView that is handed to
 * the listener. The constructor starts the work: loadImage picks the next url in the rotation and
 * queues a Volley request. It records that pick under a preference key per custom event class, so
 * successive instances cycle through the response's image urls. A tap on the loaded view reports
 * the click and opens the ad's page through JDInteractManager.webViewActivity.
 */
package com.lansania.common.interact;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;

import com.base.log.config.ApplicationContextHolder;
import com.lansania.network.AdResponse;
import com.lansania.network.Networking;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.galvono.AdTracker;
import com.galvono.JDAdMasterManager;
import com.branelin.BranelinAdInfo;
import com.branelin.interact.BraneLinImageInteractAdListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class LansaNiaImageInteract {
    private AdResponse adResponse;
    private BraneLinImageInteractAdListener listener;
    private RequestQueue requestQueue;
    private List<String> imageUrls = new ArrayList<>();
    private Size imageSize;
    private String customEventClassName;
    private ImageView imageView;
    private BranelinAdInfo adInfo;

    /**
     * Creating the object triggers the load; the caller needs no other call.
     */
    public LansaNiaImageInteract(AdResponse response, BraneLinImageInteractAdListener braneLinImageInteractAdListener) {
        adResponse = response;
        imageUrls = response.getImage_urls();
        listener = braneLinImageInteractAdListener;
        customEventClassName = response.getCustomEventClassName();
        // Size needs API 21; below that, imageSize stays null and the listener callbacks receive
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageSize = new Size(response.getWidth(), response.getHeight());
        }
        adInfo = new BranelinAdInfo(response.getNetworkType(), customEventClassName, response.getAdUnitId());
        requestQueue = Networking.getRequestQueue(ApplicationContextHolder.get());
        loadImage();
    }

    private void loadImage() {
        List<String> needLoadUrls = new ArrayList<>();
        // The stored value is the comma-joined list of urls already shown for this custom event
        // class, and it is empty when none have been shown.
        String loadedImageUrls = JDAdMasterManager.getString("imageInteract_" + customEventClassName, "");
        List<String> hasLoaded = new ArrayList<>();
        if (!loadedImageUrls.isEmpty()) {
            hasLoaded = new ArrayList<>(Arrays.asList(loadedImageUrls.split(",")));
        }
        for (String url : imageUrls) {
            if (!hasLoaded.contains(url)) {
                needLoadUrls.add(url);
            }
        }
        // Once every url has been shown, all of them are candidates again and the first is taken.
        if (needLoadUrls.isEmpty()) {
            needLoadUrls.addAll(imageUrls);
        }
        // A maxWidth and maxHeight of 0 make Volley decode at full size, and RGB_565 uses two
        // bytes per pixel with no alpha. Volley delivers both callbacks on the main thread, which
        // is where the ImageView is built.
        ImageRequest imageRequest = new ImageRequest(needLoadUrls.get(0), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                imageView = new ImageView(ApplicationContextHolder.get());
                imageView.setImageBitmap(bitmap);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.imageInteractDidTap(imageView, imageSize, adResponse.getGameEntry(), adInfo);
                        }
                        AdTracker.trackClick(adResponse.getAdType(), adResponse.getAdUnitId(), adResponse.getGameEntry(), adResponse);
                        JDInteractManager.webViewActivity(adResponse);
                    }
                });
                if (listener != null) {
                    listener.imageInteractDidLoad(imageView, imageSize, adResponse.getGameEntry(), adInfo);
                }
                // The shown url is stored on the response before trackShow, so the show event
                // names the picture.
                adResponse.setPictureUrl(needLoadUrls.get(0));
                AdTracker.trackShow(adResponse.getAdType(), adResponse.getAdUnitId(), adResponse);
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                // With no network response, such as on a timeout or no connection, the code stays
                // -1 and the message stays the fixed text. Otherwise they become the HTTP status
                // and the body decoded with the platform charset.
                int errorCode = -1;
                if (networkResponse != null) {
                    errorCode = networkResponse.statusCode;
                }
                String errorMsg = "netWork error";
                if (error.networkResponse != null) {
                    errorMsg = new String(error.networkResponse.data);
                }
                if (listener != null)
                    listener.imageInteractDidLoadFailedForEntry(adResponse.getGameEntry(), imageSize, errorCode, errorMsg);
                AdTracker.trackLoadFailed(adResponse, errorMsg);
                AdTracker.trackError(adResponse, errorMsg, errorCode);
            }
        });
        requestQueue.add(imageRequest);

        // A fresh UUID with its dashes removed tags this request; it is tracked right after
        // queueing, before the image arrives.
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        AdTracker.trackRequest(adResponse.getAdType(), adResponse.getAdUnitId(), uuid, adResponse);

        // Remember shown urls so the next request rotates to one not shown yet
        if (hasLoaded.size() >= imageUrls.size()) hasLoaded.clear();
        // Example with urls a,b,c: stored "a,b" leaves need [c], so c is appended and "a,b,c" is
        // stored. Next time all three have been shown, so a is loaded, the list is cleared and "a"
        // is stored. The rotation is saved at request time, whether or not the load succeeds.
        hasLoaded.add(needLoadUrls.get(0));
        String after = hasLoaded.toString();
        // List.toString gives "[a, b]"; removing the brackets and whitespace yields "a,b", the
        // form that the split at the top reads back.
        String edit = after.substring(1, hasLoaded.toString().length() - 1).replaceAll("\\s", "");
        JDAdMasterManager.putString("imageInteract_" + customEventClassName, edit);
    }
}
