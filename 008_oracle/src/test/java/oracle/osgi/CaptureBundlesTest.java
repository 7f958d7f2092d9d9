/*
 * Runs the capture engine, the export service and their drivers inside one embedded Felix
 * framework, started once for all tests, and drives them as a user would. Three activators run
 * with the system bundle and three bundles are installed from built class directories; the engine
 * service is then looked up and the import driver awaited. Each capture reserves the import
 * source, sets the format, collects page files through a capture listener, and lets a background
 * thread pick files in the Swing import dialog. It unreserves the source in a finally block so the
 * next capture can reserve it again. Helpers write test images with ImageIO and read back TIFF
 * tags, JPEG resolution and format.
 */
package oracle.osgi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ice.core.ImageCaptureAdapter;
import ice.core.ImageCaptureEngine;
import ice.core.ImageCaptureEngine.ImageFormat;
import ice.core.ImageCaptureEvent;
import ice.driver.ImageCaptureDriver;
import ice.driver.ImageCaptureDriverException;
import ice.impl.OSGIICEImpl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import oracle.captureexportservice.CaptureExportService;
import oracle.captureexportservice.CaptureExportServiceActivator;
import oracle.captureexportservice.CaptureExportServiceParameters;
import oracle.captureexportservice.ExportStatusCode;
import oracle.dc.imageexport.ImageExport;
import oracle.ice.twain.osgi.TWAINActivator;
import oracle.importdriver.DriverSettings;
import oracle.importdriver.FileImportDialog;

import org.apache.felix.framework.Felix;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * The capture bundles in one embedded framework, as the client host runs them: the engine and the
 * export service as activators of the framework, the import driver, image export and runtime
 * parts as bundles of their own (the export service waits for those three by name).
 */
class CaptureBundlesTest {
    /**
     * The key of the import driver in the engine's driver map.
     */
    private static final String IMPORT_DRIVER = "Image Import Driver";
    private static Felix felix;
    private static BundleContext context;
    private static ImageCaptureEngine engine;
    @TempDir
    static Path home;

    @BeforeAll
    static void startFramework() throws Exception {
        // The home directory moves into the temp directory, and the settings directory is created
        // there before anything starts.
        System.setProperty("user.home", home.toString());
        Files.createDirectories(home.resolve(".oracle_capture"));
        Map<String, Object> config = new HashMap<String, Object>();
        config.put(Constants.FRAMEWORK_STORAGE, home.resolve("felix").toString());
        // Bundle class loaders fall back to the application class loader for every package ("*"),
        // so bundles and test share one copy of the engine and driver types and the casts below
        // work.
        config.put(Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_APP);
        config.put(Constants.FRAMEWORK_BOOTDELEGATION, "*");
        // Felix runs these activators, in list order, when the system bundle starts, with the
        // system bundle's context.
        config.put("felix.systembundle.activators",
                Arrays.asList(new TWAINActivator(), new CaptureExportServiceActivator(), new OSGIICEImpl()));
        felix = new Felix(config);
        felix.start();
        context = felix.getBundleContext();
        // "reference:file:" installs each class directory in place; the paths are relative to the
        // working directory, so the sibling modules must already be built next to this one.
        for (String part : new String[] {".", "../010_oit", "../011_oitexport"})
            context.installBundle("reference:file:" + new File(part, "target/classes").getCanonicalPath()).start();
        engine = (ImageCaptureEngine) context.getService(context.getServiceReference(ImageCaptureEngine.class.getName()));
        // Waits up to about 10 s (100 polls of 100 ms) for the import driver to register; this
        // loop fails nothing itself, and a driver that never registers shows up later when the
        // tests look it up and get null.
        for (int i = 0; i < 100 && !engine.getCaptureDrivers().containsKey(IMPORT_DRIVER); i++)
            Thread.sleep(100);
    }

    @AfterAll
    static void stopFramework() throws Exception {
        felix.stop();
        // Waits up to 10 000 ms for the framework to finish stopping.
        felix.waitForStop(10000);
    }

    @Test
    void engineListsDriversAndTheirSources() {
        Map<String, ImageCaptureDriver> drivers = engine.getCaptureDrivers();
        // Exactly these two drivers, and the second one offers exactly these two sources.
        assertEquals(Set.of(IMPORT_DRIVER, "TWAIN Driver"), drivers.keySet());
        assertEquals("File Import", drivers.get(IMPORT_DRIVER).getCaptureSources().values().iterator().next().getSourceName());
        assertEquals(Set.of("Virtual Feeder Scanner", "Virtual Flatbed Scanner"), drivers.get("TWAIN Driver").getCaptureSources().keySet());
    }

