package com.branelin.sdk.purchase.func;

import com.base.log.config.ApplicationContextHolder;
import com.base.util.io.PreferencesUtil;

import java.util.Calendar;

/**
 * Guide rule for period P30D: the popup may show while it has shown fewer than count times this
 * month (the count PaymentGuideManager keeps in preferences).
 */
class P30DFrequencies implements PaymentGuideManager.IFrequenciesStrategy {
    private final int count;

    P30DFrequencies(int count) {
        this.count = count;
    }

    @Override
    public boolean canPass() {
        Calendar calendar = PaymentGuideManager.getCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int shown = PreferencesUtil.getInt(ApplicationContextHolder.get(), "month_count_of_guide_popup_" + year + month, 0);
        return shown < count;
    }
}
