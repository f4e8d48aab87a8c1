package org.brametro.tools;

import java.awt.Color;

/**
 * Color helpers.
 */
public class ColorToolbox {

    private ColorToolbox() {
    }

    /**
     * The color of value on a linear RGB gradient through the colors placed at the increasing
     * stops. A value out of the stops (or NaN) gives outColor, unless clampOutOfRange is set: then
     * the color of the nearest stop.
     */
    public static Color rgbGradient(double[] stops, Color[] colors, Color outColor, double value, boolean clampOutOfRange) {
        final int last = stops.length - 1;
        if (Double.isNaN(value)) {
            return outColor;
        }
        if (value < stops[0]) {
            return clampOutOfRange ? colors[0] : outColor;
        }
        if (value > stops[last]) {
            return clampOutOfRange ? colors[last] : outColor;
        }
        int i = 0;
        while (i < last - 1 && value > stops[i + 1]) {
            i++;
        }
        if (last == 0 || stops[i + 1] == stops[i]) {
            return colors[i];
        }
        final double f = (value - stops[i]) / (stops[i + 1] - stops[i]);
        final Color c0 = colors[i];
        final Color c1 = colors[i + 1];
        return new Color(
                (int) Math.round(c0.getRed() + f * (c1.getRed() - c0.getRed())),
                (int) Math.round(c0.getGreen() + f * (c1.getGreen() - c0.getGreen())),
                (int) Math.round(c0.getBlue() + f * (c1.getBlue() - c0.getBlue())));
    }

    /**
     * Black on light colors, white on dark ones (perceived brightness).
     */
    public static Color getContrastColor(Color color) {
        final double brightness = 0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue();
        return brightness >= 128 ? Color.BLACK : Color.WHITE;
    }
}
