/*
 * Stand-in for the imaging library's TIFFEncodeParam: how ImageEncoder writes a TIFF (byte order,
 * compression, strips, extra tags).
 */
package com.sun.media.jai.codec;

public class TIFFEncodeParam {
    public static final int COMPRESSION_GROUP4 = 4;
    public static final int COMPRESSION_JPEG_TTN2 = 7;

    boolean littleEndian;
    int compression = 1;
    boolean writeTiled;
    int tileWidth;
    int tileHeight;
    TIFFField[] extraFields = new TIFFField[0];

    public void setLittleEndian(boolean littleEndian) {
        this.littleEndian = littleEndian;
    }

    public int getCompression() {
        return compression;
    }

    public TIFFField[] getExtraFields() {
        return extraFields;
    }

    public void setCompression(int compression) {
        this.compression = compression;
    }

    public void setWriteTiled(boolean writeTiled) {
        this.writeTiled = writeTiled;
    }

    /** With strips, the tile height is the number of rows per strip. */
    public void setTileSize(int tileWidth, int tileHeight) {
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
    }

    public void setExtraFields(TIFFField[] extraFields) {
        this.extraFields = extraFields;
    }
}
