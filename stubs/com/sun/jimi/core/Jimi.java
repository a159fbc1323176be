// Small replacement for the Jimi image library (com.sun.jimi.core), which no registry serves.
// Only the members the program calls are here; reading and writing go through javax.imageio.
package com.sun.jimi.core;

import com.sun.jimi.core.encoder.jpg.JPGEncoder;

import java.awt.Image;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import javax.imageio.ImageIO;

public class Jimi {

    /**
     * Reads a TIFF, JPEG, PNG, GIF or BMP file. The returned image is already loaded. An
     * unreadable file throws an unchecked exception, as callers declare none.
     */
    public static Image getImage(String path) {
        try {
            Image image = ImageIO.read(new File(path));
            if (image == null) {
                throw new IOException("Format d'image non reconnu : " + path);
            }
            return image;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Writes the image to path. Only "image/jpeg" is supported; the default JPEG quality is used.
     */
    public static void putImage(String mimeType, Image image, String path) throws IOException {
        if (!"image/jpeg".equals(mimeType)) {
            throw new IOException("Type d'image non pris en charge : " + mimeType);
        }
        OutputStream out = new FileOutputStream(path);
        try {
            new JPGEncoder().encodeImages(new JimiImageEnumeration(image.getSource()), out);
        } finally {
            out.close();
        }
    }
}
