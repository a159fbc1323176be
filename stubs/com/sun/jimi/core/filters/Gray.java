// Small replacement for the Jimi image library (com.sun.jimi.core), which no registry serves.
// Turns every pixel to grey by its luminance; alpha is kept.
package com.sun.jimi.core.filters;

import java.awt.image.RGBImageFilter;

public class Gray extends RGBImageFilter {

    public Gray() {
        canFilterIndexColorModel = true;
    }

    public int filterRGB(int x, int y, int rgb) {
        int r = (rgb >> 16) & 0xff;
        int g = (rgb >> 8) & 0xff;
        int b = rgb & 0xff;
        int grey = (r * 299 + g * 587 + b * 114) / 1000;
        return (rgb & 0xff000000) | (grey << 16) | (grey << 8) | grey;
    }
}
