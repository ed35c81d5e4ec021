package editor.photo.com.imagefilter;

import android.content.Context;

/** Stand-in filter of the image filter library: sepia. */
public class SepiaFilter extends ImageFilter {
    public SepiaFilter(Context context) {
        super(context);
    }

    @Override
    protected int filter(int[] pixels, int width, int height, int x, int y) {
        int c = pixels[y * width + x];
        int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
        return argb(a, (r * 393 + g * 769 + b * 189) / 1000, (r * 349 + g * 686 + b * 168) / 1000, (r * 272 + g * 534 + b * 131) / 1000);
    }
}
