/*
 * Static helpers for sharing and social links. They hand text to a callback, open a share chooser
 * with the app's store listing, open the page built from two string resources, and fill an ad
 * holder with the launcher icon when an ad fails to load.
 */
package com.lanrovex.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.libwork.libcommon.AppUtils;
import com.libwork.libcommon.Callback;
import com.libwork.libcommon.CommonUtils;
import com.xihan.chotoder_chora.R;

/**
 * Sharing the app and its items, the Facebook page, and the launcher icon where an ad could not come.
 */
public class ShareHelper {

    /**
     * Hands the text to share to the callback: null when there is nothing to share.
     */
    public static void shareText(Context context, String text, Callback<String> callback) {
        // Whitespace-only text counts as empty. Example: "  " gives null, while " hi " is passed
        // on as it is, untrimmed.
        callback.onComplete(text == null || text.trim().length() == 0 ? null : text);
    }

    /**
     * Opens a share chooser with the app's store link.
     */
    public static void shareApp(Context context) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, CommonUtils.getShareSubject(context));
        // The text is the app name followed by the store listing address built from this package
        // name.
        share.putExtra(Intent.EXTRA_TEXT, CommonUtils.getShareSubject(context)
                + " https://play.google.com/store/apps/details?id=" + context.getPackageName());
        Intent chooser = Intent.createChooser(share, context.getString(R.string.share_using));
        // The new-task flag lets the chooser start from a non-activity context such as the
        // application.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void likeApp(Context context) {
        // The link is the page base string followed by the page id, joined with no separator.
        CommonUtils.openUrl(context, context.getString(R.string.fbweb_pagelink) + context.getString(R.string.fb_pageid));
    }

    /**
     * Puts the launcher icon in the holder.
     */
    public static void showFallbackAd(Context context, View holder) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 30 dp becomes pixels for this screen. Example: with density 2.0 this is 60 px on every
        // side.
        int pad = AppUtils.dpToPx(context, 30.0F);
        imageView.setPadding(pad, pad, pad, pad);
        // The highest-density copy of the icon is used, so FIT_CENTER scales it down rather than
        // up.
        imageView.setImageDrawable(ResourcesCompat.getDrawableForDensity(context.getResources(), R.mipmap.ic_launcher, DisplayMetrics.DENSITY_XXXHIGH,
                context.getTheme()));
        ((ViewGroup) holder).removeAllViews();
        ((ViewGroup) holder).addView(imageView);
    }
}
