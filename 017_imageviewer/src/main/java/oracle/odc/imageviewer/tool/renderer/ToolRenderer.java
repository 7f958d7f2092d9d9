/*
 * Paints a tool's overlay onto the viewer's Graphics; each tool returns its implementation from
 * getRenderer.
 */
package oracle.odc.imageviewer.tool.renderer;

import java.awt.Graphics;

/**
 * Interface for an object that renders any tool specific graphics
 * on the ImageViewer. An object implementing this interface could do something
 * as simple as drawing a rectangle, or something as complicated as drawing
 * an UML diagram, etc.
 *
 */
public interface ToolRenderer {

    void paint(Graphics g);
}
