/*
 * An opened document: its file and its page count (-1 when not counted).
 */
package oracle.dc.imageexport;

import java.io.File;

public class DocInfo {
    private final File documentFile;
    private final int pageCount;

    public DocInfo(File documentFile, int pageCount) {
        this.documentFile = documentFile;
        this.pageCount = pageCount;
    }

    public File getDocumentFile() {
        return documentFile;
    }

    public int getPageCount() {
        return pageCount;
    }
}
