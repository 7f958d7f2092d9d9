/*
 * Builds the smallest rectangle that holds two points in any order, optionally widened by one
 * pixel so the second point lies inside.
 */
package oracle.odc.imageviewer.util;

import java.awt.Point;
import java.awt.Rectangle;

public class RectangleHelper {

    public static Rectangle rectangleFromPoints(Point p1, Point p2) {
        return rectangleFromPoints(p1, p2, false);
    }

    /**
     * 
     * @param p1
     * @param p2
     * @param includeBottomRight if true, will add 1 to the width and height
     * of the rectangle created from p1 and p2 so that selection point p2
     * is part of the resulting rectangle.
     * @return the Rectangle.
     */
    public static Rectangle rectangleFromPoints(Point p1, Point p2, boolean includeBottomRight) {
        // Adding p2 to a zero-size rectangle at p1 sorts the corners: p1 (30,5) and p2 (10,20)
        // give x 10, y 5, width 20, height 15.
        Rectangle rect = new Rectangle(p1);
        rect.add(p2);

        if (includeBottomRight) {
            rect.width += 1;
            rect.height += 1;
        }

        return rect;
    }
}
