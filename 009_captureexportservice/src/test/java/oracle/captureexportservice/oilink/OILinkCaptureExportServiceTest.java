/*
 * Checks that the OI link export service counts pages only for file types it knows: a 150-line
 * text file is counted and an image is refused. One helper builds both requests, each asking for a
 * page count with TIFF output at 100 dpi into a subfolder of the temporary directory.
 */
package oracle.captureexportservice.oilink;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import javax.imageio.ImageIO;

import oracle.captureexportservice.CaptureExportServiceParameters;
import oracle.captureexportservice.ExportStatusCode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OILinkCaptureExportServiceTest {

    /** Page counting goes only to file types of the format table: text is counted, an image is excluded. */
    @Test
    void pageCountIsRefusedForTypesOutsideTheFormatTable(@TempDir Path dir) throws Exception {
        OILinkCaptureExportService service = new OILinkCaptureExportService(dir.toString(), dir.toString());
        File text = dir.resolve("notes.txt").toFile();
        // 150 identical lines give the text file enough content to span several pages; the
        // assertion below expects three.
        Files.write(text.toPath(), Collections.nCopies(150, "line"));
        File image = dir.resolve("scan.png").toFile();
        // A readable 10 by 10 PNG, so the refusal rests on the file type rather than on a broken
        // file.
        ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), "png", image);

        ExportStatusCode counted = service.convert(pageCount(text, dir));
        assertEquals(ExportStatusCode.SUCCESS, counted.getCode());
        assertEquals(3, counted.getPagecount());
        assertEquals(ExportStatusCode.ERROR, service.convert(pageCount(image, dir)).getCode());
    }

    private static CaptureExportServiceParameters pageCount(File input, Path dir) {
        CaptureExportServiceParameters parameters = new CaptureExportServiceParameters();
        parameters.setInputFilename(input.getPath());
        parameters.setOutputPath(dir.resolve("out").toString());
        parameters.setFormat("FI_TIFF");
        parameters.setPageCount(true);
        parameters.setDpi(100);
        return parameters;
    }
}
