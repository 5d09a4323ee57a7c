/*
 * Static helpers for user-facing messages: toasts, locale-formatted numbers, scheduling of the
 * daily reminder alarm that DailyNotificationReceiver answers, and opening the Google+ page
 * through CommonUtils.openUrl. The methods share no state.
 */
package com.lanrovex.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.libwork.libcommon.AppPreferences;
import com.libwork.libcommon.CommonUtils;
import com.xihan.chotoder_chora.R;

import java.text.NumberFormat;
import java.util.Calendar;

/**
 * Messages to the user: toasts, numbers for display, the daily notification and the Google+ page.
 */
public class MessageHelper {

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showToast(Context context, String text, int duration, int gravity) {
        Toast toast = Toast.makeText(context, text, duration);
        // The x and y offsets are zero, so the toast sits exactly at the given gravity.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * The number in this locale's digits, with grouping separators when grouped; text that is not a
     * whole number is given back as it is.
     */
    public static String formatNumber(String number, boolean grouped) {
        try {
            // An integer format for the default locale, which supplies that locale's digits and
            // grouping separator.
            NumberFormat format = NumberFormat.getIntegerInstance();
            format.setGroupingUsed(grouped);
            // Surrounding spaces are trimmed before parsing. Example: " 1234567 " grouped gives
            // "1,234,567" in an English locale, and "1234567" without grouping.
            return format.format(Long.parseLong(number.trim()));
        } catch (NumberFormatException e) {
            // Decimals, words and numbers out of long range such as "12.5" or "abc" fail to parse,
            // so they come back unchanged.
            return number;
        }
    }

    /**
     * Sets a daily alarm at that hour and minute, from the next time it comes, whose receiver posts
     * the notification.
     */
    public static void scheduleDailyNotification(Context context, int hour, int minute) {
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, minute);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // If the time today has passed or is exactly now, the first alarm moves to tomorrow.
        // Example: at 21:00, asking for 08:30 sets the first alarm for tomorrow at 08:30.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Request code 0 and FLAG_UPDATE_CURRENT give the same PendingIntent on every call, so
        // scheduling again replaces the earlier alarm instead of adding another.
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0,
                new Intent(context, DailyNotificationReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at the given wall-clock time, and the alarm then repeats
        // every day.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarm);
    }

    /**
     * Opens the Google+ page: the url given, else pref GPLUS_URL, else apphttp_url.
     */
    public static void openGooglePlus(Context context, String url) {
        if (url == null) {
            // The stored GPLUS_URL wins over the built-in string resource, which is used only when
            // no value was saved.
            url = AppPreferences.getInstance(context).getString("GPLUS_URL",
                    context.getString(R.string.apphttp_url));
        }
        CommonUtils.openUrl(context, url);
    }
}
