// Stand-in for the carousel view library (not served by a registry): a small working carousel that
// shows one page at a time, made by whichever listener is set, advances by itself every slide
// interval while playing, and shows the current page in an indicator below it.
package com.synnapps.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class CarouselView extends FrameLayout {
    private final FrameLayout page;
    private final TextView indicator;
    private ImageListener imageListener;
    private ViewListener viewListener;
    private int pageCount;
    private int current = -1;
    private long slideInterval = 3500;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            if (pageCount > 0) {
                show((current + 1) % pageCount);
            }
            playCarousel();
        }
    };

    /**
     * Carousel attributes set in XML, such as the slide interval, reach only FrameLayout, so this
     * stub ignores them, unlike the library, which reads them from attrs.
     */
    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        page = new FrameLayout(context);
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new TextView(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setImageListener(ImageListener listener) {
        imageListener = listener;
        current = -1;
    }

    public void setViewListener(ViewListener listener) {
        viewListener = listener;
        current = -1;
    }

    /** The pages may have changed with their count, so the page showing is made again. */
    public void setPageCount(int count) {
        pageCount = count;
        int position = current < 0 || current >= count ? 0 : current;
        current = -1;
        show(position);
    }

    public void setSlideInterval(long interval) {
        slideInterval = interval;
    }

    public void setIndicatorVisibility(int visibility) {
        indicator.setVisibility(visibility);
    }

    public void playCarousel() {
        removeCallbacks(advance);
        postDelayed(advance, slideInterval);
    }

    public void pauseCarousel() {
        removeCallbacks(advance);
    }

    public void stopCarousel() {
        pauseCarousel();
        page.removeAllViews();
        current = -1;
    }

    private void show(int position) {
        if (position == current) {
            return;
        }
        page.removeAllViews();
        current = position;
        if (position < pageCount) {
            if (viewListener != null) {
                page.addView(viewListener.setViewForPosition(position));
            } else if (imageListener != null) {
                ImageView image = new ImageView(getContext());
                imageListener.setImageForPosition(position, image);
                page.addView(image);
            }
        }
        showIndicator();
    }

    private void showIndicator() {
        // The indicator shows text such as "2 / 5", where the library draws a row of page dots.
        indicator.setText((current + 1) + " / " + pageCount);
    }
}
