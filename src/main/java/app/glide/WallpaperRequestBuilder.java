/*
 * Subclass of Glide's RequestBuilder whose overrides call the superclass and return the narrowed
 * type, so chained calls keep returning WallpaperRequestBuilder. Its constructor is
 * package-private, so only classes in this package can create instances.
 */
package app.glide;

import android.content.Context;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

public class WallpaperRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    WallpaperRequestBuilder(com.bumptech.glide.Glide glide, RequestManager requestManager,
                            Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public WallpaperRequestBuilder<TranscodeType> addListener(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        // The superclass return value is dropped and this is returned, so the narrowed type
        // survives the call.
        super.addListener(requestListener);
        return this;
    }

    @Override
    public WallpaperRequestBuilder<TranscodeType> apply(com.bumptech.glide.request.RequestOptions options) {
        super.apply(options);
        return this;
    }

    @Override
    public WallpaperRequestBuilder<TranscodeType> load(Integer resourceId) {
        // The cast holds only while the superclass returns this same builder rather than a new
        // object.
        return (WallpaperRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @Override
    public WallpaperRequestBuilder<TranscodeType> load(Object model) {
        super.load(model);
        return this;
    }

    @Override
    public WallpaperRequestBuilder<TranscodeType> load(String string) {
        super.load(string);
        return this;
    }

    @Override
    public WallpaperRequestBuilder<TranscodeType> listener(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        return (WallpaperRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    @Override
    public WallpaperRequestBuilder<TranscodeType> clone() {
        // The cast relies on the clone having this same runtime class.
        return (WallpaperRequestBuilder<TranscodeType>) super.clone();
    }
}
