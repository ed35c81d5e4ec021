package editor.photo.com.imagefilter;

import android.content.Context;

/** Stand-in filter of the image filter library: grey scale. */
public class GreyScaleFilter extends ImageFilter {
    public GreyScaleFilter(Context context) {
        super(context);
    }

    @Override
    protected int filter(int[] pixels, int width, int height, int x, int y) {
        int c = pixels[y * width + x];
        int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
        int grey = (r * 30 + g * 59 + b * 11) / 100;
        return argb(a, grey, grey, grey);
    }
}
