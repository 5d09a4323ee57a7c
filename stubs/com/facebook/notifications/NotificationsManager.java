// Stand-in for Facebook's in-app notification cards (a push service, not rebuilt here): there is
// never a card to present.
package com.facebook.notifications;

import android.app.Activity;
import android.content.Intent;

public class NotificationsManager {
    public static boolean presentCardFromNotification(Activity activity) {
        return false;
    }

    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // This always reports the result as not handled, whatever the request code.
        return false;
    }
}
