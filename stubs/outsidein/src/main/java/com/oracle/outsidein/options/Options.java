/*
 * Stand-in for the document-conversion engine's option values used for TIFF output and
 * right-to-left text.
 */
package com.oracle.outsidein.options;

public final class Options {
    public enum TIFFColorSpaceValue {
        BLACKWHITE, GRAYSCALE8BIT, RGB24BIT
    }

    public enum TIFFCompressionValue {
        CCITTGROUP4, LZW
    }

    public enum BiDiReorderMethodValue {
        UNICODELTOR
    }

    private Options() {
    }
}
