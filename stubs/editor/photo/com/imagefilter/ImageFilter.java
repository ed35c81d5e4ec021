package editor.photo.com.imagefilter;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the image filter library's filter type (no registry serves it). apply returns a
 * new bitmap and leaves the source as it is. Each filter of this package is a pixel operation of
 * its own.
 */
public abstract class ImageFilter {
    protected final Context context;

    protected ImageFilter(Context context) {
        this.context = context;
    }

    public Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] result = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                result[y * width + x] = filter(pixels, width, height, x, y);
            }
        }
        return Bitmap.createBitmap(result, width, height, Bitmap.Config.ARGB_8888);
    }

    /** The filtered colour of pixel (x, y); pixels holds the whole source, row by row. */
    protected abstract int filter(int[] pixels, int width, int height, int x, int y);

    protected static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    protected static int argb(int alpha, int red, int green, int blue) {
        return (alpha << 24) | (clamp(red) << 16) | (clamp(green) << 8) | clamp(blue);
    }
}
