// Part of the carousel stand-in (see CarouselView): fills the image page at a position.
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
