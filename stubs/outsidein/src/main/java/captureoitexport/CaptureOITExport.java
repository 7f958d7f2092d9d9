/*
 * Stand-in for the CaptureOITExport helper program that the export service starts and talks to
 * over stdin/stdout, one line a message. A request
 *   BEGINSESSION|id|input|output|FORMAT[~quality or ~bit depth]|start|end|pageml(0/1)|listfile|dpi|paper|
 * is answered with ACKSESSION, then FINISHSESSION once done or SESSIONERROR when the input cannot
 * be converted. In page-count mode (pageml 1) it writes a pageml file with one <page/> per page to
 * the output path; otherwise it writes the pages through the conversion stand-in and a list file:
 * the pages' directory, then each page's URL-encoded file name. TERMINATE ends the program.
 * Messages for people go to stderr.
 */
package captureoitexport;

import com.oracle.outsidein.Callback;
import com.oracle.outsidein.Exporter;
import com.oracle.outsidein.FileFormat;
import com.oracle.outsidein.OutsideIn;
import com.oracle.outsidein.options.Options;
import com.oracle.outsidein.options.PageRange;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CaptureOITExport {

    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.equals("TERMINATE"))
                return;
            if (!line.startsWith("BEGINSESSION|"))
                continue;
            out.println("ACKSESSION");
            try {
                session(line.split("\\|", -1));
                out.println("FINISHSESSION");
            } catch (Exception e) {
                System.err.println("CaptureOITExport: " + e);
                out.println("SESSIONERROR");
            }
        }
    }

    private static void session(String[] field) throws Exception {
        File input = new File(field[2]);
        File output = new File(field[3]);
        String[] format = field[4].split("~");
        int start = Integer.parseInt(field[5]);
        int end = Integer.parseInt(field[6]);
        boolean pageml = field[7].equals("1");

        final List<File> pages = new ArrayList<File>();
        try (Exporter exporter = OutsideIn.newLocalExporter()) {
            exporter.setSourceFile(input);
            exporter.setDestinationFile(output);
            exporter.setGraphicOutputDPI(Math.max(0, Integer.parseInt(field[9])));
            if (start != 0 || end != 0)
                exporter.setPageRange(new PageRange(start, end));
            if (pageml) {
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<pageml>\n");
                for (long i = exporter.getPageCount(exporter.getDestinationFormat()); i > 0; i--)
                    xml.append("  <page/>\n");
                Files.write(output.toPath(), xml.append("</pageml>\n").toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            setFormat(exporter, format[0], format.length > 1 ? Integer.parseInt(format[1]) : 0);
            exporter.setCallbackHandler(new Callback() {
                @Override
                public void newFileInfo(FileFormat sourceFormat, FileFormat targetFormat, AssociationValue association,
                        String srcName, String srcPath) {
                    pages.add(new File(srcName));
                }
            });
            exporter.export();
        }
        StringBuilder list = new StringBuilder(output.getAbsoluteFile().getParent()).append('\n');
        for (File page : pages)
            list.append(URLEncoder.encode(page.getName(), StandardCharsets.UTF_8.name())).append('\n');
        Files.write(new File(field[8]).toPath(), list.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** TIFF bit depth 1 gives black and white Group 4, 8 grey LZW, else RGB LZW; JPEG quality 0 means 85. */
    private static void setFormat(Exporter exporter, String name, int option) {
        switch (name.toUpperCase()) {
        case "FI_TIFF":
            exporter.setDestinationFormat(FileFormat.FI_TIFF);
            exporter.setTIFFColorSpace(option == 1 ? Options.TIFFColorSpaceValue.BLACKWHITE
                    : option == 8 ? Options.TIFFColorSpaceValue.GRAYSCALE8BIT : Options.TIFFColorSpaceValue.RGB24BIT);
            exporter.setTIFFCompression(option == 1 ? Options.TIFFCompressionValue.CCITTGROUP4 : Options.TIFFCompressionValue.LZW);
            break;
        case "FI_JPEG":
            exporter.setDestinationFormat(FileFormat.FI_JPEGFIF);
            exporter.setJPEGQuality(option == 0 ? 85 : option);
            break;
        case "FI_GIF":
            exporter.setDestinationFormat(FileFormat.FI_GIF);
            break;
        case "FI_PNG":
            exporter.setDestinationFormat(FileFormat.FI_PNG);
            break;
        case "FI_BMP":
            exporter.setDestinationFormat(FileFormat.FI_BMP);
            break;
        default:
            throw new IllegalArgumentException("Unknown format " + name);
        }
    }
}
