package editor.photo.com.imagefilter;

import android.content.Context;

/** Stand-in filter of the image filter library: brighter by 40. */
public class BrightnessFilter extends ImageFilter {
    public BrightnessFilter(Context context) {
        super(context);
    }

    @Override
    protected int filter(int[] pixels, int width, int height, int x, int y) {
        int c = pixels[y * width + x];
        int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
        return argb(a, r + 40, g + 40, b + 40);
    }
}
