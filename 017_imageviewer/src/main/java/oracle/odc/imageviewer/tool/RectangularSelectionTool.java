/*
 * Turns a mouse drag on the viewer into a rectangle and hands it to selectionCreated.
 * toolActivated registers one shared Handler with the viewer and toolDeactivated removes it, so
 * the viewer must be set before either call. A press stores the anchor and lead points, a drag
 * moves the lead and repaints the changed area, and a release builds the final rectangle and
 * passes it on. getRenderer copies the current points into one reused renderer, so the outline it
 * draws matches the drag at the moment it is asked for.
 */
package oracle.odc.imageviewer.tool;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import oracle.odc.imageviewer.tool.renderer.RectangularSelectionToolRenderer;
import oracle.odc.imageviewer.tool.renderer.ToolRenderer;
import oracle.odc.imageviewer.util.RectangleHelper;

/**
 * Allows the user to select an area (rectangular region) of the image by dragging
 * the mouse with the left button pressed.
 * Once the mouse button is released, the selection will stay there until either a
 * new selection is created or some other event clears the selection.
 * 
 * @see ImageViewer#setSelectionArea
 * @see ImageViewer#removeSelection
 */
public class RectangularSelectionTool extends AbstractSelectionTool {

    /**
     * Created once in the constructor through createHandler, so an override picks the listener;
     * the same instance must be passed to the remove calls on deactivation.
     */
    private Handler handler;
    /**
     * Null outside a drag, set on press and cleared by clearSelectionPoints once a selection is
     * made; the lead follows the drag.
     */
    private Point selectionLeadPoint;
    /**
     * Fixed at the press location for the whole drag.
     */
    private Point selectionAnchorPoint;
    
    private RectangularSelectionToolRenderer renderer = 
        new RectangularSelectionToolRenderer();
    
    public RectangularSelectionTool() {
        super();
        
        handler = createHandler();
    }

    public void toolActivated() {
        getImageViewer().addMouseListener(handler);
        getImageViewer().addMouseMotionListener(handler);
    }

    public void toolDeactivated() {
        getImageViewer().removeMouseListener(handler);
        getImageViewer().removeMouseMotionListener(handler);
    }
    
    /**
     * Gets called when a selection is created. Subclasses can override
     * this method to do something when the user makes a selection.
     * 
     * @param mouseEvent
     * @param selectionArea - the shape representing the actual selected
     * area.
     */
    public void selectionCreated(MouseEvent mouseEvent, Shape selectionArea) {
        // Clearing the points first means the next getRenderer call yields a renderer that draws
        // no dashed outline.
        clearSelectionPoints();

        // the bounding rectangle of the selection
        Rectangle boundingRect = selectionArea.getBounds();

        //
        // repaint the area where the selection was made
        //
        getImageViewer().repaint(boundingRect);

        //
        // Keep the area selected in the viewer.
        //
        getImageViewer().setSelectionArea(selectionArea);        
    }

    protected void clearSelectionPoints() {
        selectionAnchorPoint = null;
        selectionLeadPoint = null;
    }

    protected Handler createHandler() {
        return new Handler();
    }
    
    protected Handler getHandler() {
        return handler;
    }

    public ToolRenderer getRenderer() {
        // Refreshed on every call because the handler replaces the point objects on each press and
        // drag.
        renderer.setSelectionAnchorPoint(selectionAnchorPoint);
        renderer.setSelectionLeadPoint(selectionLeadPoint);
        
        return renderer;
    }
    
    /**
     * Handler for listening to mouse events from the viewer.
     */
    class Handler implements MouseListener, MouseMotionListener {

        public void mouseClicked(MouseEvent e) {
            //ignore
        }

        public void mousePressed(MouseEvent e) {
            // Both points start at the press location, so a press and release with no drag gives a
            // 1x1 rectangle at that spot.
            selectionLeadPoint = new Point(e.getPoint());
            selectionAnchorPoint = new Point(e.getPoint());
        }

        public void mouseReleased(MouseEvent e) {
            // The release position itself is not used; the last dragged lead point fixes the far
            // corner.
            Rectangle selection = RectangleHelper.rectangleFromPoints(selectionAnchorPoint, selectionLeadPoint,
                    true);
            selectionCreated(e, selection);
            // Runs after selectionCreated has cleared the points, so this repaint erases the
            // dashed outline.
            getImageViewer().repaint(selection);
        }

        public void mouseEntered(MouseEvent e) {
            //ignore
        }

        public void mouseExited(MouseEvent e) {
            //ignore
        }

        public void mouseMoved(MouseEvent e) {
            //ignore
        }

        public void mouseDragged(MouseEvent e) {
            // A drag that did not start with a press in this tool is ignored.
            if (selectionLeadPoint == null || selectionAnchorPoint == null) {
                return;
            }

            Rectangle prevSelection = RectangleHelper.rectangleFromPoints(selectionAnchorPoint, selectionLeadPoint,
                                                      true);

            Rectangle newSelection = RectangleHelper.rectangleFromPoints(selectionAnchorPoint, e.getPoint(), true);
            // The union covers both the old and the new outline, so shrinking erases old edges:
            // anchor (0,0) with lead (20,20) gives 21x21, a drag to (10,10) gives 11x11, and the
            // union repaints the full 21x21.
            Rectangle changed = prevSelection.union(newSelection);

            selectionLeadPoint = new Point(e.getPoint());

            getImageViewer().repaint(changed);
        }
    }
}
