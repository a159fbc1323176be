// Small replacement for the Jimi image library (com.sun.jimi.core), which no registry serves.
// Scales the image by a factor, used as new FilteredImageSource(src, new ScaleCopy(src, factor)).
package com.sun.jimi.core.filters;

import java.awt.image.AreaAveragingScaleFilter;
import java.awt.image.ImageProducer;

public class ScaleCopy extends AreaAveragingScaleFilter {

    private double factor;

    /**
     * The target size is worked out when the source announces its own size, so the source
     * given here needs no loading beforehand.
     */
    public ScaleCopy(ImageProducer source, double factor) {
        super(-1, -1);
        this.factor = factor;
    }

    public void setDimensions(int width, int height) {
        destWidth = Math.max(1, (int) Math.round(width * factor));
        destHeight = Math.max(1, (int) Math.round(height * factor));
        super.setDimensions(width, height);
    }
}
