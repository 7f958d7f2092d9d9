/*
 * Stand-in for the document-conversion engine's Exporter. It identifies the source file and
 * renders what the JDK can: images (every page ImageIO reads) and plain text (laid out in a
 * monospaced font on letter-size pages at the output dpi). Each page is written as one file of
 * the destination format beside the destination file: name_1.tif, name_2.tif, ... Any other type
 * (PDF, office files, unknown binaries) is refused with an OutsideInException. Options that only
 * matter to documents the stand-in does not render (fonts, time zone, empty cells, right-to-left
 * order, time limit) are accepted and have no effect.
 */
package com.oracle.outsidein;

import com.oracle.outsidein.options.Options;
import com.oracle.outsidein.options.PageRange;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

public class Exporter implements AutoCloseable {
    private Callback callback = new Callback();
    private File sourceFile;
    private File destinationFile;
    private FileFormat destinationFormat = FileFormat.FI_TIFF;
    private long dpi;
    private Options.TIFFColorSpaceValue tiffColorSpace = Options.TIFFColorSpaceValue.RGB24BIT;
    private Options.TIFFCompressionValue tiffCompression = Options.TIFFCompressionValue.LZW;
    private PageRange pageRange;
    private long jpegQuality = 85;
    private long widthLimit;
    private long heightLimit;
    private ExportStatus exportStatus = new ExportStatus(0);

    Exporter() {
    }

    public void setFontDirectories(List<File> directories) {
    }

    public void setDSTTimezone(boolean dst) {
    }

    public void setTimeZoneText(String text) {
    }

    public void setSuppressEmptyCells(boolean suppress) {
    }

    public void setBiDiReorderMethod(Options.BiDiReorderMethodValue method) {
    }

    public void setExportTimeout(long millis) {
    }

    public void setCallbackHandler(Callback callback) {
        this.callback = callback;
    }

    public void setSourceFile(File sourceFile) {
        this.sourceFile = sourceFile;
    }

    public void setDestinationFile(File destinationFile) {
        this.destinationFile = destinationFile;
    }

    public void setDestinationFormat(FileFormat format) {
        this.destinationFormat = format;
    }

    public FileFormat getDestinationFormat() {
        return destinationFormat;
    }

    /** 0 lets text pages take 96 dpi; image pages keep their pixels. */
    public void setGraphicOutputDPI(long dpi) {
        this.dpi = dpi;
    }

    public void setTIFFColorSpace(Options.TIFFColorSpaceValue colorSpace) {
        this.tiffColorSpace = colorSpace;
    }

    public void setTIFFCompression(Options.TIFFCompressionValue compression) {
        this.tiffCompression = compression;
    }

    public void setPageRange(PageRange range) {
        this.pageRange = range;
    }

    public void setJPEGQuality(long quality) {
        this.jpegQuality = quality;
    }

    /** Pages wider or higher than the limits (pixels, 0 for none) are scaled down to fit. */
    public void setGraphicWidthLimit(long limit) {
        this.widthLimit = limit;
    }

    public void setGraphicHeightLimit(long limit) {
        this.heightLimit = limit;
    }

    /** The source's type: an image type ImageIO reads, PDF, plain text or unknown. */
    public FileFormat getFileId(Document.FileIdInfoFlagValue flag) throws OutsideInException {
        byte[] head = new byte[8192];
        int length;
        try (InputStream in = Files.newInputStream(sourceFile.toPath())) {
            length = Math.max(in.readNBytes(head, 0, head.length), 0);
        } catch (IOException e) {
            throw new OutsideInException("Cannot read " + sourceFile, e);
        }
        String start = new String(head, 0, Math.min(length, 5), StandardCharsets.ISO_8859_1);
        if (start.startsWith("%PDF"))
            return FileFormat.FI_PDF;
        for (FileFormat format : FileFormat.IMAGES) {
            ImageReader reader = reader(format);
            if (reader != null) {
                release(reader);
                return format;
            }
        }
        for (int i = 0; i < length; i++) {
            if (head[i] == 0)
                return FileFormat.UNKNOWN;
        }
        return FileFormat.TEXT;
    }

    public long getPageCount(FileFormat format) throws OutsideInException {
        return pagesInRange(render().size());
    }

    public void export() throws OutsideInException {
        List<BufferedImage> pages = render();
        int first = pageRange == null ? 1 : Math.max(pageRange.getFirst(), 1);
        int count = pagesInRange(pages.size());
        String name = destinationFile.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        File directory = destinationFile.getAbsoluteFile().getParentFile();
        for (int i = 0; i < count; i++) {
            File out = new File(directory, base + "_" + (i + 1) + "." + destinationFormat.extension);
            try {
                write(fitToLimits(pages.get(first - 1 + i)), out);
                callback.newFileInfo(getFileId(Document.FileIdInfoFlagValue.NORMAL), destinationFormat,
                        Callback.AssociationValue.PAGE, out.getPath(), directory.getPath());
            } catch (IOException e) {
                throw new OutsideInException("Cannot write " + out, e);
            }
        }
        exportStatus = new ExportStatus(count);
    }

    public ExportStatus getExportStatus() {
        return exportStatus;
    }

    @Override
    public void close() {
    }

    private int pagesInRange(int pages) {
        if (pageRange == null)
            return pages;
        int first = Math.max(pageRange.getFirst(), 1);
        int last = pageRange.getLast() <= 0 ? pages : Math.min(pageRange.getLast(), pages);
        return Math.max(last - first + 1, 0);
    }

