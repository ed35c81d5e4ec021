package editor.photo.com.imagefilter;

import android.content.Context;

/** Stand-in filter of the image filter library: edges, the difference to the right and lower neighbours. */
public class EdgeFilter extends ImageFilter {
    public EdgeFilter(Context context) {
        super(context);
    }

    @Override
    protected int filter(int[] pixels, int width, int height, int x, int y) {
        int c = pixels[y * width + x];
        int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
        int right = pixels[y * width + Math.min(width - 1, x + 1)];
        int below = pixels[Math.min(height - 1, y + 1) * width + x];
        int grey = (r + g + b) / 3;
        int edge = Math.abs(grey - (((right >> 16) & 0xff) + ((right >> 8) & 0xff) + (right & 0xff)) / 3)
                + Math.abs(grey - (((below >> 16) & 0xff) + ((below >> 8) & 0xff) + (below & 0xff)) / 3);
        return argb(a, edge * 2, edge * 2, edge * 2);
    }
}
