/*
 * Glide RequestOptions subclass that keeps the WallpaperRequestOptions type through option chains.
 * Being final, it cannot be extended further. WallpaperRequestManager wraps plain RequestOptions
 * in an instance of this class before applying them.
 */
package app.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;

/**
 * Every override calls the superclass and narrows the return type to this class, so chained option
 * calls keep the subtype. A new overload added to the superclass needs a matching override here,
 * or a chain through it falls back to RequestOptions.
 */
public final class WallpaperRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {
    /**
     * Returns this object itself after the superclass lock, not a copy.
     */
    @Override
    public final WallpaperRequestOptions lock() {
        super.lock();
        return this;
    }

    @Override
    public final WallpaperRequestOptions autoClone() {
        // Each cast below assumes the superclass returns this object or a clone of it, which
        // carries this runtime class; a plain RequestOptions result would fail the cast with a
        // ClassCastException.
        return (WallpaperRequestOptions) super.autoClone();
    }

    @Override
    public final WallpaperRequestOptions optionalCenterCrop() {
        return (WallpaperRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public final WallpaperRequestOptions optionalCenterInside() {
        return (WallpaperRequestOptions) super.optionalCenterInside();
    }

    @Override
    public final WallpaperRequestOptions optionalFitCenter() {
        return (WallpaperRequestOptions) super.optionalFitCenter();
    }

    @Override
    public final WallpaperRequestOptions sizeMultiplier(float value) {
        return (WallpaperRequestOptions) super.sizeMultiplier(value);
    }

    @Override
    public final WallpaperRequestOptions placeholder(int value) {
        // The two placeholder overloads, by resource id and by Drawable, each need their own
        // override to keep the narrowed type.
        return (WallpaperRequestOptions) super.placeholder(value);
    }

    @Override
    public final WallpaperRequestOptions override(int width, int height) {
        // width and height go to the superclass unchanged; no range check is done here.
        return (WallpaperRequestOptions) super.override(width, height);
    }

    @Override
    public final WallpaperRequestOptions placeholder(Drawable drawable) {
        return (WallpaperRequestOptions) super.placeholder(drawable);
    }

    @Override
    public final WallpaperRequestOptions priority(Priority priority) {
        return (WallpaperRequestOptions) super.priority(priority);
    }

    @Override
    public final WallpaperRequestOptions signature(Key signature) {
        return (WallpaperRequestOptions) super.signature(signature);
    }

    @Override
    public final <T> WallpaperRequestOptions set(Option<T> option, T value) {
        // The type parameter ties the value to the option's own type, so a mismatched pair fails
        // at compile time.
        return (WallpaperRequestOptions) super.set(option, value);
    }

    @Override
    public final WallpaperRequestOptions transform(Transformation<Bitmap> transformation) {
        return (WallpaperRequestOptions) super.transform(transformation);
    }

    @Override
    public final WallpaperRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (WallpaperRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public final WallpaperRequestOptions downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy downsampleStrategy) {
        return (WallpaperRequestOptions) super.downsample(downsampleStrategy);
    }

    @Override
    public final WallpaperRequestOptions apply(com.bumptech.glide.request.RequestOptions other) {
        // Merges the other options into this object and keeps the subtype; this is the call
        // WallpaperRequestManager uses to wrap plain options.
        return (WallpaperRequestOptions) super.apply(other);
    }

    @Override
    public final WallpaperRequestOptions decode(Class<?> resourceClass) {
        return (WallpaperRequestOptions) super.decode(resourceClass);
    }

    @Override
    public final WallpaperRequestOptions skipMemoryCache(boolean flag) {
        // The flag is passed through unchanged; true keeps the loaded result out of the memory
        // cache.
        return (WallpaperRequestOptions) super.skipMemoryCache(flag);
    }

    @Override
    public final WallpaperRequestOptions useAnimationPool(boolean flag) {
        return (WallpaperRequestOptions) super.useAnimationPool(flag);
    }

    @Override
    public final WallpaperRequestOptions clone() {
        // Gives a mutable copy; the cast assumes the superclass clone keeps this runtime class.
        return (WallpaperRequestOptions) super.clone();
    }

    @Override
    public final WallpaperRequestOptions centerCrop() {
        return (WallpaperRequestOptions) super.centerCrop();
    }

    @Override
    public final WallpaperRequestOptions dontAnimate() {
        return (WallpaperRequestOptions) super.dontAnimate();
    }
}
