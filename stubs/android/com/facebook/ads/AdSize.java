// Stand-in for the Audience Network SDK (com.facebook.ads), which no registry here serves.
package com.facebook.ads;

/** Banner sizes: full width, a fixed height in dp. */
public final class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(250);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    /** Height in dp. */
    public int getHeight() {
        return height;
    }
}
