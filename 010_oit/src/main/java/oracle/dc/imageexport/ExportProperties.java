/*
 * What an export writes: the output path (a file name or a directory), the format (FI_TIFF,
 * FI_JPEG, ...), the JPEG quality or TIFF bit depth, the page range and the dpi. Values left unset
 * stay null, and the service then uses its own defaults.
 */
package oracle.dc.imageexport;

public class ExportProperties {
    private String outputPath;
    private String format;
    private Integer jpegQuality;
    private Integer tiffBitDepth;
    private Integer start;
    private Integer end;
    private int dpi;

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public Integer getJpegQuality() {
        return jpegQuality;
    }

    public void setJpegQuality(Integer jpegQuality) {
        this.jpegQuality = jpegQuality;
    }

    public Integer getTiffBitDepth() {
        return tiffBitDepth;
    }

    public void setTiffBitDepth(Integer tiffBitDepth) {
        this.tiffBitDepth = tiffBitDepth;
    }

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public Integer getEnd() {
        return end;
    }

    public void setEnd(Integer end) {
        this.end = end;
    }

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }
}
