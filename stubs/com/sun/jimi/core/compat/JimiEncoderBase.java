// Small replacement for the Jimi image library (com.sun.jimi.core), which no registry serves.
// Base of the encoders: writes the image of an enumeration to a stream.
package com.sun.jimi.core.compat;

import com.sun.jimi.core.JimiImageEnumeration;

import java.io.IOException;
import java.io.OutputStream;

public abstract class JimiEncoderBase {

    /**
     * Writes one image of the enumeration to out. The stream is left open for the caller.
     */
    public abstract void encodeImages(JimiImageEnumeration images, OutputStream out) throws IOException;
}
