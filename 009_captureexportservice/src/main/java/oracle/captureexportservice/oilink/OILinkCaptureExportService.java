/*
 * Converts documents to raster images through the Outside In Java API, using a local exporter.
 * Each convert call builds a fresh exporter, configures it from the parameter bean, runs the
 * export and closes it. The exporter and the isPDF flag are instance fields shared by the private
 * helpers, so createOITExporter must run before setupOILink, and setupOILink before convert(). If a
 * PDF source yields BiDi text on the first pass, the output files are deleted and the export is
 * repeated with left-to-right reordering. Failures are returned as an ERROR status rather than
 * thrown.
 */
package oracle.captureexportservice.oilink;

import com.oracle.outsidein.Callback;
import com.oracle.outsidein.Document;
import com.oracle.outsidein.ExportStatus;
import com.oracle.outsidein.Exporter;
import com.oracle.outsidein.FileFormat;
import com.oracle.outsidein.OutsideIn;
import com.oracle.outsidein.OutsideInException;
import com.oracle.outsidein.options.Options;
import com.oracle.outsidein.options.PageRange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Logger;

import net.solbero.oilink.OILink;
import net.solbero.oilink.OITVersion;

import oracle.captureexportservice.CaptureExportService;
import oracle.captureexportservice.CaptureExportServiceException;
import oracle.captureexportservice.CaptureExportServiceParameters;
import oracle.captureexportservice.ExportStatusCode;

public class OILinkCaptureExportService implements CaptureExportService {
    private String exePath;
    private String oitPath;
    /**
     * Replaced by every createOITExporter call and closed when convert finishes.
     */
    private Exporter oitExporter;
    /**
     * Looked up once per instance: taken from OILink if it is already available, otherwise
     * obtained by initializing it.
     */
    private OITVersion version;
    /**
     * Accepted format tokens, compared case-insensitively with the requested format in
     * setupOILink.
     */
    public static final String TIFF = "FI_TIFF";
    public static final String PNG = "FI_PNG";
    public static final String BMP = "FI_BMP";
    public static final String GIF = "FI_GIF";
    public static final String JPEG = "FI_JPEG";
    private static final int TIMEOUT_PER_PAGE_IN_SECS = 10;
    /**
     * Three hours, or 10,800,000 ms, the upper bound on the per-page timeout.
     */
    private static final int MAXIMUM_TIMEOUT_IN_MILLIS = 3 * 60 * 60 * 1000;
    /**
     * Written by setupOILink from the source file's identified format and read by convert to
     * decide on a BiDi second pass.
     */
    private boolean isPDF = false;
    /**
     * Static, so the OIT location is set once per class load; a failed attempt leaves it false and
     * the next instance tries again.
     */
    private static boolean isLocationSet = false;
    
    private static final Logger logger = Logger.getLogger(OILinkCaptureExportService.class.getName());

    public OILinkCaptureExportService(String exePath, String oitPath) throws CaptureExportServiceException {
        this.exePath = exePath;
        this.oitPath = oitPath;
        
        if(!isLocationSet){
            try {
                OutsideIn.setLocation(new File(exePath));
                isLocationSet = true;
                 System.out.println("OILinkCaptureExportService - OIT Location is set");
            } catch (Throwable t) {
                System.out.println("ERROR: OILinkCaptureExportService - Unable to set OIT location");
                t.printStackTrace(System.out);
            }
        }
    }

    /**
     * Example: a PDF whose first export reports ISBIDI is exported twice, and the returned page
     * count and file list come only from the second run, because the first run's files are deleted
     * and the list is cleared.
     */
    @Override
    public ExportStatusCode convert(CaptureExportServiceParameters exportParameters) throws CaptureExportServiceException {

        List<File> exportedFiles = new ArrayList<File>();

        try {
            
            logger.info("OILinkCaller.export");

            createOITExporter();

            setupOILink(exportParameters, exportedFiles);

            ExportStatus exportStatus = convert();

            boolean isBidi = exportStatus.getStatusFlags().contains(ExportStatus.ExportStatusFlags.ISBIDI);

            logger.info("isBidi => " + isBidi);
            
            if (isPDF & isBidi) {

                logger.info("converting again => ");
                
                // The first exporter must be closed here, because createOITExporter overwrites the
                // field and the finally block closes only the latest one.
                close(oitExporter);

                if (exportedFiles != null && exportedFiles.size() > 0) {
                    for (File f : exportedFiles) {
                        f.delete();
                    }
                    exportedFiles.clear();
                }

                // This changes the caller's parameter object, which still has biDiReorder true
                // after the call returns.
                exportParameters.setBiDiReorder(isBidi);
                createOITExporter();
                setupOILink(exportParameters, exportedFiles);

                exportStatus = convert();

            }

            ExportStatusCode statusCode = new ExportStatusCode(ExportStatusCode.SUCCESS, (int) exportStatus.getPageCount());
            statusCode.setExportedFiles(exportedFiles);

            return statusCode;

        } catch (Throwable t) {

            // Every failure, including the exclusion thrown from setupOILink, becomes an ERROR
            // status whose message is the throwable's message; files already produced stay listed.
            ExportStatusCode error = new ExportStatusCode(ExportStatusCode.ERROR, t.getMessage());
            error.setExportedFiles(exportedFiles);
            // In the exclusion case this is the inner Throwable saying the display engine is not
            // available.
            error.setCause(t.getCause());
            
            System.out.println("OILink ERROR: " + t);
            return error;

        } finally {
            
            if(oitExporter!= null){
                close(oitExporter);
            }
        }
    }

