/*
 * Stand-in for the imaging library's TIFFField: one TIFF tag with its type, count and values,
 * kept as the JDK's own javax.imageio.plugins.tiff.TIFFField, which uses the same type numbers
 * and value arrays.
 */
package com.sun.media.jai.codec;

import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFTag;

public class TIFFField {
    public static final int TIFF_BYTE = TIFFTag.TIFF_BYTE;
    public static final int TIFF_ASCII = TIFFTag.TIFF_ASCII;
    public static final int TIFF_SHORT = TIFFTag.TIFF_SHORT;
    public static final int TIFF_LONG = TIFFTag.TIFF_LONG;
    public static final int TIFF_RATIONAL = TIFFTag.TIFF_RATIONAL;
    public static final int TIFF_SBYTE = TIFFTag.TIFF_SBYTE;
    public static final int TIFF_UNDEFINED = TIFFTag.TIFF_UNDEFINED;
    public static final int TIFF_SSHORT = TIFFTag.TIFF_SSHORT;
    public static final int TIFF_SLONG = TIFFTag.TIFF_SLONG;
    public static final int TIFF_SRATIONAL = TIFFTag.TIFF_SRATIONAL;
    public static final int TIFF_FLOAT = TIFFTag.TIFF_FLOAT;
    public static final int TIFF_DOUBLE = TIFFTag.TIFF_DOUBLE;

    final javax.imageio.plugins.tiff.TIFFField field;

    TIFFField(javax.imageio.plugins.tiff.TIFFField field) {
        this.field = field;
    }

    public TIFFField(int tag, int type, int count, Object data) {
        // The JDK constructor throws IllegalArgumentException when the tag does not list the type,
        // so a baseline tag given another type fails here, while the library's constructor stores
        // any combination.
        this(new javax.imageio.plugins.tiff.TIFFField(tiffTag(tag, type), type, count, data));
    }

    private static TIFFTag tiffTag(int tag, int type) {
        TIFFTag known = BaselineTIFFTagSet.getInstance().getTag(tag);
        return known != null ? known : new TIFFTag("Tag" + tag, tag, 1 << type);
    }

    public int getTag() {
        return field.getTagNumber();
    }

    public int getType() {
        return field.getType();
    }

    public int getCount() {
        return field.getCount();
    }

    public long getAsLong(int index) {
        return field.getAsLong(index);
    }

    public String getAsString(int index) {
        return field.getAsString(index);
    }

    public double getAsDouble(int index) {
        return field.getAsDouble(index);
    }

    public int getAsInt(int index) {
        return field.getAsInt(index);
    }

    public long[] getAsRational(int index) {
        return field.getAsRational(index);
    }
}
