package com.branelin.sdk.purchase.func;

import com.base.log.config.ApplicationContextHolder;
import com.base.util.io.PreferencesUtil;

import java.util.Calendar;

/**
 * Guide rule for period P1D: the popup may show while it has shown fewer than count times this
 * day (the count PaymentGuideManager keeps in preferences).
 */
class P1DFrequencies implements PaymentGuideManager.IFrequenciesStrategy {
    private final int count;

    P1DFrequencies(int count) {
        this.count = count;
    }

    @Override
    public boolean canPass() {
        Calendar calendar = PaymentGuideManager.getCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int shown = PreferencesUtil.getInt(ApplicationContextHolder.get(), "day_count_of_guide_popup_" + year + month + day, 0);
        return shown < count;
    }
}
