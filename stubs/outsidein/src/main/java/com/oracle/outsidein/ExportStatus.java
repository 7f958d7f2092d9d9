/*
 * Stand-in for the document-conversion engine's ExportStatus: pages written by the last export
 * and its warnings (none arise for images and plain text).
 */
package com.oracle.outsidein;

import java.util.EnumSet;

public class ExportStatus {
    public enum ExportStatusFlags {
        ISBIDI, MISSINGMAP, UNSUPPORTEDCOLORSPACE, UNSUPPORTEDFONT
    }

    private final long pageCount;

    ExportStatus(long pageCount) {
        this.pageCount = pageCount;
    }

    public EnumSet<ExportStatusFlags> getStatusFlags() {
        return EnumSet.noneOf(ExportStatusFlags.class);
    }

    public long getPageCount() {
        return pageCount;
    }
}
