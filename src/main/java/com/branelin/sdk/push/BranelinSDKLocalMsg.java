package com.branelin.sdk.push;

import com.base.IPublic;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A local notification: identify (one notification per id; a new one with the same id replaces
 * it), title, content, fire time and extra data (the payload handed to the app on click).
 * fireDate is "yyyy-MM-dd HH:mm[:ss]" in local time, a Unix time in seconds or milliseconds, or a
 * number of seconds from now (below 1000000000); it is kept as date ("yyyy-MM-dd"), hour and min,
 * which stay null when fireDate does not parse.
 */
public class BranelinSDKLocalMsg implements IPublic {

    private final String identify;
    private final String title;
    private final String content;
    private final String extraData;
    private String date;
    private String hour;
    private String min;

    public BranelinSDKLocalMsg(String identify, String title, String content, String fireDate, String extraData) {
        this.identify = identify;
        this.title = title;
        this.content = content;
        this.extraData = extraData;
        Date fireTime = parseFireDate(fireDate);
        if (fireTime != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(fireTime);
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(fireTime);
            hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
            min = String.valueOf(calendar.get(Calendar.MINUTE));
        }
    }

    private static Date parseFireDate(String fireDate) {
        if (fireDate == null) {
            return null;
        }
        String text = fireDate.trim();
        try {
            long number = Long.parseLong(text);
            if (number >= 1000000000000L) {
                return new Date(number);
            } else if (number >= 1000000000L) {
                return new Date(number * 1000);
            }
            return new Date(System.currentTimeMillis() + number * 1000);
        } catch (NumberFormatException e) {
            // not a number: a date text
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                return format.parse(text);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    public String getIdentify() {
        return identify;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getDate() {
        return date;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }
}
