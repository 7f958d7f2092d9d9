/*
 * Holds the viewer every selection tool works on; setImageViewer must be called before a subclass
 * is activated.
 */
package oracle.odc.imageviewer.tool;

import oracle.odc.imageviewer.ImageViewer;

public abstract class AbstractSelectionTool implements SelectionTool {
    
    private ImageViewer imageViewer;

    public void setImageViewer(ImageViewer imageViewer) {
        this.imageViewer = imageViewer;
    }
    
    public ImageViewer getImageViewer() {
        return imageViewer;
    }
}
