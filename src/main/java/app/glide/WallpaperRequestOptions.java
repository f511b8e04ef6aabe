package app.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import b.c.a.j;
import b.c.a.q.h;
import b.c.a.q.i;
import b.c.a.q.m;

/**
 * Every override calls the superclass and narrows the return type to this class, so chained option
 * calls keep the subtype. A new overload added to the superclass needs a matching override here,
 * or a chain through it falls back to b.c.a.u.e.
 */
public final class WallpaperRequestOptions extends b.c.a.u.e implements Cloneable {
    @Override
    public final WallpaperRequestOptions J() {
        super.J();
        return this;
    }

    @Override
    public final WallpaperRequestOptions K() {
        return (WallpaperRequestOptions) super.K();
    }

    @Override
    public final WallpaperRequestOptions L() {
        return (WallpaperRequestOptions) super.L();
    }

    @Override
    public final WallpaperRequestOptions M() {
        return (WallpaperRequestOptions) super.M();
    }

    @Override
    public final WallpaperRequestOptions a() {
        return (WallpaperRequestOptions) super.a();
    }

    @Override
    public final WallpaperRequestOptions a(float value) {
        return (WallpaperRequestOptions) super.a(value);
    }

    @Override
    public final WallpaperRequestOptions a(int value) {
        return (WallpaperRequestOptions) super.a(value);
    }

    @Override
    public final WallpaperRequestOptions a(int width, int height) {
        return (WallpaperRequestOptions) super.a(width, height);
    }

    @Override
    public final WallpaperRequestOptions a(Drawable drawable) {
        return (WallpaperRequestOptions) super.a(drawable);
    }

    @Override
    public final WallpaperRequestOptions a(j priority) {
        return (WallpaperRequestOptions) super.a(priority);
    }

    @Override
    public final WallpaperRequestOptions a(h signature) {
        return (WallpaperRequestOptions) super.a(signature);
    }

    @Override
    public final <T> WallpaperRequestOptions a(i<T> option, T value) {
        return (WallpaperRequestOptions) super.a(option, value);
    }

    @Override
    public final WallpaperRequestOptions a(m<Bitmap> transformation) {
        return (WallpaperRequestOptions) super.a(transformation);
    }

    @Override
    public final WallpaperRequestOptions a(b.c.a.q.o.i diskCacheStrategy) {
        return (WallpaperRequestOptions) super.a(diskCacheStrategy);
    }

    @Override
    public final WallpaperRequestOptions a(b.c.a.q.q.c.j downsampleStrategy) {
        return (WallpaperRequestOptions) super.a(downsampleStrategy);
    }

    /**
     * Mixes another options object into this one. WallpaperRequestManager relies on it to turn
     * plain options into this subtype.
     */
    @Override
    public final WallpaperRequestOptions a(b.c.a.u.e other) {
        return (WallpaperRequestOptions) super.a(other);
    }

    @Override
    public final WallpaperRequestOptions a(Class<?> resourceClass) {
        return (WallpaperRequestOptions) super.a(resourceClass);
    }

    @Override
    public final WallpaperRequestOptions a(boolean flag) {
        return (WallpaperRequestOptions) super.a(flag);
    }

    @Override
    public final WallpaperRequestOptions b(boolean flag) {
        return (WallpaperRequestOptions) super.b(flag);
    }

    /**
     * The copy keeps the subtype, so mutating it leaves the original untouched.
     */
    @Override
    public final WallpaperRequestOptions clone() {
        return (WallpaperRequestOptions) super.clone();
    }

    @Override
    public final WallpaperRequestOptions h() {
        return (WallpaperRequestOptions) super.h();
    }

    @Override
    public final WallpaperRequestOptions i() {
        return (WallpaperRequestOptions) super.i();
    }
}
