/*
 * Sets up and drives the tree-table that lists capture batches with their documents beneath them,
 * and shares the current batch state with the rest of the form. setupBatchesTree wires an outline
 * model built from BatchesTreeModel and BatchesRowModel into ttblBatch, then adds renderers, icons
 * and a sort comparator. It also adds listeners that turn row selection into setActiveBatch,
 * setActiveDocument or setActiveAttachment followed by updateViews. Expansion and collapse are
 * vetoed or allowed depending on batch state and lock owner. Right-click builds a context menu,
 * and dropped files are imported only into the batch held in the batch field.
 */
package oracle.oddc.client;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.VetoableChangeListener;
import java.io.IOException;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import oracle.fieldedit.AbstractFieldEditModel;
import oracle.fieldedit.FieldEdit;
import oracle.fieldedit.FieldListener;
import oracle.fieldedit.field.DataField;
import oracle.oddc.client.action.KeyAction;
import oracle.oddc.client.batchbuilder.AbstractBatchBuilder;
import oracle.oddc.client.batchbuilder.ImportFileListBuilder;
import oracle.oddc.client.data.CaptureAttachment;
import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureBatches;
import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.CaptureField;
import oracle.oddc.client.data.ClientProfile;
import oracle.oddc.client.data.DocumentType;
import oracle.oddc.client.help.HelpConstants;
import oracle.oddc.client.imageicon.MultiImageIcon;
import oracle.oddc.client.listener.BatchInfoPanelListener;
import oracle.oddc.client.outline.TreeTableOutline;
import oracle.oddc.client.util.LocalizationUtils;

import org.netbeans.swing.etable.ETableColumn;
import org.netbeans.swing.etable.ETableColumnModel;
import org.netbeans.swing.outline.DefaultOutlineCellRenderer;
import org.netbeans.swing.outline.DefaultOutlineModel;
import org.netbeans.swing.outline.OutlineModel;
import org.netbeans.swing.outline.RenderDataProvider;

