/*
 * Loads images into ImageViews through Universal Image Loader's shared ImageLoader, passing a
 * scale type and radius to ImageLoaderConfig.options to build the display options. The two shorter
 * overloads fill in power-of-two sampling, and radius 5 when none is given, then delegate to the
 * four-argument version. Its loading listener fades a bitmap in over 1500 ms only the first time a
 * URI completes. It records that URI in a list held by the single shared instance, so later loads
 * of the same URI appear without animation.
 */
package cn.prilatec.kuxi.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageDisplayer {

    /**
     * Holds each URI that has already faded in; the synchronized wrapper makes each separate
     * contains or add call on it thread-safe.
     */
    List<String> displayedImages = Collections
            .synchronizedList(new LinkedList<String>());

    private ImageDisplayer() {

    }

    public static ImageDisplayer getInstance() {
        // The holder class is initialised on the first call here, so the JVM creates exactly one
        // instance lazily without explicit locking.
        return ImageDisplayerHolder.INSTANCE;
    }

    private static class ImageDisplayerHolder {

        public static final ImageDisplayer INSTANCE = new ImageDisplayer();
    }

    /**
     * Defaults to IN_SAMPLE_POWER_OF_2 and radius = 5.
     */
    public void dispalyImageWithRadius(String url, ImageView imageView) {
        dispalyImageWithRadius(url, imageView, ImageScaleType.IN_SAMPLE_POWER_OF_2, 5);
    }

    /**
     * Keeps power-of-two sampling but takes radius from the caller.
     */
    public void dispalyImageWithRadius(String url, ImageView imageView, int radius) {
        dispalyImageWithRadius(url, imageView, ImageScaleType.IN_SAMPLE_POWER_OF_2, radius);
    }

    public void dispalyImageWithRadius(String url, ImageView imageView,
                                       ImageScaleType imageScaleType, int radius) {

        ImageLoader.getInstance().displayImage(
                url,
                imageView,
                ImageLoaderConfig.options(imageScaleType, radius),
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        // A completed load can still hand back no bitmap; skipping it avoids
                        // animating an empty view and marking its URI as shown.
                        if (loadedImage != null) {
                            ImageView imageView = (ImageView) view;
                            // 是否第一次显示
                            boolean firstDisplay = !displayedImages
                                    .contains(imageUri);
                            // For example, the first completed load of a URI fades in over 1500 ms
                            // and adds the URI; a second load finds it and shows the image
                            // immediately.
                            if (firstDisplay) {
                                // 图片淡入效果
                                FadeInBitmapDisplayer.animate(imageView, 1500);
                                displayedImages.add(imageUri);
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
    }

}
