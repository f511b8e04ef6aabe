package app.glide;

/**
 * Declares no members; all behaviour comes from the superclass.
 */
public class WallpaperRequestSettings extends b.c.a.s.a_2 {}
