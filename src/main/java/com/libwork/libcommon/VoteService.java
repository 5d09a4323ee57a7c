/*
 * Sends votes to the content service as form posts built from an id, a key and a value, using
 * AppUtils.request. Each vote runs on its own thread, and the answer goes back on the main thread.
 */
package com.libwork.libcommon;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Sends an item's vote to the content service.
 */
public class VoteService {
    /**
     * A single eager instance. getInstance ignores its Context.
     */
    private static final VoteService instance = new VoteService();

    public static VoteService getInstance(Context context) {
        return instance;
    }

    /**
     * POSTs the vote off the main thread; the callback, when there is one, gets the service's answer,
     * or null when the vote failed, on the main thread.
     */
    public void sendVote(Context context, final Callback<String> callback, String id, String key, String value) {
        final String url = AppUtils.getServiceUrl(context) + "/vote";
        // Each part is URL-encoded, so an "&" or "=" inside a value cannot break the form into
        // extra fields.
        final String form = "id=" + Uri.encode(id) + "&key=" + Uri.encode(key) + "&value=" + Uri.encode(value);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer = null;
                try {
                    // A failed request, whether from a network error or a non-2xx status, leaves
                    // the answer null.
                    answer = AppUtils.request(url, form);
                } catch (IOException e) {
                }
                final String result = answer;
                // A null callback makes the vote fire-and-forget, with nothing posted back.
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(result);
                        }
                    });
                }
            }
        }).start();
    }
}
