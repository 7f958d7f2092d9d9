/*
 * Paints a panel as a rounded rectangle filled with its background and outlined by a border with
 * configurable color, thickness and corner diameter. The constructors chain down to the
 * three-argument form, which stores the values and switches to a null layout, so children must be
 * placed by explicit bounds. Each paintComponent call rebuilds a rounded clip shape in a field
 * that paintChildren then applies, which cuts children off at the curved corners. This depends on
 * Swing calling paintComponent before paintChildren in the same paint pass. The insets equal the
 * border width, so laid-out content can stay inside the line.
 */
package oracle.odc.panel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;

public class RoundedCornerPanel extends JPanel
{
  private static final long serialVersionUID = 1L;
  /**
   * Defaults used by the shorter constructors; each instance copies them into its own fields.
   */
  private static       int DEFAULT_BORDER_CORNER_DIAMETER = 20;
  private static       int DEFAULT_BORDER_LINE_WIDTH      = 2;
  private static       Color DEFAULT_BORDER_LINE_COLOR      = Color.BLACK;
  private              int borderCornerDiameter = DEFAULT_BORDER_CORNER_DIAMETER;
  private              int borderLineWidth = DEFAULT_BORDER_LINE_WIDTH;
  private              Color borderLineColor = DEFAULT_BORDER_LINE_COLOR;
  
  /**
   * Default constructor
   */
  public RoundedCornerPanel()
  {
    this(DEFAULT_BORDER_LINE_COLOR);
  }
  
  /**
   * @param borderLineColor  Panel's border line color
   */
  public RoundedCornerPanel(Color borderLineColor)
  {
    this(borderLineColor, DEFAULT_BORDER_LINE_WIDTH);
  }

  /**
   * @param borderLineColor  Panel's border line color
   * @param borderLineWidth  Panel's border line width
   */
  public RoundedCornerPanel(Color borderLineColor, int borderLineWidth)
  {
    this(borderLineColor, borderLineWidth, DEFAULT_BORDER_CORNER_DIAMETER);
  }
  
  /**
   * @param borderLineColor     Panel's border line color
   * @param borderLineWidth     Panel's border line width
   * @param borderCornerDiameter  Panel's rounded corner diameter
   */
  public RoundedCornerPanel(Color borderLineColor, int borderLineWidth, int borderCornerDiameter)
  {
    super();
    
    this.borderLineColor = borderLineColor;
    this.borderLineWidth = borderLineWidth;
    this.borderCornerDiameter = borderCornerDiameter;
    try
    {
      // Any failure while setting the layout is printed, and the panel is still constructed.
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  
  private void jbInit() throws Exception
  { 
    // Allows us to explicitly set bounds for embedded components.
    setLayout(null);
  }
  
  /**
   * Written by paintComponent and read by paintChildren in the same pass. It is transient, so it
   * is not serialized and is rebuilt on the next paint.
   */
  private transient Shape clip;
  @Override
  protected void paintComponent(Graphics g) 
  {
    super.paintComponent(g);
    Dimension dim = getSize();

    g.setColor(getBackground());
    
    // Create a clip which will be set before children are rendered
    clip =
        new RoundRectangle2D.Double(0, 0, dim.width -1, dim.height -1, 
                                    borderCornerDiameter, borderCornerDiameter);
    
    // Fills the same rounded area as the clip. isOpaque returns false, so the parent's painting
    // shows through outside the curved corners.
    g.fillRoundRect(0, 0, dim.width - 1, dim.height - 1, 
                         borderCornerDiameter, borderCornerDiameter);
    g.setColor(borderLineColor);
    // Draws borderLineWidth nested outlines, each inset by one more pixel. For a 100x60 panel with
    // width 2, i=0 draws at (0,0) with size 99x59. For i=1 it draws at (1,1) with size 97x57, then
    // at (0,1) with size 99x57 and at (1,0) with size 97x59. The one-pixel shifts cover gaps
    // between neighboring curved outlines.
    for(int i = 0; i < borderLineWidth; i++)
    {
      // Paint desired line width
      g.drawRoundRect(i, i, dim.width - i - i - 1, dim.height - i - i - 1,
                      borderCornerDiameter, borderCornerDiameter);
      if(i > 0) // ..then compensate for corner precisions problems
      {
        g.drawRoundRect(i-1, i, dim.width - i - i + 1,
                        dim.height - i - i - 1, borderCornerDiameter, borderCornerDiameter);
        g.drawRoundRect(i, i-1, dim.width - i - i - 1,
                        dim.height - i - i + 1, borderCornerDiameter, borderCornerDiameter);
      }
    }
  }
  
  @Override
  protected void paintChildren(Graphics g) 
  {
    ((Graphics2D) g).clip(clip);
    super.paintChildren(g);
  }
  
  @Override
  public Insets getInsets()
  {
    int margin = getMargin();
    // All four sides use getMargin, which is the border width, so a width of 2 gives Insets(2, 2,
    // 2, 2).
    return new Insets(margin, margin, margin, margin);
  }
  
  @Override
  public Insets getInsets(Insets insets)
  {
    // Overwrites and returns the caller's Insets object instead of allocating a new one.
    int margin = getMargin();
    insets.left = margin;
    insets.top = margin;
    insets.right = margin;
    insets.bottom = margin;
    return insets;    
  }
  
  @Override
  public boolean isOpaque()
  {
    return false;
  }
  
  /**
   * The setters only store the value; the change appears on the next paint, and a new width also
   * changes the insets.
   */
  public void setBorderCornerDiameter(int arcDiameter)
  {
    this.borderCornerDiameter = arcDiameter;
  }
  
  public int getBorderCornerDiameter()
  {
    return borderCornerDiameter;
  }
  
  public void setBorderLineWidth(int lineWidth)
  {
    this.borderLineWidth = lineWidth;
  }
  
  public int getBorderLineWidth()
  {
    return borderLineWidth;
  }
  
  public int getMargin()
  {
    return borderLineWidth;
  }
  
  public void setBorderLineColor(Color lineColor)
  {
    this.borderLineColor = lineColor;
  }
  
  public Color getBorderLineColor()
  {
    return borderLineColor;
  }
}
