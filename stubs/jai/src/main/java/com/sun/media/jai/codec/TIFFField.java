/*
 * Stand-in for the imaging library's TIFFField: one TIFF tag with its type, count and values,
 * kept as the JDK's own javax.imageio.plugins.tiff.TIFFField, which uses the same type numbers
 * and value arrays.
 */
package com.sun.media.jai.codec;

import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFTag;

public class TIFFField {
    public static final int TIFF_SHORT = TIFFTag.TIFF_SHORT;
    public static final int TIFF_RATIONAL = TIFFTag.TIFF_RATIONAL;

    final javax.imageio.plugins.tiff.TIFFField field;

    TIFFField(javax.imageio.plugins.tiff.TIFFField field) {
        this.field = field;
    }

    public TIFFField(int tag, int type, int count, Object data) {
        this(new javax.imageio.plugins.tiff.TIFFField(tiffTag(tag, type), type, count, data));
    }

    private static TIFFTag tiffTag(int tag, int type) {
        TIFFTag known = BaselineTIFFTagSet.getInstance().getTag(tag);
        return known != null ? known : new TIFFTag("Tag" + tag, tag, 1 << type);
    }

    public int getAsInt(int index) {
        return field.getAsInt(index);
    }

    public long[] getAsRational(int index) {
        return field.getAsRational(index);
    }
}
