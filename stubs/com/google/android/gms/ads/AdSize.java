// Stand-in for the Google Mobile Ads banner, which the offline repository does not hold: ads show nothing here.
package com.google.android.gms.ads;

/** A banner size in dp; FULL_WIDTH (-1) and AUTO_HEIGHT (-2) size it to the screen. */
public class AdSize {

    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    /** The banner that spans the screen width with a height to fit. */
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
