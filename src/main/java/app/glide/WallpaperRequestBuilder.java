package app.glide;

import android.content.Context;

import b.c.a.l;
import b.c.a.m;

/**
 * Each override narrows its return type to this builder so chained calls stay typed. Some return
 * this after the super call and others cast the super result; either way the caller gets a
 * WallpaperRequestBuilder.
 */
public class WallpaperRequestBuilder<TranscodeType> extends l<TranscodeType> implements Cloneable {
    /**
     * Package-private, so only code in app.glide, such as WallpaperRequestManager, can build one.
     */
    WallpaperRequestBuilder(b.c.a.e glide, m requestManager,
                            Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public WallpaperRequestBuilder<TranscodeType> a(b.c.a.u.d_2<TranscodeType> requestListener) {
        super.a(requestListener);
        return this;
    }

    @Override
    public WallpaperRequestBuilder<TranscodeType> a(b.c.a.u.e options) {
        super.a(options);
        return this;
    }

    @Override
    public WallpaperRequestBuilder<TranscodeType> a(Integer resourceId) {
        return (WallpaperRequestBuilder<TranscodeType>) super.a(resourceId);
    }

    @Override
    public WallpaperRequestBuilder<TranscodeType> a(Object model) {
        super.a(model);
        return this;
    }

    @Override
    public WallpaperRequestBuilder<TranscodeType> a(String string) {
        super.a(string);
        return this;
    }

    @Override
    public WallpaperRequestBuilder<TranscodeType> b(b.c.a.u.d_2<TranscodeType> requestListener) {
        return (WallpaperRequestBuilder<TranscodeType>) super.b(requestListener);
    }

    @Override
    public WallpaperRequestBuilder<TranscodeType> clone() {
        return (WallpaperRequestBuilder<TranscodeType>) super.clone();
    }
}
