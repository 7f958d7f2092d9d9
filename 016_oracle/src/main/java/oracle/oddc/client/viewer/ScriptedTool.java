/*
 * Rectangle selection tool that clears each drawn selection and forwards the region to the
 * registered client extension as a RegionSelectedEvent.
 */
package oracle.oddc.client.viewer;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import oracle.odc.imageviewer.tool.RectangularSelectionTool;
import oracle.oddc.client.CaptureStateManager;
import oracle.oddc.clientextension.RegionSelectedEvent;

public class ScriptedTool extends RectangularSelectionTool
{
	@Override
	public void selectionCreated(MouseEvent mouseEvent, Shape selectionArea) 
	{
		clearSelectionPoints();
		selectionArea.getBounds();
		getImageViewer().removeSelection();
		
		// With no client extension registered, the selection is simply discarded.
		if(CaptureStateManager.getClientExtension() != null)
		{
			Rectangle selectedBounds = selectionArea.getBounds();
            // Converts viewer bounds to document coordinates, so the event carries the region in
            // the document's own coordinate space.
            Rectangle documentRect = this.getImageViewer().convertToDocumentRect(selectedBounds);
            
			CaptureStateManager.getClientExtension().RegionSelected(new RegionSelectedEvent(mouseEvent, documentRect, getImageViewer().getSourceImage()));
		}
	}
}
