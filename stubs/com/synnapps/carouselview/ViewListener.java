// Part of the carousel stand-in (see CarouselView): makes the page view at a position.
package com.synnapps.carouselview;

import android.view.View;

public interface ViewListener {
    View setViewForPosition(int position);
}
