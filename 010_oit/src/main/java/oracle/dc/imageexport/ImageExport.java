/*
 * The image export service: opens a document (optionally counting its pages), exports its pages
 * as image files and closes it again. The OSGi service is registered under this interface's name
 * with the property ServiceName.
 */
package oracle.dc.imageexport;

import java.io.File;
import java.util.List;
import java.util.Properties;

public interface ImageExport {

    /** With pageCount true the returned DocInfo carries the number of pages, else -1. */
    DocInfo openFile(File documentFile, boolean pageCount) throws ImageExportException;

    /** Writes the pages chosen by the properties and returns the files written, in page order. */
    List<File> export(DocInfo docInfo, ExportProperties properties) throws ImageExportException;

    void closeFile(DocInfo docInfo) throws ImageExportException;

    void configureService(Properties properties);
}
