/*
 * Extends the NetBeans outline tree table with three behaviours. After normal painting, it
 * overpaints a progress bar on the first-column cell of the batch the transfer manager reports as
 * uploading. HOME and END select the first or last visible document of the batch that owns the
 * whole selection, and CTRL-TAB leaves the table. Editing is gated on a validSelection flag set
 * from outside.
 */
package oracle.oddc.client.outline;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.CellRendererPane;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.tree.TreePath;

import oracle.oddc.client.CaptureStateManager;
import oracle.oddc.client.batchxfer.BatchTransferManager;
import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureDocument;

import org.netbeans.swing.outline.Outline;

/**
 * Outline that paints the upload progress over rows of synchronizing batches
 * and binds HOME and END to selecting the first or last document of the
 * current batch.
 */
public class TreeTableOutline extends Outline {

  private static final long serialVersionUID = 1L;

  /**
   * These keys also bind HOME and END in the input map, so both maps must use the same strings.
   */
  private static final String ACTION_SELECT_FIRST_DOCUMENT = "select first document";
  private static final String ACTION_SELECT_LAST_DOCUMENT = "select last document";
  
  // Used for rendering the synchronizing batch cell
  protected CellRendererPane rendererPane;
  /**
   * An off-screen label stamped into the cell through the renderer pane, giving the progress text
   * label layout and centring without adding a child component.
   */
  protected JLabel rendererLabel;

  // Indicates true if this outline is in a user cell editing state.
  protected boolean editingCell = false;
  // Cells may only be edited while the selection is valid.
  protected boolean validSelection = false;

  // Background for panel display
  private Color syncPaneBackground = null;
  // Color of the completed area for panel display
  private Color syncPaneCompleted = null;

  /**
   * Empty constructor.
   */
  public TreeTableOutline() {
    // Use these to render the sync progress cell
    rendererPane = new CellRendererPane();
    rendererLabel = new JLabel();
    rendererLabel.setHorizontalAlignment(SwingConstants.CENTER);
    rendererLabel.setForeground(Color.BLACK);
  }

