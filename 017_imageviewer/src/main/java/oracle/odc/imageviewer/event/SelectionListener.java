package oracle.odc.imageviewer.event;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventListener;

/**
 * Interface for a class that wishes to be notified whenever a new selection
 * is created in an ImageViewer.
 */
public interface SelectionListener extends EventListener {

    /**
     * Called when a rectangular selection is made in the ImageViewer.
     * The selected rectangle will be specified in viewer coordinates.
     * If you need the rectangle in document coordinates, use the
     * ImageViewer methods to convert it
     * 
     * @param selectedRect the selection rect in viewer coordinates.
     * @param mouseEvent the mouseEvent if available.
     * There could be other means to select a rectangle besides making a mouse-based
     * selection. Those selection tools could pass null for this parameter.
     */
    void rectangleSelected(Rectangle selectedRect, MouseEvent mouseEvent);
}
