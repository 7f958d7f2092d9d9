/*
 * Declares the single operation for turning a document into page images: the caller passes a
 * parameter bean and gets back an ExportStatusCode describing the outcome and the files written.
 */
package oracle.captureexportservice;

public interface CaptureExportService {

    /***
     * This utilizes the OIT toolkit to convert a document to an image.
     * This will take in an input document and write the output images
     * for the given output path, image format and
     * page range. It then returns a status code that
     * tell the caller whether or not there was a crash, error or successful
     * conversion. It includes the number of pages converted as well
     * for successful conversions.
     * @param exportParameters
     * @return ExportStatusCode exportStatusCode
     */
    public ExportStatusCode convert(CaptureExportServiceParameters exportParameters)  throws CaptureExportServiceException;

}
