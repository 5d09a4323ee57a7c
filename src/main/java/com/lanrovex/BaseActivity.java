/*
 * Base screen that sets up the shared image loader on first creation, hands out the ad objects,
 * and routes runtime permission requests to a callback. checkPermissions stores the callback and
 * starts the system request. onRequestPermissionsResult picks that callback up once, clears it,
 * and reports whether every permission was granted. Only one request can be pending at a time,
 * because a second checkPermissions call replaces the stored callback.
 */
package com.lanrovex;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.libwork.libcommon.AdController;
import com.libwork.libcommon.AdManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * What every screen shares: the ad layer, runtime permissions and the image loader's start.
 */
public class BaseActivity extends Activity {
    /**
     * Request code that onRequestPermissionsResult uses to recognise answers to checkPermissions.
     * Results that carry any other code are ignored.
     */
    private static final int PERMISSIONS_REQUEST = 1;

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    private AdController adController;
    /**
     * Callback of the request in progress, or null when none is waiting. It is set in
     * checkPermissions and cleared as soon as the answer arrives.
     */
    private PermissionCallback permissionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ImageLoader is a process-wide singleton, so only the first screen created initialises
        // it. Later screens skip the call instead of initialising it again.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
    }

    public AdManager getAdManager() {
        return AdManager.getInstance();
    }

    public AdController getAdController() {
        // The controller is made on first use and then reused for the whole life of this activity.
        if (adController == null) {
            adController = new AdController();
        }
        return adController;
    }

    /**
     * Asks for the missing permissions: onGranted when none is missing or all are granted, onDenied
     * otherwise.
     */
    public void checkPermissions(List<String> missing, PermissionCallback callback) {
        // With nothing missing there is no system request, so onGranted runs right away, on the
        // caller's thread.
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        permissionCallback = callback;
        requestPermissions(missing.toArray(new String[0]), PERMISSIONS_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A stale or foreign answer, or one with no waiting callback, is dropped without calling
        // anything.
        if (requestCode != PERMISSIONS_REQUEST || permissionCallback == null) {
            return;
        }
        PermissionCallback callback = permissionCallback;
        // The field is cleared before the callback runs, so a callback that calls checkPermissions
        // again stores its new callback safely.
        permissionCallback = null;
        // An empty result array counts as denied, because the request was interrupted. Example:
        // results [GRANTED, DENIED] start true, stay true, then become false, so onDenied runs.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }
}
