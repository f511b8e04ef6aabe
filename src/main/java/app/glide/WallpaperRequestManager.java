package app.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import b.c.a.m;
import b.c.a.r.h;

/**
 * Overrides narrow the builders it hands out to WallpaperRequestBuilder. The casts in the other
 * overrides hold only if the superclass obtains its builders through the a(Class) override below.
 */
public class WallpaperRequestManager extends m  {

    public WallpaperRequestManager(b.c.a.e glide,
                                   h lifecycle,
                                   b.c.a.r.m requestManagerTreeNode,
                                   Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    public <ResourceType> WallpaperRequestBuilder<ResourceType> a(
            Class<ResourceType> resourceClass) {
        // This is the only place a WallpaperRequestBuilder is created for this manager.
        return new WallpaperRequestBuilder<>(b_4, this, resourceClass, this.c);
    }

    @Override
    public WallpaperRequestBuilder<Drawable> a(Integer resourceId) {
        return (WallpaperRequestBuilder<Drawable>) super.a(resourceId);
    }

    @Override
    public WallpaperRequestBuilder<Drawable> a(String url) {
        return (WallpaperRequestBuilder<Drawable>) super.a(url);
    }

    // Options that are not yet WallpaperRequestOptions are wrapped before being applied
    @Override
    protected void a(b.c.a.u.e toSet) {
        WallpaperRequestOptions defaultOptions = null;

        // Options that are already the subtype pass through unchanged. Any other options are
        // merged into a fresh instance, so the superclass always receives a
        // WallpaperRequestOptions.
        if (!(toSet instanceof WallpaperRequestOptions)) {
            defaultOptions = new WallpaperRequestOptions();
            toSet = defaultOptions.a(toSet);
        }

        super.a(toSet);
    }

    /**
     * Returns a request builder that loads
     * a {@link Bitmap}.
     */
    @Override
    public WallpaperRequestBuilder<Bitmap> b() {
        return (WallpaperRequestBuilder<Bitmap>) super.b();
    }

    /**
     * Returns a request builder that loads
     * a {@link Drawable}.
     */
    @Override
    public WallpaperRequestBuilder<Drawable> c() {
        return (WallpaperRequestBuilder<Drawable>) super.c();
    }
}
