package app.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;

/**
 * Overrides narrow the builders it hands out to WallpaperRequestBuilder. The casts in the other
 * overrides hold only if the superclass obtains its builders through the as(Class) override below.
 */
public class WallpaperRequestManager extends RequestManager  {

    public WallpaperRequestManager(com.bumptech.glide.Glide glide,
                                   Lifecycle lifecycle,
                                   com.bumptech.glide.manager.RequestManagerTreeNode requestManagerTreeNode,
                                   Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    public <ResourceType> WallpaperRequestBuilder<ResourceType> as(
            Class<ResourceType> resourceClass) {
        // This is the only place a WallpaperRequestBuilder is created for this manager.
        return new WallpaperRequestBuilder<>(glide, this, resourceClass, this.context);
    }

    @Override
    public WallpaperRequestBuilder<Drawable> load(Integer resourceId) {
        return (WallpaperRequestBuilder<Drawable>) super.load(resourceId);
    }

    @Override
    public WallpaperRequestBuilder<Drawable> load(String url) {
        return (WallpaperRequestBuilder<Drawable>) super.load(url);
    }

    // Options that are not yet WallpaperRequestOptions are wrapped before being applied
    @Override
    protected void setRequestOptions(com.bumptech.glide.request.RequestOptions toSet) {
        WallpaperRequestOptions defaultOptions = null;

        // Options that are already the subtype pass through unchanged. Any other options are
        // merged into a fresh instance, so the superclass always receives a
        // WallpaperRequestOptions.
        if (!(toSet instanceof WallpaperRequestOptions)) {
            defaultOptions = new WallpaperRequestOptions();
            toSet = defaultOptions.apply(toSet);
        }

        super.setRequestOptions(toSet);
    }

    /**
     * Returns a request builder that loads
     * a {@link Bitmap}.
     */
    @Override
    public WallpaperRequestBuilder<Bitmap> asBitmap() {
        return (WallpaperRequestBuilder<Bitmap>) super.asBitmap();
    }

    /**
     * Returns a request builder that loads
     * a {@link Drawable}.
     */
    @Override
    public WallpaperRequestBuilder<Drawable> asDrawable() {
        return (WallpaperRequestBuilder<Drawable>) super.asDrawable();
    }
}