    /** An ImageIO reader of the format that takes the source, or null. */
    private ImageReader reader(FileFormat format) throws OutsideInException {
        try {
            ImageInputStream in = ImageIO.createImageInputStream(sourceFile);
            Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(format.name);
            ImageReader reader = readers.hasNext() ? readers.next() : null;
            try {
                if (reader != null && reader.getOriginatingProvider().canDecodeInput(in)) {
                    reader.setInput(in);
                    return reader;
                }
            } catch (IOException tooShort) {
                // shorter than this format's signature
            }
            in.close();
            return null;
        } catch (IOException e) {
            throw new OutsideInException("Cannot read " + sourceFile, e);
        }
    }

    private static void release(ImageReader reader) throws OutsideInException {
        try {
            ((ImageInputStream) reader.getInput()).close();
        } catch (IOException e) {
            throw new OutsideInException("Cannot close the source", e);
        } finally {
            reader.dispose();
        }
    }

    private List<BufferedImage> render() throws OutsideInException {
        FileFormat type = getFileId(Document.FileIdInfoFlagValue.NORMAL);
        try {
            if (type == FileFormat.TEXT)
                return renderText(Files.readAllBytes(sourceFile.toPath()));
            if (Arrays.asList(FileFormat.IMAGES).contains(type)) {
                ImageReader reader = reader(type);
                try {
                    List<BufferedImage> pages = new ArrayList<BufferedImage>();
                    for (int i = 0; i < reader.getNumImages(true); i++)
                        pages.add(reader.read(i));
                    return pages;
                } finally {
                    release(reader);
                }
            }
        } catch (IOException e) {
            throw new OutsideInException("Cannot read " + sourceFile, e);
        }
        throw new OutsideInException("Display engine not available for this file type: " + type);
    }

    private List<BufferedImage> renderText(byte[] bytes) {
        String text;
        try {
            text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            text = new String(bytes, StandardCharsets.ISO_8859_1);
        }
        int dotsPerInch = dpi > 0 ? (int) dpi : 96;
        int width = dotsPerInch * 17 / 2;
        int height = dotsPerInch * 11;
        int margin = dotsPerInch / 2;
        Font font = new Font(Font.MONOSPACED, Font.PLAIN, Math.max(1, 10 * dotsPerInch / 72));
        FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(font);
        int columns = Math.max(1, (width - 2 * margin) / Math.max(1, metrics.charWidth('m')));
        int rows = Math.max(1, (height - 2 * margin) / metrics.getHeight());

        List<String> lines = new ArrayList<String>();
        for (String line : text.replace("\r\n", "\n").replace('\r', '\n').replace("\t", "    ").split("\n", -1)) {
            do {
                lines.add(line.substring(0, Math.min(columns, line.length())));
                line = line.substring(Math.min(columns, line.length()));
            } while (!line.isEmpty());
        }
        List<BufferedImage> pages = new ArrayList<BufferedImage>();
        for (int start = 0; start < lines.size(); start += rows) {
            BufferedImage page = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = page.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);
            g.setColor(Color.BLACK);
            g.setFont(font);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            for (int r = 0; r < rows && start + r < lines.size(); r++)
                g.drawString(lines.get(start + r), margin, margin + metrics.getAscent() + r * metrics.getHeight());
            g.dispose();
            pages.add(page);
        }
        return pages;
    }

    private BufferedImage fitToLimits(BufferedImage page) {
        double scale = 1;
        if (widthLimit > 0 && page.getWidth() > widthLimit)
            scale = (double) widthLimit / page.getWidth();
        if (heightLimit > 0 && page.getHeight() * scale > heightLimit)
            scale = (double) heightLimit / page.getHeight();
        if (scale == 1)
            return page;
        return copy(page, BufferedImage.TYPE_INT_RGB, (int) (page.getWidth() * scale), (int) (page.getHeight() * scale));
    }

    private static BufferedImage copy(BufferedImage page, int type, int width, int height) {
        BufferedImage copy = new BufferedImage(width, height, type);
        Graphics2D g = copy.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(page, 0, 0, width, height, Color.WHITE, null);
        g.dispose();
        return copy;
    }

    /** TIFF takes the colour space and compression set; JPEG the quality; the others plain RGB. */
    private void write(BufferedImage page, File out) throws IOException {
        int type = BufferedImage.TYPE_INT_RGB;
        String compression = null;
        if (destinationFormat == FileFormat.FI_TIFF) {
            type = tiffColorSpace == Options.TIFFColorSpaceValue.BLACKWHITE ? BufferedImage.TYPE_BYTE_BINARY
                    : tiffColorSpace == Options.TIFFColorSpaceValue.GRAYSCALE8BIT ? BufferedImage.TYPE_BYTE_GRAY
                    : BufferedImage.TYPE_INT_RGB;
            compression = tiffCompression == Options.TIFFCompressionValue.CCITTGROUP4 && type == BufferedImage.TYPE_BYTE_BINARY
                    ? "CCITT T.6" : "LZW";
        }
        BufferedImage image = copy(page, type, page.getWidth(), page.getHeight());
        ImageWriter writer = ImageIO.getImageWritersByFormatName(destinationFormat.name).next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        if (compression != null || destinationFormat == FileFormat.FI_JPEGFIF) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionType(compression != null ? compression : "JPEG");
            if (compression == null)
                param.setCompressionQuality(Math.max(0, Math.min(100, jpegQuality)) / 100f);
        }
        Files.deleteIfExists(out.toPath());
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(image, null, null), param);
        } finally {
            writer.dispose();
        }
    }
}
