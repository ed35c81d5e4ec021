package editor.photo.com.imagefilter;

import android.content.Context;

/** Stand-in filter of the image filter library: pixelate in 8 pixel blocks. */
public class PixelateFilter extends ImageFilter {
    public PixelateFilter(Context context) {
        super(context);
    }

    @Override
    protected int filter(int[] pixels, int width, int height, int x, int y) {
        int c = pixels[y * width + x];
        int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
        int block = pixels[(y - y % 8) * width + (x - x % 8)];
        return (a << 24) | (block & 0xffffff);
    }
}
