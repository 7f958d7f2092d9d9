/*
 * Stand-in for the document-conversion engine's Document: only the flag of how a file is
 * identified.
 */
package com.oracle.outsidein;

public final class Document {
    public enum FileIdInfoFlagValue {
        NORMAL
    }

    private Document() {
    }
}
