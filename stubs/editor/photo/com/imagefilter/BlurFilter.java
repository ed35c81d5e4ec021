package editor.photo.com.imagefilter;

import android.content.Context;

/** Stand-in filter of the image filter library: 3 by 3 box blur. */
public class BlurFilter extends ImageFilter {
    public BlurFilter(Context context) {
        super(context);
    }

    @Override
    protected int filter(int[] pixels, int width, int height, int x, int y) {
        int c = pixels[y * width + x];
        int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
        int sr = 0, sg = 0, sb = 0, n = 0;
        for (int j = Math.max(0, y - 1); j <= Math.min(height - 1, y + 1); j++) {
            for (int k = Math.max(0, x - 1); k <= Math.min(width - 1, x + 1); k++) {
                int s = pixels[j * width + k];
                sr += (s >> 16) & 0xff;
                sg += (s >> 8) & 0xff;
                sb += s & 0xff;
                n++;
            }
        }
        return argb(a, sr / n, sg / n, sb / n);
    }
}