    @Test
    void importedImageFilesBecomePagesInTheChosenFormat(@TempDir Path dir) throws Exception {
        // A two-page grayscale TIFF at 300 dpi, a one-page RGB JPEG and a one-page PNG with an
        // alpha channel.
        File tiff = write(dir, "two.tif", "tiff", 300, image(BufferedImage.TYPE_BYTE_GRAY), image(BufferedImage.TYPE_BYTE_GRAY));
        File jpeg = write(dir, "photo.jpg", "jpeg", 0, image(BufferedImage.TYPE_INT_RGB));
        File png = write(dir, "alpha.png", "png", 0, image(BufferedImage.TYPE_INT_ARGB));

        // 2 + 1 + 1 gives 4 pages, each a TIFF whose Compression tag (259) is 4, Group 4. The
        // first page keeps the source's XResolution (282) of 300.
        List<File> pages = capture(dir, ImageFormat.tiffG4, tiff, jpeg, png);
        assertEquals(4, pages.size());
        for (File page : pages)
            assertEquals(4, tiffField(page, 259));
        assertEquals(300, tiffField(pages.get(0), 282));

        // With jpegColor the output is a JPEG, and the TIFF's 300 dpi is carried over into the
        // JPEG.
        File page = capture(dir, ImageFormat.jpegColor, jpeg).get(0);
        assertEquals("JPEG", formatOf(page));
        assertEquals(300, jpegDpi(capture(dir, ImageFormat.jpegColor, tiff).get(0)));
    }

    @Test
    void tiffWithoutResolutionIsImported(@TempDir Path dir) throws Exception {
        // a 4 x 4 gray TIFF whose directory has no XResolution and YResolution
        ByteBuffer tiff = ByteBuffer.allocate(126).order(ByteOrder.LITTLE_ENDIAN).put(new byte[] {'I', 'I', 42, 0, 8, 0, 0, 0, 8, 0});
        // Each entry is written as a tag, a type, a count of one and its value, 12 bytes each. The
        // 8-byte header, the 2-byte entry count, eight entries and 4 bytes left zero end at byte
        // 110, and the buffer's last 16 bytes stay zero.
        for (int[] tag : new int[][] {{256, 3, 4}, {257, 3, 4}, {258, 3, 8}, {259, 3, 1}, {262, 3, 1}, {273, 4, 110}, {278, 3, 4}, {279, 4, 16}})
            tiff.putShort((short) tag[0]).putShort((short) tag[1]).putInt(1).putInt(tag[2]);
        File file = Files.write(dir.resolve("nodpi.tif"), tiff.array()).toFile();
        assertEquals(1, capture(dir, ImageFormat.tiffG4, file).size());
    }

    @Test
    void nonImageFileIsConvertedToPagesThroughTheExportService(@TempDir Path dir) throws Exception {
        // Action 2 converts: 100 text lines come out as 2 pages, and the first is a JPEG although
        // tiffG4 was asked for.
        List<File> pages = capture(dir, ImageFormat.tiffG4, text(dir, 100), 2);
        assertEquals(2, pages.size());
        assertEquals("JPEG", formatOf(pages.get(0)));
        assertEquals(2200, ImageIO.read(pages.get(0)).getHeight());
    }

