// Small replacement for the Jimi image library (com.sun.jimi.core), which no registry serves.
// Holds the single image to encode, given by its producer.
package com.sun.jimi.core;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.io.IOException;

public class JimiImageEnumeration {

    private ImageProducer producer;

    public JimiImageEnumeration(ImageProducer producer) {
        this.producer = producer;
    }

    /**
     * Runs the producer to the end (it may be a filter chain or an image not loaded yet) and
     * returns its pixels as an opaque RGB image, since the JPEG writer rejects alpha.
     */
    public BufferedImage getRgbImage() throws IOException {
        PixelGrabber grabber = new PixelGrabber(Toolkit.getDefaultToolkit().createImage(producer), 0, 0, -1, -1, true);
        try {
            if (!grabber.grabPixels()) {
                throw new IOException("Lecture de l'image impossible (état " + grabber.getStatus() + ")");
            }
        } catch (InterruptedException e) {
            throw new IOException("Lecture de l'image interrompue", e);
        }
        int width = grabber.getWidth();
        int height = grabber.getHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, (int[]) grabber.getPixels(), 0, width);
        return image;
    }
}
