/*
 * Draws a one-pixel black dashed outline of the rectangle between an anchor and a lead point, and
 * draws nothing while either point is null. The tool sets both points before handing this renderer
 * out, so it holds no drag logic of its own. The colour and stroke are put back after drawing,
 * leaving the caller's Graphics as it was.
 */
package oracle.odc.imageviewer.tool.renderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;

import oracle.odc.imageviewer.util.RectangleHelper;

public class RectangularSelectionToolRenderer implements ToolRenderer {
    
    /**
     * Stored as given, not copied; null means no active drag.
     */
    private Point selectionAnchorPoint;
    private Point selectionLeadPoint;
    
    public RectangularSelectionToolRenderer() {
        super();
    }

    /**
     * Either point may be null, which turns drawing off.
     */
    public RectangularSelectionToolRenderer(Point selectionAnchorPoint, Point selectionLeadPoint) {
        this.selectionAnchorPoint = selectionAnchorPoint;
        this.selectionLeadPoint = selectionLeadPoint;
    }


    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        //
        // draw a dashed rectangular line if there is an active selection area
        // that needs repainting. This can happen if the user uses the mouse
        // to make a selection in the viewer.
        //
        if (selectionAnchorPoint != null && selectionLeadPoint != null) {
            Color prevColor = g2d.getColor();
            g2d.setColor(Color.BLACK);

            Stroke prevStroke = g2d.getStroke();
            // Dashes of 5 on and 5 off, width 1, with a dash phase of 1.
            g2d.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f,
                                          new float[] { 5.0f, 5.0f }, 1.0f));
            // Uses the form without the extra pixel, because drawRect already covers width+1
            // pixels: an outline from (0,0) to (20,20) has width 20 and reaches x=20, inside the
            // 21-wide area the tool repaints.
            Rectangle selection = RectangleHelper.rectangleFromPoints(selectionAnchorPoint, selectionLeadPoint);
            g2d.drawRect(selection.x, selection.y, selection.width, selection.height);

            // Restored in reverse order so later painting on the same Graphics is unaffected.
            g2d.setStroke(prevStroke);
            g2d.setColor(prevColor);
        }
    }
    
    /**
     * Sets the anchor point for the rectangular selection.
     * The selection tool will set this when the mouse is 
     * pressed down when making a selection.
     * 
     * @param selectionAnchorPoint The selectionAnchorPoint to set.
     */
    public void setSelectionAnchorPoint(Point selectionAnchorPoint) {
        this.selectionAnchorPoint = selectionAnchorPoint;
    }
    
    /**
     * Returns the anchor point for the rectangular selection.
     * The selection tool will set this when the mouse is 
     * pressed down when making a selection.
     * 
     * @return Returns the selectionAnchorPoint.
     */
    public Point getSelectionAnchorPoint() {
        return selectionAnchorPoint;
    }


    /**
     * Sets the lead point for the rectangular selection.
     * The selection tool will set this when the mouse is 
     * pressed down or dragged when making a selection.
     * 
     * @param selectionLeadPoint The selectionLeadPoint to set.
     */
    public void setSelectionLeadPoint(Point selectionLeadPoint) {
        this.selectionLeadPoint = selectionLeadPoint;
    }    
    
    /**
     * Returns the lead point for the rectangular selection.
     * The selection tool will set this when the mouse is 
     * pressed down or dragged when making a selection.
     * 
     * @return Returns the selectionLeadPoint.
     */    
    public Point getSelectionLeadPoint() {
        return selectionLeadPoint;
    }
}
