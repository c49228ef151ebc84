/*
 * Shows a two-state rating prompt and records the user's choice. openRatingView starts the screen
 * only from an Activity and only when isRatingEnabled allows it, while openMarketRating skips the
 * screen and opens the store directly. Inside the screen, showRatingView and showFeedbackView swap
 * which widgets are visible, the rate button opens the store through goToMarket, and submit
 * records the typed feedback and star rating as a custom event. finishRating closes the screen
 * and, when asked, writes false to the preference so the prompt is not offered again.
 */
package com.branelin.sdk.rating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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

import androidx.core.content.ContextCompat;

import com.base.device.FingerInfo;
import com.base.util.LogUtil;
import com.base.util.MarketUtil;
import com.base.util.ResourceUtil;
import com.base.util.StringUtil;
import com.base.util.io.PreferencesUtil;
import com.base.util.ui.ToastUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.sdk.R;
import com.branelin.sdk.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Rating prompt screen. enableRating and ratingPackage are set from outside. The prompt appears
 * only while enableRating is true and the KEY_SHOULD_SHOW preference, default true, has not been
 * cleared by finishRating(true).
 */
public class RatingActivity extends BaseActivity {

    private static final String TAG = "RatingActivity";
    /**
     * Preference key read by isRatingEnabled and written by disableRatingPrompt.
     */
    private static String showKey = "KEY_SHOULD_SHOW";
    /**
     * Filled from the context by isRatingEnabled and openMarketRating; used as the market target
     * when ratingPackage is blank.
     */
    private static String packageName = "";
    public static String ratingPackage;
    public static boolean enableRating;

    private TextView titleView;
    private TextView contentView;
    private RatingBar ratingBar;
    private EditText feedbackInput;
    private Button rateButton;
    private Button feedbackButton;
    private Button submitButton;
    private Button feedbackBackButton;
    private ImageView starImage;
    //是否被用户评价过
    private boolean hasRated = false;


    /**
     * Besides deciding, this refreshes packageName, which goToMarket later relies on. A missing
     * preference counts as true, so a fresh install shows the prompt.
     */
    private static boolean isRatingEnabled(Context context) {
        if (context == null) {
            LogUtil.e("RatingActivity-context-nul");
            return false;

        }
        if(!enableRating){
            Log.d(TAG,"RatingActivity--enableRating--false");
            return false;
        }
        packageName = context.getPackageName();
        return PreferencesUtil.getBoolean(context, showKey, true);
    }


    /**
     * No new-task flag is added, so the context must be an Activity; openRatingView checks that
     * before calling.
     */
    private static void launchRatingActivity(Context context) {
        Intent intent = new Intent(context, RatingActivity.class);
        context.startActivity(intent);
    }


