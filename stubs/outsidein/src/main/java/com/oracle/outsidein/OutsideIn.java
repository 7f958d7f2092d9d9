/*
 * Stand-in for the document-conversion engine's entry point: where the engine lives and a new
 * exporter. The stand-in runs in process, so the location is only kept.
 */
package com.oracle.outsidein;

import java.io.File;

public final class OutsideIn {
    private static File location;

    private OutsideIn() {
    }

    public static void setLocation(File directory) {
        location = directory;
    }

    public static Exporter newLocalExporter() throws OutsideInException {
        return new Exporter();
    }
}
