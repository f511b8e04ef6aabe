/*
 * AppGlideModule subclass with no overrides, so every default of the base module applies.
 */
package app.glide;

public class WallpaperRequestSettings extends com.bumptech.glide.module.AppGlideModule {}
