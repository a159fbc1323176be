// Small replacement for the Jimi image library (com.sun.jimi.core), which no registry serves.
// Encodes JPEG through javax.imageio; the "quality" property (0..100) sets the compression.
package com.sun.jimi.core.encoder.jpg;

import com.sun.jimi.core.JimiImageEnumeration;
import com.sun.jimi.core.compat.JimiEncoderBase;

import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPGEncoder extends JimiEncoderBase {

    // Without a "quality" property the usual default of 75 applies.
    private int quality = 75;

    /**
     * Only "quality" (a Number, 0..100) has an effect; other properties are ignored.
     */
    public void setProperty(String name, Object value) {
        if ("quality".equals(name)) {
            quality = ((Number) value).intValue();
        }
    }

    public void encodeImages(JimiImageEnumeration images, OutputStream out) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(Math.max(0, Math.min(100, quality)) / 100f);
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        try {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(images.getRgbImage(), null, null), param);
        } finally {
            // Closing the image stream flushes it; the caller's stream stays open.
            ios.close();
            writer.dispose();
        }
    }
}
