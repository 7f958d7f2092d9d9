/*
 * Adds the callback a selection tool runs with the finished area and its mouse event.
 */
package oracle.odc.imageviewer.tool;

import java.awt.Shape;
import java.awt.event.MouseEvent;

/**
 * Interface defining methods that a selection tool should implement. 
 *
 */
public interface SelectionTool extends ImageViewerTool {

    void selectionCreated(MouseEvent mouseEvent, Shape selectionArea);
}
