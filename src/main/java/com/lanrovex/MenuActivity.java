/*
 * Runs the app's launcher menu, which holds the navigation buttons, a banner ad slot and a
 * rotating carousel. onCreate builds the views and buttons and asks for storage permissions; ad
 * setup through AdManager waits until those are granted. A content check then calls back through
 * ContentListener. onCheckStart shows a progress dialog and calls showAds. That sizes the banner
 * to the space the menu leaves and fills the carousel with native ad pages and promo pages.
 * onContentLoaded dismisses the dialog. Fields shared by loadCarouselContent and its ad callbacks
 * track how many carousel pages remain and how many ads have failed.
 */
package com.lanrovex;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.NativeAdView;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.notifications.NotificationsManager;
import com.google.android.gms.plus.PlusOneButton;
import com.libwork.libcommon.AdController;
import com.libwork.libcommon.ContentListener;
import com.libwork.libcommon.DeviceUtils;
import com.libwork.libcommon.AppUtils;
import com.libwork.libcommon.AdManager;
import com.libwork.libcommon.NativeAdLoader;
import com.libwork.libcommon.PromoItem;
import com.libwork.libcommon.db.models.KPCategory;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;
import com.synnapps.carouselview.ViewListener;
import com.lanrovex.utils.AppStateManager;
import com.lanrovex.utils.MessageHelper;
import com.lanrovex.utils.ShareHelper;
import com.xihan.chotoder_chora.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Every activity lifecycle callback is passed on to the AdManager singleton, and each call is
 * wrapped so a failing ad library cannot crash the menu.
 */
public class MenuActivity extends BaseActivity implements ContentListener {
    private static final String TAG = MenuActivity.class.getSimpleName();

    // Progress dialog
    private ProgressDialog progressDialog = null;

    /**
     * Set up in onResume on every resume, because initialize has to run again whenever the
     * activity comes back to the front.
     */
    private PlusOneButton plusOneButton;
    /**
     * Built once in setupButtons. createPromoView reads it for every promo icon, so it must exist
     * before the carousel shows promo pages.
     */
    private DisplayImageOptions imageOptions;

    /**
     * Page count chosen by loadCarouselContent: three ad pages plus the number of promo slots
     * drawn at random. The native ad failure check also reads it.
     */
    int pageTotal;

    // Holds the number of promos
    private int promoCount = 0;
    /**
     * Counts down from promoCount as promos are taken from the end of the promo list. promoCount -
     * promoIndex therefore gives the number of promos placed in the carousel.
     */
    private int promoIndex = 0;
    /**
     * How many extra carousel slots were drawn. Each slot becomes either a promo or another native
     * ad.
     */
    private int randomPromoCount = 0;

    // Carousel view
    private CarouselView carouselView;
    /**
     * Live page count of the carousel. It drops by one each time a native ad page is removed after
     * a load failure.
     */
    int pageCountRemaining;

    // Number of carousel native ads that failed to load
    int failedAdCount;

    // Set once fb ads in the carousel have been given up
    boolean adsDisabled = false;

