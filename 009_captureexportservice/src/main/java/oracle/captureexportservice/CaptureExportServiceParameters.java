/*
 * Carries every option that one conversion request needs, as a plain serializable bean with no
 * validation. The caller fills it in and passes it to CaptureExportService.convert. The OILink
 * implementation reads each field while configuring its exporter and may set biDiReorder itself
 * before a second export pass. Unset ints stay 0, which the exporter treats as the whole document
 * for the page range and as quality 85 for JPEG.
 */
package oracle.captureexportservice;

import java.io.Serializable;

/**
 * Encapsulates input parameters for the Capture Export
 */
public class CaptureExportServiceParameters implements Serializable {
    private static final long serialVersionUID = 1L;

     //The full filename with path of the file to be converted.
    private String inputFilename;
    
     //The full file path of the output file
    private String outputPath;
    
     //The output format that we want to export to
    private String format;
    
     //The JPEG quality used when generating a JPG image
    private int jpegQuality;
    
     //TiffBitDepth used only if we are converting to the TIFF format to represent how many bits are used for the color.  It can be 1 (black and white), 8 (grayscale), otherwise 24-bit color.
    private int tiffBitDepth;
    
     //Starting page to convert
    private int startPage;
    
     //Ending page to convert; if start and end are both 0 then the entire set of pages
    private int endPage;
      
     //Whether or not to just get the page count (not do any conversion)
    private boolean pageCount;
    
     //The full filename with path of the file to return information about the file that was converted - page count and the full path to the converted file.
    private String listFilename;

    // Resolution in DPI for the exported raster image. -1 is passed
    // to OIT as 0.
    private int dpi;
    
    //Paper size name, one of the OILinkCaptureExportService.PaperSize values
    //(A1, A2, A3, A4, LETTER, LEGAL or LEDGER).
    private String paperSize;
    
    /**
     * Requests Unicode left-to-right BiDi reordering, which takes effect only for PDF sources;
     * OILinkCaptureExportService.convert sets it on the caller's object when the first pass
     * reports BiDi text.
     */
    private boolean biDiReorder;

    public void setInputFilename(String inputFilename) {
        this.inputFilename = inputFilename;
    }

    public String getInputFilename() {
        return inputFilename;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Matched case-insensitively against the FI_ constants of OILinkCaptureExportService, so
     * "fi_png" selects PNG; any other value leaves the exporter's destination format unchanged.
     */
    public void setFormat(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public int getStartPage() {
        return startPage;
    }

    /**
     * A PageRange is built from both bounds whenever either one is nonzero; 0 and 0 leave the
     * range unset.
     */
    public void setEndPage(int endPage) {
        this.endPage = endPage;
    }

    public int getEndPage() {
        return endPage;
    }

    public void setPageCount(boolean pageCount) {
        this.pageCount = pageCount;
    }

    public boolean isPageCount() {
        return pageCount;
    }

    public void setListFilename(String listFilename) {
        this.listFilename = listFilename;
    }

    public String getListFilename() {
        return listFilename;
    }

    /**
     * 0 is sent to the exporter as 85; any other value is passed as given.
     */
    public void setJpegQuality(int jpegQuality) {
        this.jpegQuality = jpegQuality;
    }

    public int getJpegQuality() {
        return jpegQuality;
    }

    /**
     * Also scales the paper size: inches times this value give the pixel width and height limits.
     */
    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public int getDpi() {
        return dpi;
    }

    public void setTiffBitDepth(int tiffBitDepth) {
        this.tiffBitDepth = tiffBitDepth;
    }

    public int getTiffBitDepth() {
        return tiffBitDepth;
    }

    public String getPaperSize() {
        return paperSize;
    }

    /**
     * Must equal a PaperSize constant name exactly, because Enum.valueOf is case-sensitive; an
     * unknown name makes the conversion return ERROR, and null or empty skips the limits.
     */
    public void setPaperSize(String paperSize) {
        this.paperSize = paperSize;
    }

    public boolean isBiDiReorder() {
        return biDiReorder;
    }

    public void setBiDiReorder(boolean biDiReorder) {
        this.biDiReorder = biDiReorder;
    }

    @Override
    public String toString() {
        return "CaptureExportServiceParameters{" + "inputFilename='" + inputFilename + '\'' +
               ", outputPath='" + outputPath + '\'' + ", format='" + format + '\'' + ", jpegQuality=" +
               jpegQuality + ", tiffBitDepth=" + tiffBitDepth + ", startPage=" + startPage + ", endPage=" +
               endPage + ", pageCount=" + pageCount + ", listFilename='" + listFilename + '\'' +
               ", dpi=" + dpi + ", paperSize='" + paperSize + '\'' +
               ", biDiReorder=" + biDiReorder + '}';
    }
}