    @Test
    void nonImageFileIsRefusedOrCopiedAsConfigured(@TempDir Path dir) throws Exception {
        File pdf = dir.resolve("form.pdf").toFile();
        Files.write(pdf.toPath(), "%PDF-1.4\n".getBytes());
        // This minimal PDF makes both refuse (0) and convert (2) throw; copy (1) gives a file byte
        // for byte the same as the input.
        assertThrows(ImageCaptureDriverException.class, () -> capture(dir, ImageFormat.tiffG4, pdf, 0));
        assertThrows(ImageCaptureDriverException.class, () -> capture(dir, ImageFormat.tiffG4, pdf, 2));
        List<File> copied = capture(dir, ImageFormat.tiffG4, pdf, 1);
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(copied.get(0).toPath()));
    }

    @Test
    void imageExportCountsTheDocumentsPages(@TempDir Path dir) throws Exception {
        ImageExport export = (ImageExport) context.getService(context.getServiceReference(ImageExport.class.getName()));
        // The same 100-line text counts 2 pages here as in the conversion test.
        assertEquals(2, export.openFile(text(dir, 100), true).getPageCount());
    }

    @Test
    void exportServiceConvertsToGroup4PagesAndGoesOnAfterAnUnreadableFile(@TempDir Path dir) throws Exception {
        // Takes the first registered export service that has a ServiceName property.
        CaptureExportService service = (CaptureExportService) context.getService(
                context.getServiceReferences(CaptureExportService.class.getName(), "(ServiceName=*)")[0]);
        File broken = dir.resolve("broken.bin").toFile();
        Files.write(broken.toPath(), new byte[] {1, 0, 2, 0});
        // A file of four arbitrary bytes gives ERROR, and the same service then converts the next
        // file successfully.
        assertEquals(ExportStatusCode.ERROR, service.convert(parameters(broken, dir)).getCode());

        CaptureExportServiceParameters parameters = parameters(text(dir, 1), dir);
        assertEquals(ExportStatusCode.SUCCESS, service.convert(parameters).getCode());
        // The list file's first two lines, a directory and a file name, are joined to locate the
        // first written page.
        List<String> list = Files.readAllLines(Path.of(parameters.getListFilename()));
        assertEquals(4, tiffField(new File(list.get(0), list.get(1)), 259));
    }

    @Test
    void closingTheSettingsDialogCancelsIt() throws Exception {
        ImageCaptureDriver driver = engine.getCaptureDrivers().get(IMPORT_DRIVER);
        engine.reserveSource(driver, driver.getCaptureSources().values().iterator().next());
        final DriverSettings[] shown = new DriverSettings[1];
        Thread closer = new Thread(() -> {
            shown[0] = (DriverSettings) showing(DriverSettings.class);
            SwingUtilities.invokeLater(() -> shown[0].dispatchEvent(new WindowEvent(shown[0], WindowEvent.WINDOW_CLOSING)));
        });
        closer.start();
        try {
            engine.configureSource(null);
        } finally {
            closer.join();
            engine.unreserveSource();
        }
        assertTrue(shown[0].isCancel());
    }

    /**
     * Asks for TIFF output with 1-bit depth at 200 dpi into the "out" directory, with the page
     * list written to out.lst.
     */
    private static CaptureExportServiceParameters parameters(File input, Path dir) {
        CaptureExportServiceParameters parameters = new CaptureExportServiceParameters();
        parameters.setInputFilename(input.getPath());
        parameters.setOutputPath(dir.resolve("out").toString());
        parameters.setFormat("FI_TIFF");
        parameters.setTiffBitDepth(1);
        parameters.setListFilename(dir.resolve("out.lst").toString());
        parameters.setDpi(200);
        return parameters;
    }

    /** Imports one non-image file with the given non-image action (0 refuse, 1 copy, 2 convert). */
    private static List<File> capture(Path dir, ImageFormat format, File file, int nonImageAction) throws Exception {
        // The setting is made on the shared driver and is not reset here, so later captures run
        // with the last action set.
        engine.getCaptureDrivers().get(IMPORT_DRIVER).setVendorSetting("NONIMAGE_ACTION", nonImageAction);
        return capture(dir, format, file);
    }

    /**
     * Runs one capture with the import driver, choosing the files in its dialog as a user would;
     * every page goes to its own file in dir.
     */
    private static List<File> capture(final Path dir, ImageFormat format, final File... files) throws Exception {
        ImageCaptureDriver driver = engine.getCaptureDrivers().get(IMPORT_DRIVER);
        // The source must be reserved before the format is set; without a reservation the engine
        // refuses both setImageFormat and captureImages.
        engine.reserveSource(driver, driver.getCaptureSources().values().iterator().next());
        engine.setImageFormat(format);
        final List<File> pages = new ArrayList<File>();
        ImageCaptureAdapter listener = new ImageCaptureAdapter() {
            @Override
            public void preCaptureImage(ImageCaptureEvent event) {
                // Each page gets a file name built from System.nanoTime so that pages do not
                // overwrite one another; the names carry no extension.
                event.setImageFileName(dir.resolve("page" + System.nanoTime()).toString());
            }

            @Override
            public void postCaptureImage(ImageCaptureEvent event) {
                pages.add(new File(event.getImageFileName()));
            }
        };
        engine.addImageCaptureListener(listener);
        // The chooser thread starts before captureImages, which waits on the import dialog that
        // the thread answers.
        Thread chooser = new Thread(() -> choose(files));
        chooser.start();
        try {
            engine.captureImages(null);
        } finally {
            // Joining the chooser and then unreserving the source, even when the capture throws,
            // leaves the source free for the next capture.
            chooser.join();
            engine.removeImageCaptureListener(listener);
            engine.unreserveSource();
        }
        return pages;
    }

    /** Waits for the import dialog, selects the files and presses its OK button. */
    private static void choose(File[] files) {
        // When no dialog shows within the wait, nothing is clicked.
        Window window = showing(FileImportDialog.class);
        if (window != null) {
            // The dialog's components are touched only on the Swing event thread.
            SwingUtilities.invokeLater(() -> {
                ((JFileChooser) named(window, "filechooser")).setSelectedFiles(files);
                ((AbstractButton) named(window, "btnFileImportOk")).doClick();
            });
        }
    }

    /** Waits up to 10 s for a showing window of the type; null when none shows. */
    private static Window showing(Class<? extends Window> type) {
        // 200 tries of 50 ms each gives the 10 s limit; an interrupt ends the wait with null.
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    return window;
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Depth-first search through nested containers, returning the first component whose name
     * matches.
     */
    private static Component named(Container container, String name) {
        for (Component component : container.getComponents()) {
            if (name.equals(component.getName()))
                return component;
            Component inner = component instanceof Container ? named((Container) component, name) : null;
            if (inner != null)
                return inner;
        }
        return null;
    }

    private static File text(Path dir, int lines) throws Exception {
        // The line count is part of the name, so texts of different lengths in one directory don't
        // collide.
        File file = dir.resolve("notes" + lines + ".txt").toFile();
        Files.write(file.toPath(), Collections.nCopies(lines, "A line of the notes to convert."));
        return file;
    }

    private static BufferedImage image(int type) {
        // A white 120 by 80 image with a blue circle, so every encoder has real content to write.
        BufferedImage image = new BufferedImage(120, 80, type);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 80);
        g.setColor(Color.BLUE);
        g.fillOval(20, 10, 60, 60);
        g.dispose();
        return image;
    }

    /** Writes the images as the pages of one file; a TIFF gets the dpi as its resolution. */
    private static File write(Path dir, String name, String format, int dpi, BufferedImage... images) throws Exception {
        File file = dir.resolve(name).toFile();
        // Takes the first writer registered for the format; there is none, next() throws.
        ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            // More than one image is written as a sequence of pages; a single image goes out with
            // a plain write.
            if (images.length > 1)
                writer.prepareWriteSequence(null);
            for (BufferedImage image : images) {
                IIOMetadata metadata = writer.getDefaultImageMetadata(new javax.imageio.ImageTypeSpecifier(image), writer.getDefaultWriteParam());
                // Only TIFF callers pass a dpi above zero, because the metadata is converted
                // through a TIFF directory. XResolution (282) and YResolution (283) are added as
                // the rational dpi/1, for example 300/1.
                if (dpi > 0) {
                    TIFFDirectory directory = TIFFDirectory.createFromMetadata(metadata);
                    for (int tag : new int[] {282, 283})
                        directory.addTIFFField(new javax.imageio.plugins.tiff.TIFFField(
                                javax.imageio.plugins.tiff.BaselineTIFFTagSet.getInstance().getTag(tag),
                                javax.imageio.plugins.tiff.TIFFTag.TIFF_RATIONAL, 1, new long[][] {{dpi, 1}}));
                    metadata = directory.getAsMetadata();
                }
                if (images.length > 1)
                    writer.writeToSequence(new IIOImage(image, null, metadata), writer.getDefaultWriteParam());
                else
                    writer.write(new IIOImage(image, null, metadata));
            }
            if (images.length > 1)
                writer.endWriteSequence();
        }
        return file;
    }

    private static String formatOf(File file) throws Exception {
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            // The first reader's format name in upper case, so "jpeg" becomes "JPEG".
            return ImageIO.getImageReaders(in).next().getFormatName().toUpperCase();
        }
    }

    /** The horizontal dpi that a JPEG records. */
    private static long jpegDpi(File file) throws Exception {
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            ImageReader reader = ImageIO.getImageReaders(in).next();
            reader.setInput(in);
            org.w3c.dom.Element size = (org.w3c.dom.Element) ((org.w3c.dom.Element) reader.getImageMetadata(0)
                    .getAsTree("javax_imageio_1.0")).getElementsByTagName("HorizontalPixelSize").item(0);
            // The standard metadata stores HorizontalPixelSize in millimetres per pixel, so 25.4
            // divided by it gives dpi: at 300 dpi the size is about 0.0847 mm, and 25.4 / 0.0847
            // rounds to 300.
            return Math.round(25.4 / Float.parseFloat(size.getAttribute("value")));
        }
    }

    /** The first value of a tag of a TIFF's first page (a rational as its integer quotient). */
    private static long tiffField(File file, int tag) throws Exception {
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            ImageReader reader = ImageIO.getImageReaders(in).next();
            reader.setInput(in);
            javax.imageio.plugins.tiff.TIFFField field =
                    TIFFDirectory.createFromMetadata(reader.getImageMetadata(0)).getTIFFField(tag);
            // A rational is read as its integer quotient, so an XResolution of 300/1 gives 300;
            // any other type is read with getAsInt.
            return field.getType() == javax.imageio.plugins.tiff.TIFFTag.TIFF_RATIONAL
                    ? field.getAsRational(0)[0] / field.getAsRational(0)[1] : field.getAsInt(0);
        }
    }
}
