/*
 * Stand-in for the imaging library's ImageCodec registry: the decoders and encoders are the JDK's
 * ImageIO readers and writers for TIFF, JPEG, PNG, GIF and BMP.
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public abstract class ImageCodec {
    private static final String[] NAMES = {"tiff", "jpeg", "png", "gif", "bmp"};
    private final String formatName;

    private ImageCodec(String formatName) {
        this.formatName = formatName;
    }

    /** The codec of one of the names above, in any case, or null. */
    public static ImageCodec getCodec(String name) {
        for (String known : NAMES) {
            if (known.equalsIgnoreCase(name))
                return new ImageCodec(known) {
                };
        }
        return null;
    }

    public String getFormatName() {
        return formatName;
    }

    /** The names of the codecs that can decode the stream's file, in the order above. */
    public static String[] getDecoderNames(FileSeekableStream stream) throws IOException {
        List<String> names = new ArrayList<String>();
        try (ImageInputStream in = ImageIO.createImageInputStream(stream.file)) {
            for (String name : NAMES) {
                Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(name);
                if (readers.hasNext() && readers.next().getOriginatingProvider().canDecodeInput(in))
                    names.add(name);
            }
        }
        return names.toArray(new String[0]);
    }

    /** The parameter is not used: the ImageIO reader takes its settings from the file. */
    public static ImageDecoder createImageDecoder(String name, FileSeekableStream stream, Object param) throws IOException {
        ImageReader reader = ImageIO.getImageReadersByFormatName(name).next();
        ImageInputStream in = ImageIO.createImageInputStream(stream.file);
        stream.decoderInput = in;
        reader.setInput(in);
        return new ImageDecoder(reader);
    }

    public static ImageEncoder createImageEncoder(String name, OutputStream out, TIFFEncodeParam param) {
        return new ImageEncoder(name, out, param);
    }
}