    /**
     * Any dialog already held is dismissed first, so this field never points to more than one open
     * dialog. The second argument goes straight to setCancelable.
     */
    public void showProgress(String msg, boolean modal) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(modal);
        progressDialog.show();
    }

    /**
     * Safe to call again: after the first dismissal the field is null and the call does nothing.
     */
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * setIntent replaces the stored intent, so a later getIntent sees the notification that
     * brought the activity forward rather than the one that first launched it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        NotificationsManager.presentCardFromNotification(this);
    }

    /**
     * Activity results are handed to the notifications manager so it can finish any flow it began
     * from a notification card.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handle success or failure
        NotificationsManager.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * requestWindowFeature must run before setupViews calls setContentView, because the platform
     * rejects window feature requests once content has been set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Setup our menu screen
        setupViews();
        // setupButtons looks up views from the menu layout, so it relies on setupViews having set
        // the content view first.
        setupButtons();

        // Check for needed permissions
        List<String> missing = new ArrayList<>();
        // Only the permissions this app does not yet hold are passed on to be requested.
        for (String p : PERMISSIONS) {
            if (!DeviceUtils.hasPermission(this, p)) {
                missing.add(p);
            }
        }

        // Request missing permissions
        checkPermissions(missing, new PermissionCallback() {
            @Override
            public void onGranted() {
                try
                {
                    // Ads are started only after the permissions are granted. Any failure in
                    // AdManager.init is ignored and the menu runs without ads.
                    AdManager adManager = AdManager.getInstance();
                    adManager.init(MenuActivity.this);
                } catch(Exception e) {
                    //Failed to init ad controller.
                }
            }

            @Override
            public void onDenied() {
                // The menu cannot run without these permissions, so denying them closes the
                // activity.
                finish();
            }
        });
    }

    /**
     * Setup menu views and headers
     */
    public void setupViews() {
        // The "push" bundle is present only when the launch came from a push notification, and
        // only then is the open recorded in analytics.
        Intent intent = getIntent();
        Bundle extras = intent.getBundleExtra("push");

        if(extras != null)
        {
            //Log push notification
            AppUtils.getAnalytics(this).logPushNotificationOpen(extras, intent.getAction());
        }

        NotificationsManager.presentCardFromNotification(this);

        // The layout is inflated here, so every findViewById in this class depends on this call.
        setContentView(R.layout.menu_screen);

        plusOneButton = findViewById(R.id.plus_one_button);

        carouselView = findViewById(R.id.carouselView);

        /**
         * Setup notifications
         */
        final Calendar c = Calendar.getInstance();

        try
        {
            // The daily local notification is scheduled only when the resource string equals
            // "yes", ignoring case. It uses the current hour and minute, so it fires at the time
            // the menu was last opened. Errors are swallowed.
            if (getString(R.string.allow_local_notification).equalsIgnoreCase("yes"))
            {
                MessageHelper.scheduleDailyNotification(this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
            }
        } catch(Exception e) {

        }
    }

    /**
     * Setup menu screen buttons
     */
    public void setupButtons() {

        // Report user id to fb analytics
        String uid = AppUtils.getUserId(this);
        // The user ID is reported only when it is non-empty. An empty ID leaves the analytics user
        // unset.
        if(uid.length() > 0)
        {
            // Set user identifier for fb analytics
            AppEventsLogger.setUserID(uid);
        }

        // Setup frequency for fullscreen ads
        try {
            // The frequency comes from a string resource. If it cannot be parsed as an integer,
            // the exception is swallowed and the frequency is left as it was.
            AppUtils.setFullscreenAdFrequency(Integer.parseInt(getString(R.string.fullscreenad_frequency)));
        }catch (Exception e) {
            // Integer conversion issue
        }

        //Setup start button
        View startBtn = findViewById(R.id.startBtn);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Initialize category for use in nav controller
                KPCategory category = new KPCategory();

                // The start screen opens at a synthetic top-level category: id 0, parent 0 and no
                // description, titled from a resource string.
                category.id = 0L;
                category.description = "";
                category.parentId = 0L;
                category.title = getString(R.string.chapter_top_title);

                // Category and selection are stored in the shared state manager before
                // startActivity, so they are in place before CategoryActivity is created.
                AppStateManager.getInstance(MenuActivity.this).setCategory(category);
                AppStateManager.getInstance(MenuActivity.this).setSelectedId(0L);

                startActivity(new Intent(MenuActivity.this, CategoryActivity.class));
            }
        });

        //Setup share button
        View shareBtn = findViewById(R.id.sharebtn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.shareApp(MenuActivity.this);
            }
        });

        //Setup new button
        View newBtn = findViewById(R.id.newcontentbtn);
        newBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Offline taps do nothing. Online, the data refresh and a forced ad refresh are
                // started together, and an ad refresh failure is ignored.
                if (AppUtils.isNetworkAvailable(MenuActivity.this)) {
                    AppUtils.refreshData(MenuActivity.this);

                    try {
                        AdManager adManager = AdManager.getInstance();
                        adManager.refresh(MenuActivity.this, true);
                    } catch(Exception e) {
                        //Failed to refresh all ads
                    }
                }
            }
        });

        //Setup more apps button
        View moreAppsBtn = findViewById(R.id.moreAppsBtn);
        moreAppsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The store name resource is turned into a store URL and opened through
                    // handleLink. Any exception leaves the tap with no effect.
                    String homelink = getApplicationContext().getString(R.string.store_name);
                    String uri = AppUtils.getStoreUrl(MenuActivity.this, homelink);

                    AppUtils.handleLink(MenuActivity.this, uri);
                } catch (Exception e) {
                }
            }
        });

        //Setup rating button
        View rateUsBtn = findViewById(R.id.rateusbtn);
        rateUsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.rateApp(MenuActivity.this);
            }
        });

        //Setup like button
        View likeusbtn = findViewById(R.id.likeusbtn);
        likeusbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.likeApp(MenuActivity.this);
            }
        });

        //Setup google plus button
        View gplusbtn = findViewById(R.id.gplusbtn);

        gplusbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageHelper.openGooglePlus(MenuActivity.this, null);
            }
        });

        // Setup carousel
        setupCarousel();

        // Init image loader options
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(100)).build();

        // Refresh data from service
        AppUtils.refreshData(MenuActivity.this);
    }

    /**
     * Offline or default state of the carousel: a single page showing the launcher icon at the
     * highest density, with the indicator dots hidden. loadCarouselContent also falls back to this
     * when there is no network.
     */
    public void setupCarousel() {
        try {
            carouselView.pauseCarousel();

            // Clears any view listener that loadCarouselContent may have set, before the image
            // listener takes over.
            carouselView.setViewListener(null);

            // Setup listener and initialize views
            carouselView.setImageListener(new ImageListener() {
                @Override
                public void setImageForPosition(int position, ImageView imageView) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    // 30 dp of padding keeps the icon away from the edges. The pixel value grows
                    // with screen density: 30 dp is 90 px at density 3.
                    int pad = AppUtils.dpToPx(MenuActivity.this, 30.0F);
                    imageView.setPadding(pad, pad, pad, pad);
                    imageView.setImageDrawable(ResourcesCompat.getDrawableForDensity(getResources(), R.mipmap.ic_launcher, DisplayMetrics.DENSITY_XXXHIGH, getTheme()));
                }
            });

            // Set the carousel total items
            carouselView.setPageCount(1);

            // We want indicator hidden first
            carouselView.setIndicatorVisibility(View.INVISIBLE);

            carouselView.playCarousel();

        } catch (Exception e) {
        }
    }

    /**
     * In case things go bad in carousel
     */
    private void loadNativeAd() {
        // Fallback chain for the ad holder. First a native ad is attached. If it fails, the ad
        // controller shows its own ad with retries turned off. If that also fails or throws,
        // showFallbackAd puts up the launcher icon.
        NativeAdLoader loader = new NativeAdLoader();
        loader.setPlacementId(getString(R.string.fb_launcher_screen_native_ad_id));
        loader.setListener(new NativeAdLoader.Listener() {
            @Override
            public void onResult(boolean success, View adView) {
                if (!success) {
                    try
                    {
                        // Handle when ad is closed
                        getAdController().setListener(new AdController.Listener() {
                            @Override
                            public boolean shouldRetry() {
                                // Returning false keeps the controller from retrying, so a second
                                // failure goes straight to the fallback image.
                                return false;
                            }

                            @Override
                            public void onAdFinished(boolean success) {
                                if(!success)
                                {
                                    showFallbackAd();
                                }
                            }
                        });

                        // Lets go
                        getAdController().showAd();
                    } catch (Exception e) {
                        // We're having a bad day
                        showFallbackAd();
                    }
                }
            }
        });
        // Called only once the carousel has been given up, and it fills the separate adHolder view
        // instead.
        loader.attachTo(findViewById(R.id.adHolder), this, NativeAdView.Type.HEIGHT_300);
    }

    /**
     * Fallback ad in case things go bad
     */
    private void showFallbackAd() {
        // Replaces whatever the ad holder contains with the launcher icon. Clearing it first means
        // repeated calls never stack images.
        try
        {
            // Create image view holder
            ImageView imageView = new ImageView(MenuActivity.this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            int pad = AppUtils.dpToPx(MenuActivity.this, 30.0F);
            imageView.setPadding(pad, pad, pad, pad);
            imageView.setImageDrawable(ResourcesCompat.getDrawableForDensity(getResources(), R.mipmap.ic_launcher, DisplayMetrics.DENSITY_XXXHIGH, getTheme()));

            // Add ad holder view
            ((ViewGroup) findViewById(R.id.adHolder)).removeAllViews();
            ((ViewGroup) findViewById(R.id.adHolder)).addView(imageView);
        } catch(Exception e) {

        }
    }

    /**
     * Builds a randomized carousel when online. Example: with 4 promos and randomInt returning 2,
     * pageTotal is 5. The list holds three "nativead" entries plus two slots, each decided by a
     * coin flip. Each slot gets either the promo at index promoIndex - 1 (index 3, then 2) or one
     * more "nativead". The list is then shuffled.
     */
    public void loadCarouselContent() {
        try
        {
            // Load promo items only if we are online
            if(AppUtils.isNetworkAvailable(this))
            {
                // Get promo item count
                promoCount = AppUtils.getPromoItems(this).size();

                // Counters are reset on each call, because showAds calls this again every time a
                // content check starts.
                randomPromoCount = 0;

                failedAdCount = 0;

                promoIndex = promoCount;

                // The carousel is paused and both listeners are cleared before new pages are
                // described, so no page is built from the old list.
                carouselView.pauseCarousel();

                carouselView.setImageListener(null);

                carouselView.setViewListener(null);

                // Set the carousel total items
                pageTotal = 3;
                if (promoCount > 0)
                {
                    randomPromoCount = AppUtils.randomInt(1, promoCount);

                    pageTotal += randomPromoCount;
                }

                // Add 3 ad positions
                final List items = new ArrayList();
                if (pageTotal >= 3)
                {
                    items.add("nativead");
                    items.add("nativead");
                    items.add("nativead");
                }

                // Go and get those promos now
                for (int i = 0; i < pageTotal - 3; i++) {
                    // A random 0 or 1 decides each slot. Promos are taken from the end of the
                    // list, so promoIndex - 1 stays within bounds while at most promoCount promos
                    // are pulled.
                    if (AppUtils.randomInt(0, 1) == 0) {
                        // Pull a promo out of the list
                        items.add(AppUtils.getPromoItems(this).get(promoIndex - 1));

                        promoIndex--;
                    } else {
                        // Native ad spot
                        items.add("nativead");
                    }
                }

                // The shrinking page count starts at the full total. Each failed native ad that
                // does not trigger the give-up lowers it by one.
                pageCountRemaining = pageTotal;

                // Seeding with the current nanosecond time gives a different page order on each
                // load.
                Collections.shuffle(items, new Random(System.nanoTime()));

                // Setup listener and initialize views
                carouselView.setSlideInterval(5000);
                carouselView.setViewListener(new ViewListener() {
                    @Override
                    public View setViewForPosition(int position) {
                        View view;
                        if (items.get(position) instanceof String) {
                            if (((String) items.get(position)).equalsIgnoreCase("banner")) {
                                // Banner ads
                                view = new ImageView(MenuActivity.this);
                                ((ImageView) view).setLayoutParams(new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT));
                                ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_CENTER);

                                int pad = AppUtils.dpToPx(MenuActivity.this, 30.0F);
                                ((ImageView) view).setPadding(pad, pad, pad, pad);
                                ((ImageView) view).setImageDrawable(ResourcesCompat.getDrawableForDensity(getResources(), R.mipmap.ic_launcher, DisplayMetrics.DENSITY_XXXHIGH, getTheme()));
                            } else if (((String) items.get(position)).equalsIgnoreCase("nativead")) {
                                // Native ads
                                view = LayoutInflater.from(MenuActivity.this).inflate(R.layout.framelayoutholder, null);
                                try
                                {
                                    // Load facebook ad
                                    NativeAdLoader loader = new NativeAdLoader();
                                    loader.setPlacementId(getString(R.string.fb_launcher_screen_native_ad_id));
                                    // The cast requires the root of framelayoutholder to be a
                                    // LinearLayout. If the cast or the loader throws, the catch
                                    // below swallows it and the inflated view is returned empty.
                                    loader.loadInto((LinearLayout) view, MenuActivity.this, new NativeAdLoader.Listener() {
                                        @Override
                                        public void onResult(boolean success, View adView) {

                                            if (!success) {

                                                // Once adsDisabled is set, later failure callbacks
                                                // from pages still loading are ignored, so the
                                                // give-up path runs at most once per activity.
                                                if (!adsDisabled) {

                                                    failedAdCount++;

                                                    // Carousel is given up once the failure count
                                                    // reaches the number of ad pages, pageTotal less
                                                    // the promos pulled. Each earlier failure instead
                                                    // drops one ad page. Example: pageTotal 5 with one
                                                    // promo; the first three failures take the page
                                                    // count from 5 down to 2, and the fourth hides it.
                                                    if (failedAdCount >= pageTotal - (promoCount - promoIndex)) {
                                                        // The counter is reset, but adsDisabled keeps any
                                                        // further failures from being counted.
                                                        failedAdCount = 0;

                                                        // Just stop everything as we have run out of fb ads to load
                                                        carouselView.stopCarousel();

                                                        carouselView.setVisibility(View.GONE);
                                                        adsDisabled = true;

                                                        // With the carousel hidden, the ad space moves to
                                                        // the separate adHolder view.
                                                        loadNativeAd();

                                                    } else {
                                                        // Reduce the page count
                                                        ((LinearLayout) adView).removeAllViews();
                                                        // Drops one "nativead" entry from the shared list so
                                                        // that its size follows the lowered page count.
                                                        items.remove("nativead");

                                                        pageCountRemaining--;

                                                        // Pausing before setPageCount and playing again
                                                        // afterwards restarts the slide timer with the new
                                                        // count.
                                                        carouselView.pauseCarousel();

                                                        // Set page count
                                                        carouselView.setPageCount(pageCountRemaining);

                                                        carouselView.playCarousel();
                                                    }
                                                }
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    // Unable to load facebook ad
                                }
                            } else {
                                // Fallback image
                                view = new ImageView(MenuActivity.this);
                                ((ImageView) view).setLayoutParams(new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT));
                                ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_CENTER);
                                int pad = AppUtils.dpToPx(MenuActivity.this, 30.0F);
                                ((ImageView) view).setPadding(pad, pad, pad, pad);
                                ((ImageView) view).setImageDrawable(ResourcesCompat.getDrawableForDensity(getResources(), R.mipmap.ic_launcher, DisplayMetrics.DENSITY_XXXHIGH, getTheme()));
                            }
                        } else if (items.get(position) instanceof PromoItem) {
                            // Promo
                            PromoItem promo = (PromoItem) items.get(position);
                            // Promo pages are inflated fresh for each call and filled from the
                            // item's fields.
                            view = createPromoView(promo);

                        } else {
                            // Fallback image
                            view = new ImageView(MenuActivity.this);
                            ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_CENTER);
                            ((ImageView) view).setLayoutParams(new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT));
                            int pad = AppUtils.dpToPx(MenuActivity.this, 30.0F);
                            ((ImageView) view).setPadding(pad, pad, pad, pad);
                            ((ImageView) view).setImageDrawable(ResourcesCompat.getDrawableForDensity(getResources(), R.mipmap.ic_launcher, DisplayMetrics.DENSITY_XXXHIGH, getTheme()));

                        }

                        return view;
                    }
                });

                // Set the carousel total items
                carouselView.setPageCount(pageTotal);

                // Show carousel indicator (little dots below images)
                carouselView.setIndicatorVisibility(View.VISIBLE);

                carouselView.playCarousel();
            } else {
                // Default to use static images instead of promos
                setupCarousel();
            }

        } catch (Exception e) {
            // Any failure while building the carousel is printed and leaves it as it was.
            e.printStackTrace();
        }
    }

    /**
     * super is never called, so back never closes the activity directly. The exit dialog with its
     * native ad takes its place, and if the dialog throws, the back press does nothing.
     */
    @Override
    public void onBackPressed(){
        try {
            String adId = getString(R.string.fb_appexit_dialog_native_ad_id);
            AppUtils.showExitDialog(this, adId);
        } catch (Exception e) {
        }
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

    @Override
    protected void onPause() {
        // Ad lifecycle calls mirror the activity's: pause here, stop in onStop, release in
        // onDestroy, start in onStart, resume in onResume. Each one swallows its own errors.
        super.onPause();

        try {
            AdManager adManager = AdManager.getInstance();
            adManager.pause();
        } catch(Exception e) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            AdManager adManager = AdManager.getInstance();
            adManager.stop();
        } catch(Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            AdManager adManager = AdManager.getInstance();
            adManager.release(MenuActivity.this);
        } catch(Exception e) {

        }
        // Dismissing the dialog on destroy keeps it from outliving the activity's window.
        hideProgress();
    }

    @Override
    protected void onStart() {
        super.onStart();

        try {
            AdManager adManager = AdManager.getInstance();
            adManager.start();
        } catch(Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try
        {
            // Load the app's +1 button
            String url = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();

            // The +1 button is pointed at the store details page built from this app's package
            // name, with request code 0. Any failure is treated as the service being unavailable.
            plusOneButton.initialize(url, 0);
        } catch (Exception e) {
            // Google plus not available
        }

        try
        {
            AdManager adManager = AdManager.getInstance();
            adManager.resume(MenuActivity.this);

        } catch(Exception e) {

        }
    }

    /*
     * ContentListener interface overrides
     */
    @Override
    public void onCheckStart()
    {
        // The progress dialog stays open until onContentLoaded hides it.
        showProgress(getResources().getString(R.string.checkingnew), true);

        showAds();
    }

    @Override
    public void showAds() // Delay ads load till view is ready
    {
        // Work is deferred until menuHolder has been laid out, because before layout its height
        // reads as zero.
        AppUtils.runAfterLayout(findViewById(R.id.menuHolder), new Runnable() {
            @Override
            public void run() {
            // Screen height minus the menu's height gives the space left for an ad. Example: at
            // density 3, a 1920 px screen and a 1000 px menu leave 920 px. That is at least 260 dp
            // (780 px), so the medium rectangle is chosen.
            int spaceRemaining = DeviceUtils.getScreenHeight(MenuActivity.this.getApplicationContext()) - findViewById(R.id.menuHolder).getHeight();

            View moreAppsView = null;

            // Show the more apps holder when offline
            if (!AppUtils.isNetworkAvailable(MenuActivity.this)) {
                // The more apps view is passed only when offline. Online the argument stays null.
                moreAppsView = findViewById(R.id.moreappsholderholder);
            }

            // Get the ad holder view
            View adHolderView = findViewById(R.id.adHolder);
            // The thresholds are checked largest first: 260 dp or more gives the 250-high
            // rectangle, 110 dp or more gives the 90-high leaderboard, and anything smaller gives
            // the 50-high banner.
            if (spaceRemaining >= AppUtils.dpToPx(getApplicationContext(), 260.0F)){
                try
                {
                    getAdController().loadBannerAd(MenuActivity.this, com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE, AdSize.RECTANGLE_HEIGHT_250, null, adHolderView, moreAppsView);

                } catch(Exception e) {

                }
            }
            else if (spaceRemaining >= AppUtils.dpToPx(getApplicationContext(), 110.0F)) {
                try
                {
                    getAdController().loadBannerAd(MenuActivity.this, com.google.android.gms.ads.AdSize.LEADERBOARD, AdSize.BANNER_HEIGHT_90, null, adHolderView, moreAppsView);

                } catch(Exception e) {

                }
            }else {
                try
                {
                    getAdController().loadBannerAd(MenuActivity.this, com.google.android.gms.ads.AdSize.BANNER, AdSize.BANNER_HEIGHT_50, null, adHolderView, moreAppsView);

                } catch(Exception e) {

                }
            }

            // Hide the carousel indicator
            carouselView.setIndicatorVisibility(View.INVISIBLE);

            // The carousel is rebuilt on every content check and hides its indicator until
            // loadCarouselContent shows it again.
            loadCarouselContent();
        } });
    }

    @Override
    public void onContentLoaded()
    {
        hideProgress();
        try {

            // Once content has loaded, up to 4 more apps entries are shown in their holder using
            // the promo item layout.
            if (getAdController() != null) {
                getAdController().showMoreApps(findViewById(R.id.moreappsholderholder), R.layout.promo_itemlayout, 4);
            }
        } catch(Exception e){

        }
    }

    /**
     * Create promo view and populate it with promo data
     *
     * @param promo the promo item to show
     */
    public View createPromoView(final PromoItem promo) {
        // Inflated without a parent, so the carousel that receives the view decides its layout.
        View view = LayoutInflater.from(this).inflate(R.layout.crosspromo_item, null);

        // Get handles
        final ImageView appIcon = view.findViewById(R.id.app_icon);
        final TextView appName = view.findViewById(R.id.app_name);
        final TextView download = view.findViewById(R.id.download);
        final TextView description = view.findViewById(R.id.description);
        // The progress bar ID comes from the Facebook library's resources, so the crosspromo_item
        // layout must use that ID.
        final ProgressBar progressBar = view.findViewById(com.facebook.R.id.progress_bar);
        final TextView promoteButton = view.findViewById(R.id.btn_promote);
        final LinearLayout promoteLayout = view.findViewById(R.id.promote_layout);

        // Apply promo details
        if (promo.getName().length() > 0) {
            appName.setText(promo.getName());
        }
        if (promo.getDownloads().length() > 0) {
            download.setText(promo.getDownloads());
        }
        if (promo.getDescription().length() > 0) {
            description.setText(promo.getDescription());
        }
        // Check for link and adjust accordingly
        if (promo.getUrl().contains("http")) {
            promoteButton.setText("Learn More!!!");
        }
        // Logo
        if (promo.getIconUrl().length() > 0) {
            // The spinner shows while the icon loads and is hidden on success, failure or cancel.
            // With no icon URL it is hidden at once.
            ImageLoader.getInstance().displayImage(promo.getIconUrl(), appIcon, imageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Show progress while the icon loads
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A referrer naming this app's package is added with "&", so the promo URL is
                // expected to carry a query string already. If handleLink returns false, the same
                // URL opens through a plain VIEW intent in a new, cleared task.
                if (!AppUtils.handleLink(MenuActivity.this, promo.getUrl() + "&referrer=utm_source%3D" + getApplicationContext().getPackageName())) {
                    Uri marketUri = Uri.parse(promo.getUrl() + "&referrer=utm_source%3D" + getApplicationContext().getPackageName());
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(marketIntent);
                }
            }
        };

        // Handle on clicks
        appName.setOnClickListener(listener);
        download.setOnClickListener(listener);
        description.setOnClickListener(listener);
        appIcon.setOnClickListener(listener);
        promoteLayout.setOnClickListener(listener);

        // Return view
        return view;
    }

    /**
     * Storage read and write are the only permissions onCreate checks and requests. Denying them
     * closes the menu.
     */
    private static final List<String> PERMISSIONS;
    static {
        PERMISSIONS = new ArrayList<String>();
        PERMISSIONS.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PERMISSIONS.add(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

}
