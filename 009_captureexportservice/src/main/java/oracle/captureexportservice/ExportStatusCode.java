/*
 * Result object returned by a conversion. It holds one of the SUCCESS, CRASH or ERROR codes, plus
 * a page count on success or a message and cause on failure, and in either case the list of files
 * written.
 */
package oracle.captureexportservice;

import java.io.File;
import java.util.List;

public class ExportStatusCode {
    public static final int SUCCESS = 1;
    public static final int CRASH = 2;
    public static final int ERROR = 3;

    private int code;
    /**
     * The OILink implementation stores the caught throwable's cause here rather than the throwable
     * itself, so it may be null.
     */
    private Throwable cause;

    public Throwable getCause() {
        return cause;
    }

    public void setCause(Throwable cause) {
        this.cause = cause;
    }

    /**
     * Stays -1 unless the two-int constructor supplies a count.
     */
    private int pagecount = -1;
    private String message;
    private List<File> exportedFiles;

    public ExportStatusCode(int code) {
        this.code = code;
    }

    public ExportStatusCode(int code, int pagecount) {
        this.code = code;
        this.pagecount = pagecount;
    }

    public ExportStatusCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public int getPagecount() {
        return pagecount;
    }

    public String getMessage() {
        return message;
    }

    public List<File> getExportedFiles() {
        return exportedFiles;
    }

    public void setExportedFiles(List<File> exportedFiles) {
        this.exportedFiles = exportedFiles;
    }

    private boolean type3Font;

    public boolean isType3Font() {
        return type3Font;
    }

    public void setType3Font(boolean type3Font) {
        this.type3Font = type3Font;
    }
}
