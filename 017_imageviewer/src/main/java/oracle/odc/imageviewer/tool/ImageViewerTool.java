/*
 * Sets the contract for a viewer tool: it is given its viewer, switched on and off by the
 * activation calls, and supplies a renderer for its drawn overlay.
 */
package oracle.odc.imageviewer.tool;

import oracle.odc.imageviewer.ImageViewer;
import oracle.odc.imageviewer.tool.renderer.ToolRenderer;

/**
 * Interface defining methods that an ImageViewerTool must implement. 
 *
 */
public interface ImageViewerTool {
    
    public ToolRenderer getRenderer();
    
    public void setImageViewer(ImageViewer imageViewer);
    
    public void toolActivated();
    public void toolDeactivated();
}
