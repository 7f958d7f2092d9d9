/*
 * Stand-in for the document-conversion engine's Callback: the exporter tells it of each output
 * file it writes. The default does nothing.
 */
package com.oracle.outsidein;

import java.io.IOException;

public class Callback {
    /** How an output file relates to the export: here every file is one exported page. */
    public enum AssociationValue {
        PAGE
    }

    public void newFileInfo(FileFormat sourceFormat, FileFormat targetFormat, AssociationValue associationValue,
            String srcName, String srcPath) throws IOException {
    }
}
