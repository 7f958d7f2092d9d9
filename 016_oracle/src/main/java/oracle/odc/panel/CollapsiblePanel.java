/*
 * Shows a content panel only while the pointer is over this component, and shrinks it to an 80x10
 * strip otherwise. Children passed to add go into an inner single-cell grid panel. The component
 * expands by placing that panel in its center and collapses by removing it. Entering the component
 * starts a one-second timer, and each tick polls the pointer position. A collapsed component
 * expands when the pointer is inside it, and an expanded one collapses and stops the timer once
 * the pointer is outside.
 */
package oracle.odc.panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 *
 * CollapsiblePanel - Whenever the mouse enters the panel, the panel expands. When the mouse exits the panel,
 * it colapses.
 *
 */
public class CollapsiblePanel extends JComponent implements MouseListener, MouseMotionListener
{
  private static final long serialVersionUID = 1L;
  /**
   * Height of the collapsed strip; its width is fixed at 80 wherever the strip size is set.
   */
  protected static final Integer COLLAPSED_HEIGHT = 10;
  protected JComponent contentPane;
  
  protected Boolean collapsible = Boolean.FALSE;
  private boolean validationRequired = false;
  
  /**
   * Routes the child into contentPane, not into this component. Because collapsible starts false,
   * the first add expands the panel at once.
   */
  @Override
  public Component add(Component component)
  {
    contentPane.add(component);
    
    // Either branch re-parents contentPane and revalidates, so every add also re-applies the
    // current expanded or collapsed size.
    if(collapsible == Boolean.TRUE)
      configureCollapsed(this);
    else
      configureExpanded(this);
    
    return component;
  }
  
  public CollapsiblePanel()
  {
    super();
    setOpaque( true );
    
    addMouseMotionListener(this);
    addMouseListener(this);
    setLayout(new BorderLayout());
    
    contentPane = new JPanel();
    contentPane.setLayout(new GridLayout(1, 1));
    
    // Starts at the collapsed strip size until the first add expands it.
    setPreferredSize(new Dimension(80, COLLAPSED_HEIGHT));
    
    initTimer();
  }

  @Override
  public void mouseClicked(MouseEvent me)
  {
  }

  @Override
  public void mousePressed(MouseEvent me)
  {
  }

  @Override
  public void mouseReleased(MouseEvent me)
  {
  }

  @Override
  public void mouseEntered(MouseEvent me)
  {   
    // Only entering starts the polling; mouseExited does nothing, so the collapse happens on a
    // later timer tick rather than at the moment the pointer leaves.
    if(timer.isRunning() == false)
      timer.start();
  }

  @Override
  public void mouseExited(MouseEvent me)
  {
  }

  @Override
  public void mouseDragged(MouseEvent e)
  {
  }

  @Override
  public void mouseMoved(MouseEvent e)
  {
  }
  
  private Timer timer;
  private void initTimer()
  {
    final CollapsiblePanel cp = this;
    ActionListener l = new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // This component has no children only while contentPane is detached, so the child count
        // serves as the collapsed state.
        if(cp.getComponentCount() == 0)
        {
          Point mousePoint = MouseInfo.getPointerInfo().getLocation();
          // Converts the screen position into this component's coordinates so contains can test it
          // against its bounds.
          SwingUtilities.convertPointFromScreen(mousePoint, cp);
          
          if(cp.contains(mousePoint) == false || contentPane.getComponentCount() == 0)
            return;
          
          configureExpanded(cp);
        }
        else
        {
          Point mousePoint = MouseInfo.getPointerInfo().getLocation();
          SwingUtilities.convertPointFromScreen(mousePoint, cp);
          
          if(cp.contains(mousePoint) == true)
            return;
          
          configureCollapsed(cp);
          // Polling ends only after a collapse, so an expanded panel keeps checking the pointer
          // each second until it leaves.
          timer.stop();
        }
      }
    };
    timer = new Timer(1000, l);
  }
  
  private void configureExpanded(CollapsiblePanel cp)
  {
    // Clearing the fixed strip size lets the layout use the content's preferred size.
    cp.setPreferredSize(null);
    cp.add(contentPane, BorderLayout.CENTER);
    // Sizes the grid cell to its first child's preferred size, so contentPane must already hold at
    // least one component when this runs.
    contentPane.setPreferredSize(contentPane.getComponent(0).getPreferredSize());
    contentPane.validate();
    
    // The parent must re-lay out for the new preferred size to take effect; without a parent there
    // is nothing to validate yet.
    if(cp.getParent() != null)
      cp.getParent().validate();
    else
      validationRequired = true;
  }
  
  private void configureCollapsed(CollapsiblePanel cp)
  {
    cp.remove(contentPane);
    // Restores the 80x10 strip so the component still keeps some area that the pointer can enter.
    cp.setPreferredSize(new Dimension(80,COLLAPSED_HEIGHT));
    if(cp.getParent() != null)
      cp.getParent().validate();
    else
      validationRequired = true;
  }
}