    /**
     * Creates a new local exporter and applies the settings that do not depend on the request:
     * font directories, the cached version and the time zone.
     */
    private void createOITExporter() throws OutsideInException {
        oitExporter = OutsideIn.newLocalExporter();
        
        try {
            //  GDFONTPATH
            String fontPath = System.getenv("GDFONTPATH");
            if(fontPath!= null && !fontPath.isEmpty()){
                System.out.println(" Font Directory Path === " + fontPath);
                // GDFONTPATH is split on the platform path separator, so "/fonts:/usr/share/fonts"
                // on Unix yields two directories; any failure here is printed and the export
                // continues without them.
                String paths[] = fontPath.split(File.pathSeparator);
                List<File> fontDirectories = new ArrayList<File>();
                for(String path : paths){
                    fontDirectories.add(new File(path));
                }               
                
                oitExporter.setFontDirectories(fontDirectories);
                
            }
        }catch(Throwable t){
            System.out.println("ERROR: unable to set fonts directory " + t.getMessage());
        }
        

        if (version == null) {
            if (OILink.getStatus() != null && OILink.getStatus().isAvailable()) {
                version = OILink.getStatus().getVersionInfo();
            } else {
                version = OILink.init().getVersionInfo();
            }
        }

        logger.info("OIT VERSION:" + version);

        logger.info("Setting OIT DSSTimezone to TRUE");
        oitExporter.setDSTTimezone(true);
        // Uses the short standard-time name of the JVM default zone, for example "PST" rather than
        // "PDT", whatever the current date.
        oitExporter.setTimeZoneText(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
    }

    /**
     * Applies all request-specific options to the current exporter, identifies the source format
     * and sets the timeout from the page count. Throws when page-count mode finds the file type
     * excluded.
     */
    private void setupOILink(CaptureExportServiceParameters captureExportServiceParams,
                             final List exportedFiles) throws Exception {
        oitExporter.setCallbackHandler(new Callback() {
            @Override
            public void newFileInfo(FileFormat sourceFormat, FileFormat targetFormat,
                                    AssociationValue associationValue, String srcName,
                                    String srcPath) throws IOException {
                super.newFileInfo(sourceFormat, targetFormat, associationValue, srcName, srcPath);
                // Each file that OIT reports creating is added to convert's list, which is how
                // convert can delete those files before a second pass.
                exportedFiles.add(new File(srcName));
            }
        });

        oitExporter.setSourceFile(new File(captureExportServiceParams.getInputFilename()));
        
        if (TIFF.equalsIgnoreCase(captureExportServiceParams.getFormat())) {
            oitExporter.setDestinationFormat(FileFormat.FI_TIFF);
        } else if (JPEG.equalsIgnoreCase(captureExportServiceParams.getFormat())) {
            oitExporter.setDestinationFormat(FileFormat.FI_JPEGFIF);
        } else if (GIF.equalsIgnoreCase(captureExportServiceParams.getFormat())) {
            oitExporter.setDestinationFormat(FileFormat.FI_GIF);
        } else if (PNG.equalsIgnoreCase(captureExportServiceParams.getFormat())) {
            oitExporter.setDestinationFormat(FileFormat.FI_PNG);
        } else if (BMP.equalsIgnoreCase(captureExportServiceParams.getFormat())) {
            oitExporter.setDestinationFormat(FileFormat.FI_BMP);
        }

        oitExporter.setDestinationFile(new File(captureExportServiceParams.getOutputPath()));
        
        // -1 maps to 0; all other values, including 0, are passed as given.
        if (captureExportServiceParams.getDpi() == -1)
            oitExporter.setGraphicOutputDPI(0L);
        else
            oitExporter.setGraphicOutputDPI(captureExportServiceParams.getDpi());

        // 1 gives black-and-white with CCITT Group 4, 8 gives 8-bit grayscale with LZW, and any
        // other depth, 0 included, gives 24-bit RGB with LZW.
        if (captureExportServiceParams.getTiffBitDepth() == 1) {
            oitExporter.setTIFFColorSpace(Options.TIFFColorSpaceValue.BLACKWHITE);
            oitExporter.setTIFFCompression(Options.TIFFCompressionValue.CCITTGROUP4);
        } else if (captureExportServiceParams.getTiffBitDepth() == 8) {
            oitExporter.setTIFFColorSpace(Options.TIFFColorSpaceValue.GRAYSCALE8BIT);
            oitExporter.setTIFFCompression(Options.TIFFCompressionValue.LZW);
        } else {
            oitExporter.setTIFFColorSpace(Options.TIFFColorSpaceValue.RGB24BIT);
            oitExporter.setTIFFCompression(Options.TIFFCompressionValue.LZW);
        }

        if (captureExportServiceParams.getStartPage() != 0 || captureExportServiceParams.getEndPage() != 0)
            oitExporter.setPageRange(new PageRange(captureExportServiceParams.getStartPage(),
                                                   captureExportServiceParams.getEndPage()));
        
        oitExporter.setJPEGQuality((captureExportServiceParams.getJpegQuality() == 0) ? 85L : captureExportServiceParams.getJpegQuality());
        
        if (captureExportServiceParams.getPaperSize() != null &&
            !captureExportServiceParams.getPaperSize().isEmpty() &&
            captureExportServiceParams.getDpi() != -1) {
            setPaperSize(captureExportServiceParams.getPaperSize(), captureExportServiceParams.getDpi());
        }
        
        oitExporter.setSuppressEmptyCells(true);
        
        
        boolean isCount = captureExportServiceParams.isPageCount();
        Boolean exportOrNot = false;
        // The identified file type is checked against FileInfo only in page-count mode; in normal
        // mode exportOrNot stays false and is never consulted.
        if (isCount) {
            FileFormat f = oitExporter.getFileId(Document.FileIdInfoFlagValue.NORMAL);
            int id = f.getId();
            FileInfo info = FileInfo.getInstance();
            exportOrNot = info.checkValue(id);
        }

        /* If the source file is a PDF and BiDi reordering is requested,
        set the BiDi reorder method to Unicode left-to-right. */
        String logMessages = "";
        // The source is identified a second time, here to detect PDF, PDF/A and PDF/A-2 inputs.
        FileFormat fileFormat = oitExporter.getFileId(Document.FileIdInfoFlagValue.NORMAL);
        
        logMessages += System.lineSeparator() + ("fileFormat = " + fileFormat);
        // Reset on every setup so that a previous document's result cannot carry over.
        isPDF = false;
        if (FileFormat.FI_PDF.equals(fileFormat) || FileFormat.FI_PDFA.equals(fileFormat) || FileFormat.FI_PDFA_2.equals(fileFormat))
            isPDF = true;
        logMessages += System.lineSeparator() + ("isPDF = " + isPDF);
        boolean isBidi = captureExportServiceParams.isBiDiReorder();
        logMessages += System.lineSeparator() + ("isBidi = " + isBidi);
        if (isPDF & isBidi) {
            logMessages += System.lineSeparator() + ("setting BiDi reorder to " + Options.BiDiReorderMethodValue.UNICODELTOR);
            oitExporter.setBiDiReorderMethod(Options.BiDiReorderMethodValue.UNICODELTOR);
        }

        // Thrown before the timeout and page count are computed, so an excluded file is never
        // exported.
        if (isCount && !exportOrNot) {
            logger.info("OILink Export Excluded.");
            Throwable t =
                new Throwable("OI EXRunExport failed - display engine not available for this file type");
            throw new Exception("Excluded. OIT do not process this file, hence excluded it", t);
        }
                
        // Configure maximum timeout value for large tiff jobs
        int timeout = 300000;
        oitExporter.setExportTimeout(timeout); // 5 mins

        // Pages are counted for the chosen destination format before export, so the timeout can
        // scale with the size of the job.
        int pageCount = (int) oitExporter.getPageCount(oitExporter.getDestinationFormat());

        // Above 10 pages the timeout becomes 10 s per page, capped at three hours: 50 pages give
        // 500,000 ms and 2,000 pages give 10,800,000 ms. From 11 to 29 pages it stays at the
        // 300,000 ms default.
        if (pageCount > TIMEOUT_PER_PAGE_IN_SECS) {
            timeout = Math.min(Math.max(TIMEOUT_PER_PAGE_IN_SECS * pageCount * 1000, timeout), MAXIMUM_TIMEOUT_IN_MILLIS);
            logger.info("large TIFF timeout = " + timeout);
            oitExporter.setExportTimeout(timeout);
        }
        
        logMessages += System.lineSeparator() + ("pageCount = " + pageCount);
        logMessages += System.lineSeparator() + ("timeout = " + timeout);
        logger.info(logMessages);
    }

    /**
     * Closes any AutoCloseable and swallows every error, so cleanup in convert's finally block
     * cannot replace the returned status.
     */
    public static void close(AutoCloseable autoCloseable){
        if(autoCloseable != null){
            try{
                autoCloseable.close();
            }catch(Throwable ex){
                ex.getStackTrace();
            }
        }
    }
    
    /**
     * Runs the export on the current exporter and logs any warning flags it raised. Those flags do
     * not fail the export, and convert uses the returned status for its BiDi check and page count.
     */
    private ExportStatus convert() throws OutsideInException {

        oitExporter.export();

        EnumSet<ExportStatus.ExportStatusFlags> statusFlags =
            oitExporter.getExportStatus().getStatusFlags();

        boolean isBidi = statusFlags.contains(ExportStatus.ExportStatusFlags.ISBIDI);
        boolean isMissingMap = statusFlags.contains(ExportStatus.ExportStatusFlags.MISSINGMAP);
        boolean isUnsupportedColorSpace =
            statusFlags.contains(ExportStatus.ExportStatusFlags.UNSUPPORTEDCOLORSPACE);
        boolean isUnsupportedFont =
            statusFlags.contains(ExportStatus.ExportStatusFlags.UNSUPPORTEDFONT);

        logger.info("statusFlags => " + statusFlags);
        logger.info("PDF conversion flags Export has BIDI: " + isBidi +
                                        "\nExport missing toUnicode table: " + isMissingMap +
                                        "\nExport had unsupported color space: " +
                                        isUnsupportedColorSpace + "\nExport had unsupported font: " +
                                        isUnsupportedFont);

        logger.info("OILink export finished successfully.");

        return oitExporter.getExportStatus();
    }

    /**
     * Turns the paper's inch dimensions into pixel limits by multiplying by dpi and truncating, so
     * LETTER at 300 DPI gives 2550 by 3300. DEFAULT leaves both limits at 0, and a name outside
     * the enum makes valueOf throw.
     */
    private void setPaperSize(String paperSize, int dpi) {

        double paperSizeWidth = 0, paperSizeHeight = 0;
        PaperSize paperSizeEnum = PaperSize.valueOf(paperSize);
        // Paper dimensions in inches
        switch (paperSizeEnum) {
        case A1: {
            paperSizeWidth = 23.4;
            paperSizeHeight = 33.1;

            break;
        }
        case A2: {

            paperSizeWidth = 16.5;
            paperSizeHeight = 23.4;

            break;
        }

        case A3: {

            paperSizeWidth = 11.7;
            paperSizeHeight = 16.5;

            break;
        }

        case A4: {

            paperSizeWidth = 8.3;
            paperSizeHeight = 11.7;

            break;
        }

        case LETTER: {

            paperSizeWidth = 8.5;
            paperSizeHeight = 11.0;

            break;
        }

            case LEGAL: {

            paperSizeWidth = 8.5;
            paperSizeHeight = 14.0;

            break;
        }

        case LEDGER: {

          paperSizeWidth = 11.0;
          paperSizeHeight = 17.0;

          break;
      }
        default:
        }

        if (paperSizeHeight > 0) {
            paperSizeWidth *= dpi;
            paperSizeHeight *= dpi;
        }

        oitExporter.setGraphicWidthLimit((long) paperSizeWidth);
        oitExporter.setGraphicHeightLimit((long) paperSizeHeight);

    }

    /**
     * The names that setPaperSize accepts; DEFAULT has no dimensions.
     */
    public enum PaperSize {
            A1,
            A2,
            A3,
            A4,
            LETTER,
            LEGAL,
            LEDGER,
            DEFAULT;
        }
    
}
