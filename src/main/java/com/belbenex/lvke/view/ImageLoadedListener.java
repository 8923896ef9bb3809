package com.belbenex.lvke.view;

/**
 * Told by a RecycledImageView each time it gets an image (a non-null drawable).
 */
public interface ImageLoadedListener {
    void onImageLoaded(RecycledImageView imageView);
}
