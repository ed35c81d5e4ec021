package editor.photo.com.imagefilter;

import android.content.Context;

/** Stand-in filter of the image filter library: vignette, darker towards the corners. */
public class VignetteFilter extends ImageFilter {
    public VignetteFilter(Context context) {
        super(context);
    }

    @Override
    protected int filter(int[] pixels, int width, int height, int x, int y) {
        int c = pixels[y * width + x];
        int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
        double dx = (x - width / 2.0) / (width / 2.0), dy = (y - height / 2.0) / (height / 2.0);
        double keep = Math.max(0, 1 - 0.6 * (dx * dx + dy * dy));
        return argb(a, (int) (r * keep), (int) (g * keep), (int) (b * keep));
    }
}
