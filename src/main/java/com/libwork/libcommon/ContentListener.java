/*
 * Callbacks that a screen gets during a content refresh.
 */
package com.libwork.libcommon;

/**
 * A screen that follows a content refresh (see AppUtils.refreshData).
 */
public interface ContentListener {
    void onCheckStart();

    void showAds();

    void onContentLoaded();
}
