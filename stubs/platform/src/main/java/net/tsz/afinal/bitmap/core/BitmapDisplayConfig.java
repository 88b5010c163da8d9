// Stand-in for afinal's BitmapDisplayConfig: the size a bitmap is decoded for.
package net.tsz.afinal.bitmap.core;

/**
 * Only the decode size is held here, while afinal's class also carries loading and failure
 * bitmaps.
 */
public class BitmapDisplayConfig {
    private int bitmapWidth;
    private int bitmapHeight;

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public void setBitmapWidth(int bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    public void setBitmapHeight(int bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }
}
