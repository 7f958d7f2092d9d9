/*
 * Stand-in for the imaging library's ImageEncoder: writes one image to the stream with the ImageIO
 * writer of the format. A TIFF takes the settings of its TIFFEncodeParam: byte order, "CCITT T.6"
 * (Group 4) or "JPEG" compression, strips or tiles, and the extra tags.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;

public class ImageEncoder {
    private final String name;
    private final OutputStream out;
    private final TIFFEncodeParam param;

    ImageEncoder(String name, OutputStream out, TIFFEncodeParam param) {
        this.name = name;
        this.out = out;
        this.param = param;
    }

    /** Writes the image; the output stream stays open. */
    public void encode(RenderedImage image) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName(name).next();
        ImageWriteParam writeParam = writer.getDefaultWriteParam();
        IIOMetadata metadata = null;
        IIOMetadata streamMetadata = null;
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        try {
            if (param != null) {
                streamMetadata = writer.getDefaultStreamMetadata(writeParam);
                IIOMetadataNode order = new IIOMetadataNode("ByteOrder");
                order.setAttribute("value", param.littleEndian ? "LITTLE_ENDIAN" : "BIG_ENDIAN");
                IIOMetadataNode root = new IIOMetadataNode(streamMetadata.getNativeMetadataFormatName());
                root.appendChild(order);
                streamMetadata.mergeTree(root.getNodeName(), root);
                // Only Group 4 and JPEG reach the ImageIO writer; the library's other TIFF
                // schemes, such as PackBits or Deflate, get the writer's default compression here
                // instead of the one asked for.
                String compression = param.compression == TIFFEncodeParam.COMPRESSION_GROUP4 ? "CCITT T.6"
                        : param.compression == TIFFEncodeParam.COMPRESSION_JPEG_TTN2 ? "JPEG" : null;
                if (compression != null) {
                    writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                    writeParam.setCompressionType(compression);
                }
                if (param.writeTiled) {
                    writeParam.setTilingMode(ImageWriteParam.MODE_EXPLICIT);
                    writeParam.setTiling(param.tileWidth, param.tileHeight, 0, 0);
                }
                TIFFDirectory directory = TIFFDirectory.createFromMetadata(
                        writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), writeParam));
                if (!param.writeTiled && param.tileHeight > 0)
                    directory.addTIFFField(new javax.imageio.plugins.tiff.TIFFField(BaselineTIFFTagSet.getInstance()
                            .getTag(BaselineTIFFTagSet.TAG_ROWS_PER_STRIP), TIFFTag.TIFF_LONG, 1, new long[] {param.tileHeight}));
                for (TIFFField field : param.extraFields)
                    directory.addTIFFField(field.field);
                metadata = directory.getAsMetadata();
            }
            writer.setOutput(ios);
            writer.write(streamMetadata, new IIOImage(image, null, metadata), writeParam);
        } finally {
            ios.close();
            writer.dispose();
        }
    }
}
