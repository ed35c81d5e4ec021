package editor.photo.com.imagefilter;

import android.content.Context;

/** Stand-in filter of the image filter library: contrast times 1.5 around the middle grey. */
public class ContrastFilter extends ImageFilter {
    public ContrastFilter(Context context) {
        super(context);
    }

    @Override
    protected int filter(int[] pixels, int width, int height, int x, int y) {
        int c = pixels[y * width + x];
        int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
        return argb(a, 128 + (r - 128) * 3 / 2, 128 + (g - 128) * 3 / 2, 128 + (b - 128) * 3 / 2);
    }
}
