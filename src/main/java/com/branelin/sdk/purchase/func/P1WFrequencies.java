package com.branelin.sdk.purchase.func;

import com.base.log.config.ApplicationContextHolder;
import com.base.util.io.PreferencesUtil;

import java.util.Calendar;

/**
 * Guide rule for period P1W: the popup may show while it has shown fewer than count times this
 * week (the count PaymentGuideManager keeps in preferences).
 */
class P1WFrequencies implements PaymentGuideManager.IFrequenciesStrategy {
    private final int count;

    P1WFrequencies(int count) {
        this.count = count;
    }

    @Override
    public boolean canPass() {
        Calendar calendar = PaymentGuideManager.getCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int weekNumber = calendar.get(Calendar.WEEK_OF_YEAR);
        int shown = PreferencesUtil.getInt(ApplicationContextHolder.get(), "week_count_of_guide_popup_" + year + weekNumber, 0);
        return shown < count;
    }
}
