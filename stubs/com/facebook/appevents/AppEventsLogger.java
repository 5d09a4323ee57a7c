// Stand-in for Facebook's analytics logger (an analytics service, not rebuilt here): it records
// nothing and sends nothing.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void setUserID(String id) {
    }

    public void logPushNotificationOpen(Bundle payload, String action) {
    }
}