public class BatchEditForm extends CardPanel
    implements FieldListener, BatchInfoPanelListener, ActionListener, HelpConstants, VetoableChangeListener {

   /**
    * The batch the form currently works on; drop targets are accepted only when they resolve to
    * this exact instance, and expansion downloads items only for it.
    */
   private transient CaptureBatch batch;
   private transient ClientProfile clientProfile;

   private FieldEdit fieldEdit = new FieldEdit();

   private transient OutlineModel batchTreeTableModel = null;
   private transient BatchesTreeModel batchesTreeModel = null;

   private TreeTableOutline ttblBatch = new TreeTableOutline();

   private transient KeyAction deleteBatchAction;
   private transient KeyAction releaseBatchAction;
   private transient KeyAction displayBatchErrorsAction;
   private transient KeyAction launchInAppAction;
   private transient KeyAction findDocumentAction;
   private transient KeyAction duplicateDocumentAction;

   /**
    * While true, expanding a batch node skips loadBatch, so code can expand a node without
    * reloading its contents; the state and lock vetoes still apply.
    */
   private transient boolean programmaticBatchNodeExpansion = false;

   // icons for batch and document nodes
   private ImageIcon batchIcon = null;
   private ImageIcon batchLockedIcon = null;
   private ImageIcon batchLockedUserIcon = null;
   private ImageIcon batchErrorIcon = null;
   private ImageIcon batchProcessingIcon = null;
   private ImageIcon batchQAIcon = null;
   private ImageIcon batchRejectedIcon = null;
   private ImageIcon batchQueuedIcon = null;
   private ImageIcon documentIcon = null;
   private ImageIcon documentErrorIcon = null;
   private ImageIcon documentAttachmentIcon = null;

   /**
    * Controls whether collapsing a batch node also selects that node's row, which runs the same
    * path as a user selection.
    */
   private boolean selectBatchOnCollapse = true;

   /**
    * Field edit model over a fixed list of DataField objects; the list is held as given and
    * returned by getFields without copying.
    */
   class DocumentFieldEditModel extends AbstractFieldEditModel {

      private List<DataField> dataFields;

      DocumentFieldEditModel(List<DataField> dataFields) {
         super();
         this.dataFields = dataFields;
      }

      @Override
      public int getFieldCount() {
         return this.dataFields.size();
      }

      @Override
      public DataField getField(int index) {
         return this.dataFields.get(index);
      }

      public List<DataField> getFields() {
         return this.dataFields;
      }

      /**
       * Linear scan by exact, case-sensitive name; returns the first match, or null when no field
       * has that name.
       */
      public DataField getField(String fieldName) {
         DataField returnField = null;
         for (DataField dataField : dataFields) {
            if ( dataField.getFieldName().equals(fieldName)) {
               returnField = dataField;
               break;
            }
         }
         return returnField;
      }
   }


   // we need to extend this renderer in order to support component orientation
   private static class BatchesDateCellRenderer extends DefaultTableCellRenderer {
      private static final long serialVersionUID = 1L;

      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                     int row, int column) {
         Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

         // Dates are reformatted through Utility.getGeneralDateString; any other value keeps the
         // text the superclass set.
         if (value instanceof Date) {
            ((JLabel)c).setText(Utility.getGeneralDateString((Date)value));
         }

         // Orientation is applied on every render because the same renderer component is reused
         // for every cell.
         c.setComponentOrientation(LocalizationUtils.getComponentOrientation());
         return c;
      }
   }

   // we need to extend this renderer in order to support component orientation
   private static class BatchesIconCellRenderer extends DefaultTableCellRenderer {
      private static final long serialVersionUID = 1L;

      @Override
      protected void setValue(Object value) {
        // Replaces the superclass text handling, so these cells show only an icon and never text;
        // a non-Icon value leaves the cell blank.
        setIcon((value instanceof Icon) ? (Icon)value : null);
      }

      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                     int row, int column) {
         Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

         c.setComponentOrientation(LocalizationUtils.getComponentOrientation());
         return c;
      }
   }

   /**
    * Builds the batch tree-table: model, renderers, widths, headers, comparator, icons, and the
    * selection, expansion, mouse and drop handlers; the handlers read the batch, clientProfile and
    * action fields when they fire.
    */
   private void setupBatchesTree() {

      CaptureBatches batches = new CaptureBatches();
      batchesTreeModel = new BatchesTreeModel(batches);

      BatchesRowModel rowModel = new BatchesRowModel();

      // The false argument is the outline model's isLargeModel flag; the string is the header
      // label of the tree column.
      batchTreeTableModel = DefaultOutlineModel.createOutlineModel(
         batchesTreeModel,
         rowModel,
         false,
         ResourceManager.getString("TBL_BATCHES_BATCHCOL"));


      ttblBatch.setModel(batchTreeTableModel);

      LocalizationUtils.applyComponentOrientation(ttblBatch);

      class DefaultTreeCellRenderer extends DefaultOutlineCellRenderer {
         @Override
         public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,int row, int column) {
            Component c = (DefaultOutlineCellRenderer) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            c.setComponentOrientation(LocalizationUtils.getComponentOrientation());
            return c;
         }
      }

      // Set the renderers
      ttblBatch.getColumnModel().getColumn(0).setCellRenderer(new DefaultTreeCellRenderer());
      // Columns are set by fixed index, so the order here must match the columns BatchesRowModel
      // supplies after the tree column at index 0.
      ttblBatch.getColumnModel().getColumn(1).setCellRenderer(new BatchesDateCellRenderer());
      class DefaultNumberRenderer extends DefaultOutlineCellRenderer {
         public  DefaultNumberRenderer() {
            this.setHorizontalAlignment(SwingConstants.TRAILING);
         }
         @Override
         public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,int row, int column) {
            Component c = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column);
            c.setComponentOrientation(LocalizationUtils.getComponentOrientation());
            return c;
         }
      }

      ttblBatch.getColumnModel().getColumn(2).setCellRenderer(new DefaultNumberRenderer());
      ttblBatch.getColumnModel().getColumn(3).setCellRenderer(new DefaultTreeCellRenderer());
      ttblBatch.getColumnModel().getColumn(4).setCellRenderer(new DefaultNumberRenderer());
      ttblBatch.getColumnModel().getColumn(5).setCellRenderer(new BatchesIconCellRenderer());



      // Preferred widths are in pixels, with the tree column widest so batch and document names
      // have room.
      ttblBatch.getColumnModel().getColumn(0).setPreferredWidth(180);
      ttblBatch.getColumnModel().getColumn(1).setPreferredWidth(120);
      ttblBatch.getColumnModel().getColumn(2).setPreferredWidth(60);
      ttblBatch.getColumnModel().getColumn(3).setPreferredWidth(80);
      ttblBatch.getColumnModel().getColumn(4).setPreferredWidth(60);
      ttblBatch.getColumnModel().getColumn(5).setPreferredWidth(40);



      JTableHeader header = ttblBatch.getTableHeader();

      // Each header uses the table header's default renderer, so header cells look alike whatever
      // renderer the column had.
      ttblBatch.getColumnModel().getColumn(0).setHeaderRenderer(header.getDefaultRenderer());
      ttblBatch.getColumnModel().getColumn(1).setHeaderRenderer(header.getDefaultRenderer());
      ttblBatch.getColumnModel().getColumn(2).setHeaderRenderer(header.getDefaultRenderer());
      ttblBatch.getColumnModel().getColumn(3).setHeaderRenderer(header.getDefaultRenderer());
      ttblBatch.getColumnModel().getColumn(4).setHeaderRenderer(header.getDefaultRenderer());
      ttblBatch.getColumnModel().getColumn(5).setHeaderRenderer(header.getDefaultRenderer());

      // for support of nested tables we need to supply a column comparator
      Comparator TreeColumnComparator = new Comparator() {
         public int compare(Object o1, Object o2) {
            if (o1 instanceof CaptureBatch) {
               String string1 = o1.toString();
               String string2 = o2.toString();
               return string1.compareTo(string2);
            }
            else if (o1 instanceof CaptureDocument) {
               // there's no sensible way to sort.
               // let the model position batches and documents
               return 0;
            }
            if (o1 instanceof Comparable) {
               return ((Comparable) o1).compareTo((Comparable) o2);
            } else {
               return 0;
            }

         }
      };
      
      // use the TableColumnModel interface of the ETableColumnModel
      ETableColumnModel etcm = (ETableColumnModel) ttblBatch.getColumnModel();
      // use the TableColumn (ETableColumn) interface of the ETableColumn 
      ETableColumn etc = (ETableColumn) etcm.getColumn(0);
      // set the nested comparator on the tree column
      etc.setNestedComparator(TreeColumnComparator);      
      


      // Don't paint the grid lines
      ttblBatch.setShowGrid(false);


      // Don't show the root
      ttblBatch.setRootVisible(false);

      // Provides the label and icon of the tree column; null colours and tooltips leave the
      // renderer defaults in place.
      ttblBatch.setRenderDataProvider(new RenderDataProvider() {
         private DocumentIconManager iconManager = new DocumentIconManager();
         public java.lang.String getDisplayName(java.lang.Object object) {
            if (object instanceof CaptureBatch) {
               return ((CaptureBatch) object).getBatchName();
            }
            else if (object instanceof CaptureDocument) {
               return ((CaptureDocument) object).getTitle();
            }

            // Nodes that are neither a batch nor a document, such as the hidden root, get no
            // display name here.
            return null;
         }

         public boolean isHtmlDisplayName(java.lang.Object object) {
            return false;
         }

         public java.awt.Color getBackground(java.lang.Object object) {
            return null;
         }

         public java.awt.Color getForeground(java.lang.Object object) {
            return null;
         }

         public String getTooltipText(java.lang.Object object) {
            return null;
         }

         public Icon getIcon(java.lang.Object object) {
            if (object instanceof CaptureBatch) {
               CaptureBatch batch = (CaptureBatch) object;

               // first check the batch state
               if (batch.getBatchState() == CaptureBatch.BatchState.batchQueued) {
                  return batchQueuedIcon;
               }

               // Each entity-state value maps to one batch icon; unlisted values fall back to the
               // plain batch icon. State 2 also checks whether the lock owner matches the current
               // user plus a tab-joined pair of computer names.
               switch (batch.getBatchEntityState()) {
                  case 1:
                     return (batchIcon);
                  case 2:
                     if (batch.isLockedBy(CaptureStateManager.getCurrentUser(), CaptureStateManager.getComputerName() + "\t" + Utility.getComputerNameFromNic())) {
                        return (batchLockedUserIcon);
                     } else {
                        return (batchLockedIcon);
                     }

                  case 4:
                     return (batchQAIcon);

                  case 8:
                     return (batchRejectedIcon);

                  case 16:
                     return (batchErrorIcon);

                  case 32:
                     return (batchProcessingIcon);

                  default:
                     return (batchIcon);
               }
            }
            else if (object instanceof CaptureDocument) {
               Icon returnIcon = null;
               CaptureDocument doc = (CaptureDocument) object;

               // The document gets the error icon when it has its own commit errors, or when its
               // batch has an error message and it sits at ordinal position 1. With a batch
               // message set, only the first document is marked.
               if (doc.hasCommitErrors() ||
                   (!doc.getParentBatch().getErrorMessage().isEmpty() && doc.getOrdinalPosition() == 1)) {
                  returnIcon = documentErrorIcon;
               }
               else {
                  Icon icon = iconManager.getIconFromDocument((CaptureDocument)object);
                  // The icon manager's icon for the document is used when it returns one;
                  // otherwise the generic document icon is shown.
                  returnIcon = (icon != null) ? icon : documentIcon;
               }

               // just combine the relevant icons
               if (object instanceof CaptureAttachment) {
                  // Attachments show the attachment icon combined with the icon chosen above, so
                  // error and type information still shows on them.
                  return(new MultiImageIcon(documentAttachmentIcon, returnIcon));
               }

               return(returnIcon);
            }

            return null;
         }

      });

      ttblBatch.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
            // Intermediate events during a drag-select are ignored, and so is any change while a
            // cell is being edited, so only settled selections reach batchTreeSelectionEvent.
            if (!e.getValueIsAdjusting() && !ttblBatch.isEditingCell()) {
               batchTreeSelectionEvent(e);
            }
         }
      });



      TreeWillExpandListener willExpandListener = new TreeWillExpandListener() {

            // Checks run in order: make the batch active, veto if it is queued, synchronizing or
            // in entity state 32, veto if it is in state 2 and not locked by this user and
            // machine, then load it. Any veto leaves the node collapsed.
            public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
            Object expandingObject = event.getPath().getLastPathComponent();
            if (expandingObject instanceof CaptureBatch) {

               CaptureBatch batchToLoad = (CaptureBatch) expandingObject;
               setActiveBatch(batchToLoad);

               CaptureBatch.BatchState bs = batchToLoad.getBatchState();
               int batchEntityState = batchToLoad.getBatchEntityState();

               // veto while the batch is queued, synchronizing or processing
               if ( (bs == CaptureBatch.BatchState.batchQueued) ||
                    (bs == CaptureBatch.BatchState.batchSynchronizing) ||
                    (batchEntityState == 32)  ) {
                  throw new ExpandVetoException(event);
               }

                // need to check here if the batch is locked to the current user, if not DONT expand the batch and load contents
                if (batchEntityState == 2 &&
                    !batch.isLockedBy(CaptureStateManager.getCurrentUser(), CaptureStateManager.getComputerName() + "\t" + Utility.getComputerNameFromNic())) {
                  throw new ExpandVetoException(event);
                }

                // Items are downloaded only when the expanding node is the same instance as the
                // batch field.
                boolean downloadItems = (batchToLoad == batch) ? true : false;
               // programmatic expansion does not load the batch
               if (!programmaticBatchNodeExpansion)  {
                  if (!loadBatch(batchToLoad, downloadItems)) {
                     // veto expansion if the batch could not be loaded
                     throw new ExpandVetoException(event);
                  }
               }

                // Reached only when expansion is allowed, so the views refresh after the batch has
                // loaded.
                updateViews(ttblBatch, false);
            }
        }

                        // A path with no parent is the root; vetoing here keeps the hidden root
                        // expanded so batches stay listed.
                        public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
                           // the root never collapses
                           if (event.getPath().getParentPath() == null ) {
                              throw new ExpandVetoException(event);
                           }

                           if (selectBatchOnCollapse) {
                              // select the collapsing node.
                              // this will cause the sequence for user selection to take place
                              Object collapsingObject = event.getPath().getLastPathComponent();
                              if (collapsingObject instanceof CaptureBatch) {
                                 // The layout cache gives the row in model order;
                                 // convertRowIndexToView maps it to the sorted view row before
                                 // selecting, so the right row is highlighted after a column sort.
                                 int batchRow = ttblBatch.getLayoutCache().getRowForPath(event.getPath());
                                 if (batchRow > -1) {
                                    batchRow = ttblBatch.convertRowIndexToView(batchRow);
                                    ttblBatch.getSelectionModel().setSelectionInterval(batchRow, batchRow);
                                    updateViews(ttblBatch, false);
                                 }
                              }
                           }
                        }
      };
      // Registered on the outline model's tree path support, so the vetoes apply to every
      // expansion and collapse, not only mouse clicks.
      batchTreeTableModel.getTreePathSupport().addTreeWillExpandListener(willExpandListener);


      ttblBatch.addMouseListener(new MouseAdapter() {
         public void mousePressed(MouseEvent e) {
            handlePopupTrigger(e);
         }

         public void mouseReleased(MouseEvent e) {
            handlePopupTrigger(e);
         }

         // Called on both press and release because platforms differ on which event is the popup
         // trigger.
         private void handlePopupTrigger(MouseEvent e) {
            if (e.isPopupTrigger()) {
               // Ensure that the row on which the right-click occurred is selected
               final int clickedRow = ttblBatch.rowAtPoint(e.getPoint());
               // The clicked row is selected first so that the menu actions, which work on the
               // current selection, act on the row that was right-clicked.
               if (!ttblBatch.isRowSelected(clickedRow)) {
                  ttblBatch.getSelectionModel().setSelectionInterval(clickedRow, clickedRow);
               }


               // we need to do this asynchronously
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     // Column 0 holds the node object itself, a batch or a document, so its type
                     // decides which menu items appear.
                     Object selectedObject = ttblBatch.getValueAt(clickedRow, 0);
                     boolean showBatchErrorsMenuItem = false;
                     boolean showLaunchInAppMenuItem = false;
                     boolean showFindDocumentMenuItem = false;
                     boolean showDuplicateDocumentMenuItem = false;

                     if (selectedObject instanceof CaptureDocument) {
                        showFindDocumentMenuItem = true;
                        CaptureBatch parentBatch = ((CaptureDocument)selectedObject).getParentBatch();
                        // The batch errors item appears when any document in the parent batch has
                        // commit errors or the batch carries an error message.
                        showBatchErrorsMenuItem = parentBatch.hasDocumentCommitErrors() || !parentBatch.getErrorMessage().isEmpty();
                        // Opening in an external application needs the platform Desktop OPEN
                        // action and a multi-page document.
                        showLaunchInAppMenuItem = (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN) &&
                                                   ((CaptureDocument)selectedObject).isMultiPage());
                        showDuplicateDocumentMenuItem = true;
                     }


                     final JPopupMenu batchesPopupMenu = new JPopupMenu();

                     // Release and delete are always offered; the other items depend on the flags
                     // above and are added in a fixed order.
                     JMenuItem item = batchesPopupMenu.add(releaseBatchAction);
                     LocalizationUtils.setComponentOrientation(item);

                     item = batchesPopupMenu.add(deleteBatchAction);
                     LocalizationUtils.setComponentOrientation(item);

                     if (showBatchErrorsMenuItem) {
                        item = batchesPopupMenu.add(displayBatchErrorsAction);
                        LocalizationUtils.setComponentOrientation(item);
                     }

                     if (showLaunchInAppMenuItem) {
                        item = batchesPopupMenu.add(launchInAppAction);
                        LocalizationUtils.setComponentOrientation(item);
                     }

                     if (showDuplicateDocumentMenuItem) {
                        item = batchesPopupMenu.add(duplicateDocumentAction);
                        LocalizationUtils.setComponentOrientation(item);
                     }

                     if (showFindDocumentMenuItem) {
                        item = batchesPopupMenu.add(findDocumentAction);
                        LocalizationUtils.setComponentOrientation(item);

                     }

                     if (LocalizationUtils.isLeftToRight()) {
                        batchesPopupMenu.show(ttblBatch, e.getX(), e.getY());
                     } else {
                        // In right-to-left layouts the menu is shifted left by its preferred
                        // width, so it opens leftward from the click point.
                        batchesPopupMenu.show(ttblBatch, e.getX() - (int)batchesPopupMenu.getPreferredSize().getWidth(), e.getY());
                     }
                  }
                  });
            }
         }
      });

      ttblBatch.setTransferHandler(new TransferHandler() {

         // The table offers no source actions for drag-out; this handler exists to accept file
         // drops.
         public int getSourceActions(JComponent c) { return TransferHandler.NONE; }

         // Maps the drop point to a tree node: table row, then layout-cache path, then the path's
         // last component; returns null when the drop is not on a row.
         private Object getDropPathLastComponent(TransferSupport support) {
            Object component = null;

            TransferHandler.DropLocation genericDropLocation = support.getDropLocation();
            if (genericDropLocation != null && genericDropLocation instanceof JTable.DropLocation) {
               JTable.DropLocation dropLocation = (JTable.DropLocation)genericDropLocation;
               if (dropLocation.getRow() > -1) {
                  TreePath dropPath = ttblBatch.getLayoutCache().getPathForRow(
                                                            dropLocation.getRow() );
                  if (dropPath != null) {
                     component = dropPath.getLastPathComponent();
                  }
               }
            }

            return component;
         }

         public boolean canImport(TransferHandler.TransferSupport support) {
            // Only file-list drops are considered; any other data flavor is refused before the
            // drop location is examined.
            if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
               return false;
            }

            Object component = getDropPathLastComponent(support);
            if (component != null) {
               CaptureBatch dropBatch = null;

               // A drop on a batch row targets that batch, and a drop on a document row targets
               // the document's parent batch.
               if (component instanceof CaptureBatch) {
                  dropBatch = (CaptureBatch)component;
               }
               else if (component instanceof CaptureDocument) {
                  dropBatch = ((CaptureDocument)component).getParentBatch();
               }

               // only allow imports into the current batch
               if (dropBatch != null && dropBatch == batch) {
                  return true;
               }
            }

            return false;
         }

         public boolean importData(TransferHandler.TransferSupport support) {
            // Checked again because importData can be called without a prior canImport check.
            if (!canImport(support)) {
               return false;
            }

            try {
               // Everything after beginBusy sits inside the try, so endBusy in the finally block
               // also runs on the early false returns below.
               beginBusy();

               List fileList = null;
               try {
                  fileList = (List)support.getTransferable().
                                     getTransferData(DataFlavor.javaFileListFlavor);
               } catch (UnsupportedFlavorException e) {
                  e.printStackTrace();
                  return false;
               } catch (IOException e) {
                  e.printStackTrace();
                  return false;
               }

               // A null or empty list imports nothing, and the drop is reported as not accepted.
               if (fileList == null || fileList.isEmpty()) {
                  return false;
               }

               // import the dropped file list
               AbstractBatchBuilder builder = new ImportFileListBuilder(fileList, CaptureStateManager.getActiveProfile());
               // use the first document type
               DocumentType documentType = ((DocumentType)clientProfile.getDocumentTypes().values().iterator().next());
               builder.setDocumentType(documentType);
               appendPage(builder);
            }
            finally {
               endBusy();
            }

            return true;
         }
      });

      // Drag support is switched on so the table takes part in drag-and-drop, which its drop
      // handling relies on.
      ttblBatch.setDragEnabled(true);

   }



   /**
    * Turns a settled selection change into the active batch, document or attachment, then
    * refreshes the views.
    */
   private void batchTreeSelectionEvent(ListSelectionEvent e) {
      Object selectedObject = null;

      // The lead index can be -1 or a row that was just deselected, which the check below handles.
      int selectedRow = ttblBatch.getSelectionModel().getLeadSelectionIndex();

      // Enabling buttons and setting button states
      if (!ttblBatch.getSelectionModel().isSelectedIndex(selectedRow)) {
         updateToolbars();
         return;
      }

      // Determining the user data object clicked
      selectedObject  = ttblBatch.getValueAt(selectedRow, 0);
      if (selectedObject instanceof CaptureBatch) {
         setActiveBatch((CaptureBatch)selectedObject);
      }
      else if (selectedObject instanceof CaptureDocument) {
         // Attachments are checked before plain documents, so they go to setActiveAttachment
         // rather than setActiveDocument.
         if (selectedObject instanceof CaptureAttachment) {
            setActiveAttachment((CaptureAttachment)selectedObject, true);
         }
         else {
            setActiveDocument((CaptureDocument)selectedObject, true);
         }
      }

      // display the currently selected node
       updateViews(ttblBatch, false);
   }


   /**
    * Takes the field's commit value and display value and passes both, with the data field, to the
    * three-argument overload.
    */
   private Object getValueForDataField(CaptureField captureField, DataField dataField) {
      String commitValue = captureField.getValue();
      String displayValue = captureField.getDisplayValue();
      return getValueForDataField(commitValue, displayValue, dataField);
   }


   private DocumentFieldEditModel getFieldEditModel() {
      // The cast requires fieldEdit to hold a DocumentFieldEditModel; any other model type makes
      // it throw ClassCastException.
      return ((DocumentFieldEditModel)fieldEdit.getModel());
   }

}
