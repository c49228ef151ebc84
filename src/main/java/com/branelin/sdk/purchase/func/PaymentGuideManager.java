/*
 * Decides whether to show the post-payment guide popup and keeps the persisted counters behind
 * that decision. PaymentListManager stores the server's guide configuration through setGuideInfo
 * once payment methods load. showPaymentFinishGuidePopup later runs the frequency rules, each
 * through an IFrequenciesStrategy chosen by its period string. It shows the popup only if they
 * pass, then bumps the day, week and month counters in preferences and deletes the previous
 * period's keys.
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.base.log.config.ApplicationContextHolder;
import com.base.util.LogUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.sdk.purchase.PaymentGuideInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentGuideManager {

    private PaymentGuideInfo guideInfo;

    /**
     * One Calendar for the whole process, handed out by getCalendar. showPaymentFinishGuidePopup
     * moves its time, so any other user sees whatever time was last set.
     */
    private static final Calendar calendar = Calendar.getInstance();

    private PaymentGuideManager() {
    }

    private static class Holder {
        public static PaymentGuideManager instance = new PaymentGuideManager();
    }

    public static PaymentGuideManager getInstance() {
        return Holder.instance;
    }

    public static Calendar getCalendar() {
        return calendar;
    }

    void setGuideInfo(PaymentGuideInfo guideInfo) {
        this.guideInfo = guideInfo;
    }

    public void showPaymentFinishGuidePopup(final Activity activity) {
        if (guideInfo == null) {
            LogUtil.d("purchase", "payment guide popup is not configured");
            return;
        }

        List<PaymentGuideInfo.Frequencies> frequenciesList = guideInfo.getFrequenciesList();

        // canPass starts false, so an empty rule list shows nothing, and the loop stops at the
        // first failing rule. An entry whose period is not P1D, P1W or P30D leaves the previous
        // result as it was, so at the head of the list it counts as failure.
        boolean canPass = false;
        for (int i = 0; i < frequenciesList.size(); i++) {
            PaymentGuideInfo.Frequencies frequencies = frequenciesList.get(i);

            IFrequenciesStrategy strategy = null;
            switch (frequencies.getPeriod()) {
                case "P1D":
                    strategy = new P1DFrequencies(frequencies.getCount());
                    break;
                case "P1W":
                    strategy = new P1WFrequencies(frequencies.getCount());
                    break;
                case "P30D":
                    strategy = new P30DFrequencies(frequencies.getCount());
                    break;
            }

            if (strategy != null) {
                canPass = checkFrequencies(strategy);
            }

            if (!canPass) {
                break;
            }
        }

        if (!canPass) {
            LogUtil.d("purchase", "no pass guide rules");
            return;
        }

        // The listener logs the close and opens the guide URL with a VIEW intent; a URL that
        // cannot be parsed or handled is caught and only printed.
        new PaymentFinishGuidePopup(activity, guideInfo, new PaymentFinishGuidePopup.OnGuideListener() {
            @Override
            public void onDismiss() {
                BranelinSDKEvents.logCustomEvent("Boot_screen_closed", null);
            }

            @Override
            public void onGuide(String url) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).show();

        BranelinSDKEvents.logCustomEvent("Boot_screen_view", null);

        // This is the shared static Calendar, reset to now. Counters are bumped only after the
        // popup is shown, so the rule checks above saw the counts from before this display.
        // Calendar.MONTH is zero-based, so the month part of each key runs from 0 to 11.
        Calendar calendar = PaymentGuideManager.getCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int weekNumber = calendar.get(Calendar.WEEK_OF_YEAR);

        //update count
        int dayCount = PreferencesUtil.getInt(ApplicationContextHolder.get(), "day_count_of_guide_popup_" + year + month + day, 0);
        int weekCount = PreferencesUtil.getInt(ApplicationContextHolder.get(), "week_count_of_guide_popup_" + year + weekNumber, 0);
        int monthCount = PreferencesUtil.getInt(ApplicationContextHolder.get(), "month_count_of_guide_popup_" + year + month, 0);
        // Each key embeds its current period, so a new day, week or month starts from zero without
        // an explicit reset.
        Map<String, Integer> countMap = new HashMap<>();
        countMap.put("day_count_of_guide_popup_" + year + month + day, ++dayCount);
        countMap.put("month_count_of_guide_popup_" + year + month, ++monthCount);
        countMap.put("week_count_of_guide_popup_" + year + weekNumber, ++weekCount);
        for (Map.Entry<String, Integer> count : countMap.entrySet()) {
            PreferencesUtil.putInt(ApplicationContextHolder.get(), count.getKey(), count.getValue());
        }
        LogUtil.d("purchase", "update guide count for year:" + year + "---month:" + month + "---day:" + day + "---weekNumber:" + weekNumber);
        LogUtil.d("purchase", "update guide---dayCount:" + dayCount + "---weekCount:" + weekCount + "---monthCount:" + monthCount);

        //delete outdated count
        calendar.add(Calendar.DATE, -1);

        // The calendar was stepped back one day, so these fields describe yesterday. A key is
        // deleted only when yesterday lies in another day, month or week, so the month key goes
        // only on a month's first day and the week key only on a week's first day.
        int lastYear = calendar.get(Calendar.YEAR);
        int lastMonth = calendar.get(Calendar.MONTH);
        int lastDate = calendar.get(Calendar.DAY_OF_MONTH);
        int lastWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        LogUtil.d("purchase", "last date---year:" + lastYear + "---month:" + lastMonth + "---weekNumber:" + lastWeek + "---day:" + lastDate);

        List<String> deleteKeys = new ArrayList<>();
        if (lastYear != year || lastMonth != month || lastDate != day) {
            deleteKeys.add("day_count_of_guide_popup_" + lastYear + lastMonth + lastDate);
        }
        if (lastYear != year || lastMonth != month) {
            deleteKeys.add("month_count_of_guide_popup_" + lastYear + lastMonth);
        }
        if (lastYear != year || lastWeek != weekNumber) {
            deleteKeys.add("week_count_of_guide_popup_" + lastYear + lastWeek);
        }
        for (String key : deleteKeys) {
            PreferencesUtil.removeKey(ApplicationContextHolder.get(), key);
        }
    }

    private boolean checkFrequencies(IFrequenciesStrategy strategy) {
        return strategy.canPass();
    }

    interface IFrequenciesStrategy {
        boolean canPass();
    }
}
