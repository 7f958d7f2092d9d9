/*
 * Reuses the drag-rectangle behaviour, but instead of keeping the selection it converts the
 * finished rectangle to document coordinates and zooms the viewer to it.
 */
package oracle.odc.imageviewer.tool;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

/**
 * Allows the user to select an area of the image to zoom in-to by dragging
 * the cursor(mouse) while the left button is pressed. Once selected, the
 * viewer zooms into the selected area, and selection is removed.
 */
public class ZoomTool extends RectangularSelectionTool {

    /**
     * Replaces the parent method without calling it, so setSelectionArea never runs and no
     * selection stays on the viewer.
     */
    public void selectionCreated(MouseEvent mouseEvent, Shape selectionArea) {
        // Still needed so the renderer stops drawing the outline; the handler's repaint after this
        // call then clears it.
        clearSelectionPoints();

        //
        // A selection rect has been made; take its bounds.
        //
        Rectangle selectedRect = selectionArea.getBounds();
        
        //
        // remove selection from the viewer before zooming. The selection
        // is meant for the zoom operation and should not remain on the 
        // viewer after the zoom operation finishes
        //
        getImageViewer().removeSelection();

        //
        // the selection rectangle is in viewer coordinates. Convert it
        // to document coordinates so that we know exactly which portion
        // of the document was selected for zooming
        //
        Rectangle zoomToRect = getImageViewer().convertToDocumentRect(selectedRect);
        
        //
        // zoom into the selection
        //
        getImageViewer().zoomTo(zoomToRect);
    }
}
