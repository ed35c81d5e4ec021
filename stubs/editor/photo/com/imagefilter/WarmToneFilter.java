package editor.photo.com.imagefilter;

import android.content.Context;

/** Stand-in filter of the image filter library: warm tone, red raised and blue lowered. */
public class WarmToneFilter extends ImageFilter {
    public WarmToneFilter(Context context) {
        super(context);
    }

    @Override
    protected int filter(int[] pixels, int width, int height, int x, int y) {
        int c = pixels[y * width + x];
        int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
        return argb(a, r + 50, g + 10, b - 30);
    }
}
