/*
 * Describes a region the user drew: the mouse event that triggered it, its rectangle and the
 * source image.
 */
package oracle.oddc.clientextension;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

/**
 * Datatype containing event information.
 * 
 *
 */
public class RegionSelectedEvent extends CaptureScriptedEvent
{
	private MouseEvent mouseEvent;
	/**
	 * When ScriptedTool builds the event, this is in document coordinates, converted from the
	 * viewer bounds.
	 */
	private Rectangle selectionRectangle;
	private BufferedImage image;

	public RegionSelectedEvent() 
	{
		super();
	}
	
	public RegionSelectedEvent(MouseEvent mouseEvent, Rectangle selectionRectangle, BufferedImage image) 
	{
		setMouseEvent(mouseEvent);
		setSelectionRectangle(selectionRectangle);
		setImage(image);
	}
	
	/**
	 * Package-private, unlike the other setters, so handlers outside this package can change the
	 * rectangle and image but not the mouse event.
	 */
	void setMouseEvent(MouseEvent mouseEvent)
	{
		this.mouseEvent = mouseEvent;	
	}
	
	public MouseEvent getMouseEvent()
	{
		return mouseEvent;
	}
	
	public void setSelectionRectangle(Rectangle selectionRectangle)
	{
		this.selectionRectangle = selectionRectangle;
	}
	
	public Rectangle getSelectionRectangle()
	{
		return selectionRectangle;
	}

	public void setImage(BufferedImage image)
	{
		this.image = image;
	}
	
	public BufferedImage getImage()
	{
		return image;
	}

}
