/*
 * Stand-in for the document-conversion engine's FileFormat: a file type with its engine id. The
 * ids of PDF and plain text are those the callers' format table knows; the image ids are the
 * stand-in's own.
 */
package com.oracle.outsidein;

public final class FileFormat {
    public static final FileFormat FI_TIFF = new FileFormat(1612, "tiff", "tif");
    public static final FileFormat FI_JPEGFIF = new FileFormat(1613, "jpeg", "jpg");
    public static final FileFormat FI_GIF = new FileFormat(1614, "gif", "gif");
    public static final FileFormat FI_PNG = new FileFormat(1615, "png", "png");
    public static final FileFormat FI_BMP = new FileFormat(1616, "bmp", "bmp");
    public static final FileFormat FI_PDF = new FileFormat(1557, "pdf", "pdf");
    public static final FileFormat FI_PDFA = new FileFormat(1617, "pdf/a", "pdf");
    public static final FileFormat FI_PDFA_2 = new FileFormat(1618, "pdf/a-2", "pdf");
    static final FileFormat TEXT = new FileFormat(1170, "text", "txt");
    static final FileFormat UNKNOWN = new FileFormat(0, "unknown", "");
    static final FileFormat[] IMAGES = {FI_TIFF, FI_JPEGFIF, FI_GIF, FI_PNG, FI_BMP};

    private final int id;
    /** The ImageIO format name for image types. */
    final String name;
    final String extension;

    private FileFormat(int id, String name, String extension) {
        this.id = id;
        this.name = name;
        this.extension = extension;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name + " (" + id + ")";
    }
}
