// Small replacement for the Jimi image library (com.sun.jimi.core), which no registry serves.
package com.sun.jimi.core.encoder.jpg;

public class JPGEncoderFactory {

    public JPGEncoder createEncoder() {
        return new JPGEncoder();
    }
}
