// Stand-in for the old AdMob banner size (com.google.ads.AdSize): the standard banner, 50 dp high, which
// the app uses to leave room under its list.
package com.google.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
