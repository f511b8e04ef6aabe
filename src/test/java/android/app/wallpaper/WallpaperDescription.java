package android.app.wallpaper;

/**
 * Test-only shim: Robolectric 4.18.1's ShadowWallpaperManager names this API 36 type, which android-all 35 lacks, so
 * WallpaperManager fails to initialize on SDK 35 without it. Never instantiated here.
 */
public final class WallpaperDescription {
}
