// Not a test, and not part of the app. Robolectric 4.18.1's shadow of WallpaperManager names this class,
// which is new in Android 16 and missing from the Android 15 (SDK 35) jar the tests run on; without it any
// WallpaperManager.getInstance(..) fails with NoClassDefFoundError. The shadow only keeps a null of it.
package android.app.wallpaper;

public class WallpaperDescription {
}
