/*
 * Offers two ways to get a Google Play rating: openRating sends the user straight to the store
 * page, while openRatingView starts this activity as an ask-to-rate screen unless it has been
 * turned off. Both are gated by the static isEnableRating and use serPkg, falling back to the
 * app's own package name kept in mNormalPac; RatingManager.parseShopInfo sets those statics. The
 * screen switches between a rate mode and a feedback mode and logs each button press as an SDK
 * event. It ends through saveAndExit, which can write a preference that makes later openRatingView
 * calls return false.
 */
package com.branelin.sdk.market.rating.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.MarketUtil;
import com.valderia.core.utils.app.ResourceUtil;
import com.valderia.core.utils.device.FingerInfo;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.ui.ToastUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.sdk.R;
import com.branelin.sdk.base.BaseMaskActivity;

import java.util.HashMap;
import java.util.Map;

import branelin.androidx.core.content.ContextCompat;

public class GoogleRating extends BaseMaskActivity {

    private static final String TAG = "RatingActivity";
    /**
     * Static so that a value set by the static entry points before the activity starts is still
     * visible to openPlayStore in the new instance. Holds this app's package name, used when
     * serPkg is blank.
     */
    private static String mNormalPac = "";
    public static boolean isEnableRating = false;
    /**
     * Set by any rating-bar change and sent as 1 or 0 with submitted feedback. It stays false if
     * the rating was never touched.
     */
    private boolean ratingByUser =false;
    /**
     * Preference key read by shouldShow with a default of true, so the screen shows until
     * setDontShow writes false.
     */
    private static String KEY_SHOULD_SHOW = "KEY_SHOULD_SHOW";
    /**
     * Package whose store page is opened. When it is blank, the app's own package is used instead.
     */
    public static String serPkg ;

    private Button btnFeedback, btnRate, btnFeedbackBack;
    private Button btnFeedbackSubmit;
    private EditText etFeedback;
    private TextView tvTitle, tvRateMsg;


    private RatingBar ratingBar;
    private ImageView imgStar;


    /**
     * Returns true only when the screen was started: the context must be a non-null Activity,
     * rating must be enabled and the preference must not be cleared. Any other case, or an
     * exception, returns false.
     */
    public static boolean openRatingView(Context context) {
        BranelinSDKEvents.logCustomEvent("SDK_openRatingCall",new HashMap(){{
            put("shop","GOOGLEPLAY");
        }});
        try {
            if (context == null) {
                LogUtil.e("RatingActivity" + "-context-nul");
                return false;
            }
            if (context instanceof Activity) {
                if (shouldShow(context)) {
                    showRateView(context);
                    return true;
                }
                // Reached when shouldShow returned false, meaning rating is disabled or the screen
                // was turned off.
                Log.e(TAG, "RatingActivity" + "---showDialogWhenLoginIfSuitable---Context is not instanceof Activity");
                return false;
            } else {
                LogUtil.e("RatingActivity" + "-context-not-act");
            }
        } catch (Exception e) {
            LogUtil.d("RatingActivity" + "-showIfSuit-e:" + e.toString());
            return false;
        }
        return false;
    }

    /**
     * Skips the screen and the preference and opens the store directly. The return value says
     * whether the enabled check passed, while the gotoMarket result is only logged.
     */
    public static boolean openRating(Context context) {
        try {
            if (context == null) {
                LogUtil.e("RatingActivity" + "-context-nul");
                return false;
            }
            if (isEnableRating) {
                BranelinSDKEvents.logCustomEvent("SDK_RatingClickRate",new HashMap(){{
                    put("shop","GOOGLEPLAY");
                    put("appid",serPkg);
                }});
                // Starts at the error code, so when both package names are blank no store call is
                // made and -2 is logged.
                int res = GOOGLEPLAY_CODE_ERR;
                mNormalPac = context.getPackageName();
                if (!StringUtil.isBlank(serPkg)) {
                    // serPkg wins over the app's own package; com.android.vending is the Play
                    // Store app passed to gotoMarket.
                    res = MarketUtil.gotoMarket(context, serPkg, "com.android.vending", false);
                } else if (!StringUtil.isBlank(mNormalPac)) {
                    res = MarketUtil.gotoMarket(context, mNormalPac, "com.android.vending", false);
                }
                Log.i(TAG, "goToMarket res:" + res);
                return true;
            } else {
                Log.e(TAG, "RatingActivity" + "---showDialogWhenLoginIfSuitable---false");
                return false;
            }
        } catch (Exception e) {
            LogUtil.d("RatingActivity" + "-showIfSuit-e:" + e.toString());
        }
        return false;
    }