  /**
   * JTable's constructor calls this, so it runs before this class's constructor body; the actions
   * only touch fields when they fire later.
   */
  @Override
  protected void initializeLocalVars() {
    super.initializeLocalVars();
    // configure CTRL-TAB action
    ActionMap am = getActionMap();
    ReplacementCTRLTabAction ctrlTab = new ReplacementCTRLTabAction();
    am.put("focusNext", ctrlTab);

    // add key binding for HOME and END to jump to first/last document of current batch
    AbstractAction selectFirstDocAction = new AbstractAction(ACTION_SELECT_FIRST_DOCUMENT) {
        @Override
        public void actionPerformed(ActionEvent e) {
          selectFirstDocument();
        }
      };

    am.put(ACTION_SELECT_FIRST_DOCUMENT, selectFirstDocAction);

    AbstractAction selectLastDocAction = new AbstractAction(ACTION_SELECT_LAST_DOCUMENT) {
        @Override
        public void actionPerformed(ActionEvent e) {
          selectLastDocument();
        }
      };

    am.put(ACTION_SELECT_LAST_DOCUMENT, selectLastDocAction);
    
    // The ancestor-of-focused condition keeps HOME and END working while a child of the table
    // holds focus.
    InputMap im = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), ACTION_SELECT_FIRST_DOCUMENT);
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), ACTION_SELECT_LAST_DOCUMENT);
  }

  /**
   * Finds the batch owning every selected row, then selects the row just below the batch row for
   * first, or childCount rows below it for last. Example: a batch on row 4 with 3 visible
   * documents gives row 5 for HOME and row 7 for END.
   */
  private void selectFirstOrLastDocument(boolean first) {
    CaptureBatch parentBatch = null;
    int[] selectedRows = getSelectedRows();
    // check that selected rows are all on the same CaptureBatch
    for (int rowIdx = 0; rowIdx < selectedRows.length; rowIdx++) {
      Object object = getValueAt(selectedRows[rowIdx], 0);
      // A non-document row in the selection, such as a batch row, cancels the jump.
      if (!(object instanceof CaptureDocument)) {
        return;
      }
      // Documents from two batches also cancel it, since there is no single batch to jump within.
      if (parentBatch != null && parentBatch != ((CaptureDocument)object).getParentBatch()) {
        return;
      }
      parentBatch = ((CaptureDocument)object).getParentBatch();
    }
    // An empty selection leaves parentBatch null, so nothing happens.
    if (parentBatch != null) {
      // The path is rebuilt as root then batch so the layout cache can find the batch row and
      // count its visible children.
      TreePath path = new TreePath(CaptureStateManager.getBatches());
      path = path.pathByAddingChild(parentBatch);

      int childCount =  getLayoutCache().getVisibleChildCount(path);
      if (childCount > 0) {
        int row = getLayoutCache().getRowForPath(path);
        if (first) {
          row++;
        } else {
          row += childCount;
        }
        path = getLayoutCache().getPathForRow(row);
        changeSelection(row,row, false, false);
        // Scrolls only if the selection really landed on that row.
        if (getSelectedRow() == row) {
          scrollRectToVisible(getPathBounds(path));
        }
      }
    }
  }
  private void selectFirstDocument() {
    selectFirstOrLastDocument(true);
  }

  private void selectLastDocument() {
    selectFirstOrLastDocument(false);
  }

  /**
   * Paints the table normally, then finds the rows inside the clip and overpaints any
   * synchronizing batch among them.
   */
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);

    Rectangle clip = g.getClipBounds();
    Rectangle bounds = getBounds();
    bounds.x = 0;
    bounds.y = 0;

    // Bounds are moved to the origin because the clip is in the component's own coordinates.
    if (getRowCount() <= 0 || getColumnCount() <= 0 ||
        !bounds.intersects(clip)) {
      return;
    }

    boolean ltr = getComponentOrientation().isLeftToRight();
    Point upperLeft = clip.getLocation();

    // Keeps the corner points inside the clip: right-to-left nudges the left point in,
    // left-to-right pulls the right point back. Example: clip x 0, width 100 gives x 99.
    if (!ltr) {
      upperLeft.x++;
    }

    Point lowerRight = new Point(clip.x + clip.width -
                                 (ltr ? 1 : 0), clip.y + clip.height);

    int rMin = rowAtPoint(upperLeft);
    int rMax = rowAtPoint(lowerRight);

    // rowAtPoint returns -1 outside every row, so a clip above the rows starts at row 0 and one
    // below them ends at the last row.
    if (rMin == -1) {
      rMin = 0;
    }

    if (rMax == -1) {
      rMax = getRowCount() - 1;
    }

    paintSynchRows(g, rMin, rMax);
  }

  private void paintSynchRows(Graphics g, int rMin, int rMax) {

    for (int rowIdx = rMin; rowIdx <= rMax; rowIdx++) {
      Object object = getValueAt(rowIdx, 0);
      if (object instanceof CaptureBatch) {
        CaptureBatch batch = (CaptureBatch)object;
        // Only batch nodes in the synchronizing state are overpainted; document rows keep their
        // normal look.
        if (batch.getBatchState() == CaptureBatch.BatchState.batchSynchronizing) {
          Rectangle rect = getCellRect(rowIdx, 0, true);
          paintSynchRow(g, rect, batch);
        }
      }
    }
  }

  /**
   * Draws a background, a raised bar proportional to the upload fraction and the batch name with a
   * whole percent, then restores the graphics colour.
   */
  private void paintSynchRow(Graphics g, Rectangle rect, CaptureBatch batch) {
    BatchTransferManager btm = CaptureStateManager.getBatchTransferManager();
    // Progress is known only for the batch the transfer manager is uploading, so other
    // synchronizing batches are left as they are.
    if (btm.getBatchUploading() != batch) {
      return;
    }
    float percentage = btm.getBatchUploadPercentage();
    // Use label to host text rendition
    String text = String.format("%s (%d%%)", batch.getBatchName(), (int)(percentage * 100.0f));
    // The fraction is scaled and truncated: 0.375 shows as "Name (37%)".
    rendererLabel.setText(text);
    // Save current color
    Color prevColor = g.getColor();
    // Render background
    g.setColor(syncPaneBackground);
    g.fillRect(rect.x, rect.y, rect.width, rect.height);
    // Render completed section increment from left based on percentage
    if (percentage > 0f) {
      g.setColor(syncPaneCompleted);
      int width = (int)(rect.width * percentage);
      g.fill3DRect(rect.x, rect.y, width, rect.height, true);
    }
    // Re-use label as text writer and centers
    g.setColor(Color.WHITE);
    // The last argument makes the pane validate the label before painting it into the cell
    // rectangle.
    rendererPane.paintComponent(g, rendererLabel, this, rect.x, rect.y, rect.width, rect.height, true);
    // Restore saved color
    g.setColor(prevColor);
  }

  /**
   * Edits start only while the selection is flagged valid; editingCell is true just during the
   * superclass call, so code it triggers can tell an edit is starting.
   */
  public boolean editCellAt(int row, int column, EventObject eventObject) {
    editingCell = true;
    boolean result = false;
    try {
      if (isValidSelection()) {
        result = super.editCellAt(row, column, eventObject);
      }
    } finally {
      // Reset in finally so an exception from the superclass cannot leave the flag stuck true.
      editingCell = false;
    }
    return result;
  }

  public boolean isEditingCell() {
    return editingCell;
  }

  public void setValidSelection(boolean validSelection) {
    this.validSelection = validSelection;
  }

  public boolean isValidSelection() {
    return validSelection;
  }

  /**
   * Used to set the synch pane background, if uploading content, as it gets
   * rendered within the outline.
   *
   * @param syncPaneBackground color to paint pane background
   */
  public void setSyncPaneBackground(Color syncPaneBackground) {
    this.syncPaneBackground = syncPaneBackground;
  }

  public Color getSyncPaneBackground() {
    return syncPaneBackground;
  }

  /**
   * Used to set the synch pane completed area background, if uploading content,
   * as it gets rendered within the outline.
   *
   * @param syncPaneCompleted color to paint completed area/background
   */
  public void setSyncPaneCompleted(Color syncPaneCompleted) {
    this.syncPaneCompleted = syncPaneCompleted;
  }

  public Color getSyncPaneCompleted() {
    return syncPaneCompleted;
  }

  /**
   * Replacement for the focusNext action that moves the focus out of the
   * outline to the next component, or the previous one when shift is held,
   * within the focus cycle root ancestor.
   */
  private class ReplacementCTRLTabAction extends AbstractAction {
    /**
     * Moves focus to the next or previous component in the focus cycle root ancestor's order,
     * leaving the table rather than moving between its cells.
     */
    public void actionPerformed(ActionEvent e) {
      // Dropping focus-cycle-root status lets the ancestor's traversal apply to the table; it is
      // set back at the end even when there is no ancestor.
      setFocusCycleRoot(false);
      Container con = getFocusCycleRootAncestor();
      if (con != null) {
        Component to = null;
        Component target = TreeTableOutline.this;
        if (getParent() instanceof JViewport) {
          target = getParent().getParent();
          if (target == con) {
            target = TreeTableOutline.this;
          }
        }

        EventObject eo = EventQueue.getCurrentEvent();
        boolean backward = false;
        if (eo instanceof KeyEvent) {
          // Backward only when both the old and the extended modifier masks report shift; non-key
          // events count as forward.
          backward = ((((KeyEvent)eo).getModifiers() & InputEvent.SHIFT_MASK) != 0 &&
                      (((KeyEvent)eo).getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0);
        }
        to =
 backward ? con.getFocusTraversalPolicy().getComponentBefore(con, target) :
            con.getFocusTraversalPolicy().getComponentAfter(con, target);

        // If the policy hands focus straight back to the table, backward falls back to the
        // container's first component and forward to its last.
        if (to == TreeTableOutline.this) {
          to =
 backward ? con.getFocusTraversalPolicy().getFirstComponent(con) : con.getFocusTraversalPolicy().getLastComponent(con);
        }
        to.requestFocus();
      }
      setFocusCycleRoot(true);
    }
  }
}