    /**
     * Rating state: explanatory text, star image, and the feedback and rate buttons;
     * showFeedbackView is its exact inverse. The keyboard is hidden because the input field it
     * served is now gone.
     */
    public void showRatingView() {
        titleView.setBackground(ContextCompat.getDrawable(this, ResourceUtil.getIdByReflection(this, "drawable", "ask_rate_title_background")));
        contentView.setVisibility(View.VISIBLE);
        ratingBar.setVisibility(View.GONE);
        feedbackInput.setVisibility(View.GONE);
        feedbackButton.setVisibility(View.VISIBLE);
        rateButton.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.GONE);
        starImage.setVisibility(View.VISIBLE);
        feedbackBackButton.setVisibility(View.GONE);
        hideKeyboard(feedbackInput);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        BranelinSDKEvents.logCustomEvent("SDK_RatingViewShown",null);
    }


    /**
     * 禁止后续提示评论
     *
     * @param context {@link Context}
     */
    private void disableRatingPrompt(Context context) {
        PreferencesUtil.putBoolean(context, showKey, false);
    }


    /**
     * 如果满足条件，弹出询问窗口
     *
     * @param context {@link Context}
     * @return true表示已弹出询问窗口，false表示未处理
     */
    public static boolean openRatingView(Context context) {
        // The call event is logged before any check, so refused calls are counted too.
        BranelinSDKEvents.logCustomEvent("SDK_openRatingViewCall",null);

        // Any exception, including one from starting the activity, becomes false instead of
        // reaching the caller.
        try {
            if (context == null) {
                LogUtil.e("RatingActivity-context-nul");
                return false;
            }
            if (!(context instanceof Activity)) {
                LogUtil.e("RatingActivity-context-not-act");
                return false;
            }
            if (isRatingEnabled(context)) {
                launchRatingActivity(context);
                return true;
            } else {
                Log.e(TAG, "RatingActivity---showDialogWhenLoginIfSuitable---Context is not instanceof Activity");
                return false;
            }
        } catch (Exception e) {
            LogUtil.d(TAG + "-showIfSuit-e:" + e.toString());
            return false;
        }
    }


    /**
     * 跳转到应用市场
     */
    private void goToMarket() {
        boolean isSuc = false;
        int res = -2;
        // The screen is closed before the store opens and closed again below with the result. Only
        // a return of 0 from gotoMarket disables future prompts, so a failed store launch leaves
        // the prompt enabled.
        finishRating(false);
        // ratingPackage wins over the app's own package name; if both are blank, res stays -2.
        if(!StringUtil.isBlank(ratingPackage)){
            res = MarketUtil.gotoMarket(RatingActivity.this, ratingPackage, "com.android.vending", false);
        }else if (!StringUtil.isBlank(packageName)) {
            res = MarketUtil.gotoMarket(RatingActivity.this, packageName, "com.android.vending", false);
        }
        Log.i(TAG, "goToMarket res:" + res);
        isSuc = (res == 0 ? true : false);
        finishRating(isSuc);
    }


    /**
     * 界面初始化
     */
    public void initViews() {
        // Everything sits in one try, so if a view is missing, the steps after it are skipped and
        // later buttons get no listeners, while the activity still opens.
        try {
            titleView = findViewById(ResourceUtil.getIdByReflection(this, "id", "tv_asktobingaccount_title"));
            contentView = findViewById(ResourceUtil.getIdByReflection(this, "id", "tv_asktorate_content"));
            ratingBar = findViewById(ResourceUtil.getIdByReflection(this, "id", "branelin_play_dialog_ask_rate_rating_bar"));
            // Tints layer 2 of the bar's progress drawable, which for a standard RatingBar is the
            // filled-star layer. This assumes the drawable is a LayerDrawable with at least three
            // layers.
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            Drawable star = stars.getDrawable(2);
            star.setColorFilter(0xFF189958, PorterDuff.Mode.SRC_ATOP);
            feedbackInput = findViewById(ResourceUtil.getIdByReflection(this, "id", "branelin_play_dialog_ask_rate_et_feedback"));
            feedbackButton = findViewById(ResourceUtil.getIdByReflection(this, "id", "branelin_play_bt_ask_rate_feedback"));
            rateButton = findViewById(ResourceUtil.getIdByReflection(this, "id", "bt_asktorate_torate"));
            submitButton = findViewById(ResourceUtil.getIdByReflection(this, "id", "bt_asktorate_feedback_submit"));
            feedbackBackButton = findViewById(ResourceUtil.getIdByReflection(this, "id", "bt_asktorate_feedback_back"));
            starImage = findViewById(ResourceUtil.getIdByReflection(this, "id", "branelin_play_dialog_ask_rate_img_star"));

            // fromUser is ignored, so rating changes made in code also set hasRated.
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // 星级变化时，记录用户已评分
                    hasRated = true;
                }
            });


            feedbackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        BranelinSDKEvents.logCustomEvent("SDK_RatingClickFeedback",null);
                        showFeedbackView();
                    } catch (Exception e) {
                        LogUtil.e("closeRatingActivity--error:" + e.toString());
                    }
                }
            });

            feedbackBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        BranelinSDKEvents.logCustomEvent("SDK_RatingClickBack",null);
                        showRatingView();
                    } catch (Exception e) {
                        LogUtil.e("closeRatingActivity--error:" + e.toString());
                    }
                }
            });

            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        BranelinSDKEvents.logCustomEvent("SDK_RatingClickRate",null);
                        goToMarket();
                    } catch (Exception e) {
                        LogUtil.e("closeRatingActivity--error:" + e.toString());
                    }
                }
            });

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        BranelinSDKEvents.logCustomEvent("SDK_RatingClickSubmit",null);
                        String feedback = feedbackInput.getText().toString();
                        // The 200-character limit is checked on the raw text before submitFeedback
                        // trims it, so surrounding spaces count toward it.
                        if (feedback.length() > 200) {
                            String resourceString = ResourceUtil.getResourceString(RatingActivity.this, "branelin_play_dialog_rate_tip_more_than", "More than 200 words");
                            showToast(resourceString);
                            return;
                        }
                        float rating = ratingBar.getRating();
                        submitFeedback(feedback, rating);
                    } catch (Exception e) {
                        LogUtil.e("cls-e:" + e.toString());
                    }

                }
            });
            Button cancelButton = findViewById(ResourceUtil.getIdByReflection(this, "id", "bt_asktorate_feedback_cancel"));
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        BranelinSDKEvents.logCustomEvent("SDK_RatingClickCancel",null);
                        // Closes without disabling, so openRatingView can show the prompt again.
                        finishRating(false);
                    } catch (Exception e) {
                        LogUtil.e("closeRatingActivity--error:" + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.e(TAG + "--initView--error:" + e.toString());
        }
    }


    /**
     * 评论操作
     * `直接跳转至市场评论页面`
     * @param context {@link Context}
     * @return true表示已启用评分并尝试跳转市场，false表示未启用评分或出错
     */
    public static boolean openMarketRating(Context context) {
        // Unlike openRatingView, this ignores the KEY_SHOULD_SHOW preference and never clears it.
        // It also returns true even when no store was opened, because res is only logged.
        BranelinSDKEvents.logCustomEvent("SDK_openRatingCall",null);

        try {
            if (context == null) {
                LogUtil.e("RatingActivity-context-nul");
                return false;
            }
            if(!enableRating){
                Log.e(TAG, "RatingActivity---showDialogWhenLoginIfSuitable---false");
                return false;
            }
            // Logged under the same event name as the in-screen rate button, so both paths count
            // as one action.
            BranelinSDKEvents.logCustomEvent("SDK_RatingClickRate",null);
            packageName = context.getPackageName();
            int res = -2;
            if(!StringUtil.isBlank(ratingPackage)){
                res = MarketUtil.gotoMarket(context, ratingPackage, "com.android.vending", false);
            }else if (!StringUtil.isBlank(packageName)) {
                res = MarketUtil.gotoMarket(context, packageName, "com.android.vending", false);
            }
            Log.i(TAG, "goToMarket res:" + res);
            return true;
        } catch (Exception e) {
            LogUtil.d(TAG + "-showIfSuit-e:" + e.toString());
            return false;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.branelin_play_dialog_ask_to_rate;
    }

    /**
     * 反馈功能
     */
    private void submitFeedback(String feedback, float rating) {

        // Whitespace-only input counts as empty and shows a hint, falling back to English text
        // when the resource string is blank.
        String msg = feedback;
        msg = msg.trim();
        if (StringUtil.isEmpty(msg)) {
            String tip = ResourceUtil.getResourceString(RatingActivity.this, "branelin_play_dialog_rate_tip_input_msg");
            if (StringUtil.isBlank(tip)) {
                tip = "Please input your feedback";
            }
            showToast(tip);
            return;
        }
        try {
            // The feedback is recorded only as the SDK_feedbackInfo_upload custom event. Example:
            // a rating of 3.5 with the stars touched gives rating "3.5" and ratingByUser "1".
            // Success disables future prompts, while any exception shows the failure toast and
            // keeps the screen open.
            String uid = FingerInfo.getFinger(RatingActivity.this).getUid(RatingActivity.this);
            Map<String, String> info = new HashMap<>();
            info.put("puid", uid);
            info.put("feedback", msg);
            info.put("rating", String.valueOf(rating));
            info.put("ratingByUser", String.valueOf(hasRated ? 1 : 0));
            BranelinSDKEvents.logCustomEvent("SDK_feedbackInfo_upload", info);
            String sentSuc = ResourceUtil.getResourceString(RatingActivity.this, "branelin_play_dialog_rate_tip_sent_suc", "Sent successfully");
            showToast(sentSuc);
            finishRating(true);
        } catch (Exception e) {
            String sentFail = ResourceUtil.getResourceString(RatingActivity.this, "branelin_play_dialog_rate_tip_sent_failed", "Failed to send");
            showToast(sentFail);
            Log.e(TAG, "submitFeedback---" + e.toString());
        }
    }

    /**
     * The preference is written before finish. With false the prompt stays eligible for the next
     * openRatingView.
     */
    private void finishRating(boolean needDisablePrompt) {
        if (needDisablePrompt) {
            disableRatingPrompt(this);
        }
        this.finish();
    }

    public void showToast(String msg) {
        ToastUtil.center(msg, this);
    }

    private void hideKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showFeedbackView() {
        titleView.setBackground(ContextCompat.getDrawable(this, ResourceUtil.getIdByReflection(this, "drawable", "ask_rate_feedback_title_background")));
        contentView.setVisibility(View.GONE);
        ratingBar.setVisibility(View.VISIBLE);
        feedbackInput.setVisibility(View.VISIBLE);
        feedbackButton.setVisibility(View.GONE);
        rateButton.setVisibility(View.GONE);
        submitButton.setVisibility(View.VISIBLE);
        starImage.setVisibility(View.GONE);
        feedbackBackButton.setVisibility(View.VISIBLE);
    }
}
