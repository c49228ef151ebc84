/*
 * Popup that collects a date from a date picker and, on confirm, stores it together with a shown
 * flag in preferences under keys prefixed by the current account's uid. Cancel only closes the
 * popup. Both buttons close it through dismiss, so the dismiss listener is notified either way. In
 * landscape the card is resized to fit the screen height.
 */
package com.branelin.sdk.special_popup;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.ui.DensityUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.sdk.R;
import com.branelin.sdk.date_picker.DatePickerView;

import java.util.Calendar;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 日本充值限制弹窗
 */
public class JPRechargeLimitPopup extends BasePopup {

    /**
     * Last date the picker reported, as {year, month, day} with the month counted from 1.
     */
    private int[] selectDate;

    public JPRechargeLimitPopup(Activity activity, OnDismissListener listener) {
        super(activity, listener);
    }

    @Override
    public int getPopupLayoutId() {
        return R.layout.popup_recharge_limit;
    }

    @Override
    public void initView(View view) {
        View rootView = view.findViewById(R.id.root_recharge_limit);

        // In landscape the root becomes 346dp wide and full height with 21dp top and bottom
        // margins; the cast assumes the root's parent is a FrameLayout.
        if (view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
            layoutParams.width = DensityUtil.dip2px(view.getContext(), 346);
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.setMargins(0, DensityUtil.dip2px(view.getContext(), 21), 0, DensityUtil.dip2px(view.getContext(), 21));
            rootView.setLayoutParams(layoutParams);
        }

        DatePickerView datePickerView = view.findViewById(R.id.date_picker_view);
        datePickerView.setListener(new Function1<int[], Unit>() {
            @Override
            public Unit invoke(int[] ints) {
                selectDate = ints;
                return null;
            }
        });

        TextView btnConfirm = view.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = BranelinSDKAccessToken.currentAccessToken().getUid();
                // Both keys start with the uid, so each account keeps its own answer.
                String KEY_JP_RECHARGE_LIMIT_AGE = uid + "_jp_rechargeLimitAge";
                String KEY_IS_SHOW_JP_RECHARGE_LIMIT_POPUP = uid + "_isShowJPRechargeLimitPopup";
                // The shown flag is written before the date is computed and stored.
                PreferencesUtil.putBoolean(view.getContext(), KEY_IS_SHOW_JP_RECHARGE_LIMIT_POPUP, true);
                Calendar calendar = Calendar.getInstance();
                // Calendar months start at 0, so a picked {2000, 4, 15} is set as (2000, 3, 15),
                // which is April 15, 2000. The time of day stays at the current time, and the
                // epoch milliseconds of that moment are stored.
                calendar.set(selectDate[0], selectDate[1] - 1, selectDate[2]);
                PreferencesUtil.putLong(view.getContext(), KEY_JP_RECHARGE_LIMIT_AGE, calendar.getTimeInMillis());
                dismiss();
            }
        });

        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
