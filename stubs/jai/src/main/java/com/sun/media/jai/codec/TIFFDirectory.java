/*
 * Stand-in for the imaging library's TIFFDirectory: the tags of one page (image file directory)
 * of a TIFF file, read through the ImageIO TIFF reader's metadata.
 */
package com.sun.media.jai.codec;

import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class TIFFDirectory {
    private final javax.imageio.plugins.tiff.TIFFDirectory directory;

    public TIFFDirectory(FileSeekableStream stream, int page) throws IOException {
        ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(stream.file)) {
            reader.setInput(in);
            directory = javax.imageio.plugins.tiff.TIFFDirectory.createFromMetadata(reader.getImageMetadata(page));
        } finally {
            reader.dispose();
        }
    }

    public TIFFField[] getFields() {
        javax.imageio.plugins.tiff.TIFFField[] fields = directory.getTIFFFields();
        TIFFField[] result = new TIFFField[fields.length];
        for (int i = 0; i < fields.length; i++)
            result[i] = new TIFFField(fields[i]);
        return result;
    }

    public boolean isTagPresent(int tag) {
        return directory.containsTIFFField(tag);
    }

    /** The field of the tag, or null when the page lacks it. */
    public TIFFField getField(int tag) {
        javax.imageio.plugins.tiff.TIFFField field = directory.getTIFFField(tag);
        return field == null ? null : new TIFFField(field);
    }
}
