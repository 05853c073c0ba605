package lib.common.util;

import android.graphics.Color;

public class ColorTools {

    /**
     * The content colour that reads on the given background colour ("#RRGGBB"): Color.WHITE on a
     * dark background, Color.BLACK on a light one.
     */
    public static int getContrastColor(String backgroundColor) {
        int color = Color.parseColor(backgroundColor);
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5 ? Color.WHITE : Color.BLACK;
    }
}