    private static void showRateView(Context context) {
        context.startActivity(new Intent(context, GoogleRating.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        BranelinSDKEvents.logCustomEvent("SDK_RatingViewShown",null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.branelin_play_dialog_ask_to_rate;
    }

    /**
     * Also stores the app package in mNormalPac as a side effect, which openPlayStore later needs
     * as its fallback. A preference that was never written reads as true.
     */
    private static boolean shouldShow(Context context) {
        if (context == null) {
            LogUtil.e(TAG + "-context-nul");
            return false;
        }
        if (!isEnableRating) {
            Log.d(TAG, TAG + "--enableRating--false");
            return false;
        }
        mNormalPac = context.getPackageName(); // 没有配置gp包名时使用本应用包名
        boolean res = PreferencesUtil.getBoolean(context, KEY_SHOULD_SHOW, true);
        return res;
    }

    private void setDontShow(Context context) {
        PreferencesUtil.putBoolean(context, KEY_SHOULD_SHOW, false);
    }

    /**
     * Feedback mode shows the rating bar, text box, submit and back buttons, and hides the rate
     * message, star, rate and feedback buttons. openRate below is the exact reverse and also hides
     * the keyboard.
     */
    public void openFeedback() {
        tvTitle.setBackground(ContextCompat.getDrawable(this, ResourceUtil.getIdByReflection(this, "drawable", "ask_rate_feedback_title_background")));
        tvRateMsg.setVisibility(View.GONE);
        ratingBar.setVisibility(View.VISIBLE);
        etFeedback.setVisibility(View.VISIBLE);
        btnFeedback.setVisibility(View.GONE);
        btnRate.setVisibility(View.GONE);
        btnFeedbackSubmit.setVisibility(View.VISIBLE);
        imgStar.setVisibility(View.GONE);
        btnFeedbackBack.setVisibility(View.VISIBLE);
    }

    public void openRate() {
        tvTitle.setBackground(ContextCompat.getDrawable(this, ResourceUtil.getIdByReflection(this, "drawable", "ask_rate_title_background")));
        tvRateMsg.setVisibility(View.VISIBLE);
        ratingBar.setVisibility(View.GONE);
        etFeedback.setVisibility(View.GONE);
        btnFeedback.setVisibility(View.VISIBLE);
        btnRate.setVisibility(View.VISIBLE);
        btnFeedbackSubmit.setVisibility(View.GONE);
        imgStar.setVisibility(View.VISIBLE);
        btnFeedbackBack.setVisibility(View.GONE);
        hideSoftInput(etFeedback);
    }

    /**
     * View ids are looked up by name at run time. Any failure is caught and logged, so views after
     * the failing lookup stay null and their listeners are never attached.
     */
    public void initView() {
        try {
            tvTitle = (TextView) findViewById(ResourceUtil.getIdByReflection(this, "id", "tv_asktobingaccount_title"));
            tvRateMsg = (TextView) findViewById(ResourceUtil.getIdByReflection(this, "id", "tv_asktorate_content"));
            ratingBar = (RatingBar) findViewById(ResourceUtil.getIdByReflection(this, "id", "branelin_play_dialog_ask_rate_rating_bar"));
            ((LayerDrawable) ratingBar.getProgressDrawable()).getDrawable(2).setColorFilter(0xFF189958, PorterDuff.Mode.SRC_ATOP);
            etFeedback = (EditText) findViewById(ResourceUtil.getIdByReflection(this, "id", "branelin_play_dialog_ask_rate_et_feedback"));
            btnFeedback = (Button) findViewById(ResourceUtil.getIdByReflection(this, "id", "branelin_play_bt_ask_rate_feedback"));
            btnRate = (Button) findViewById(ResourceUtil.getIdByReflection(this, "id", "bt_asktorate_torate"));
            btnFeedbackSubmit = (Button) findViewById(ResourceUtil.getIdByReflection(this, "id", "bt_asktorate_feedback_submit"));
            btnFeedbackBack = (Button) findViewById(ResourceUtil.getIdByReflection(this, "id", "bt_asktorate_feedback_back"));
            imgStar = (ImageView) findViewById(ResourceUtil.getIdByReflection(this, "id", "branelin_play_dialog_ask_rate_img_star"));

            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // fromUser is ignored, so a programmatic change would also count as a user
                    // rating.
                    ratingByUser = true;
                }
            });

            btnFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        BranelinSDKEvents.logCustomEvent("SDK_RatingClickFeedback",null);
                        openFeedback();
                    } catch (Exception e) {
                        LogUtil.e("closeRatingActivity--error:" + e.toString());
                    }
                }
            });
            btnFeedbackBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        BranelinSDKEvents.logCustomEvent("SDK_RatingClickBack",null);
                        openRate();
                    } catch (Exception e) {
                        LogUtil.e("closeRatingActivity--error:" + e.toString());
                    }
                }
            });
            btnRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        BranelinSDKEvents.logCustomEvent("SDK_RatingClickRate",null);
                        openPlayStore();
                    } catch (Exception e) {
                        LogUtil.e("closeRatingActivity--error:" + e.toString());
                    }
                }
            });
            btnFeedbackSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        BranelinSDKEvents.logCustomEvent("SDK_RatingClickSubmit",null);
                        String feedback = etFeedback.getText().toString();
                        // Text over 200 characters is refused with a toast and the screen stays
                        // open. For example, 201 characters is rejected, while 200 goes on to
                        // submitFeedback.
                        if (feedback.length() > 200) {
                            toast(ResourceUtil.getResourceString(GoogleRating.this, "branelin_play_dialog_rate_tip_more_than", "More than 200 words"));
                            return;
                        }
                        float rating = ratingBar.getRating();
                        submitFeedback(feedback, rating);
                    } catch (Exception e) {
                        LogUtil.e("cls-e:" + e.toString());
                    }
                }
            });

            // The close button finishes without touching the preference, so the screen can show
            // again next time.
            Button btnClose = (Button) findViewById(ResourceUtil.getIdByReflection(this, "id", "bt_asktorate_feedback_cancel"));
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        BranelinSDKEvents.logCustomEvent("SDK_RatingClickCancel",null);
                        saveAndExit(false);
                    } catch (Exception e) {
                        LogUtil.e("closeRatingActivity--error:" + e.toString());
                    }
                }
            });

        } catch (Exception e) {
            LogUtil.e("RatingActivity--initView--error:" + e.toString());
        }
    }

    /**
     * -2 is the starting value before any store call. In openPlayStore, only a gotoMarket result
     * equal to 0 counts as success.
     */
    private static final int GOOGLEPLAY_CODE_ERR = -2;
    private static final int GOOGLEPLAY_CODE_SUCCESS = 0;

    /**
     * saveAndExit(false) finishes the activity before the store opens. The second saveAndExit
     * writes the don't-show preference only when gotoMarket returned 0.
     */
    private void openPlayStore() {

        saveAndExit(false);
        int googlePlayMarkRes = GOOGLEPLAY_CODE_ERR;
        if (!StringUtil.isBlank(serPkg)) {
            googlePlayMarkRes = MarketUtil.gotoMarket(GoogleRating.this, serPkg, "com.android.vending", false);
        } else if (!StringUtil.isBlank(mNormalPac)) {
            googlePlayMarkRes = MarketUtil.gotoMarket(GoogleRating.this, mNormalPac, "com.android.vending", false);
        }
        boolean googlePlayInstalled = googlePlayMarkRes == GOOGLEPLAY_CODE_SUCCESS;
        Log.i(TAG, "goToMarket res:" + googlePlayMarkRes);
        saveAndExit(googlePlayInstalled);
    }

    /**
     * Trims the text; if nothing is left, it shows a prompt from resources or the English default
     * and keeps the screen open. Otherwise the feedback is sent as a custom SDK event with the
     * device uid, the text, the rating as a string (3.5 becomes "3.5") and ratingByUser as "1" or
     * "0". Success shows a toast and turns the screen off for good, while an exception shows a
     * failure toast and leaves the screen open.
     */
    private void submitFeedback(String feedback, float rating) {
        String fixedFeedback = feedback.trim();
        if (StringUtil.isEmpty(fixedFeedback)) {
            String res = ResourceUtil.getResourceString(this, "branelin_play_dialog_rate_tip_input_msg");
            if (StringUtil.isBlank(res)) {
                res = "Please input your feedback";
            }
            toast(res);
            return;
        }
        try {
            FingerInfo finger = FingerInfo.getFinger(this);
            String puid = finger.getUid(this);
            Map params = new HashMap();
            params.put("puid", puid);
            params.put("feedback", fixedFeedback);
            params.put("rating", String.valueOf(rating));
            params.put("ratingByUser", String.valueOf(ratingByUser ? 1 : 0));
            BranelinSDKEvents.logCustomEvent("SDK_feedbackInfo_upload", params);

            toast(ResourceUtil.getResourceString(GoogleRating.this, "branelin_play_dialog_rate_tip_sent_suc", "Sent successfully"));
            saveAndExit(true);
        } catch (Exception e) {
            toast(ResourceUtil.getResourceString(GoogleRating.this, "branelin_play_dialog_rate_tip_sent_failed", "Failed to send"));
            Log.e(TAG, "submitFeedback---" + e.toString());
        }
    }


    /**
     * @param dontShowNextTime 为true则不再显示
     */
    private void saveAndExit(boolean dontShowNextTime) {
        if (dontShowNextTime) {
            setDontShow(this);
        }
        // Finishing happens whatever the flag is.
        finish();
    }

    public void toast(String msg) {
        ToastUtil.center(msg, this);
    }

    private void hideSoftInput(View v) {
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the given view's window token, so the keyboard opened for etFeedback is closed when
        // returning to rate mode.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
