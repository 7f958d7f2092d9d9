/*
 * Builds and runs the main batch editing screen, a Swing form that combines a batch tree,
 * thumbnail strips for document pages and attachments, an image viewer, a field edit panel and
 * several toolbars. The constructor creates the actions, key bindings and layout, then loads icons
 * and starts two thumbnail managers whose listeners push each finished thumbnail into the matching
 * thumbnail view model. After the batch tree and find toolbar are set up, configureInitialSettings
 * resolves workspace, profile, document type, scanner and sign-out behavior from startup
 * parameters or saved client settings, before setupProfileComboBox runs. A listener on the client
 * settings keeps the index font size and look and feel in step with later setting changes. Button,
 * key and combo events come back to this object through the listener interfaces it implements.
 */
package oracle.oddc.client;

import ice.core.ImageCaptureEngine;
import ice.core.ImageCaptureSource;
import ice.driver.ImageCaptureDriver;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.XMLGregorianCalendar;
import oracle.capture.rmcservices.BundleDownloadService;
import oracle.fieldedit.AbstractFieldEditModel;
import oracle.fieldedit.FieldEdit;
import oracle.fieldedit.FieldEvent;
import oracle.fieldedit.FieldListener;
import oracle.fieldedit.field.BigDecimalField;
import oracle.fieldedit.field.BigIntegerField;
import oracle.fieldedit.field.DataField;
import oracle.fieldedit.field.DateField;
import oracle.fieldedit.field.NumberField;
import oracle.fieldedit.field.PicklistField;
import oracle.fieldedit.field.TextField;
import oracle.fieldedit.field.picklist.DefaultPicklistEntry;
import oracle.fieldedit.field.picklist.PicklistEntry;
import oracle.imaging.thumbnail.GroupPanel;
import oracle.imaging.thumbnail.JThumbnailView;
import oracle.imaging.thumbnail.Orientation;
import oracle.imaging.thumbnail.PopupTriggerListener;
import oracle.imaging.thumbnail.SimpleDNDEvent;
import oracle.imaging.thumbnail.SimpleDNDListener;
import oracle.imaging.thumbnail.Thumbnail;
import oracle.imaging.thumbnail.ThumbnailSize;
import oracle.odc.component.MultiSetButton;
import oracle.odc.component.VetoableComboBox;
import oracle.odc.glasspane.BatchSyncGlassPane;
import oracle.odc.imageviewer.ImageViewer;
import oracle.odc.menubutton.MenuButton;
import oracle.oddc.client.action.KeyAction;
import oracle.oddc.client.batchbuilder.AbstractBatchBuilder;
import oracle.oddc.client.batchbuilder.AbstractICEBatchBuilder;
import oracle.oddc.client.batchbuilder.BatchBuilderAdapter;
import oracle.oddc.client.batchbuilder.BatchBuilderException;
import oracle.oddc.client.batchbuilder.BatchBuilderListener;
import oracle.oddc.client.batchbuilder.ImportBatchBuilder;
import oracle.oddc.client.batchbuilder.ImportFileListBuilder;
import oracle.oddc.client.batchbuilder.ScanBatchBuilder;
import oracle.oddc.client.batchxfer.BatchTransferAdapter;
import oracle.oddc.client.batchxfer.BatchTransferException;
import oracle.oddc.client.batchxfer.BatchTransferListener;
import oracle.oddc.client.batchxfer.BatchTransferManager;
import oracle.oddc.client.data.AttachmentType;
import oracle.oddc.client.data.AttachmentTypes;
import oracle.oddc.client.data.CaptureAttachment;
import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureBatches;
import oracle.oddc.client.data.CaptureDataType;
import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.CaptureDocumentPage;
import oracle.oddc.client.data.CaptureField;
import oracle.oddc.client.data.CaptureFields;
import oracle.oddc.client.data.CaptureItem;
import oracle.oddc.client.data.CapturePickList;
import oracle.oddc.client.data.CaptureWorkspace;
import oracle.oddc.client.data.CaptureWorkspaces;
import oracle.oddc.client.data.ClientProfile;
import oracle.oddc.client.data.ClientProfiles;
import oracle.oddc.client.data.ClientReleaseProcess;
import oracle.oddc.client.data.ClientReleaseProcesses;
import oracle.oddc.client.data.DBLookupProfile;
import oracle.oddc.client.data.DBLookupResult;
import oracle.oddc.client.data.DBReturnField;
import oracle.oddc.client.data.DBSearchField;
import oracle.oddc.client.data.DeleteBatchesResult;
import oracle.oddc.client.data.DocumentFieldIterator;
import oracle.oddc.client.data.DocumentFieldResult;
import oracle.oddc.client.data.DocumentType;
import oracle.oddc.client.data.DocumentTypes;
import oracle.oddc.client.data.ExtensionProfile;
import oracle.oddc.client.data.ExtensionProfiles;
import oracle.oddc.client.data.FieldDefinition;
import oracle.oddc.client.data.FieldDefinitions;
import oracle.oddc.client.data.FileInfo;
import oracle.oddc.client.data.SortedComboBoxModel;
import oracle.oddc.client.documentfind.DocumentFindToolBar;
import oracle.oddc.client.find.FindEvent;
import oracle.oddc.client.find.FindListener;
import oracle.oddc.client.find.FindModel;
import oracle.oddc.client.find.FindToolBar;
import oracle.oddc.client.help.HelpConstants;
import oracle.oddc.client.imagehandler.ImageHandler;
import oracle.oddc.client.imageicon.MultiImageIcon;
import oracle.oddc.client.listener.BatchInfoPanelListener;
import oracle.oddc.client.listener.ThumbnailCreationListener;
import oracle.oddc.client.outline.TreeTableOutline;
import oracle.oddc.client.profile.ProfileSettingsManager;
import oracle.oddc.client.services.BatchLockException;
import oracle.oddc.client.services.CaptureException;
import oracle.oddc.client.services.PickListDriverException;
import oracle.oddc.client.util.BooleanUtils;
import oracle.oddc.client.util.DateUtils;
import oracle.oddc.client.util.FileUtils;
import oracle.oddc.client.util.LocalizationUtils;
import oracle.oddc.client.viewer.ScriptedTool;
import oracle.oddc.clientextension.AttachmentRemoveEvent;
import oracle.oddc.clientextension.AttachmentSelectedEvent;
import oracle.oddc.clientextension.BatchDeleteEvent;
import oracle.oddc.clientextension.BatchScanEvent;
import oracle.oddc.clientextension.BatchSelectedEvent;
import oracle.oddc.clientextension.ClientExtension;
import oracle.oddc.clientextension.DBSearchEvent;
import oracle.oddc.clientextension.DocumentProfileChangedEvent;
import oracle.oddc.clientextension.DocumentRemoveEvent;
import oracle.oddc.clientextension.DocumentSelectedEvent;
import oracle.oddc.clientextension.DownloadItemEvent;
import oracle.oddc.clientextension.InitializeFieldsEvent;
import oracle.oddc.clientextension.PageDeleteEvent;
import oracle.oddc.clientextension.PreDocumentProfileChangeEvent;
import oracle.oddc.clientextension.PreDocumentRemoveEvent;
import oracle.oddc.clientextension.ReleaseBatchEvent;
import oracle.oddc.clientextension.UploadItemEvent;
import oracle.oddc.extension.ExtensionInterfaceUnsupported;
import oracle.oddc.extension.ExtensionManager;
import oracle.oddc.extension.ExtensionManagerImpl;
import oracle.oddc.extension.ExtensionProvider;
import oracle.oddc.extension.ExtensionServiceNotFoundException;
import oracle.oddc.osgi.ClientBundleActivator;
import oracle.oddc.scripting.CaptureScriptInputStream;
import oracle.oddc.session.BatchEntity;
import oracle.oddc.session.BatchSearchConfiguration;
import oracle.oddc.session.BundleEntity;
import oracle.oddc.session.DbSearchFieldInfo;
import oracle.oddc.session.DbSearchResultRow;
import oracle.oddc.session.PickListItemEntity;
import oracle.oddc.session.ScriptEntity;
import oracle.rmc.RMCApplicationContext;
import org.netbeans.swing.etable.ETableColumn;
import org.netbeans.swing.etable.ETableColumnModel;
import org.netbeans.swing.outline.DefaultOutlineCellRenderer;
import org.netbeans.swing.outline.DefaultOutlineModel;
import org.netbeans.swing.outline.OutlineModel;
import org.netbeans.swing.outline.RenderDataProvider;
import org.osgi.framework.ServiceReference;

/**
 * The form is its own handler for field edits, batch info panel events, button action commands and
 * vetoable changes; the constructor registers it with pnlBatchProperties as a
 * BatchInfoPanelListener.
 */
@SuppressWarnings("serial")
public class BatchEditForm
  extends CardPanel
  /*
   * Implemented interfaces
   */
  implements FieldListener, BatchInfoPanelListener, ActionListener,
	     HelpConstants, VetoableChangeListener {
    
    private static final long serialVersionUID = 1L;

    private static final String DEBUG_SCRIPT_PARAM = "-debugscript";
    private static final double MAX_ZOOMOUT = 10.0;
    private static final double MAX_ZOOMIN = 200.0;
    
    /*
     * Data view card deck values
     */
    private static final String DATAVIEW_NODATA = "nodata";
    private static final String DATAVIEW_IMAGE = "image";
    private static final String DATAVIEW_PROPERTIES = "properties";
    
    /*
     * 
     * Action command constants
     * 
     */
    private static final String ACTION_APPEND_PAGES = "append pages";
    private static final String ACTION_HELP = "help";
    private static final String ACTION_CAPTURE = "capture";
    private static final String ACTION_DELETE_PAGES = "delete pages";
    private static final String ACTION_DELETE_BATCH = "delete batch";
    private static final String ACTION_DISPLAY_BATCH_ERRORS = "display batch errors";
    private static final String ACTION_NEXT_DOCUMENT = "next document";
    private static final String ACTION_PREVIOUS_DOCUMENT = "previous document";
    private static final String ACTION_ZOOM_IN = "zoom in";
    private static final String ACTION_ZOOM_OUT = "zoom out";
    private static final String ACTION_FIT_TO_WINDOW = "fit to window";
    private static final String ACTION_ROTATE_RIGHT = "rotate right";
    private static final String ACTION_DATABASE_LOOKUP = "database lookup";
    private static final String ACTION_RELEASE_BATCH = "release batch";
    private static final String ACTION_UNLOCK_BATCH = "unlock batch";
    private static final String ACTION_NEXT_PAGE = "next page";
    private static final String ACTION_PREVIOUS_PAGE = "previous page";
    private static final String ACTION_FOCUS_GO_TO_PAGE = "focus go to page";
    private static final String ACTION_REFRESH_BATCHES = "refresh batches";
    private static final String ACTION_BATCH_SEARCH = "batch search";    
    private static final String ACTION_SELECT_CAPTURE_SOURCE = "select capture source";    
    private static final String ACTION_NEW_DOCUMENT = "new document";    
    private static final String ACTION_REMOVE_DOCUMENT = "remove document";        
    private static final String ACTION_PRINT = "print";                
    private static final String ACTION_SHOW_INFO = "show info";    
    private static final String ACTION_CAPTURE_SETTINGS = "capture settings";
    private static final String ACTION_LAUNCH_APP = "launch app";
    private static final String ACTION_FIND_DOCUMENT = "find document";
    private static final String ACTION_COPY_DOCUMENT = "copy document";
    private static final String ACTION_SELECT_RELEASE = "select release process";
    private static final String ACTION_CUT_PAGE = "Cut";
    private static final String ACTION_COPY_PAGE = "Copy";
    private static final String ACTION_PASTE_PAGE_BEFORE = "Paste Before";
    private static final String ACTION_PASTE_PAGE_AFTER = "Paste After";
    private static final String ACTION_DELETE_PAGE = "Delete";
    private static final String ACTION_COPY_DOC_METADATA = "Copy Doc Metadata";
    private static final String ACTION_PASTE_DOC_METADATA = "Paste Doc Metadata";
    private static final String ACTION_CLEAR_DOC_METADATA = "Clear Doc Metadata";

    // Indicates if the initial workspace and profile should be used the
    // first time the profile combo box model is initialized
    // How the client was invoked by URL; any value other than None triggers
    // an automatic scan when the panel is initialized
    /*
     * How the client was started from a URL
     */
    /**
     * The values other than None make reInitialize start a scan once the form has been reset.
     */
    private enum UrlInvocation {
      /**
       * Set only by configureInitialSettings: None when no CaptureWorkspace parameter was given,
       * WorkspaceOnly when it was, and WorkspaceAndProfile only when both CaptureWorkspace and
       * ClientProfile were given.
       */
      None,
      WorkspaceOnly,
      WorkspaceAndProfile
    }
    
    // This value is used to identify which set of buttons and button actions are active for the MultiSetButton
    /**
     * Boxed Integer keys for the two button sets of the MultiSetButton fields.
     *
     * Icon-set ids for the two MultiSetButtons (btnNewDoc, btnRemoveDoc). Each button registers
     * one icon set under each id, and jbInit makes the document set active at start.
     */
    private static final Integer DOCUMENT_BUTTON_SET = 0;
    /**
     * Id of the second icon set, registered on the same two buttons with the attachment icon
     * files.
     *
     * updateToolbars chooses this set for both the new and remove buttons whenever any selected
     * row is an attachment, and DOCUMENT_BUTTON_SET in every other case.
     */
    private static final Integer ATTACHMENT_BUTTON_SET = 1;   
    
    // Indexing edit form context  --------------------------------------------
    // the current active batch
    // <editor-fold defaultstate="collapsed" desc=" member variables ">
    /*
     * Data
     */
    /**
     * Batch whose pages are looked up, deleted and split by the actions below.
     *
     * The batch whose documents duplicateDocument copies and whose documents deleteDocuments
     * removes.
     *
     * Batch whose pages thumbView shows; the document selection listener looks pages up in it by
     * ID.
     *
     * Batch being edited; every document-page move, copy, insert and thumbnail model built here
     * acts on it.
     *
     * Batch the form works on. replacePage passes it to the batch builder and builds the new image
     * path from its batch path. The upload runnable in releaseBatches assigns each queued batch to
     * it in turn.
     *
     * Compared by identity with the incoming batch in setActiveBatch to decide whether thumbnails
     * reload and the BatchSelected event fires.
     *
     * The batch the form currently works on; drop targets are accepted only when they resolve to
     * this exact instance, and expansion downloads items only for it.
     *
     * Batch currently shown; updateViews dereferences it for image paths and the properties panel
     * whenever the tree has a batch, document or attachment row selected.
     */
    private transient CaptureBatch batch;
    /**
     * Zero-based index of the selected page within the active document; setActivePage resets it to
     * 0 when no page is selected.
     *
     * Page numbers handed to setViewerImage: one for pages of ordinary documents, the other for
     * pages of document attachments.
     */
    private int currentItemPageNumber;
    /**
     * Zero-based page index within the active attachment; only setActiveAttachmentPage writes it.
     */
    private int currentAttachmentItemPageNumber;
    //DBlookup Profile
    /**
     * Set only by loadDBLookupProfile, and left unchanged when the active profile has no lookup
     * profile ID.
     */
    private transient DBLookupProfile dbLookupProfile;
    /**
     * Created lazily by initializeExtensions and reused on later calls. It is transient, so it is
     * not serialized with the panel.
     */
    private transient ExtensionManager<ClientExtension> extensionManager;
    // flag to indicate if current field is a db lookup field.
    /**
     * Set to true in the finally block of execDBSearch, and its value then enables
     * databaseLookupAction.
     *
     * Cleared whenever the document properties panel is hidden.
     *
     * Only updateToolbars reads this flag, where it alone decides whether the database lookup
     * action is enabled.
     */
    private boolean inDBLookupField;
    /**
     * Last used workspace name; matched case-insensitively against profiles, and must be non-null
     * before setupProfileComboBox runs because its length is read there.
     *
     * Read back through getInitialWorkspace; nothing shown here assigns it.
     */
    private String initialWorkspace;
    /**
     * Last used profile name; overwritten with the selected profile's name each time a non-null
     * profile becomes active.
     */
    private String initialProfile;
    /**
     * Document type name to preselect, compared case-insensitively; an empty value means the first
     * document type is chosen.
     *
     * Name of the type last applied in documentTypeChanged, which also stores it as the last used
     * document type in the client settings.
     *
     * Document type name that createICEBatchBuilder looks up in the profile; when null or not
     * found, the builder falls back to the profile's first document type.
     */
    private String initialDocType;
    /**
     * suppresses document type combo action events while the selection is set in code
     *
     * Set while the document type box is being filled programmatically, so that neither
     * documentTypeChanged nor the pre-change extension veto runs for that selection.
     *
     * True only while the deferred runnable in documentTypeChanged puts the combo back to the
     * document's own type. This marks that selection change as made by code rather than by the
     * user.
     */
    private boolean ignoreDocTypeComboActionEvent;
    /**
     * Together with lastPageNumber, records what the viewer shows now. setViewerImage compares the
     * requested file with this name to choose between opening a new file and moving to another
     * page of the open one.
     *
     * Image filename and page last shown; unloadViewerImage acts only while the filename is
     * non-null, then resets it to null and the page to -1.
     */
    private String lastImageFilename;
    private int lastPageNumber;
    /**
     * ClientProfile entity object for currently active profile.
     *
     * client profile
     *
     * Profile currently active on this form; null when nothing is selected, and read by the
     * document and attachment type setup.
     */
    private transient ClientProfile clientProfile;
    /**
     * Both managers are built with the large thumbnail size of their own model, while the view
     * starts at the small size; the constructor adds a creation listener to each and then starts
     * its creation.
     *
     * Built with the large thumbnail size, so the thumbnail checks below are made against large
     * thumbnails.
     *
     * Two managers, one per thumbnail size; splitDocument renames thumbnail files through the one
     * that matches showingDocumentAttachment.
     *
     * Built with the large thumbnail size; duplicateDocument uses it to copy the source thumbnails
     * onto the pages of each new document.
     *
     * Builds document page thumbnails at BatchThumbnailModel's large size. Deleting batches stops
     * its background creation before anything is removed.
     *
     * Document and attachment thumbnails get separate managers, each built with its own model's
     * large size, while the size actually displayed comes from thumbSize.
     *
     * Document-page thumbnails go through this manager and attachment-page thumbnails through the
     * next one, so renames and copies must use the manager that matches the view being edited.
     *
     * Thumbnails for document pages. replacePage uses this manager when showingDocumentAttachment
     * is false and the attachment manager below when it is true. releaseBatches stops creation in
     * both.
     *
     * thumbnail manager for document page thumbnails
     */
    private transient ThumbnailManager thumbnailManager = new ThumbnailManager(BatchThumbnailModel.largeThumbSize);
    /**
     * Builds attachment page thumbnails at AttachmentThumbnailModel's large size. Like the page
     * manager, it is stopped before a batch delete runs.
     *
     * Builds thumbnail files for attachment pages, using the large attachment thumbnail size;
     * updateViews stops and restarts it each time a different attachment is selected.
     */
    private transient ThumbnailManager attachmentsThumbnailManager = new ThumbnailManager(AttachmentThumbnailModel.largeThumbSize);
    /**
     * Starting display size for the thumbnail views, applied before initThumbView and
     * initAttachmentsThumbView run.
     *
     * Display size for both views; it starts small until initThumbSize applies the saved setting,
     * and the attachment view also uses the BatchThumbnailModel sizes.
     *
     * Size handed to each new BatchThumbnailModel, while the manager itself is built with the
     * large size.
     *
     * Thumbnail size the views should use; configureThumbnailView reloads the model when the
     * model's size differs from this one.
     */
    private transient ThumbnailSize thumbSize = BatchThumbnailModel.smallThumbSize;
    /**
     * Re-entrancy guard for updateViews, because that method itself changes tree and thumbnail
     * selections.
     */
    private boolean updatingViews;
    /**
     * Starts as None and stays None unless a CaptureWorkspace startup parameter is present.
     *
     * Any value other than None limits the profile list to initialWorkspace, and
     * WorkspaceAndProfile also starts with no default selection.
     */
    private UrlInvocation urlInvocation = UrlInvocation.None;
    /**
     * Nesting counter of busy sections, changed only by beginBusy and endBusy and kept at zero or
     * above; any positive value makes getBusyMessage report the form as busy.
     */
    private transient int busyCount = 0;
   
    // ODC Client toolbar ------------------------------------------------------
    /*
     * Controls
     */
    private JButton btnScanBatch = new JButton();
    /**
     * Left null by its declaration; initLafScheme and initScanBatchSettingsMenuButton call methods
     * on it, so it must be assigned first.
     *
     * updateToolbars dereferences this field unconditionally to hide it with btnScanBatch for
     * index-only profiles, so it must be assigned before the first toolbar update.
     *
     * Its popup menu is refreshed by hand in updateUI, together with mbtnRelease.
     */
    private MenuButton mbtnScanBatchSetup;
    // GUI Components
    //----------------------
    // Instance Variables
    /**
     * Also left null by its declaration; initLafScheme and initReleaseMenuButton call methods on
     * it without a check.
     */
    private MenuButton mbtnRelease;
    /**
     * Toolbar buttons. Most take their behaviour from an Action in jbInit, while a few (insert,
     * replace, fit to height or width, rotate left, flip) use plain ActionListeners and set their
     * icons themselves.
     */
    private JButton btnAppend = new JButton();
    private JButton btnDBLookup = new JButton();
    private JButton btnDeletePage = new JButton();
    private JButton btnFindDoc = new JButton();
    private JButton btnFitToWindow = new JButton();
    private JButton btnFitToHeight = new JButton();
    private JButton btnFitToWidth = new JButton();
    private JButton btnFlip = new JButton();
    private JButton btnHelp = new JButton();
    private JButton btnInsert = new JButton();
    /**
     * Multi-set button, so it can switch between the document and attachment button sets.
     *
     * MultiSetButton holds two icon sets, so one button can show either the document or the
     * attachment look by switching its active set number.
     *
     * The active set of this button, and of btnRemoveDoc, is switched between the document and
     * attachment sets on every toolbar update, along with the tooltip of the matching action.
     */
    private MultiSetButton btnNewDoc = new MultiSetButton();
    private JButton btnLaunchInApp = new JButton();
    private JButton btnPrint = new JButton();
    private JButton btnInfo = new JButton();
    /**
     * Like btnNewDoc, this button carries a document icon set and an attachment icon set, and
     * starts with the document set.
     */
    private MultiSetButton btnRemoveDoc = new MultiSetButton();
    private JButton btnReplace = new JButton();
    private JButton btnRotateLeft = new JButton();
    private JButton btnRotateRight = new JButton();
    private JToggleButton btnScan = new JToggleButton();
    private JButton btnZoomIn = new JButton();
    private JButton btnZoomOut = new JButton();
    /**
     * The previous and next buttons start each toolbar update enabled only while pnlImage is
     * visible. With a single selected thumbnail they are then reset purely from whether a
     * neighbouring page exists.
     */
    private JButton btnPreviousPage = new JButton();
    private JButton btnNextPage = new JButton();
    private JButton btnDuplicateDoc = new JButton();
    /**
     * Reassigned in jbInit to the button JToolBar.add creates for unlockBatchAction.
     *
     * Shown when the active profile has no release processes; otherwise mbtnRelease takes its
     * place.
     */
    private JButton btnReleaseBatch = new JButton();
    /**
     * Field editor inside scpFieldEdit. The validating batch table returns focus here when a row
     * change is rejected.
     *
     * The data entry form whose field events arrive at fieldEnter, fieldExit, fieldKeyEvent and
     * fieldPicklistSelected. Its active index and its first/last field checks drive tab traversal
     * across documents.
     *
     * Field editor for the active document's index fields. validateField commits its edits and
     * reads its active field, and replacePage saves and restores its active index around a page
     * swap.
     *
     * field edit component used to audit document meta-data
     *
     * Its model is replaced whenever setupFieldEdit rebuilds the fields.
     *
     * Holds the metadata fields of the active document; its active field is also the starting
     * point of a document find.
     */
    private FieldEdit fieldEdit = new FieldEdit();
    private JScrollPane scpBatches = new JScrollPane();
    /**
     * Separators on tbBatchEdit, each sized in jbInit; jSeparator3 is the short, coloured one.
     */
    private JSeparator jSeparator2 = new JSeparator();
    private JSeparator jSeparator3 = new JSeparator();
    private JSeparator jSeparator4 = new JSeparator();
    private JSeparator jSeparator5 = new JSeparator();
    private JSeparator jSeparator6 = new JSeparator();
    private JSeparator jSeparator7 = new JSeparator();
    private JSeparator jSeparator8 = new JSeparator();
    private JSeparator jSeparator9 = new JSeparator();
    /**
     * Trailing half of spBatchEdit, laid out with rightPaneLayout: tbBatchEdit on grid row 2 and
     * pnlDataView on row 4.
     */
    private JPanel pnlRightPane = new JPanel();
    /**
     * Holds the "nodata", "image" and "properties" cards under dataViewLayout.
     */
    private JPanel pnlDataView = new JPanel();
    private JPanel pnlImageViewer = new JPanel();
    private JScrollPane imageViewerScrollPane = new JScrollPane();
    /**
     * Outer split. pnlDocuments goes on the leading side and pnlRightPane on the trailing side,
     * with the divider placed 350 pixels in.
     *
     * Main horizontal splitter. Its divider is saved as a distance from the left edge in
     * left-to-right layouts and from the right edge otherwise.
     */
    private JSplitPane spBatchEdit = new JSplitPane();
    private JPanel pnlDocuments = new JPanel();
    /**
     * Vertical split inside pnlDocuments: pnlOperations on top, pnlDocProperties below.
     *
     * Vertical splitter whose divider is saved only when the profile is not capture-only and the
     * document properties panel is visible.
     */
    private JSplitPane spDocuments = new JSplitPane();
    private JToolBar tbBatchEdit = new JToolBar();
    /**
     * Layout side of the batch tree table. Row indexes read from ttblBatch are turned into tree
     * paths through its layout, both when deleting and when choosing the row to reselect
     * afterwards.
     *
     * Both models start as null and must be assigned before refreshBatches or collapseBatchNodes
     * runs. collapseBatchNodes casts batchTreeTableModel's root to CaptureBatches, and
     * refreshBatches sets batchesTreeModel's root to the reloaded batches.
     *
     * Tree table model addressed by row and column; attributesChanged writes into it using the
     * selected row.
     */
    private transient OutlineModel batchTreeTableModel = null;
    // Batch tree components ---------------------------------------------------
    /**
     * Tree model whose root lists the batches. Deletion removes rows through removeBatches and
     * uses getIndexOfChild to map a document row back to its batch row.
     *
     * Starts null. scanBatch inserts every kept batch into it, so it must be assigned before a
     * scan finishes.
     */
    private transient BatchesTreeModel batchesTreeModel = null;
    /**
     * This initial instance is replaced in jbInit by an anonymous subclass that gates row changes.
     * Only that subclass is put into scpBatches.
     *
     * Each row holds a CaptureDocument or CaptureAttachment in column 0, which the delete, remove
     * and duplicate paths read back.
     *
     * Tree table of batches, with their documents as child rows. Column 0 of a row holds either a
     * CaptureBatch or a CaptureDocument, and every selection reader checks for both.
     *
     * Column 0 of each row holds the row's CaptureBatch or CaptureDocument object, which
     * updateToolbars and the batch-delete check read back through getValueAt.
     *
     * Rows hold CaptureDocument objects in column 0, which the paste and clear metadata actions
     * read for every selected row.
     */
    private TreeTableOutline ttblBatch = new TreeTableOutline();
    private JScrollPane scpFieldEdit = new JScrollPane();
    private JPanel pnlOperations = new JPanel();
    /**
     * Layout of pnlOperations, whose cells sit in column 2 on rows 2, 4 and 6.
     */
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JPanel pnlProfiles = new JPanel();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JLabel lblProfiles = new JLabel();
    /**
     * Shows how many rows ttblBatch holds. A marker is appended once the client's maximum batch
     * setting is reached.
     */
    private JLabel lblNumOfBatches = new JLabel();
    /**
     * Hidden by configureInitialSettings when a ClientProfile startup parameter fixes the profile,
     * shown otherwise.
     *
     * Profile selector; it is the first item on tbCommandButtons and starts with the single entry
     * "<None>".
     */
    private VetoableComboBox cboProfile = new VetoableComboBox();
    /**
     * Batch command toolbar, in this order: profile combo, scan, scan setup, separator, unlock,
     * release (hidden at start), separator, delete, search, refresh, find.
     */
    private JToolBar tbCommandButtons = new JToolBar();
    private JButton btnSearch = new JButton();
    private JButton btnDeleteBatch = new JButton();
    private JButton btnRefreshBatches = new JButton();
    private GridBagLayout rightPaneLayout = new GridBagLayout();
    /**
     * GridBag panel stacking, in column 1, the find toolbar (row 0), document profile (row 1),
     * attachment type (row 2) and the scrollable field editor (row 3).
     */
    private JPanel pnlDocProperties = new JPanel();
    private JPanel pnlDocPropertiesTitle = new JPanel();
    private JPanel pnlDocumentTypes = new JPanel();
    private FlowLayout docPropertiesTitleLayout = new FlowLayout(FlowLayout.LEADING);
    /**
     * FlowLayout arguments are alignment, horizontal gap and vertical gap, giving leading-aligned
     * label and combo with a 5-pixel gap and a 1-pixel vertical gap.
     */
    private FlowLayout documentTypesLayout = new FlowLayout(FlowLayout.LEADING, 5, 1);
    private JLabel lblDocumentProperties = new JLabel();
    private JLabel lblDocumentName = new JLabel();
    private JLabel lblDocumentType = new JLabel();
    /**
     * Card layout of pnlDataView. Cards are switched by the names "nodata", "image" and
     * "properties".
     */
    private CardLayout dataViewLayout = new CardLayout();
    /**
     * Shown as the "properties" card of pnlDataView.
     */
    private BatchInfoPanel pnlBatchProperties = new BatchInfoPanel();
    /**
     * Placeholder replaced in jbInit by a subclass whose user-driven selection changes require the
     * current document to validate and save.
     */
    private JThumbnailView thumbView = new JThumbnailView();
    // Display components for the right-hand pane containing the image --------------------
    private JPanel pnlImage = new JPanel();
    private JPanel pnlNoData = new JPanel();
    /**
     * Thumbnail size selector whose model holds small, medium and large in that index order.
     *
     * Enabled only while the image panel is visible, together with the thumbnail orientation
     * button.
     */
    private JComboBox cboThumbSize = new JComboBox<>();
    /**
     * Go-to-page field, three columns wide, with digit-only key filtering set up in jbInit.
     *
     * Holds the 1-based page number the user typed. gotoPage rewrites it when the requested page
     * cannot be reached.
     *
     * Shows the page number of the single selected thumbnail and is cleared whenever zero or
     * several thumbnails are selected.
     *
     * Shown and focused on demand by focusGoToPageActionPerformed, but only while the image panel
     * is visible.
     */
    private JTextField txtGotoPage = new JTextField();
    private JButton btnThumbOrientation = new JButton();
    /**
     * Created when the instance is constructed, so the viewer exists before setupImageViewer
     * attaches its tool and listener.
     *
     * Page image viewer. It sits in imageViewerScrollPane and is sized by the fit-to-height and
     * fit-to-width handlers through ImageViewer.FitMode.
     *
     * Its fit-to-window, height and width states disable the matching buttons once that fit is
     * already in effect.
     */
    private ImageViewer imageViewer = new ImageViewer();
    private GridBagLayout docPropertiesGridBagLayout = new GridBagLayout();
    /**
     * Hidden by configureInitialSettings when a DocumentProfile startup parameter fixes the
     * document type, shown otherwise.
     *
     * setActiveDocumentType resolves each requested type against this combo's entries before
     * selecting it.
     */
    private VetoableComboBox cboDocumentTypes = new VetoableComboBox();
    /**
     * Added to row 0 of pnlDocProperties with horizontal weight 1.0, but hidden right after it is
     * added.
     *
     * Its find text and option properties are written back to client settings by
     * saveClientSettings.
     */
    private FindToolBar tbFindDocument = new DocumentFindToolBar<>(0);
    private JPanel pnlAttachmentType = new JPanel();
    /**
     * Same leading, 5 by 1 flow layout as the document-profile row, so the two label and combo
     * rows line up.
     */
    private FlowLayout attachmentTypeLayout = new FlowLayout(FlowLayout.LEADING, 5, 1);
    private JLabel lblAttachmentType = new JLabel();
    private JComboBox cboAttachmentTypes = new JComboBox<>();
    /**
     * Placeholder replaced in jbInit by a plain view built with the saved thumbnail orientation;
     * it has no selection gating.
     */
    private JThumbnailView attachmentsThumbView = new JThumbnailView();
    private JButton btnCopyMetadata = new JButton();
    private JButton btnPasteMetadata = new JButton();
    private JButton btnClearMetadata = new JButton();

    // Other actions
    /*
     * Actions
     */
    private transient KeyAction deleteBatchAction;
    /**
     * The action fields are transient, so serialization skips them. After an instance is
     * deserialized they are null until initActions runs again.
     *
     * Release and unlock are always enabled together from the same canRelease result.
     */
    private transient KeyAction releaseBatchAction;
    private transient KeyAction unlockBatchAction;
    private transient KeyAction displayBatchErrorsAction;
    private transient KeyAction appendPagesAction;
    private transient KeyAction helpAction;
    private transient KeyAction captureAction;
    private transient KeyAction deletePagesAction;
    private transient KeyAction nextDocumentAction;
    private transient KeyAction previousDocumentAction;
    private transient KeyAction zoomInAction;
    private transient KeyAction zoomOutAction;
    private transient KeyAction fitToWindowAction;
    private transient KeyAction rotateRightAction;
    /**
     * Enabled only while focus is in a field listed among the lookup profile's search fields. It
     * must be set before any fieldEnter or fieldExit call, because both use it without a null
     * check.
     */
    private transient KeyAction databaseLookupAction;
    private transient KeyAction focusGoToPageAction;
    private transient KeyAction nextPageAction;
    private transient KeyAction previousPageAction;
    private transient KeyAction refreshBatchesAction;
    private transient KeyAction batchSearchAction;
    private transient KeyAction selectCaptureSourceAction;
    /**
     * Its tooltip switches between new-document and new-attachment wording, depending on whether
     * an attachment is selected.
     */
    private transient KeyAction newDocumentAction;
    private transient KeyAction removeDocumentAction;
    private transient KeyAction printAction;
    private transient KeyAction showInfoAction;
    private transient KeyAction captureSettingsAction;
    private transient KeyAction launchInAppAction;
    private transient KeyAction findDocumentAction;
    private transient KeyAction duplicateDocumentAction;
    private transient KeyAction selectReleaseAction;
    /**
     * popupTriggered adds these actions to each new menu and sets whether each is enabled, so they
     * must be assigned before a popup is shown.
     */
    private transient KeyAction cutPageAction;
    private transient KeyAction copyPageAction;
    private transient KeyAction pastePageBeforeAction;
    private transient KeyAction pastePageAfterAction;
    private transient KeyAction deletePagesPopupAction;
    /**
     * Copy, paste and clear metadata are enabled independently. Paste additionally depends on
     * copiedMetadata, copyMetadataDoc and the type of the selected document.
     */
    private transient KeyAction copyDocMetadataAction;
    private transient KeyAction pasteDocMetadataAction;
    private transient KeyAction clearDocMetadataAction;
    /**
     * Holds every action that initActions builds, in creation order. Both the ActionMap and the
     * InputMap are filled from this list, so an action that is never added here gets neither an id
     * entry nor a key binding.
     */
    private List<KeyAction> allActions = new ArrayList<>();
    /**
     * Resolves the child picklist that belongs to a parent picklist value in updateChildPicklists.
     */
    private transient PicklistManager plManager = new PicklistManager();
    /**
     * Reports the file the viewer currently shows. rotateImage compares this with a page's
     * absolute path to decide whether the viewer must be unloaded and reloaded.
     *
     * Holds the image file opened last; getPage and getImageAdjustedForDpi in setViewerImage act
     * on that open file.
     *
     * Supplies the format, compression, size, DPI and TIFF tag values shown by getImageInfo, so it
     * must already hold the image of the current page. It is transient, so Java serialization
     * skips it.
     */
    private transient ImageHandler imageHandler = new ImageHandler();
    /**
     * Search settings passed to CaptureBatches.refresh when all batches are loaded; refreshBatches
     * reads it as it stands, including null.
     *
     * Rebuilt on every profile change, and the saved user selections below are cleared first.
     *
     * Search settings built by getBatchSearchConfiguration; stays null when neither the profile
     * nor the user filters batches.
     */
    private transient BatchSearchConfiguration batchSearchConfig = null;
    /**
     * Last selections from the batch search dialog, fed back into the dialog the next time it
     * opens so choices persist between searches.
     */
    private transient BatchSearchDialog.BatchSearchSelectionInfo batchSearchUserSelections = null;
    /**
     * True only while selectBatchInTree expands a batch node itself; it is reset in a finally
     * block so a failed expansion cannot leave it set.
     *
     * While true, expanding a batch node skips loadBatch, so code can expand a node without
     * reloading its contents; the state and lock vetoes still apply.
     */
    private transient boolean programmaticBatchNodeExpansion = false;

    // icons for batch and document nodes
    /*
     * Icons
     */
    private ImageIcon batchIcon = null;
    /**
     * Each icon stays null until the constructor loads it from the class path, after the layout
     * and literals are initialized.
     */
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
     * whether the field edit control is initialized
     *
     * Cleared by profileChanged so the next setupFieldEdit call rebuilds the fields for the new
     * profile's document type.
     *
     * Set back to false before setupFieldEdit runs after a type change, so the editor is set up
     * again for the new type's fields.
     */
    private boolean fieldEditInitialized = false;
    /**
     * True by default. collapseBatchNodes clears it only while its own collapses run and then puts
     * back whatever value it held before.
     *
     * Controls whether collapsing a batch node also selects that node's row, which runs the same
     * path as a user selection.
     */
    private boolean selectBatchOnCollapse = true;
    /**
     * Starts true and is cleared once an append's builder thread has been joined without
     * interruption.
     *
     * Cleared after an insert's builder thread has been joined without interruption.
     *
     * Starts true and is set to false once a page replacement thread has finished joining in
     * replacePage.
     *
     * Starts true. It is cleared after a scan's creation thread is joined without interruption, or
     * after scanner setup succeeds.
     *
     * Set to true again on every profile change.
     *
     * Passed to each batch builder as its force-profile-defaults setting.
     */
    private boolean applyProfileDefaults = true;
    /**
     * Set to true in the constructor right after the first setup block, even when that block
     * threw.
     *
     * While false, initLafScheme returns at once without touching UIManager or any component.
     */
    private boolean formInitialized = false;
    /**
     * Reset to false on every configureInitialSettings call and then taken from the
     * SignOutOnRelease startup parameter when one is present.
     *
     * Read when an upload finishes, so a logout happens only after that batch is unlocked and its
     * node updated.
     */
    private boolean logoutOnRelease = false;
    // USE TO DETERMINE IF FORM LOADED WITH MISSING PROFILE
    // Indicate if a profile is missing for the given workspace.
    private boolean missingProfile = false;
    // Whether the pages of a document attachment are being shown
    /**
     * Starts false. While it is true, the next and previous page actions move through attachment
     * pages instead of the batch's own pages.
     *
     * When true, page actions work on the attachment thumbnail model and take the
     * attachment-specific delete and split paths.
     *
     * True when the attachment view is the active one; reloadThumbviewModel and thumbnailDropped
     * branch on it.
     *
     * Picks which side replacePage updates: when true, the active attachment and attachment
     * thumbnails; when false, the active document and document thumbnails.
     *
     * When true, duplicate-page lookups search only the active attachment's pages, and
     * setActiveDocument also saves the attachment before switching.
     *
     * When true, the viewer uses the active attachment's page instead of the active document's
     * page, and the attachment-type combo is refreshed on a type change.
     *
     * Tracks whether the attachment panel is currently shown, so updateViews toggles its
     * visibility and reconfigures the thumbnail views only on a change.
     *
     * True when the viewer shows an attachment, not a document; getSelectedDocumentInstance,
     * getSelectedDocumentInstancePage and showPageInfo all branch on it.
     *
     * Selects which of the two thumbnail views is active; page operations go through
     * getActiveThumbnailViewer, so they act on attachments while this is true.
     */
    private boolean showingDocumentAttachment = false;
    /**
     * Menu text of the current release choice; null until initReleaseMenuButton runs, then updated
     * on every item pick.
     *
     * Release process chosen by the user; if it equals the localized BTN_UNLOCK text, the release
     * runs as an unlock and no processor or job is looked up.
     */
    private String selectedRelease = null;

  /*
   * This is the state of menu options that will be restored upon change of
   * batch selection
   */
    /**
     * Indexes recorded at cut or copy time, parallel to selectedThumbIds: the same position refers
     * to the same thumbnail. They can go stale as pages change, which is why paste checks them
     * against the IDs.
     */
    private int[] selectedThumbIndexesCache = new int[0];  
    /**
     * popupTriggered enables both paste actions only while this list is non-empty.
     *
     * Page IDs of cut or copied thumbnails; a move gives pages new IDs, so
     * updateCutOrCopiedThumbnails rewrites matching entries after every move.
     */
    private List<String> selectedThumbIds = new ArrayList<>();
    // USE FOR DOCUMENT COPY/PASTE ACTION
    /**
     * Only the top entry is read: "Copy" makes a paste copy pages, and any other value makes it
     * move them. Paste peeks at it whenever IDs are saved, so an entry must be pushed whenever
     * thumbnails are recorded.
     */
    private Stack<String> operationStack = new Stack<>();
    /**
     * Thumbnail last right-clicked; its parent is what other selected thumbnails must share for
     * the menu actions to be valid.
     *
     * Anchor thumbnail for paste; the copy and move helpers insert before or after it according to
     * pasteAfter.
     */
    private Thumbnail curThumbnail = null;
    // USE FOR DOCUMENT COPY AND PASTE METADATA
    // This stores copied document metadata
    /**
     * Capture fields taken from copyMetadataDoc by copyMetadataValues and read back by
     * isDocumentIndexed.
     */
    private List<CaptureField> copiedMetadata;
    // This stores the document for which metadata is copied
    /**
     * Document whose metadata was copied. A type change enables paste only when the new type
     * equals this document's type or has the id "0".
     *
     * The document whose metadata was last copied; the paste action compares targets to it with
     * equals and skips it.
     */
    private CaptureDocument copyMetadataDoc;
    /**
     * Set to true just before getSelectedBatches runs in releaseBatchActionPerformed, so that the
     * call runs with it in effect.
     *
     * Single-use switch. When set, the next getSelectedBatches call also records the failed
     * batches in the selection, and that call always clears it again.
     */
    private boolean getFailedBatchFlag = false;
    /**
     * Cleared before each release; any ids present after getSelectedBatches mark the release as
     * one that reprocesses failed batches.
     *
     * getSelectedBatches appends to this list and to failedBatches in step, one ID per batch it
     * records.
     */
    private List<String> selectedFailedBatchIDs = new ArrayList<>();
    /**
     * Initialized empty, never null, like the other selection lists above.
     *
     * Batches whose entities releaseFailedBatches replaces when the returned map holds an entry
     * for their batch ID; entries with no match are left untouched.
     */
    private List<CaptureBatch> failedBatches = new ArrayList<>();
    
  
    /**
     * Construction order matters: actions, key bindings and layout first, then literals and look
     * and feel, icons, thumbnail views and managers, the batch tree, the find toolbar, the startup
     * settings, the profile combo and the image viewer, with component orientation applied last.
     */
    public BatchEditForm(FormManagerPanel formManager) {
      super(formManager);

      // initActions, registerInputMap and jbInit share one try block, so if any of them throws the
      // rest of the block is skipped, the stack trace is printed and construction carries on with
      // the remaining steps.
      try {
        initActions();
        registerInputMap();
        jbInit();
        // Reached only when all three setup calls succeeded.
        pnlDocProperties.setVisible(false);
      } catch(Exception ex) {
        ex.printStackTrace();
      }
      // Outside the try block, so the attachment type panel is hidden whether or not setup failed.
      pnlAttachmentType.setVisible(false);
      formInitialized = true;
      initLiterals();
      initLafScheme();

      // Batch state icons are loaded from the same package folder on the class path.
      batchIcon = new ImageIcon(getClass().getResource("/oracle/oddc/client/qual_checkmark_16_full.png"));
      batchLockedIcon = new ImageIcon(getClass().getResource("/oracle/oddc/client/qual_lock_16_mono.png"));
      batchLockedUserIcon = new ImageIcon(getClass().getResource("/oracle/oddc/client/qual_personlock_16_mono.png"));
      batchErrorIcon = new ImageIcon(getClass().getResource("/oracle/oddc/client/qual_warning_16_mono.png"));
      batchProcessingIcon = new ImageIcon(getClass().getResource("/oracle/oddc/client/qual_gear_16_mono.png"));
      batchQAIcon = new ImageIcon(getClass().getResource("/oracle/oddc/client/qual_paperstraymagnifyingglass_16_mono.png"));
      batchRejectedIcon = new ImageIcon(getClass().getResource("/oracle/oddc/client/qual_paperstraycheckmark_16_mono.png"));
      batchQueuedIcon = new ImageIcon(getClass().getResource("/oracle/oddc/client/qual_rectangularclockarrowupdown_16_mono.png"));
      
      // Document icons: plain, error and attachment.
      documentIcon = new ImageIcon(getClass().getResource("/oracle/oddc/client/qual_paperlines_16_mono.png"));
      documentErrorIcon = new ImageIcon(getClass().getResource("/oracle/oddc/client/qual_papererror_16_full.png"));
      documentAttachmentIcon = new ImageIcon(getClass().getResource("/oracle/oddc/client/qual_clip_16_full.png"));
     
      // The thumbnail size must be set before both thumbnail views are initialized.
      initThumbSize();
      initThumbView();
      initAttachmentsThumbView();
      
      // Each listener is added before its manager starts creating thumbnails, so thumbnails
      // created from the start reach the view model, keyed by document page and thumbnail ID.
      thumbnailManager.addThumbnailCreationListener(new ThumbnailCreationListener() {
        @Override
        public void thumbnailCreated(CaptureDocumentPage documentPage, String thumbnailID) {
          getThumbViewModel().updateThumbnail(documentPage, thumbnailID);
        }
      });
      thumbnailManager.startThumbnailCreation();
      // Same wiring as above for the attachments strip, using its own manager and view model so
      // page and attachment thumbnails never mix.
      attachmentsThumbnailManager.addThumbnailCreationListener(new ThumbnailCreationListener() {
        @Override
        public void thumbnailCreated(CaptureDocumentPage documentPage, String thumbnailID) {
          getAttachmentsThumbViewModel().updateThumbnail(documentPage, thumbnailID);
        }
      });
      attachmentsThumbnailManager.startThumbnailCreation();
      
      // The batch tree and find toolbar are set up before configureInitialSettings resolves the
      // workspace, profile and scanner.
      setupBatchesTree();
      setupFindToolbar();
      // Must precede setupProfileComboBox, because it fills initialWorkspace, initialProfile and
      // initialDocType and decides whether the profile and document type combos are visible.
      configureInitialSettings();
      setupProfileComboBox();
      
      // Seeds the index font size from the saved settings; the listener below then follows later
      // changes.
      fieldEdit.setDataFontSize(CaptureStateManager.getClientSettings().getIndexFontSize());
      // One listener handles three settings by property name, and other property names are
      // ignored.
      CaptureStateManager.getClientSettings().getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
          if(evt.getPropertyName().equals("IndexFontSize")) {
            // The new value is expected to be an Integer and is unboxed directly.
            int fontSize = (Integer)evt.getNewValue();
            fieldEdit.setDataFontSize(fontSize);
          }
          else if(evt.getPropertyName().equals("UseAccessibility")) {
            try {
              getFormManager().updateLookAndFeel();
            } catch(Exception e) {
              e.printStackTrace();
            }
          }
          else if(evt.getPropertyName().equals("ClientFontSize")) {
            try {
              getFormManager().updateLookAndFeel();
            } catch(Exception e) {
              e.printStackTrace();
            }
          }
        }
      });
      
      // The image viewer is set up after the settings listener is registered.
      setupImageViewer();
      
      pnlBatchProperties.addBatchInfoPanelListener(this);

      // Runs last so orientation reaches every component added during construction.
      LocalizationUtils.applyComponentOrientation(this);
    }
    
    /**
     * Configure startup settings using the startup parameters and the
     * client settings.
     */
    private void configureInitialSettings() {
      // A CaptureWorkspace startup parameter wins over the last used workspace and marks the form
      // as started with a workspace.
      String workspaceParamValue = CaptureStateManager.getStartupParameterValue("CaptureWorkspace");
      if (workspaceParamValue != null) {
        urlInvocation = UrlInvocation.WorkspaceOnly;
        initialWorkspace = workspaceParamValue;
      } else {
        initialWorkspace = CaptureStateManager.getClientSettings().getLastUsedWorkspace();
      }

      String profileParamValue = CaptureStateManager.getStartupParameterValue("ClientProfile");
      // Example: with CaptureWorkspace=A and ClientProfile=P the mode becomes WorkspaceAndProfile;
      // with only ClientProfile=P it stays None, but the profile is still fixed to P and the combo
      // is still hidden.
      if (profileParamValue != null) {
        if (urlInvocation == UrlInvocation.WorkspaceOnly) {
          urlInvocation = UrlInvocation.WorkspaceAndProfile;
        }
        initialProfile = profileParamValue;
        cboProfile.setVisible(false);
      } else {
        initialProfile = CaptureStateManager.getClientSettings().getLastUsedProfile();
        // Visibility is set in both branches, so a later call without the parameter shows the
        // combo again.
        cboProfile.setVisible(true);
      }

      // Same rule for the document type: the parameter fixes it and hides the combo, otherwise the
      // last used type is taken and the combo is shown.
      String docTypeParamValue = CaptureStateManager.getStartupParameterValue("DocumentProfile");
      if (docTypeParamValue != null) {
        initialDocType = docTypeParamValue;
        cboDocumentTypes.setVisible(false);
      } else {
        initialDocType = CaptureStateManager.getClientSettings().getLastUsedDocType();
        cboDocumentTypes.setVisible(true);
      }

      // Both stay null unless a CaptureDriver and a CaptureSource parameter are both given and
      // name a known driver and one of its sources.
      String initialScannerDriver = null;
      String initialScannerSource = null;
      String scannerDriverParamValue = CaptureStateManager.getStartupParameterValue("CaptureDriver");
      if (scannerDriverParamValue != null) {
        String scannerSourceParamValue = CaptureStateManager.getStartupParameterValue("CaptureSource");
        if (scannerSourceParamValue != null) {
          Map<String, ImageCaptureDriver> driverMap = CaptureStateManager.getImageCaptureEngine()
            .getCaptureDrivers();
          // Drivers are matched by driver ID; the first driver whose source map holds the
          // requested source ID is saved to client settings together with that source, and the
          // loop stops.
          for (ImageCaptureDriver driver : driverMap.values()) {
            if (driver.getDriverID().equals(scannerDriverParamValue)) {
              initialScannerDriver = driver.getDriverID();
              // A driver that matches but lacks the source leaves initialScannerDriver set and
              // initialScannerSource null, and the search goes on through the other drivers.
              ImageCaptureSource source = driver.getCaptureSources()
                .get(scannerSourceParamValue);
              if (source != null) {
                initialScannerSource = source.getSourceId();
                CaptureStateManager.getClientSettings().setScannerSource(initialScannerSource);
                CaptureStateManager.getClientSettings().setScannerDriver(initialScannerDriver);
                break;
              }
            }
          }
        }
      }
      // Fall back to the saved scanner when no valid source was passed in
      if (initialScannerSource == null) {
        // The check is on the source alone, so a driver matched without its source is thrown away
        // too, and both values come from the saved settings, which may be null.
        initialScannerDriver = CaptureStateManager.getClientSettings().getScannerDriver();
        initialScannerSource = CaptureStateManager.getClientSettings().getScannerSource();
      }

      logoutOnRelease = false;
      String paramLogoutOnRelease = CaptureStateManager.getStartupParameterValue("SignOutOnRelease");
      if (paramLogoutOnRelease != null) {
        logoutOnRelease = BooleanUtils.valueOf(paramLogoutOnRelease);
      }

      // Receives the resolved driver and source, or the saved ones, or nulls when neither exists.
      initScanBatchSettingsMenuButton(initialScannerDriver, initialScannerSource);
    } // configureInitialSettings    

    /*
     * Builds the keyboard and toolbar actions for the batch editing card and wires its image viewer.
     * initActions creates every KeyAction, adds each one to allActions in a fixed order, and registers
     * it in the component's ActionMap under its id. registerInputMap then walks the same list and maps
     * each action's key stroke to that id, so a key press is resolved in two steps: key stroke to id,
     * then id to action. initActions must run before registerInputMap, because the input map is built
     * only from whatever allActions holds at that moment. setupImageViewer links zoom and fit changes
     * in the viewer back to the card's sizing buttons.
     *
     * Batch editing card that also acts as a field, batch info panel, action and vetoable change
     * listener. The actions declared here all delegate to handler methods of this class.
     */

  //----------------------
  // Setup Methods

  public ImageViewer getImageViewer() {
    return imageViewer;
  }

  /**
   * Inits the image viewer.
   */
  private void setupImageViewer() {
    // Hands right mouse button handling in the viewer to a ScriptedTool.
    imageViewer.setRightMouseButtonTool(new ScriptedTool());
    imageViewer.addPropertyChangeListener(
      new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
          String prop = evt.getPropertyName();
          // Only changes to the "fitMode" and "zoom" properties refresh the sizing buttons. Any
          // other viewer property change is ignored here.
          if (prop.equals("fitMode") ||
            prop.equals("zoom")) {
            updateImageSizingButtons();
          }
        }
      });
  }

  /**
   * Inits actions specific to this card, will be bound to key through InputMap.
   */
  private void initActions() {
    // Emptied first so that calling initActions again replaces the list instead of adding a second
    // copy of every action.
    allActions.clear();
    // The modifiers are joined with +, which gives the same value as a bitwise OR because the two
    // masks are separate bits. Here that means Ctrl+Alt+A. Each icon is loaded eagerly through
    // getResource, so every image path used in this method must be present on the class path when
    // initActions runs.
    appendPagesAction = new KeyAction("append pages",
                                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pagearrowright_16_ena.png")),
                                      KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK + KeyEvent.ALT_DOWN_MASK),
                                      ResourceManager.getString("TT_APPEND")) {
      public void actionPerformed(ActionEvent evt) {
        btnAppendActionPerformed();
      }
    };
    allActions.add(appendPagesAction);
    
    // Bound to F10 with no modifiers. The unlock action below uses the same key stroke, which
    // matters when the input map is built.
    releaseBatchAction =
        new KeyAction("release batch", null, KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0),
                               ResourceManager.getString("TT_RELEASE"),
                               ResourceManager.getString("TT_RELEASE")) {
      public void actionPerformed(ActionEvent e) {
        releaseBatchActionPerformed();
      }
    };
    allActions.add(releaseBatchAction);
    
    // Uses the same F10 key stroke and the same releaseBatchActionPerformed handler as the release
    // action. registerInputMap puts bindings in list order, so this later entry replaces the
    // earlier F10 binding and F10 resolves to the "unlock batch" id. Either id ends up running the
    // same handler.
    unlockBatchAction =
        new KeyAction("unlock batch", null, KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0),
                               ResourceManager.getString("TT_UNLOCKBATCH"),
                               ResourceManager.getString("TT_UNLOCKBATCH")) {
      public void actionPerformed(ActionEvent e) {
        releaseBatchActionPerformed();
      }
    };
    allActions.add(unlockBatchAction);
    // Has no key stroke, so this action is reached through its id or a control that uses it, not
    // through a key binding.
    deleteBatchAction =
      new KeyAction("delete batch",
                    new ImageIcon(getClass().getResource("/oracle/oddc/client/func_x_16_ena.png")),
                    null, ResourceManager.getString("BTN_DELETEBATCH"),
                    ResourceManager.getString("BTN_DELETEBATCH")) {
      public void actionPerformed(ActionEvent e) {
        deleteBatchActionPerformed();
      }
    };
    allActions.add(deleteBatchAction);
    displayBatchErrorsAction =
      new KeyAction("display batch errors",
                    new ImageIcon(getClass().getResource("/oracle/oddc/client/func_warning_16_ena.png")),
                    null, ResourceManager.getString("BTN_DISPLAYBATCHERRORS"),
                    ResourceManager.getString("BTN_DISPLAYBATCHERRORS")) {
      public void actionPerformed(ActionEvent e) {
        displayBatchErrors();
      }
    };
    allActions.add(displayBatchErrorsAction);
    helpAction =
      new KeyAction("help",
                    new ImageIcon(getClass().getResource("/oracle/oddc/client/func_helptopics_16_ena.png")),
                    KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0),
                    ResourceManager.getString("TT_HELP")) {
      public void actionPerformed(ActionEvent e) {
          // Opens help at a fixed topic string. The value is passed through unchanged.
          CaptureStateManager.showHelp("a_what_is_client.htm-BEIFHDJH");
      }
    };
    allActions.add(helpAction);
    captureAction =
        new KeyAction("capture",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_scan_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0),
                      ResourceManager.getString("TT_CAPTURE")) {
            public void actionPerformed(ActionEvent e) {
              btnScanBatchActionPerformed();
            }
          };
    allActions.add(captureAction);
    // Ctrl+D. removeDocumentAction uses Ctrl+Alt+D and clearDocMetadataAction uses Ctrl+Shift+D,
    // so the three are told apart only by their modifier keys.
    deletePagesAction =
        new KeyAction("delete pages",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_paperx_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK),
                      ResourceManager.getString("TT_DELETEPAGE")) {
            public void actionPerformed(ActionEvent evt) {
              btnDeletePageActionPerformed();
            }
          };
    allActions.add(deletePagesAction);
    zoomInAction =
        new KeyAction("zoom in",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_zoomin_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK),
                      ResourceManager.getString("TT_ZOOMIN")) {
            public void actionPerformed(ActionEvent evt) {
              btnZoomInActionPerformed();
            }
          };
    allActions.add(zoomInAction);
    zoomOutAction =
        new KeyAction("zoom out",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_zoomout_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK),
                      ResourceManager.getString("TT_ZOOMOUT")) {
            public void actionPerformed(ActionEvent evt) {
              btnZoomOutActionPerformed();
            }
          };
    allActions.add(zoomOutAction);
    fitToWindowAction =
        new KeyAction("fit to window",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrowquad_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK),
                      ResourceManager.getString("TT_FIT")) {
            public void actionPerformed(ActionEvent evt) {
              // Reuses the general fitting handler and passes the window fit mode. The change to
              // "fitMode" then reaches updateImageSizingButtons through the viewer listener.
              fitToActionPerformed(ImageViewer.FitMode.TO_WINDOW);
            }
          };
    allActions.add(fitToWindowAction);
    rotateRightAction =
        new KeyAction("rotate right",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_papersarrowdownright_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK),
                      ResourceManager.getString("TT_ROTATERIGHT")) {
            public void actionPerformed(ActionEvent evt) {
              btnRotateRightActionPerformed();
            }
          };
    allActions.add(rotateRightAction);
    databaseLookupAction =
        new KeyAction("database lookup",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_dbmagnifyingglass_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK),
                      ResourceManager.getString("TT_DBLOOKUP")) {
            public void actionPerformed(ActionEvent evt) {
              btnDBLookupActionPerformed();
            }
          };
    allActions.add(databaseLookupAction);

    refreshBatchesAction =
        new KeyAction("refresh batches",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrowcircleline_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0),
                      ResourceManager.getString("BTN_REFRESHBATCHES")) {
            public void actionPerformed(ActionEvent evt) {
              // Deferred with invokeLater so the work runs after dispatch of the current key or
              // button event has finished on the event thread.
              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  // If triggerFieldLostFocus returns false, the refresh is abandoned and nothing
                  // is validated or saved.
                  if (!triggerFieldLostFocus()) {
                    return;
                  }
                  // The refresh happens only after the current field validates and the document is
                  // saved. If validation or saving reports false, the batches are left as they
                  // are.
                  if (validateFieldAndSaveDocument()) {
                    refreshBatches(true);
                  }
                }
              });
            }
          };
    allActions.add(refreshBatchesAction);
    batchSearchAction =
        new KeyAction("batch search",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_magnifyingglass_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0),
                      ResourceManager.getString("BTN_SEARCH")) {
            public void actionPerformed(ActionEvent evt) {
              // Also deferred to a later turn of the event thread, like the refresh action. Unlike
              // that action, it does not validate or save the current field first.
              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  btnSearchActionPerformed();
                }
              });
            }
          };
    allActions.add(batchSearchAction);

    newDocumentAction =
        new KeyAction("new document",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pageasterisk_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK),
                      ResourceManager.getString("TT_NEWDOC")) {
            public void actionPerformed(ActionEvent evt) {
              // The new document key (Ctrl+E) is handled by splitDocument.
              splitDocument();
            }
          };
    allActions.add(newDocumentAction);
    removeDocumentAction =
        new KeyAction("remove document",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_papersx_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.ALT_DOWN_MASK + KeyEvent.CTRL_DOWN_MASK),
                      ResourceManager.getString("TT_REMOVEDOC")) {
            public void actionPerformed(ActionEvent evt) {
              // Passes true to deleteOrRemoveDoc. Only the remove variant is wired to a key here.
              deleteOrRemoveDoc(true);
            }
          };
    allActions.add(removeDocumentAction);
    duplicateDocumentAction =
        new KeyAction("copy document",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_papers_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK),
                      ResourceManager.getString("TT_DUPLICATEDOC_OR_PAGE"),
                      ResourceManager.getString("TT_DUPLICATEDOC_OR_PAGE")) {
            public void actionPerformed(ActionEvent evt) {
              duplicateDocument();
            }
          };
    allActions.add(duplicateDocumentAction);
    // Has no key stroke, like showInfoAction and launchInAppAction, so these are reached only
    // through their ids.
    printAction =
        new KeyAction("print",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_print_16_ena.png")), null,
                      ResourceManager.getString("TT_PRINT")) {
            public void actionPerformed(ActionEvent e) {
              printCurrentPage();
            }
          };
    allActions.add(printAction);
    showInfoAction =
      new KeyAction("show info", new ImageIcon(getClass().getResource("/oracle/oddc/client/func_info_16_ena.png")), null,
                             ResourceManager.getString("TT_SHOWINFO")) {
        public void actionPerformed(ActionEvent e) {
          showPageInfo();
        }
      };
    allActions.add(showInfoAction);
    captureSettingsAction =
      new KeyAction("capture settings",
                    new ImageIcon(getClass().getResource("/oracle/oddc/client/func_wrenchdriver_16_ena.png")),
                    KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK),
                    ResourceManager.getString("BTN_SCANSETUP")) {
      public void actionPerformed(ActionEvent e) {
        btnScanBatchSetupActionPerformed();
      }
    };
    allActions.add(captureSettingsAction);
    // Ctrl+Alt+S opens the capture source popup, while plain Ctrl+S opens the capture settings
    // above.
    selectCaptureSourceAction =
      new KeyAction("select capture source", null,
                    KeyStroke.getKeyStroke(KeyEvent.VK_S,
                                         KeyEvent.ALT_DOWN_MASK + KeyEvent.CTRL_DOWN_MASK),
                    ResourceManager.getString("BTN_CAPTURESOURCE")) {
      public void actionPerformed(ActionEvent e) {
        displayPopupMenu();
      }
    };
    allActions.add(selectCaptureSourceAction);
    // Ctrl+Alt+R opens the release button's popup, while plain Ctrl+R rotates the page.
    selectReleaseAction =
      new KeyAction("select release process", null,
                    KeyStroke.getKeyStroke(KeyEvent.VK_R,
                                         KeyEvent.ALT_DOWN_MASK + KeyEvent.CTRL_DOWN_MASK),
                    ResourceManager.getString("BTN_RELEASE")) {
      public void actionPerformed(ActionEvent e) {
        // mbtnRelease is not assigned in initActions, so it must already refer to a button by the
        // time this action fires.
        mbtnRelease.showPopupMenu();
      }
    };
    allActions.add(selectReleaseAction);

    // Next and previous document use Ctrl+Alt+N and Ctrl+Alt+P, while plain Ctrl+N and Ctrl+P move
    // between pages. These two actions are built without a tooltip string.
    nextDocumentAction =
        new KeyAction("next document", null,
                      KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.ALT_DOWN_MASK + KeyEvent.CTRL_DOWN_MASK),
                      null) {
            public void actionPerformed(ActionEvent e) {
              gotoNextDocument();
            }
          };
    allActions.add(nextDocumentAction);
    previousDocumentAction =
        new KeyAction("previous document", null,
                      KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.ALT_DOWN_MASK + KeyEvent.CTRL_DOWN_MASK),
                      null) {
            public void actionPerformed(ActionEvent e) {
              gotoPreviousDocument();
            }
          };
    allActions.add(previousDocumentAction);
    focusGoToPageAction =
        new KeyAction("focus go to page", null,
                      KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK),
                      ResourceManager.getString("TT_GOTOPAGE")) {
            public void actionPerformed(ActionEvent e) {
              focusGoToPageActionPerformed();
            }
          };
    allActions.add(focusGoToPageAction);
    nextPageAction =
      new KeyAction("next page", null,
                    KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK),
                    ResourceManager.getString("TT_NEXTPAGE")) {
      // Page navigation branches on showingDocumentAttachment at the moment the key is pressed,
      // not when the action was built.
      public void actionPerformed(ActionEvent e) {
        // if an attachment is displayed, the next/previous controls change the
        // attached document at hand.                
        if(showingDocumentAttachment){
          gotoNextAttachmentPage();
        } else {
          gotoNextPage();
        }
      }
    };
    allActions.add(nextPageAction);
    previousPageAction =
      new KeyAction("previous page", null,
                    KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK),
                    ResourceManager.getString("TT_PREVPAGE")) {
      public void actionPerformed(ActionEvent e) {
        // if an attachment is displayed, the next/previous controls change the
        // attached document at hand.
        if(showingDocumentAttachment){
          gotoPreviousAttachmentPage();
        } else {
          gotoPreviousPage();
        }
      }
    };
    allActions.add(previousPageAction);

    launchInAppAction =
        new KeyAction("launch app", new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrowbox_16_ena.png")),
                               null, ResourceManager.getString("TT_LAUNCHAPP"),
                               ResourceManager.getString("TT_LAUNCHAPP")) {
      public void actionPerformed(ActionEvent e) {
        launchInAppActionPerformed();
      }
    };
    allActions.add(launchInAppAction);
    findDocumentAction =
        new KeyAction("find document",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pagemagnifyingglass_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK),
                      ResourceManager.getString("TT_FINDDOCUMENT"),
                      ResourceManager.getString("TT_FINDDOCUMENT")) {
            public void actionPerformed(ActionEvent e) {
              findDocumentActionPerformed();
            }
          };
    allActions.add(findDocumentAction);

    // The page clipboard actions (cut, copy, paste before, paste after, delete) are built with no
    // icon and no key stroke. They are reached through their ids, which are plain words such as
    // "Cut".
    cutPageAction =
        new KeyAction("Cut", null, null, ResourceManager.getString("TT_CUTPAGE"),
                      ResourceManager.getString("TT_CUTPAGE")) {
          public void actionPerformed(ActionEvent e) {
            cutPageActionPerformed();
          }
        };
    allActions.add(cutPageAction);
    copyPageAction =
        new KeyAction("Copy", null, null, ResourceManager.getString("TT_COPYPAGE"),
                      ResourceManager.getString("TT_COPYPAGE")) {
          public void actionPerformed(ActionEvent e) {
            copyPageActionPerformed();
          }
        };
    allActions.add(copyPageAction);
    pastePageBeforeAction =
        new KeyAction("Paste Before", null, null, ResourceManager.getString("TT_PASTEPAGEBEFORE"),
                      ResourceManager.getString("TT_PASTEPAGEBEFORE")) {
          public void actionPerformed(ActionEvent e) {
            // false pastes before the current page and true pastes after it, so this one flag
            // tells the two paste actions apart.
            pastePageActionPerformed(false);
          }
        };
    allActions.add(pastePageBeforeAction);
    pastePageAfterAction =
        new KeyAction("Paste After", null, null, ResourceManager.getString("TT_PASTEPAGEAFTER"),
                      ResourceManager.getString("TT_PASTEPAGEAFTER")) {
          public void actionPerformed(ActionEvent e) {
            pastePageActionPerformed(true);
          }
        };
    allActions.add(pastePageAfterAction);
    deletePagesPopupAction =
        new KeyAction("Delete", null, null, ResourceManager.getString("TT_DELETEPAGES"),
                      ResourceManager.getString("TT_DELETEPAGES")) {
          public void actionPerformed(ActionEvent evt) {
            // Shares its handler with deletePagesAction. It has a separate id, no key stroke and
            // different tooltip text.
            btnDeletePageActionPerformed();
          }
        };
    allActions.add(deletePagesPopupAction);

    // Uses the older SHIFT_MASK and CTRL_MASK constants, while the other actions use the
    // _DOWN_MASK forms. KeyStroke accepts both kinds, and the result here is Ctrl+Shift+C.
    copyDocMetadataAction =
        new KeyAction("Copy Doc Metadata",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_clipboard_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.SHIFT_MASK +
                          InputEvent.CTRL_MASK),
                      ResourceManager.getString("TT_COPYDOCMETADATAS"),                    
                      ResourceManager.getString("TT_COPYDOCMETADATAS")) {
            public void actionPerformed(ActionEvent evt) {
              copyDocMetadataActionPerformed();
            }
          };
    allActions.add(copyDocMetadataAction);
    pasteDocMetadataAction =
        new KeyAction("Paste Doc Metadata",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_twopagesarrow_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.SHIFT_MASK +
                        InputEvent.CTRL_MASK),
                      ResourceManager.getString("TT_PASTEDOCMETADATAS"),                            
                      ResourceManager.getString("TT_PASTEDOCMETADATAS")) {
            public void actionPerformed(ActionEvent evt) {
              pasteDocMetadataActionPerformed();
            }
          };
    allActions.add(pasteDocMetadataAction);
    clearDocMetadataAction =
      new KeyAction("Clear Doc Metadata",
                    new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pencilline_16_ena.png")),
                    KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.SHIFT_MASK +
                      InputEvent.CTRL_MASK),
                    ResourceManager.getString("TT_CLEARDOCMETADATAS"),
                    ResourceManager.getString("TT_CLEARDOCMETADATAS")) {
      public void actionPerformed(ActionEvent evt) {
        clearDocMetadataActionPerformed();
      }
    };
    allActions.add(clearDocMetadataAction);        
    
    // ---------------------------- Bind actions to ActionMap 
    ActionMap am = getActionMap();

    // Registers each action in the ActionMap under its id, which is also the key that
    // registerInputMap stores. If two actions shared an id, the later one would replace the
    // earlier one here.
    for (KeyAction action : allActions) {
      am.put(action.getId(), action);
    }

  }

  /**
   * Rebuilds the window-level key bindings from allActions. It depends on initActions having
   * filled that list first; with an empty list the map is only cleared.
   */
  private void registerInputMap() {
    // WHEN_IN_FOCUSED_WINDOW makes the bindings fire whenever any component in the containing
    // window has focus, not only when this card has focus.
    InputMap im = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    // Cleared first so that bindings left from an earlier call do not stay active alongside the
    // new ones.
    im.clear();
    
    for (KeyAction action : allActions) {
      // Maps the key stroke to the id, and the ActionMap then maps that id to the action. When two
      // actions share a key stroke, the one later in allActions wins, as F10 shows.
      im.put(action.getKeyStroke(), action.getId());
    }
  }

    /*
     * Swing form for editing a capture batch, wiring transfer and page-append work to the user
     * interface. It registers one listener on downloads and one on uploads with the batch transfer
     * manager. The download listener covers the root pane with a progress glass pane while a batch
     * synchronizes, then refreshes thumbnails and restores the previous glass pane. The upload
     * listener unlocks finished batches, refreshes the batch node and toolbars, and can log out. Page
     * appends run on a worker thread that collects the documents and pages the builder creates, then
     * updates the views on the event thread.
     */

	/**
	 * Must run once the form is in a root pane, since the listeners capture that pane when this
	 * method is called.
	 */
	private void initBatchTransferListeners() {

		final JRootPane rootPane = SwingUtilities.getRootPane(this);

		BatchTransferListener downloadListener = new BatchTransferAdapter() {

			// Glass pane and visibility saved at transfer start so the end or error handler can
			// put them back.
			Component prevGlassPane = null;

			boolean prevGlassPaneVisible = false;

			BatchSyncGlassPane bsgp = new BatchSyncGlassPane();

			public void batchTransferBegin(CaptureBatch batch) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						prevGlassPane = rootPane.getGlassPane();
						prevGlassPaneVisible = prevGlassPane.isVisible();
						rootPane.setGlassPane(bsgp);

						// The sync pane is made visible only if not already, then busy state
						// begins, to be paired with endBusy on end or error.
						if (!rootPane.getGlassPane().isVisible()) {
							rootPane.getGlassPane().setVisible(true);
						}
						beginBusy();
					}
				});
			}

			public void batchTransferEnd(CaptureBatch batch) {
				final CaptureBatch thisBatch = batch;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							// Thumbnails refresh only if the batch is still loaded and still the
							// active batch, so a batch switched away during sync is left alone.
							if (thisBatch != null
									&& thisBatch.isLoaded()
									&& thisBatch == CaptureStateManager
											.getActiveBatch()) {
							 loadThumbnailsForDocuments();

							// Re-add pages that were synchronized or lack a large thumbnail
							for (Iterator<CaptureDocument> docIter = thisBatch
									.getDocuments().iterator(); docIter
									.hasNext();) {
								CaptureDocument doc = docIter
										.next();
								for (Iterator<CaptureDocumentPage> pageIter = doc.getPages()
										.iterator(); pageIter.hasNext();) {
									CaptureDocumentPage page = pageIter
											.next();
									// A page is re-added if it was synchronized, meaning its key
									// is in the sync map, or if it has no thumbnail file for size
									// argument 1.
									if (thisBatch.getSyncMap()
											.containsKey(
													page
															.getImageFilenameKey())
											|| !thumbnailManager
													.thumbnailFileExists(
															page,
															1)) {
										thumbnailManager.addPage(page);
									}
								}
							}
						}
						} finally {
							// Runs even if thumbnail work throws, so the glass pane and busy state
							// are always restored.
							bsgp.setVisible( false );
							rootPane.setGlassPane( prevGlassPane ) ;
							prevGlassPane.setVisible( prevGlassPaneVisible );
							endBusy();
						}
					}
				});
			}

			public void batchTransferError(CaptureBatch batch, Throwable error) {
				error.printStackTrace();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// The restore runs only while the sync pane is showing, so an error that
						// follows a completed end does not restore twice.
						if (bsgp.isVisible()) {
							bsgp.setVisible(false);
							rootPane.setGlassPane(prevGlassPane);
							prevGlassPane.setVisible(prevGlassPaneVisible);
							endBusy();
						}
					}
				});
			}

			public void itemPostTransfer(CaptureBatch batch, CaptureItem item) {
				getFormManager().resetSessionTimeout();

				if (batch.getSyncMap() != null) {
					batch.getSyncMap().values();
					File cacheFile = new File(batch.getBatchPath(), item
							.getFilename());
					// Gives the local cache file the same modification time as the transferred
					// item.
					cacheFile.setLastModified(item.getLastModified());
				} else {
					System.out.println("Syncmap must not be null.");
				}

				if (CaptureStateManager.getClientExtension() != null) {
					DownloadItemEvent event = new DownloadItemEvent(item);
					CaptureStateManager.getClientExtension().PostDownloadItem(
							event);

				}

			}

			public void itemPreTransfer(CaptureBatch batch, CaptureItem item,
					int index, int total) {
				// Progress as a percentage: item 3 of 12 gives 25. If total is 0 the double
				// division gives NaN, which the int cast turns into 0.
				double currentProgress = ((double) index / (double) total) * 100;

				bsgp.setPercentage((int) currentProgress, ResourceManager
						.getFormattedString("MSG_SYNCHRONIZINGBATCH", batch
								.getBatchName()));

				if (CaptureStateManager.getClientExtension() != null) {
					DownloadItemEvent event = new DownloadItemEvent(item);
					CaptureStateManager.getClientExtension().PreDownloadItem(
							event);
				}

			}
		};
		CaptureStateManager.getBatchTransferManager().addDownloadListener(
				downloadListener);

		BatchTransferListener uploadListener = new BatchTransferAdapter() {
			public void batchQueued(CaptureBatch batch) {
				updateBatchNode(batch);
			}

			// The profile box is re-enabled only when no uploads remain queued; node and toolbar
			// updates are posted to the event thread.
			private void doPostTransferTasks(CaptureBatch batch) {
				if (CaptureStateManager.getBatchTransferManager()
						.isUploadQueueEmpty()) {
					if (cboProfile.isVisible()) {
						cboProfile.setEnabled(true);
					}
				}
				final CaptureBatch thisBatch = batch;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						updateBatchNode(thisBatch);
						updateToolbars();
					}
				});
			}

			public void batchTransferEnd(CaptureBatch batchTransferred) {

				try {
					// A failed unlock is only printed, and the post-transfer tasks and optional
					// logout still run.
					batchTransferred.unlock();
				} catch (CaptureException ce) {
					ce.printStackTrace();
				}

				doPostTransferTasks(batchTransferred);

				if (logoutOnRelease) {
					logout();
				}
			}

			public void batchTransferError(CaptureBatch batch, Throwable error) {
				error.printStackTrace();
				doPostTransferTasks(batch);
			}

			public void itemPreTransfer(final CaptureBatch batch,
					CaptureItem item, int index, int total) {
				// first create the event

				if (CaptureStateManager.getClientExtension() != null) {
					UploadItemEvent event = new UploadItemEvent(item);
					CaptureStateManager.getClientExtension().PreUploadItem(
							event);
				}

				updateBatchNode(batch);
			}

			public void itemPostTransfer(CaptureBatch batch, CaptureItem item) {
				getFormManager().resetSessionTimeout();

				if (CaptureStateManager.getClientExtension() != null) {
					UploadItemEvent event = new UploadItemEvent(item);
					CaptureStateManager.getClientExtension().PostUploadItem(
							event);
				}
			}
		};
		CaptureStateManager.getBatchTransferManager().addUploadListener(
				uploadListener);

	}

	private void appendPage(final AbstractBatchBuilder builder) {
		final int activeRow;
		// For profiles other than capture-only, the active field must pass validation first; if it
		// fails, focus returns to that row and no append starts.
		if (CaptureStateManager.getActiveProfile().getCaptureType() != ClientProfile.CaptureType.CAPTURE_ONLY) {
			activeRow = fieldEdit.getActiveIndex();
			boolean canExitField = validateField(fieldEdit.getActiveField());
			if (!canExitField) {
				fieldEdit.setActiveField(activeRow);
				return;
			}
		} else {
			// -1 means no field row is reactivated after the append.
			activeRow = -1;
		}
		// Appending runs off the event thread so the UI can paint the glass pane and wait cursor;
		// UI updates go back through invokeAndWait.
		Thread rt = new Thread("Append pages") {

			public void run() {

				final Frame parentFrame = getParentFrame();

				builder.setGuiParent(BatchEditForm.this);
				final ArrayList<CaptureDocument> newDocuments = new ArrayList<CaptureDocument>();
				final ArrayList<CaptureDocumentPage> newDocPages = new ArrayList<CaptureDocumentPage>();
				// Collects what the builder creates during this append so the views can be updated
				// with exactly these items.
				BatchBuilderListener bbListener = new BatchBuilderAdapter() {
					public void documentPageCreatedLocally(
							CaptureDocumentPage documentPage) {
						newDocPages.add(documentPage);
					}

					public void documentCreatedLocally(CaptureDocument document) {
						newDocuments.add(document);
					}
				};
				builder.addBatchBuilderListener(bbListener);

				Cursor previousCursor = getCursor();
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				try {

					beginBusy();

					builder.showGlassPane(true);
					try {
						Thread th = builder.appendToBatch(batch,
								getSelectedDocumentInstance());
						// A null thread means nothing was started, so no wait, defaults change or
						// scan-complete script. The script still runs if the join is interrupted.
						if(th != null) {
							try {
								th.join();
								applyProfileDefaults = false;
							} catch (InterruptedException ie) {
								ie.printStackTrace();
							}
							invokeBatchScanCompleteScript(builder);
						}
					} catch (final BatchBuilderException ex) {
						try {
							SwingUtilities.invokeAndWait(new Runnable() {
								public void run() {
									CaptureStateManager.getErrorManager()
											.showMessage(parentFrame,
													Level.WARNING, ex, true);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					} finally {
						// The listener is removed even on failure, so later appends do not add to
						// these lists.
						builder.removeBatchBuilderListener(bbListener);
					}

					// Runs after an error too, updating the views with whatever was collected
					// before the failure.
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								updateViewsFromAppend(newDocuments, newDocPages);
								if (activeRow > -1) {
									fieldEdit.setActiveField(activeRow);
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}

				} finally {
					// Paired with showGlassPane(true), the cursor change and beginBusy above, so
					// the form never stays locked after any outcome.
					builder.showGlassPane(false);
					setCursor(previousCursor);
					endBusy();
				}

			}
		};
		rt.start();
	}

	/**
	 * Builds a top-aligned " | " label in plain 16-point type, taken from the label's default font
	 * name.
	 */
	JLabel createSeparator() {
		JLabel label = new JLabel(" | ");
		label.setForeground(new Color(0xd6dfe6));
		Font f = label.getFont();
		Font largeFont = new Font(f.getName(), Font.PLAIN, 16);
		label.setFont(largeFont);
		label.setVerticalAlignment(JLabel.TOP);
		return label;
	}

    /*
     * Builds a batch editing screen: on the leading side, a vertical split holds the batch command
     * toolbar and batch tree table above the document properties area with its field editor. On the
     * trailing side, a second toolbar sits above a card-switched data view showing either nothing, a
     * page image with thumbnails, or batch properties. jbInit creates and wires every component,
     * mostly by binding buttons to Actions and their four state icons. The batch table and the main
     * thumbnail view are subclassed so that a selection change made by the user first commits the
     * focused field, then validates and saves the current document. If that check fails, the selection
     * does not move.
     *
     * A CardPanel that lays out the whole batch editing form and receives field, batch-info, action
     * and vetoable-change events. Every component is created by a field initializer, and jbInit then
     * arranges and configures them. jbInit can use fields declared below it because all field
     * initializers run when the object is constructed, before any method is called on it.
     */
	
	/**
	 * Builds the form in a fixed order: style tbBatchEdit, replace ttblBatch with its validating
	 * subclass, add the toolbar buttons, configure each button and field, build the leading split
	 * (operations over document properties), then the trailing card view with the thumbnail and
	 * image viewers. The final add of spBatchEdit puts everything into this panel. Components are
	 * added to toolbars before they are configured, which works because later calls change the
	 * same objects. The method declares Exception, so callers must handle failure.
	 */
	private void jbInit() throws Exception {
		setLayout(new BorderLayout());
		
		// An initial size only. When this panel sits in a parent with a layout manager, that
		// layout sets its bounds instead.
		this.setSize(new Dimension(929, 539));
		pnlRightPane.setLayout(rightPaneLayout);
		
		tbBatchEdit.setName("tbBatchEdit");
		tbBatchEdit.setFloatable(false);
		// Matte border with 1 pixel on the top and bottom and none on the sides, in the same
		// colour used for tbCommandButtons and jSeparator3.
		tbBatchEdit.setBorder(BorderFactory.createMatteBorder(1,0,1,0, new Color(0xd6dfe6)));
		
		// a row change only goes through when the current field and document validate
		ttblBatch = new TreeTableOutline(){
			// Result of the most recent selection attempt. It is overwritten on every
			// changeSelection call, so it never carries over between attempts.
			private boolean valid = false;
			@Override
			public void changeSelection(int rowIndex, int colIndex, boolean toggle, boolean extend) {
		        // Fires focus-lost on the current field first so its pending edit is committed.
		        // Document validation and save only run if that succeeds, because of the if below.
		        valid = triggerFieldLostFocus();
				if (valid) {
		            valid = validateFieldAndSaveDocument();
				}
		        // Reports the outcome on both paths, so the table knows whether the last requested
		        // selection was accepted.
		        setValidSelection(valid);
		        if (valid) {
					// Only an accepted change reaches the superclass. A rejected one leaves the
					// selected row exactly where it was.
					super.changeSelection(rowIndex, colIndex, toggle, extend);
				} else {
					// Sends focus back to the field editor so the user can correct the value that
					// blocked the move.
					fieldEdit.requestFocusInWindow();
				}
			}	
		};
		
		// Order of add calls is the on-screen order of tbBatchEdit, grouped as document, page,
		// page navigation, metadata, zoom, rotation, output and thumbnail controls, with
		// separators between groups.
		tbBatchEdit.add(btnNewDoc);
		tbBatchEdit.add(btnLaunchInApp);
		tbBatchEdit.add(btnRemoveDoc);
		tbBatchEdit.add(btnDuplicateDoc);		
		tbBatchEdit.add(jSeparator2);
		tbBatchEdit.add(btnInsert);
		tbBatchEdit.add(btnAppend);
		tbBatchEdit.add(btnReplace);
		tbBatchEdit.add(btnDeletePage);
		
		// Page navigation group: previous button, go-to-page field, next button.
		tbBatchEdit.add(btnPreviousPage);
		tbBatchEdit.add(txtGotoPage);
		tbBatchEdit.add(btnNextPage);
		tbBatchEdit.add(jSeparator3);
		
		tbBatchEdit.add(btnDBLookup);
		tbBatchEdit.add(btnCopyMetadata);
		tbBatchEdit.add(btnPasteMetadata);
		tbBatchEdit.add(btnClearMetadata);
		tbBatchEdit.add(jSeparator4);
		
		tbBatchEdit.add(btnZoomIn);
		tbBatchEdit.add(btnZoomOut);
		tbBatchEdit.add(btnFitToWindow);
		tbBatchEdit.add(btnFitToHeight);
		tbBatchEdit.add(btnFitToWidth);
		tbBatchEdit.add(jSeparator5);
		
		// When the layout is not left-to-right the two rotate buttons are added in swapped order,
		// so their placement is mirrored along with the reading direction.
		tbBatchEdit.add(LocalizationUtils.isLeftToRight() ? btnRotateLeft : btnRotateRight);
		tbBatchEdit.add(LocalizationUtils.isLeftToRight() ? btnRotateRight : btnRotateLeft);
		
		tbBatchEdit.add(btnFlip);
		tbBatchEdit.add(jSeparator6);
		
		tbBatchEdit.add(btnPrint);
		tbBatchEdit.add(btnInfo);
		tbBatchEdit.add(jSeparator7);
		
		tbBatchEdit.add(btnThumbOrientation);
		tbBatchEdit.add(cboThumbSize);
		// Horizontal glue takes up spare toolbar width, keeping all controls packed at the leading
		// edge.
		tbBatchEdit.add(Box.createHorizontalGlue());
		cboThumbSize.setName("cboThumbSize");
		cboThumbSize.setRequestFocusEnabled(false);
		// Model index order is small, medium, large, with the display text taken from resource
		// keys.
		cboThumbSize.setModel(new DefaultComboBoxModel(new String[] {
				ResourceManager.getString("TXT_THUMBSMALL"), ResourceManager.getString("TXT_THUMBMEDIUM"),
					ResourceManager.getString("TXT_THUMBLARGE")}));
		txtGotoPage.setName("txtGotoPage");
		txtGotoPage.setColumns(3);
		// setAction makes pressing Enter in the field fire focusGoToPageAction. The listener added
		// below also runs on the same Enter.
		txtGotoPage.setAction(focusGoToPageAction);
		// accept only digits, at most five of them and no leading zero
		txtGotoPage.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				char ch = e.getKeyChar();
				String txt = txtGotoPage.getText();
				// If the whole text is selected, the typed character will replace it, so the
				// checks treat the text as empty. Example: "120" fully selected and typing "0"
				// gives an empty text with ch '0', so the key is consumed as a leading zero.
				txt = txt.equals(txtGotoPage.getSelectedText()) ? "":txt;
            	// Consuming the key event stops the character from being inserted. Example: with
            	// "12345" present and unselected, typing "6" is rejected because the length is
            	// already 5; with "" present, typing "a" is rejected as a non-digit.
            	if(!Character.isDigit(ch) || txt.length() >= 5 || (txt.length() == 0 && ch == '0')){
            		e.consume();
            	}
			}
        });
		txtGotoPage.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Selecting all on click means the next digit typed replaces the whole number,
				// which the selected-text rule in the key filter relies on.
				txtGotoPage.selectAll();
			}
		});
		
		txtGotoPage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// showingDocumentAttachment picks attachment paging or document paging. Typed
				// input is limited to one to five digits without a leading zero, so a typed number
				// ranges from 1 to 99999 and fits in an int.
				if (showingDocumentAttachment) {
					gotoAttachmentPage(Integer.parseInt(txtGotoPage.getText()));
				} else {
					gotoPage(Integer.parseInt(txtGotoPage.getText()));
				}
			}
		});
		
		btnNextPage.setName("btnNextPage");
		// Clicking this button does not request focus, so focus stays in the field editor and no
		// focus-lost validation is triggered by the click. The same setting is used on most
		// toolbar buttons.
		btnNextPage.setRequestFocusEnabled(false);
		btnNextPage.setAction(nextPageAction);
		// The four icon files differ only in suffix: _ena, _dis, _act and _hov for the enabled,
		// disabled, pressed and rollover states. setIcon comes after setAction so this explicit
		// icon takes the place of any icon the Action supplies.
		btnNextPage.setIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_caret_right_16_ena.png")));
		btnNextPage.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_caret_right_16_dis.png")));
		btnNextPage.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_caret_right_16_act.png")));
		btnNextPage.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_caret_right_16_hov.png")));
		// Hides the Action's name so the toolbar shows only the icon.
		btnNextPage.setHideActionText(true);
		
		btnPreviousPage.setName("btnPreviousPage");
		btnPreviousPage.setRequestFocusEnabled(false);
		btnPreviousPage.setAction(previousPageAction);
		btnPreviousPage.setIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_caret_left_16_ena.png")));
		btnPreviousPage.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_caret_left_16_dis.png")));
		btnPreviousPage.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_caret_left_16_act.png")));
		btnPreviousPage.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_caret_left_16_hov.png")));
		btnPreviousPage.setHideActionText(true);	
		
		btnThumbOrientation.setName("btnThumbOrientation");
		btnThumbOrientation.setRequestFocusEnabled(false);
		// Delegates to btnThumbOrientationActionPerformed. No Action is bound, so the button has
		// no icon or text from an Action.
		btnThumbOrientation.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnThumbOrientationActionPerformed();
			}
		});
		
		btnHelp.setRequestFocusEnabled(false);
		btnHelp.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_helptopics_16_dis.png")));
		btnHelp.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_helptopics_16_act.png")));
		btnHelp.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_helptopics_16_hov.png")));
		btnHelp.setHideActionText(true);
		// setAction runs after the state icons are set. It can supply the enabled icon and text,
		// while the disabled, pressed and rollover icons set above are kept.
		btnHelp.setAction(helpAction);
		
		btnNewDoc.setName("btnNewDoc");
		btnNewDoc.setRequestFocusEnabled(false);
		btnNewDoc.setAction(newDocumentAction);
		// newStateIcons takes the enabled icon, and the three other state icons are added before
		// the set is registered under DOCUMENT_BUTTON_SET.
		MultiSetButton.StateIcons stateIcons = btnNewDoc.newStateIcons(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/func_pageasterisk_16_ena.png")));
		stateIcons.setDisabledIcon(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/func_pageasterisk_16_dis.png")));
		stateIcons.setPressedIcon(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/func_pageasterisk_16_act.png")));
		stateIcons.setRolloverIcon(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/func_pageasterisk_16_hov.png")));
		// Registers the document set; the block below builds and registers the attachment set the
		// same way.
		btnNewDoc.setStateIcons(DOCUMENT_BUTTON_SET, stateIcons);
		
		stateIcons = btnNewDoc.newStateIcons(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/func_pageasterisk_attach_16_ena.png")));
		stateIcons.setDisabledIcon(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/func_pageasterisk_attach_16_dis.png")));
		stateIcons.setPressedIcon(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/func_pageasterisk_attach_16_act.png")));
		stateIcons.setRolloverIcon(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/func_pageasterisk_attach_16_hov.png")));
		btnNewDoc.setStateIcons(ATTACHMENT_BUTTON_SET, stateIcons);
		// Starts with the document icons. Switching to ATTACHMENT_BUTTON_SET shows the attachment
		// icons with the same Action.
		btnNewDoc.setActiveSetNumber(DOCUMENT_BUTTON_SET);
		btnNewDoc.setHideActionText(true);
		
		btnLaunchInApp.setName("btnLaunchInApp");
		btnLaunchInApp.setRequestFocusEnabled(false);
		// Only the disabled, pressed and rollover icons are set here, so the enabled icon must
		// come from launchInAppAction.
		btnLaunchInApp.setAction(launchInAppAction);
		btnLaunchInApp.setHideActionText(true);
		btnLaunchInApp.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrowbox_16_dis.png")));
		btnLaunchInApp.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrowbox_16_act.png")));
		btnLaunchInApp.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrowbox_16_hov.png")));

		btnRemoveDoc.setName("btnRemoveDoc");
		btnRemoveDoc.setRequestFocusEnabled(false);
		btnRemoveDoc.setAction(removeDocumentAction);
		stateIcons = btnRemoveDoc.newStateIcons(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/func_papersx_16_ena.png")));
		stateIcons.setDisabledIcon(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/func_papersx_16_dis.png")));
		stateIcons.setRolloverIcon(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/func_papersx_16_hov.png")));
		stateIcons.setPressedIcon(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/func_papersx_16_act.png")));
		// Same structure as btnNewDoc, but the rollover icon is set before the pressed icon. The
		// order makes no difference because each is a separate property.
		btnRemoveDoc.setStateIcons(DOCUMENT_BUTTON_SET,stateIcons);
		
		stateIcons = btnRemoveDoc.newStateIcons(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/delete_attachments_16_ena.png")));
		stateIcons.setDisabledIcon(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/delete_attachments_16_dis.png")));
		stateIcons.setRolloverIcon(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/delete_attachments_16_hov.png")));
		stateIcons.setPressedIcon(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/delete_attachments_16_act.png")));
		btnRemoveDoc.setStateIcons(ATTACHMENT_BUTTON_SET,stateIcons);
		
		// Starts with the document icon set, matching btnNewDoc.
		btnRemoveDoc.setActiveSetNumber(DOCUMENT_BUTTON_SET);
		btnRemoveDoc.setHideActionText(true);
		
		btnDuplicateDoc.setName("btnDuplicateDoc");
		btnDuplicateDoc.setRequestFocusEnabled(false);
		btnDuplicateDoc.setAction(duplicateDocumentAction);
		btnDuplicateDoc.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_papers_16_dis.png")));
		btnDuplicateDoc.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_papers_16_act.png")));
		btnDuplicateDoc.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_papers_16_hov.png")));
		btnDuplicateDoc.setHideActionText(true);
	
		// Equal minimum, maximum and preferred sizes fix each separator at 5 by 24 pixels, so the
		// toolbar layout neither stretches nor shrinks it.
		jSeparator2.setOrientation(SwingConstants.VERTICAL);
		jSeparator2.setMaximumSize(new Dimension(5, 24));
		jSeparator2.setMinimumSize(new Dimension(5, 24));
		jSeparator2.setPreferredSize(new Dimension(5, 24));
		
		btnInsert.setName("btnInsert");
		btnInsert.setIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pagearrowleft_16_ena.png")));
		btnInsert.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pagearrowleft_16_dis.png")));
		btnInsert.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pagearrowleft_16_act.png")));
		btnInsert.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pagearrowleft_16_hov.png")));
		
		// Uses a listener instead of an Action, so the enabled icon is set directly above, and
		// focus-on-click is left at its default for this button.
		btnInsert.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnInsertActionPerformed();
			}
		});
		
		btnAppend.setName("btnAppend");
		btnAppend.setRequestFocusEnabled(false);
		btnAppend.setAction(appendPagesAction);
		btnAppend.setHideActionText(true);
		btnAppend.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pagearrowright_16_dis.png")));
		btnAppend.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pagearrowright_16_act.png")));
		btnAppend.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pagearrowright_16_hov.png")));
		
		btnReplace.setName("btnReplace");
		btnReplace.setIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_paperarrowcurved_16_ena.png")));
		btnReplace.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_paperarrowcurved_16_dis.png")));
		btnReplace.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_paperarrowcurved_16_act.png")));
		btnReplace.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_paperarrowcurved_16_hov.png")));
		btnReplace.setRequestFocusEnabled(false);
		btnReplace.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnReplaceActionPerformed();
			}
		});
		
		// Shorter than the other separators (5 by 10) and drawn in the toolbar border colour, so
		// it acts as a lighter divider after the page navigation group.
		jSeparator3.setOrientation(SwingConstants.VERTICAL);
		jSeparator3.setForeground(new Color(0xd6dfe6));
		jSeparator3.setMaximumSize(new Dimension(5, 10));
		jSeparator3.setMinimumSize(new Dimension(5, 10));
		jSeparator3.setPreferredSize(new Dimension(5, 10));
		
		btnDeletePage.setName("btnDeletePage");
		btnDeletePage.setRequestFocusEnabled(false);
		// The enabled icon comes from deletePagesAction; only the other three states are set here.
		btnDeletePage.setAction(deletePagesAction);
		btnDeletePage.setHideActionText(true);
		btnDeletePage.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_paperx_16_dis.png")));
		btnDeletePage.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_paperx_16_act.png")));
		btnDeletePage.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_paperx_16_hov.png")));
		
	
        jSeparator4.setOrientation(SwingConstants.VERTICAL);
		jSeparator4.setMaximumSize(new Dimension(5, 24));
		jSeparator4.setMinimumSize(new Dimension(5, 24));
		jSeparator4.setPreferredSize(new Dimension(5, 24));
		
		btnDBLookup.setName("btnDBLookup");
		btnDBLookup.setRequestFocusEnabled(false);
		// Binds the database lookup action, which gives the button its enabled icon and enabled
		// state.
		btnDBLookup.setAction(databaseLookupAction);
		btnDBLookup.setHideActionText(true);
		btnDBLookup.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_dbmagnifyingglass_16_dis.png")));
		btnDBLookup.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_dbmagnifyingglass_16_act.png")));
		btnDBLookup.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_dbmagnifyingglass_16_hov.png")));

		
		btnCopyMetadata.setName("btnCopyMetadata");
		btnCopyMetadata.setRequestFocusEnabled(false);
		// The copy, paste and clear metadata buttons each use their own Action and hide its text,
		// leaving icon-only buttons.
		btnCopyMetadata.setAction(copyDocMetadataAction);
		btnCopyMetadata.setHideActionText(true);
		btnCopyMetadata.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_clipboard_16_dis.png")));
		btnCopyMetadata.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_clipboard_16_act.png")));
		btnCopyMetadata.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_clipboard_16_hov.png")));
			
		btnPasteMetadata.setName("btnPasteMetadata");
		btnPasteMetadata.setRequestFocusEnabled(false);
		btnPasteMetadata.setAction(pasteDocMetadataAction);
		btnPasteMetadata.setHideActionText(true);
		btnPasteMetadata.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_twopagesarrow_16_dis.png")));
		btnPasteMetadata.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_twopagesarrow_16_act.png")));
		btnPasteMetadata.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_twopagesarrow_16_hov.png")));
		
		btnClearMetadata.setName("btnClearMetadata");
		btnClearMetadata.setRequestFocusEnabled(false);
		// Clear metadata closes the metadata group, which jSeparator4 then follows in the toolbar.
		btnClearMetadata.setAction(clearDocMetadataAction);
		btnClearMetadata.setHideActionText(true);
		btnClearMetadata.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pencilline_16_dis.png")));
		btnClearMetadata.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pencilline_16_act.png")));
		btnClearMetadata.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pencilline_16_hov.png")));

		
        jSeparator5.setOrientation(SwingConstants.VERTICAL);
		jSeparator5.setMaximumSize(new Dimension(5, 24));
		jSeparator5.setMinimumSize(new Dimension(5, 24));
		jSeparator5.setPreferredSize(new Dimension(5, 24));
		
		btnZoomIn.setName("btnZoomIn");
		btnZoomIn.setRequestFocusEnabled(false);
		// Zoom in, zoom out and fit to window are Action-driven; fit to height and fit to width
		// call fitToActionPerformed with a fixed mode.
		btnZoomIn.setAction(zoomInAction);
		btnZoomIn.setHideActionText(true);
		btnZoomIn.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_zoomin_16_dis.png")));
		btnZoomIn.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_zoomin_16_act.png")));
		btnZoomIn.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_zoomin_16_hov.png")));
	
		btnZoomOut.setName("btnZoomOut");
		btnZoomOut.setRequestFocusEnabled(false);
		btnZoomOut.setAction(zoomOutAction);
		btnZoomOut.setHideActionText(true);
		btnZoomOut.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_zoomout_16_dis.png")));
		btnZoomOut.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_zoomout_16_act.png")));
		btnZoomOut.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_zoomout_16_hov.png")));
		
		btnFitToWindow.setName("btnFitToWindow");
		btnFitToWindow.setRequestFocusEnabled(false);
		btnFitToWindow.setAction(fitToWindowAction);
		btnFitToWindow.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrowquad_16_dis.png")));
		btnFitToWindow.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrowquad_16_act.png")));
		btnFitToWindow.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrowquad_16_hov.png")));
		btnFitToWindow.setHideActionText(true);
		
		btnFitToHeight.setName("btnFitToHeight");
		btnFitToHeight.setIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrow_ns_16_ena.png")));
		btnFitToHeight.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrow_ns_16_dis.png")));
		btnFitToHeight.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrow_ns_16_act.png")));
		btnFitToHeight.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrow_ns_16_hov.png")));
		btnFitToHeight.setRequestFocusEnabled(false);

		btnFitToHeight.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Passes TO_HEIGHT; the width button below passes TO_WIDTH. Both go through the
				// same handler.
				fitToActionPerformed(ImageViewer.FitMode.TO_HEIGHT);
			}
		});
		
		btnFitToWidth.setName("btnFitToWidth");
		btnFitToWidth.setIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrow_ew_16_ena.png")));
		btnFitToWidth.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrow_ew_16_dis.png")));
		btnFitToWidth.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrow_ew_16_act.png")));
		btnFitToWidth.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrow_ew_16_hov.png")));
		btnFitToWidth.setRequestFocusEnabled(false);

		btnFitToWidth.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				fitToActionPerformed(ImageViewer.FitMode.TO_WIDTH);
			}
		});		
		
       jSeparator6.setOrientation(SwingConstants.VERTICAL);
       jSeparator6.setMaximumSize(new Dimension(5, 24));
       jSeparator6.setMinimumSize(new Dimension(5, 24));
       jSeparator6.setPreferredSize(new Dimension(5, 24));
		
        btnRotateLeft.setName("btnRotateLeft");
        btnRotateLeft.setIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_papersarrowdownleft_16_ena.png")));
        btnRotateLeft.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_papersarrowdownleft_16_dis.png")));
        btnRotateLeft.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_papersarrowdownleft_16_act.png")));
		btnRotateLeft.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_papersarrowdownleft_16_hov.png")));
        btnRotateLeft.setRequestFocusEnabled(false);
        // Rotate left uses a listener, while rotate right uses rotateRightAction. The two are
        // therefore enabled and disabled by different mechanisms.
        btnRotateLeft.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnRotateLeftActionPerformed();
			}
		});
        
        btnRotateRight.setName("btnRotateRight");
        btnRotateRight.setRequestFocusEnabled(false);
        btnRotateRight.setAction(rotateRightAction);
        btnRotateRight.setHideActionText(true);
        btnRotateRight.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_papersarrowdownright_16_dis.png")));
        btnRotateRight.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_papersarrowdownright_16_act.png")));
		btnRotateRight.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_papersarrowdownright_16_hov.png")));
        
        btnFlip.setName("btnFlip");
        btnFlip.setIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_rectangularboxesarrowsroundupdown_16_ena.png")));
        btnFlip.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_rectangularboxesarrowsroundupdown_16_dis.png")));
        btnFlip.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_rectangularboxesarrowsroundupdown_16_act.png")));
		btnFlip.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_rectangularboxesarrowsroundupdown_16_hov.png")));
        btnFlip.setRequestFocusEnabled(false);
        // Flip is listener-driven and has no Action, so it stays enabled unless something else
        // disables it.
        btnFlip.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnFlipActionPerformed();
			}
		});
        
        jSeparator7.setOrientation(SwingConstants.VERTICAL);
        jSeparator7.setMaximumSize(new Dimension(5, 24));
        jSeparator7.setMinimumSize(new Dimension(5, 24));
        jSeparator7.setPreferredSize(new Dimension(5, 24));

        btnPrint.setName("btnPrint");
        btnPrint.setRequestFocusEnabled(false);
        // The enabled icon, the action and its enablement come from printAction; hiding the action
        // text keeps it icon-only.
        btnPrint.setAction(printAction);
        btnPrint.setHideActionText(true);
        btnPrint.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_print_16_dis.png")));
        btnPrint.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_print_16_act.png")));
        btnPrint.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_print_16_hov.png")));
        
        btnInfo.setName("btnInfo");
        btnInfo.setRequestFocusEnabled(false);
        // Binds showInfoAction; this button and print form the output group before jSeparator7.
        btnInfo.setAction(showInfoAction);
        btnInfo.setHideActionText(true);
        btnInfo.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_info_16_dis.png")));
        btnInfo.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_info_16_act.png")));
        btnInfo.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_info_16_hov.png")));

		// pnlDocuments contains only spDocuments. The divider starts 400 pixels from the top and
		// has one-touch arrows to collapse either side.
		pnlDocuments.setLayout(new BorderLayout());
		pnlDocuments.add(spDocuments, "Center");
		spDocuments.setDividerLocation(400);
		spDocuments.setOrientation(JSplitPane.VERTICAL_SPLIT);
		spDocuments.setOneTouchExpandable(true);
		// A small minimum and preferred viewport size lets the split panes shrink the batch table
		// area without the scroll pane resisting.
		scpBatches.getViewport().setMinimumSize(new Dimension(80, 25));
		scpBatches.getViewport().setPreferredSize(new Dimension(80, 25));
		fieldEdit.setOpaque(true);		
		// Divider starts 350 pixels in. The ternaries below keep pnlDocuments on the leading side
		// for both left-to-right and right-to-left layouts.
		spBatchEdit.setDividerLocation(350);
		spBatchEdit.add(pnlDocuments, LocalizationUtils.isLeftToRight() ? JSplitPane.LEFT : JSplitPane.RIGHT);
		spBatchEdit.add(pnlRightPane, LocalizationUtils.isLeftToRight() ? JSplitPane.RIGHT : JSplitPane.LEFT);
		
		// The field editor scrolls inside scpFieldEdit and uses the same small 80 by 25 viewport
		// sizing as the batch table.
		scpFieldEdit.getViewport().add(fieldEdit,null);
		scpFieldEdit.getViewport().setMinimumSize(new Dimension(80, 25));
		scpFieldEdit.getViewport().setPreferredSize(new Dimension(80, 25));
		scpFieldEdit.setOpaque(true);
		
		pnlDocProperties.setLayout(docPropertiesGridBagLayout);
		pnlDocProperties.setOpaque(true);

		pnlDocPropertiesTitle.setLayout(docPropertiesTitleLayout);
		lblDocumentProperties.setText("Document Properties:");
		lblDocumentName.setText("{document name}");
		// Font style 1 is Font.BOLD, so the document name is bold at 11 points.
		lblDocumentName.setFont(new Font("Arial Unicode MS", Font.BOLD, 11));
		pnlDocPropertiesTitle.add(lblDocumentProperties, null);
		pnlDocPropertiesTitle.add(lblDocumentName, null);
		
		pnlDocumentTypes.setLayout(documentTypesLayout);
		cboDocumentTypes.setName("cboDocumentTypes");
		cboDocumentTypes.setEditable(false);
		cboDocumentTypes.setToolTipText("Document Profile");
		// Starts with the single entry "<None>", the same placeholder used by cboAttachmentTypes
		// and cboProfile.
		cboDocumentTypes.setModel(new DefaultComboBoxModel(new String[] {"<None>"}));
		lblDocumentType.setName("lblDocumentType");
		lblDocumentType.setText("Document Profile:");
		pnlDocumentTypes.add(lblDocumentType);
		pnlDocumentTypes.add(cboDocumentTypes);
		// Row 0 of pnlDocProperties; its horizontal weight of 1.0 gives this column any spare
		// width.
		pnlDocProperties.add(tbFindDocument, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// The find toolbar keeps its grid cell but takes no space until it is made visible.
		tbFindDocument.setVisible(false);
		// Row 1, with vertical weight 0 so it keeps its preferred height.
		pnlDocProperties.add(pnlDocumentTypes, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		
		lblAttachmentType.setName("lblAttachmentType");
		lblAttachmentType.setText("Attachment Type:");
		cboAttachmentTypes.setName("cboAttachmentTypes");
		cboAttachmentTypes.setModel(new DefaultComboBoxModel(new String[] {"<None>"}));
		
		pnlAttachmentType.setLayout(attachmentTypeLayout);
		pnlAttachmentType.add(lblAttachmentType);
		pnlAttachmentType.add(cboAttachmentTypes);
		
		// Row 2, with vertical weight 0 like row 1.
		pnlDocProperties.add(pnlAttachmentType, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		

		// Row 3. As the only row with vertical weight, the field editor receives all extra height,
		// and BOTH fill lets it stretch in both directions.
		pnlDocProperties.add(scpFieldEdit, new GridBagConstraints(1, 3, 1, 1, 0.45, 0.45
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
		pnlOperations.setLayout(gridBagLayout1);
				
		pnlProfiles.setLayout(gridBagLayout2);
		pnlProfiles.setOpaque(false);
		lblProfiles.setText("Profiles");
		
		tbCommandButtons.setFloatable(false);
		tbCommandButtons.setBorder(BorderFactory.createMatteBorder(1,0,1,0, new Color(0xd6dfe6)));
		tbCommandButtons.add(cboProfile);
		btnScanBatch.setName("btnScanBatch");
		btnScanBatch.setHorizontalTextPosition(SwingConstants.TRAILING);
		// Shows the Action's text beside the icon (text trailing), unlike the icon-only buttons on
		// tbBatchEdit.
		btnScanBatch.setAction(this.captureAction);
		btnScanBatch.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_scan_16_dis.png")));
		btnScanBatch.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_scan_16_act.png")));
		btnScanBatch.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_scan_16_hov.png")));
		tbCommandButtons.add(btnScanBatch, null);
		// MenuButton takes two Actions here: captureSettingsAction as its main action and
		// selectCaptureSourceAction as its menu action.
		mbtnScanBatchSetup = new MenuButton("",null,null);
		mbtnScanBatchSetup.setName("mbtnScanBatchSetup");
		mbtnScanBatchSetup.setAction(this.captureSettingsAction);
		mbtnScanBatchSetup.setMenuAction(this.selectCaptureSourceAction);
		mbtnScanBatchSetup.setHideActionText(true);
		mbtnScanBatchSetup.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_wrenchdriver_16_dis.png")));
		mbtnScanBatchSetup.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_wrenchdriver_16_act.png")));
		mbtnScanBatchSetup.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_wrenchdriver_16_hov.png")));
		tbCommandButtons.add(mbtnScanBatchSetup, null);
		tbCommandButtons.add(jSeparator8);
		jSeparator8.setOrientation(SwingConstants.VERTICAL);
		jSeparator8.setMaximumSize(new Dimension(5, 24));
		jSeparator8.setMinimumSize(new Dimension(5, 24));
		jSeparator8.setPreferredSize(new Dimension(5, 24));
		
		btnReleaseBatch.setName("btnUnlockBatch");
		// JToolBar.add(Action) creates a new button for the Action, adds it and returns it. From
		// here on the field refers to that returned button, which the following lines configure.
		btnReleaseBatch = tbCommandButtons.add(unlockBatchAction);
		// Explicit text and icons set after the Action is bound take the place of what the Action
		// supplied.
		btnReleaseBatch.setText(ResourceManager.getString("BTN_UNLOCK"));
		btnReleaseBatch.setHorizontalTextPosition(SwingConstants.TRAILING);
		btnReleaseBatch.setIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_unlock_16_ena.png")));
		btnReleaseBatch.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_unlock_16_dis.png")));
		btnReleaseBatch.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_unlock_16_act.png")));
		btnReleaseBatch.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_unlock_16_hov.png")));

		//Button to handle selection options for release
		mbtnRelease = new MenuButton("",null,null);
		mbtnRelease.setName("mbtnRelease");
		mbtnRelease.setIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_gear_16_ena.png")));
		mbtnRelease.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_gear_16_dis.png")));
		mbtnRelease.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_gear_16_act.png")));
		mbtnRelease.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_gear_16_hov.png")));		
		// Release uses the same two-Action MenuButton pattern: releaseBatchAction as the main
		// action and selectReleaseAction as the menu action.
		mbtnRelease.setAction(releaseBatchAction);
		mbtnRelease.setMenuAction(selectReleaseAction);
		// The release button starts hidden, so only the unlock button shows in this group until
		// something makes it visible.
		mbtnRelease.setVisible(false);
		mbtnRelease.setText(ResourceManager.getString("BTN_RELEASE"));
		mbtnRelease.setHorizontalTextPosition(SwingConstants.TRAILING);
		tbCommandButtons.add(mbtnRelease, null);
		
		tbCommandButtons.add(jSeparator9);
		jSeparator9.setOrientation(SwingConstants.VERTICAL);
		jSeparator9.setMaximumSize(new Dimension(5, 24));
		jSeparator9.setMinimumSize(new Dimension(5, 24));
		jSeparator9.setPreferredSize(new Dimension(5, 24));		
		
        btnDeleteBatch.setName("btnDeleteBatch");
        // Delete, search, refresh and find are icon-only buttons driven by Actions, added in this
        // order after jSeparator9.
        btnDeleteBatch.setAction(this.deleteBatchAction);
        btnDeleteBatch.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_x_16_dis.png")));
        btnDeleteBatch.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_x_16_act.png")));
        btnDeleteBatch.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_x_16_hov.png")));
        btnDeleteBatch.setHideActionText(true);
        tbCommandButtons.add(btnDeleteBatch, null);
        
		btnSearch.setName("btnSearch");
		btnSearch.setAction(batchSearchAction);
        btnSearch.setHideActionText(true);
        btnSearch.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_magnifyingglass_16_dis.png")));
        btnSearch.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_magnifyingglass_16_act.png")));
        btnSearch.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_magnifyingglass_16_hov.png")));
		tbCommandButtons.add(btnSearch, null);
		
		btnRefreshBatches.setName("btnRefreshBatches");
		btnRefreshBatches.setRequestFocusEnabled(false);
        btnRefreshBatches.setAction(refreshBatchesAction);
        btnRefreshBatches.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrowcircleline_16_dis.png")));
        btnRefreshBatches.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrowcircleline_16_act.png")));
        btnRefreshBatches.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrowcircleline_16_hov.png")));
        btnRefreshBatches.setHideActionText(true);
		tbCommandButtons.add(btnRefreshBatches, null);
		
		btnFindDoc.setName("btnFindDoc");
		btnFindDoc.setRequestFocusEnabled(false);
        btnFindDoc.setAction(findDocumentAction);
        btnFindDoc.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pagemagnifyingglass_16_dis.png")));
        btnFindDoc.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pagemagnifyingglass_16_act.png")));
        btnFindDoc.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pagemagnifyingglass_16_hov.png")));
        btnFindDoc.setHideActionText(true);
		tbCommandButtons.add(btnFindDoc, null);
        
        // pnlDocProperties fills the lower half of spDocuments; pnlOperations is added to the top
        // half further down.
        spDocuments.add(pnlDocProperties,  JSplitPane.BOTTOM);
		
		cboProfile.setModel(new DefaultComboBoxModel(new String[] {"<None>"}));
        // GridBagLayout gives empty rows and columns no size, so rows 2, 4 and 6 in column 2
        // behave as three stacked rows.
        pnlOperations.add(tbCommandButtons,
                new GridBagConstraints(2, 2, 1, 1, 0.1, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 0, 0), 0, 0));
		// At this point ttblBatch is the validating subclass, so the table shown in the scroll
		// pane is the one that gates row changes.
		scpBatches.getViewport().add(ttblBatch, null);
		// Row 4 is the only weighted row in pnlOperations, so the batch table takes the extra
		// height.
		pnlOperations.add(scpBatches,
				new GridBagConstraints(2, 4, 1, 1, 0.45, 0.45,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(6, 6, 0, 6), 0, 0));
		// Row 6 holds the batch count label, inset 9 pixels from the leading edge and 3 from the
		// bottom.
		pnlOperations.add(lblNumOfBatches,
				new GridBagConstraints(2, 6, 1, 1, 0.1, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 9, 3, 0), 0, 0));
		
		spDocuments.add(pnlOperations,  JSplitPane.TOP);
		// CardLayout displays the first card added, so "nodata" shows until the layout is told to
		// show another card name.
		pnlDataView.setLayout(dataViewLayout);
		
		pnlImage.setLayout(new BorderLayout());
		
		// selection changes coming from the UI only apply when the current document validates and saves
		thumbView = new JThumbnailView(CaptureStateManager.getClientSettings().getThumbnailOrientation(),
                Color.BLACK) {
            // True only while an InputEvent from the thumbnail view itself or from a Thumbnail is
            // being dispatched. Example: a mouse click on a Thumbnail returns true, so validation
            // runs. A call made while handling a button's ActionEvent returns false because
            // ActionEvent is not an InputEvent, so the change is applied directly.
            private boolean uiInvoked() {
                boolean invokedFromUI = false;
                AWTEvent awtEvent = EventQueue.getCurrentEvent();
                if (awtEvent != null && awtEvent instanceof InputEvent) {
                    Component c = ((InputEvent) awtEvent).getComponent();
                    if (c == thumbView || (Object) c instanceof Thumbnail) {
                        invokedFromUI = true;
                    }
                }
                return invokedFromUI;
            }

            @Override
            public void addSelectionInterval(int anchor, int lead) {
                // Short-circuit: programmatic changes skip validation entirely, and for user
                // changes the superclass runs only when validateFieldAndSaveDocument succeeds.
                // Otherwise the change is dropped.
                if (!uiInvoked() || validateFieldAndSaveDocument())
                	super.addSelectionInterval(anchor, lead);
            }

            @Override
            public void removeSelectionInterval(int index0, int index1) {
                // Removing from the selection follows the same rule, so a user cannot even
                // deselect a thumbnail while the current document fails validation.
                if (!uiInvoked() || validateFieldAndSaveDocument())
                	super.removeSelectionInterval(index0, index1);
            }

            @Override
            public void setSelectionInterval(int anchor, int lead) {
            	// Replacing the selection follows the same rule, so a user click on another
            	// thumbnail leaves the current selection in place when validation fails.
            	if (!uiInvoked() || validateFieldAndSaveDocument())
            		super.setSelectionInterval(anchor, lead);
            }
        };
        
        //Secondary thumbView for document attachments
		attachmentsThumbView = new JThumbnailView(CaptureStateManager.getClientSettings().getThumbnailOrientation(),
                Color.BLACK);
		
		// Applies the saved thumbnail orientation before configureThumbnailView, the same
		// orientation both thumbnail views were constructed with.
		changeThumbOrientationProperties(CaptureStateManager.getClientSettings().getThumbnailOrientation());
		configureThumbnailView();
		// pnlImageViewer fills the center of pnlImage, and pnlImage becomes the "image" card.
		pnlImage.add(pnlImageViewer, "Center");
		pnlImageViewer.setLayout(new BorderLayout());
		pnlDataView.add(pnlNoData, "nodata");
		pnlDataView.add(pnlImage, "image");
		pnlDataView.add(pnlBatchProperties, "properties");
		// Row 4 of pnlRightPane has the only weights, so the data view takes all extra space.
		// tbBatchEdit sits on row 2 above it.
		pnlRightPane.add(pnlDataView, new GridBagConstraints(2, 4, 1, 1, 0.45, 0.45
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
		pnlRightPane.add(tbBatchEdit, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 0, 6), 0, 0));
		// imageViewer scrolls inside imageViewerScrollPane, which fills pnlImageViewer.
		imageViewerScrollPane.setViewportView(imageViewer);
		pnlImageViewer.add(imageViewerScrollPane, "Center");
		// Adding the outer split last means the whole tree is assembled before it joins this
		// panel.
		add(spBatchEdit, "Center");
    }

    /*
     * Builds and drives the batch-editing screen: a toolbar of buttons, a batch tree table, a field
     * editor and two thumbnail views. The colour scheme comes either from fixed colours or, in
     * accessibility mode, from look-and-feel and system colours, and it is skipped until the form is
     * marked initialized. The release and scan-setup menu buttons each get a popup menu whose shared
     * listener tells a press of the main button apart from picking a menu item. Release picks are
     * saved per profile and restored the next time the menu is built; scan-source picks are written
     * into the client settings. Button handlers wrap their work in beginBusy/endBusy, and the two menu
     * buttons must be assigned before initLafScheme or either menu builder runs, since neither is
     * created where it is declared.
     *
     * Card panel that listens for field edits, batch-info events, actions and vetoable property
     * changes, and holds every widget of the screen as a field so the colour scheme and the handlers
     * can reach them.
     */

	/**
	 * Check-box menu item that carries a driver ID and a source ID beside its visible source name,
	 * so the scan-setup listener can copy both into the client settings when the item is picked.
	 *
	 * Menu item that carries the scanner driver and source it stands for, set after construction.
	 */
	private static class ScanSourceCheckBoxMenuItem extends JCheckBoxMenuItem {
		private static final long serialVersionUID = 1L;
		private String driver;
		private String source;

		public ScanSourceCheckBoxMenuItem(String text) {
			super(text);
		}

		public String getDriver() {
			return driver;
		}

		public void setDriver(String driver) {
			this.driver = driver;
		}

		public String getSource() {
			return source;
		}

		public void setSource(String source) {
			this.source = source;
		}
	}

	/**
	 * Chooses one set of colours, either fixed colours or look-and-feel and system colours when
	 * accessibility is on, then pushes them to every button, panel, scroll pane, the field editor,
	 * both thumbnail views and the batch tree table.
	 */
	private void initLafScheme() {
		if (!formInitialized) return;
		UIDefaults lnfDefaults = UIManager.getLookAndFeelDefaults();

		Color bgColor = null;
		Color bgColor11g = null;
		Color btnColor = null;
		Color scrollAreaColor = null;
		Color docPropertiesColor = null;
		Color batchEditPaneColor = null;
		Color batchSelectionColor = null;
		Color batchSelectionColor11g = null;
		Color thumbViewerBgColor = null;
		Color thumbViewerGroupColor = null;
		Color fieldEditCaptionTextColor = null;
		Color fieldEditCaptionTextFocusedColor = null;
		Color batchCellBackground = null;
		Color batchHeaderBackground = null;
		Color batchSelectionForeground = null;

		// With accessibility off, fixed colours are used, except the thumbnail background, which
		// still follows the look-and-feel Panel.background.
		if (!CaptureStateManager.getClientSettings().isUseAccessibility()) {
			bgColor = new Color(245, 245, 245);
			btnColor = new Color(0xE8EBED);
			bgColor11g = new Color(180, 202, 215);
			scrollAreaColor = bgColor;
			docPropertiesColor = bgColor;
			batchEditPaneColor = bgColor;
			thumbViewerBgColor = lnfDefaults.getColor("Panel.background");
			thumbViewerGroupColor = Color.gray;
			fieldEditCaptionTextColor = Color.black;
			fieldEditCaptionTextFocusedColor = Color.blue;
			batchSelectionColor = new Color(0xB9DFFF);
			batchSelectionColor11g = new Color(0x9CACC9);
			batchSelectionForeground = Color.black;
			batchCellBackground = Color.white;
			batchHeaderBackground = new Color(0xF2F4F7);
		} else {
			// Use UIDefaults
			batchSelectionColor = lnfDefaults.getColor("Table.selectionBackground");
			// In accessibility mode the 11g variants alias the ordinary selection and panel
			// colours, so the tree table's sync pane matches the rest of the look and feel.
			batchSelectionColor11g = batchSelectionColor;
			batchSelectionForeground = lnfDefaults.getColor("Table.selectionForeground");
			batchCellBackground = lnfDefaults.getColor("Table.background");
			batchHeaderBackground = lnfDefaults.getColor("TableHeader.background");

			bgColor = lnfDefaults.getColor("Panel.background");
			bgColor11g = bgColor;
			btnColor = bgColor;
			scrollAreaColor = lnfDefaults.getColor("ScrollBar.background");
			// docPropertiesColor and batchEditPaneColor are never set in this branch, so
			// pnlDocProperties and spBatchEdit get a null background, which in AWT means they take
			// their parent's.
			thumbViewerBgColor = SystemColor.controlText;
			thumbViewerGroupColor = SystemColor.control;
			fieldEditCaptionTextColor = SystemColor.activeCaptionText;
			fieldEditCaptionTextFocusedColor = SystemColor.activeCaptionBorder;
		}

		// These UIManager keys are process-wide defaults rather than per-component settings, and
		// they use system menu colours in both modes.
		UIManager.put("JXMonthView.foreground", SystemColor.menuText);
		UIManager.put("JXMonthView.background", SystemColor.menu);
		UIManager.put("JXMonthView.monthStringBackground",
				SystemColor.activeCaption);
		UIManager.put("JXMonthView.monthStringForeground",
				SystemColor.activeCaptionText);
		UIManager.put("JXMonthView.daysOfTheWeekForeground", SystemColor.menuText);
		// The month-view selection follows the batch selection colour, so dates and batch rows
		// highlight alike.
		UIManager.put("JXMonthView.selectedBackground", batchSelectionColor);

		// All components
		pnlRightPane.setBackground(bgColor);
		tbBatchEdit.setBackground(bgColor);
		btnThumbOrientation.setBackground(bgColor);

		// All buttons
		btnHelp.setBackground(btnColor);
		btnNewDoc.setBackground(btnColor);
		btnLaunchInApp.setBackground(btnColor);
		btnRemoveDoc.setBackground(btnColor);
		btnDuplicateDoc.setBackground(btnColor);
		btnInsert.setBackground(btnColor);
		btnAppend.setBackground(btnColor);
		btnReplace.setBackground(btnColor);
		btnDeletePage.setBackground(btnColor);
		btnDBLookup.setBackground(btnColor);
		btnCopyMetadata.setBackground(btnColor);
		btnPasteMetadata.setBackground(btnColor);
		btnClearMetadata.setBackground(btnColor);
		btnZoomIn.setBackground(btnColor);
		btnZoomOut.setBackground(btnColor);
		btnFitToWindow.setBackground(btnColor);
		btnFitToHeight.setBackground(btnColor);
		btnFitToWidth.setBackground(btnColor);
		btnRotateLeft.setBackground(btnColor);
		btnRotateRight.setBackground(btnColor);
		btnFlip.setBackground(btnColor);
		btnPrint.setBackground(btnColor);
		btnInfo.setBackground(btnColor);
		btnPreviousPage.setBackground(btnColor);
		btnNextPage.setBackground(btnColor);
		btnScanBatch.setBackground(btnColor);
		// Both menu buttons are used here, so this method must run after they are assigned.
		mbtnScanBatchSetup.setBackground(btnColor);
		btnReleaseBatch.setBackground(btnColor);
		mbtnRelease.setBackground(btnColor);
		btnDeleteBatch.setBackground(btnColor);
		btnSearch.setBackground(btnColor);
		btnRefreshBatches.setBackground(btnColor);
		btnFindDoc.setBackground(btnColor);

		// Panel/SplitPane/ScrollPane background
		pnlDocuments.setBackground(scrollAreaColor);
		spDocuments.setBackground(scrollAreaColor);
		scpBatches.setBackground(scrollAreaColor);
		spBatchEdit.setBackground(batchEditPaneColor);
		pnlDocProperties.setBackground(docPropertiesColor);
		pnlDocPropertiesTitle.setBackground(bgColor);
		pnlDocumentTypes.setBackground(bgColor);
		pnlOperations.setBackground(bgColor);
		tbCommandButtons.setBackground(bgColor);
		// The viewport is coloured separately, because the visible area of a scroll pane is its
		// viewport rather than the pane itself.
		scpBatches.getViewport().setBackground(scrollAreaColor);
		pnlNoData.setBackground(bgColor);
		tbFindDocument.setBackground(bgColor);
		pnlAttachmentType.setBackground(bgColor);
				
		fieldEdit.setBackground(scrollAreaColor);
		scpFieldEdit.setBackground(bgColor);		
		fieldEdit.setCaptionTextColor(fieldEditCaptionTextColor);
		fieldEdit.setCaptionTextFocusedColor(fieldEditCaptionTextFocusedColor);

		thumbView.setBackground(thumbViewerBgColor);
		thumbView.setGroupColor(thumbViewerGroupColor);
		attachmentsThumbView.setBackground(thumbViewerBgColor);
		attachmentsThumbView.setGroupColor(thumbViewerGroupColor);
		
		// The tree table receives selection, cell and header colours separately, because each
		// comes from a different look-and-feel key in accessibility mode.
		ttblBatch.setSelectionBackground(batchSelectionColor);
		ttblBatch.setSelectionForeground(batchSelectionForeground);
		ttblBatch.setBackground(batchCellBackground);
		ttblBatch.getTableHeader().setBackground(batchHeaderBackground);
		ttblBatch.setSyncPaneBackground(bgColor11g);
		ttblBatch.setSyncPaneCompleted(batchSelectionColor11g);
	}
	
	/**
	 * Appends a page through a freshly created batch builder; the finally block ends the busy
	 * state even when appendPage throws.
	 */
	private void btnAppendActionPerformed() {
		try {
			beginBusy();
			this.appendPage(createICEBatchBuilder());
		} finally {
			endBusy();
		}
	}

	/**
	 * Installs a new ShadedGlassPane on the root pane each call, replacing any earlier one, shows
	 * it, then shows the batch-errors dialog for the active batch. The component must already sit
	 * inside a root pane, because getRootPane's result is used without a check.
	 */
	private void displayBatchErrors(){
		JRootPane rootPane = SwingUtilities.getRootPane(this);
		ShadedGlassPane sgp = new ShadedGlassPane();
	    rootPane.setGlassPane(sgp);
			    
	    rootPane.getGlassPane().setVisible(true);
	    
	    BatchErrorsDialog dlgBatchErrors = null;
	    try {
	    	beginBusy();
	    	dlgBatchErrors = new BatchErrorsDialog(getParentFrame());
	    	dlgBatchErrors.setBatch(CaptureStateManager.getActiveBatch());
	    	dlgBatchErrors.setVisible(true);
	    } finally {	    
			// Hidden once setVisible returns or throws, so the shading never outlives the dialog
			// call.
			rootPane.getGlassPane().setVisible(false);
	    	endBusy();
	    }
	}
	/**
	 * Builds the release popup with an unlock item first, then one item per release process in
	 * iteration order. The starting item is chosen in this order: a process flagged as default,
	 * then the process whose name matches the choice saved for the active profile, then unlock.
	 * Example: processes A and B with B flagged default and "A" saved gives B. If several are
	 * flagged default, the last one in iteration order wins because the loop overwrites
	 * defaultItem.
	 */
	private void initReleaseMenuButton(ClientReleaseProcesses releases) {
		JPopupMenu releaseMenu = new JPopupMenu();
		JCheckBoxMenuItem defaultItem = null;
		JCheckBoxMenuItem lastSelectItem = null;
		// One listener serves every item: a MenuButtonActionEvent means the main button was
		// pressed and runs the release, and any other event means an item was picked, so the pick
		// is saved and the button's text, icons and tooltip are switched to match.
		ActionListener al = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
				
				if (e instanceof MenuButton.MenuButtonActionEvent) {
					releaseBatchActionPerformed();
				} else {
					// Store last selection per profile
					byte[] setting = item.getText().getBytes(Charset.forName("UTF-8"));
					String profileID = CaptureStateManager.getActiveProfile().getID();
					try {
						ProfileSettingsManager.getInstance().saveProfileSettings(profileID, "", "", setting);	
					} catch (IOException ex) {
						// A save failure is only printed; the pick is still applied in memory
						// below.
						ex.printStackTrace();
					}
					
					selectedRelease = item.getText();
					
					// Items are told apart only by their text, so the unlock item is recognised by
					// comparing against the localized BTN_UNLOCK string.
					if (item.getText().equals(ResourceManager.getString("BTN_UNLOCK"))) {
						mbtnRelease.setText(ResourceManager.getString("BTN_UNLOCK"));
						mbtnRelease.setIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_unlock_16_ena.png")));
						mbtnRelease.setDisabledIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_unlock_16_dis.png")));
						mbtnRelease.setPressedIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_unlock_16_act.png")));
						mbtnRelease.setRolloverIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_unlock_16_hov.png")));
						mbtnRelease.setToolTipText(ResourceManager.getString("TT_UNLOCKBATCH"));
					} else {
						// Looks up the picked process by its name; the tooltip uses the
						// description and falls back to the name when the description is null or
						// empty.
						ClientReleaseProcess selected = releases.findReleaseProcess(item.getText());
						String tooltip = null;
						if (selected.getDescription() != null && !selected.getDescription().isEmpty()) {
							tooltip = selected.getDescription();
						} else {
							tooltip = selected.getName();
						}
						
						mbtnRelease.setText(ResourceManager.getString("BTN_RELEASE"));
						mbtnRelease.setIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_gear_16_ena.png")));
						mbtnRelease.setDisabledIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_gear_16_dis.png")));
						mbtnRelease.setPressedIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_gear_16_act.png")));
						mbtnRelease.setRolloverIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_gear_16_hov.png")));
						mbtnRelease.setToolTipText(tooltip);
					}
				}
			}
		};
				
		// Check last selection per profile
		String profileID = CaptureStateManager.getActiveProfile().getID();
		byte[] setting = null;
		String lastRelease = null;
		if (profileID != null) {
			try {
				setting = ProfileSettingsManager.getInstance().loadProfileSettings(profileID, "", "");
				
				if (setting != null) {
					// Decoded with the same charset used when saving, so the text compares equal
					// to a process name.
					lastRelease = new String(setting, "UTF-8");
				}
			} catch (Exception ex) {
				// Any load failure is printed and ignored, leaving lastRelease null.
				ex.printStackTrace();
			}	
		}
		
		JCheckBoxMenuItem unlockItem = 
			new JCheckBoxMenuItem(ResourceManager.getString("BTN_UNLOCK"));
		unlockItem.addActionListener(al);
		releaseMenu.add(unlockItem);
		
		String tooltip = null;
		String lastTooltip = null;
		for (ClientReleaseProcess r : releases) {
			JCheckBoxMenuItem item = new JCheckBoxMenuItem(r.getName());
			item.addActionListener(al);
			releaseMenu.add(item);
			// The tooltip rule matches the listener's: description when present, otherwise the
			// name.
			if (r.getDefaultRelease()) {
				defaultItem = item;
				if (r.getDescription() != null && !r.getDescription().isEmpty()) {
					tooltip = r.getDescription();
				} else {
					tooltip = r.getName();
				}
			}
			if (lastRelease != null && lastRelease.equals(r.getName())) {
				lastSelectItem = item;
				if (r.getDescription() != null && !r.getDescription().isEmpty()) {
					lastTooltip = r.getDescription();
				} else {
					lastTooltip = r.getName();
				}
			}
		}
		// A process flagged as default outranks the saved pick; the saved pick applies only when
		// no process carries the flag.
		if (defaultItem == null && lastSelectItem != null) {
			defaultItem = lastSelectItem;
			tooltip = lastTooltip;
		}
		
		// Falls back to unlock when nothing was flagged and nothing matched, for example an empty
		// process list or a saved name that no longer exists.
		if (defaultItem == null) {
			// Select "UNLOCK" by default
			defaultItem = unlockItem;
			
			mbtnRelease.setText(ResourceManager.getString("BTN_UNLOCK"));
			mbtnRelease.setIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_unlock_16_ena.png")));
			mbtnRelease.setDisabledIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_unlock_16_dis.png")));
			mbtnRelease.setPressedIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_unlock_16_act.png")));
			mbtnRelease.setRolloverIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_unlock_16_hov.png")));
			mbtnRelease.setToolTipText(ResourceManager.getString("TT_UNLOCKBATCH"));
		} else {
			// Use the default one
			mbtnRelease.setText(ResourceManager.getString("BTN_RELEASE"));
			mbtnRelease.setIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_gear_16_ena.png")));
			mbtnRelease.setDisabledIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_gear_16_dis.png")));
			mbtnRelease.setPressedIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_gear_16_act.png")));
			mbtnRelease.setRolloverIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_gear_16_hov.png")));
			mbtnRelease.setToolTipText(tooltip);
		}
		
		// defaultItem is never null here, because the branch above falls back to the unlock item.
		mbtnRelease.setMenu(releaseMenu, defaultItem);
		
		// Seeds selectedRelease from the chosen item so it matches the button before any pick.
		selectedRelease = defaultItem.getText();
	}
	
	/**
	 * Lists every source of every capture driver known to the image capture engine, groups them by
	 * driver with separators, and preselects the item whose driver ID and source ID both match the
	 * given defaults. With no engine the menu is empty and no item is preselected.
	 */
	private void initScanBatchSettingsMenuButton(String defaultScannerDriverName, String defaultScannerSourceId) {
		JPopupMenu sources = new JPopupMenu();
		ActionListener al = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A press of the main button opens scan setup; picking an item writes its source
				// and driver into the client settings.
				ScanSourceCheckBoxMenuItem source = (ScanSourceCheckBoxMenuItem) e.getSource();
				if (e instanceof MenuButton.MenuButtonActionEvent) {
					btnScanBatchSetupActionPerformed();
				} else {
					CaptureStateManager.getClientSettings().setScannerSource(source.getSource());
					CaptureStateManager.getClientSettings().setScannerDriver(source.getDriver());
				}
			}
		};
		ImageCaptureEngine ice = CaptureStateManager.getImageCaptureEngine();
		Collection<ImageCaptureDriver> drivers = null;
		if (ice != null) {
			Map<String, ImageCaptureDriver> mapDrivers = ice.getCaptureDrivers();
			drivers = mapDrivers.values();
		} else {
			drivers = Collections.<ImageCaptureDriver> emptyList();
		}
		ScanSourceCheckBoxMenuItem defaultMenuItem = null;
		boolean foundDefaultDriver = false;
		for (ImageCaptureDriver driver : drivers) {
			// A separator is added only once the menu already has items, so none comes before the
			// first driver's group.
			if (sources.getSubElements().length > 0) {
				sources.addSeparator();
			}
			// Recomputed for each driver, so a source ID matches only under the default driver.
			// Example: defaults driver X and source 1; a source 1 under driver Y is not
			// preselected.
			foundDefaultDriver = driver.getDriverID().equals(defaultScannerDriverName);
			for (Iterator<ImageCaptureSource> itr = driver.getCaptureSources()
					.values().iterator(); itr.hasNext();) {
				ImageCaptureSource ics = itr.next();
				ScanSourceCheckBoxMenuItem item = new ScanSourceCheckBoxMenuItem(
						ics.getSourceName());
				item.setSource(ics.getSourceId());
				item.setDriver(driver.getDriverID());
				item.addActionListener(al);
				sources.add(item);
				if (foundDefaultDriver &&
					ics.getSourceId().equals(defaultScannerSourceId)) {
					defaultMenuItem = item;
				}
			}
		}

		// defaultMenuItem stays null when no driver and source pair matched.
		mbtnScanBatchSetup.setMenu(sources, defaultMenuItem);
	}
	
	/**
	 * Sets the frame's orientation, then needs an active field, a true result from
	 * triggerFieldLostFocus and a passing validation before searching with the field's commit
	 * value. Each early return still ends the busy state through finally.
	 */
	private void btnDBLookupActionPerformed() {
		try {
			beginBusy();
			Frame parentFrame = getParentFrame();
			parentFrame.setComponentOrientation(
					LocalizationUtils.getComponentOrientation());
			
			DataField dataField = fieldEdit.getActiveField();
			if (dataField == null)
				return;

			// A false result stops the lookup before the value is read.
			if (!triggerFieldLostFocus())
				return;
	
			if (!validateField(dataField))
				return;
	
			String fieldName = dataField.getFieldName();
			// Searches with the commitValue from getDataFieldStringValue rather than the field
			// object itself.
			String fieldValue = getDataFieldStringValue(dataField).commitValue;
			// Whether the hit list always shows is taken from the active profile at each lookup,
			// so profile changes apply without rebuilding the form.
			boolean displayHitlist = CaptureStateManager.getActiveProfile()
					.getAlwaysDisplayHitList();
	
			execDBSearch(fieldName, fieldValue, displayHitlist, null, null);
		} finally {
			endBusy();
		}
	}

    /*
     * Backs the batch editing card: it fills document fields from a database lookup, deletes pages or
     * whole batches, splits documents and drives the image viewer and thumbnail strip. Most user
     * actions run between beginBusy and endBusy, with endBusy in a finally block, and show a wait
     * cursor that a finally block restores. The current batch and the showingDocumentAttachment flag
     * are shared by these actions. The flag decides whether pages come from the attachment thumbnail
     * model or from the batch itself. It also picks the thumbnail manager and the tree or thumbnail
     * model that is updated after a change.
     */

	/**
	 * Run a database lookup for the given field and copy the chosen result row into the
	 * document's fields.
	 */
	void execDBSearch(String fieldId, String fieldValue, Boolean displayHitlist, Boolean exactMatch, Integer maximumRecords) {
		// Starts as the given id so the missing-field warning can name whatever the caller passed
		// if it never resolves to a definition.
		String fieldName = fieldId;
		// A null value is searched as an empty string, so the lookup and the client extension
		// always receive a non-null value.
		if (fieldValue == null) {
			fieldValue = "";
		}

		// the field may be given by its id or by its name
		DBSearchField searchField = dbLookupProfile.getSearchFields().get(fieldId);
		// On a miss by id, the argument is treated as a field name and resolved to an id through
		// the workspace field definitions; if either the definition or its search field is
		// missing, the user is warned and nothing is searched.
		if (searchField == null) {
			FieldDefinitions fieldDefs = CaptureStateManager.getActiveBatch().getWorkspace().getFieldDefinitions();
			FieldDefinition fieldDef = fieldDefs.findByName(fieldId);
			if (fieldDef != null) {
				fieldId = fieldDef.getId();
				fieldName = fieldDef.getName();
				searchField = dbLookupProfile.getSearchFields().get(fieldId);
			}
			if (fieldDef == null || searchField == null) {
				JOptionPane.showMessageDialog(this,
						ResourceManager.getFormattedString("MSG_ERR_MISSINGSEARCHFIELD", fieldName),
						ResourceManager.getString("TXT_APPTITLE"), JOptionPane.WARNING_MESSAGE);
				return;
			}
		}

		// Omitted options fall back to the search field's entity setting and to the active
		// profile's record limit.
		if (exactMatch == null) {
			exactMatch = searchField.getEntity().isExactMatch();
		}
		if (maximumRecords == null) {
			maximumRecords = CaptureStateManager.getActiveProfile().getDBLookupMaxRecords();
		}

		// let the client extension adjust or cancel the search
		boolean cancel = false;
		DBSearchEvent searchEvent = null;
		// searchEvent is created only when a client extension exists, and every later use of it is
		// guarded by the same check. DBSearchStart may change the value and exact-match flag or
		// cancel the search.
		if (CaptureStateManager.getClientExtension() != null) {
			searchEvent = new DBSearchEvent(fieldId, fieldValue);
			searchEvent.setDisplayHitlist(displayHitlist);
			searchEvent.setExactMatch(exactMatch);
			CaptureStateManager.getClientExtension().DBSearchStart(searchEvent);
			exactMatch = searchEvent.isExactMatch();
			fieldValue = searchEvent.getMetadataValue();
			cancel = searchEvent.isCanceled();
		}
		if (cancel) {
			return;
		}

		fieldEdit.getActiveIndex();
		// The early returns above happen before the try block, so only outcomes from here on get
		// the cursor restore, refocus and action enabling in the finally block.
		Cursor previousCursor = getCursor();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			String searchID = dbLookupProfile.getId();
			DBLookupResult lookupResult = dbLookupProfile.execDBLookup(searchID, fieldId, fieldValue, exactMatch.booleanValue(), maximumRecords);
			List<DbSearchResultRow> rowResults = lookupResult.getSearchResultRows();
			// The extension sees the raw rows through DBSearchResults and may replace them,
			// cancel, or switch whether the hit list is shown.
			if (CaptureStateManager.getClientExtension() != null) {
				searchEvent.getRowResults().clear();
				searchEvent.getRowResults().addAll(rowResults);
				CaptureStateManager.getClientExtension().DBSearchResults(searchEvent);
				cancel = searchEvent.isCanceled();
				if (cancel) {
					setCursor(previousCursor);
					return;
				}
				rowResults = searchEvent.getRowResults();
				displayHitlist = searchEvent.isDisplayHitlist();
			}

			Frame parentFrame = getParentFrame();
			// With no rows the user only gets an information message, and DBSearchComplete is not
			// called on this path.
			if (0 == rowResults.size()) {
				JOptionPane pane = new JOptionPane();
				pane.setComponentOrientation(LocalizationUtils.getComponentOrientation());
				JOptionPane.showMessageDialog(parentFrame, ResourceManager.getString("MSG_NODBLOOKUPRESULTS"),
						ResourceManager.getString("TXT_APPTITLE"), JOptionPane.INFORMATION_MESSAGE);
			} else {
				List<String> values = null;
				// One row with the hit list off is applied directly; for example, three rows, or
				// one row with displayHitlist true, open the selection dialog instead.
				if (rowResults.size() <= 1 && !displayHitlist) {
					// a single result is taken directly
					values = rowResults.get(0).getResults();
				} else {
					// let the user pick a row from the hit list
					FieldDefinitions fieldDefs = CaptureStateManager.getActiveBatch().getWorkspace().getFieldDefinitions();
					DBLookupDialog dlg = new DBLookupDialog(parentFrame, true);
					dlg.setResults(lookupResult, fieldDefs);
					Rectangle hitListRect = CaptureStateManager.getClientSettings().getHitListBounds();
					// Width and height of -1 mean no bounds have been saved yet, so the dialog is
					// centred on this panel. The bounds are stored after it closes, whether it was
					// cancelled or not.
					if (hitListRect.getWidth() == -1.0 && hitListRect.getHeight() == -1.0) {
						dlg.setLocationRelativeTo(this);
					} else {
						dlg.setBounds(hitListRect);
					}
					dlg.setVisible(true);
					cancel = dlg.isCanceled();
					if (!cancel) {
						values = dlg.getSelectedResultRow().getResults();
						// The event is cut down to the chosen row so DBSearchComplete reports the
						// selection, not the whole hit list.
						if (searchEvent != null) {
							searchEvent.getRowResults().clear();
							searchEvent.getRowResults().add(dlg.getSelectedResultRow());
						}
					}
					CaptureStateManager.getClientSettings().setHitListBounds(dlg.getBounds());
				}

				if (values != null) {
					// map each result column to its capture field
					TreeMap<String, Integer> mapColNameToIndex = new TreeMap<String, Integer>();
					Integer columnIndex = 0;
					List<DbSearchFieldInfo> fieldInfoList = lookupResult.getSearchFieldInfoList();
					for (DbSearchFieldInfo fieldInfo : fieldInfoList) {
						mapColNameToIndex.put(fieldInfo.getCaptureIndexDefID(), columnIndex++);
					}

					boolean refreshFieldEdit = false;
					// Return fields whose capture field has no column are skipped. A matching
					// value is written both to the field-edit model, converted by
					// getValueForDataField, and to the active document's CaptureField. The display
					// value stays null unless the field is a picklist.
					for (DBReturnField returnField : searchField.getReturnFields().values()) {
						columnIndex = mapColNameToIndex.get(returnField.getCaptureFieldName());
						if (columnIndex != null) {
							String commitValue = values.get(columnIndex);
							DataField field = getFieldEditModel().getField(returnField.getCaptureFieldName());
							String displayValue = null;
							if (field != null) {
								Object dataFieldValue = getValueForDataField(commitValue, commitValue, field);
								field.setValue(dataFieldValue);
								refreshFieldEdit = true;
								if (field instanceof PicklistField) {
									displayValue = getDisplayValuePicklistDataField(commitValue, field);
								}
							}
							CaptureField captureField = CaptureStateManager.getActiveDocument().getFields().get(returnField.getCaptureFieldName());
							if (captureField != null) {
								captureField.setValue(commitValue);
								captureField.setDisplayValue(displayValue);
							}
						}
					}
					// Listeners are notified once, after all fields are set, instead of once per
					// field.
					if (refreshFieldEdit) {
						getFieldEditModel().fireAllFieldValuesChanged();
					}
				}

				// DBSearchComplete also runs when the dialog was cancelled, and the event then
				// carries that cancel state.
				if (CaptureStateManager.getClientExtension() != null) {
					searchEvent.setCanceled(cancel);
					CaptureStateManager.getClientExtension().DBSearchComplete(searchEvent);
				}
			}
		} catch (CaptureException ex) {
			// A CaptureException from the lookup is shown as a warning; the finally block still
			// restores the cursor and focus.
			CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, ex.getMessage(), ex, true);
			return;
		} finally {
			setCursor(previousCursor);
			fieldEdit.requestFocusInWindow();
			inDBLookupField = true;
			databaseLookupAction.setEnabled(inDBLookupField);
		}
	}

	/**
	 * endBusy is in the finally block so it is always paired with beginBusy, even if the delete
	 * throws.
	 */
	private void deleteBatchActionPerformed() {
		try {
			beginBusy();
			deleteSelectedBatches(true);
		}
		finally {
			endBusy();
		}
	}


	private void btnDeletePageActionPerformed() {
		try {
			beginBusy();

			JThumbnailView activeThumbview = getActiveThumbnailViewer();
			int [] selected = activeThumbview.getSelectedIndices();
			int selectedCount = selected.length;
			// With nothing selected the method returns at once; the outer finally still calls
			// endBusy.
			if (0 == selectedCount) {
				return;
			}

			// confirm the delete
			String message = ResourceManager.getString("MSG_PROMPTDELETEPAGE");
			// Any answer other than 0, the Yes option, leaves everything untouched.
			if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, message, ResourceManager.getString("TXT_DELETEPAGETITLE"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
				// user pressed No ... bail
				return;
			}

			// Build the list of document pages that we're going to delete
			List<CaptureDocumentPage> selectedPages = new ArrayList<CaptureDocumentPage>(selectedCount);
			for (int idxThumb = 0; idxThumb < selectedCount; idxThumb++) {
				Thumbnail thumbnail = activeThumbview.getThumbnail(selected[idxThumb]);
				// A single thumbnail from a multipage item stops the whole delete before any page
				// has been collected or changed.
				if (isThumbnailFromMultipageItem(thumbnail)) {
					CaptureStateManager.getErrorManager().showMessage(this,
							Level.WARNING,
							ResourceManager.getString("MSG_ERR_MULTIPAGEDELETE1"),
							ResourceManager.getString("MSG_ERR_MULTIPAGEDELETE2"), false);
					return;
				}
				String pageID = thumbnail.getThumbnailID();

				CaptureDocumentPage docPage;
				// Page ids resolve in the attachment model's documents while an attachment is
				// shown, otherwise in the batch.
				if (showingDocumentAttachment) {
					docPage = getAttachmentsThumbViewModel().getDocuments().findDocumentPage(pageID);
				} else {
					docPage = batch.findDocumentPage(pageID);
				}

				selectedPages.add(docPage);
			}

			// PrePageDelete may cancel the delete or change the page list. The selection is then
			// rebuilt from the remaining pages' thumbnail indices, sorted ascending and without
			// pages that are not found. For example, selection 5 and 2 with the page at 5 removed
			// becomes just 2.
			if (CaptureStateManager.getClientExtension() != null) {
				PageDeleteEvent event = new PageDeleteEvent(selectedPages);
				CaptureStateManager.getClientExtension().PrePageDelete(event);
				if (event.isCanceled() || 0 == selectedPages.size()) {
					return;
				}

				// Identify the new selected indices
				TreeSet<Integer> set = new TreeSet<Integer>();
				int thumbIdx = -1;
				for (CaptureDocumentPage thisPage : selectedPages) {
					thumbIdx = activeThumbview.findThumbnailIndex(thisPage.getPageID());
					if (thumbIdx > -1)
						set.add(thumbIdx);
				}
				selected = new int[set.size()];
				thumbIdx = 0;
				for (Integer i : set) {
					selected[thumbIdx++] = i;
				}
			}

			// check if the user is trying to delete ALL pages
			if (selected.length == activeThumbview.getItems().size()) {
				// if we're deleting an attachment, then just delete the attachment
				// otherwise delete the batch
				if (showingDocumentAttachment) {
					deleteOrRemoveDoc(false);
				} else {
					deleteSelectedBatches(false);
				}
				return;
			}

			// save the image viewer's zoom and fit mode so it can be restored
			float zoom = imageViewer.getZoom();
			ImageViewer.FitMode fitMode = imageViewer.getFitMode();

			// unload the image from the image viewer
			unloadViewerImage();

			// re-apply the old fit mode or zoom.
			if (fitMode != ImageViewer.FitMode.NONE) {
				imageViewer.setFitMode(fitMode);
			} else {
				imageViewer.setZoom(zoom);
			}

			// keep the original document list so deleted documents can be looked up by index
			List<CaptureDocument> origDocuments = new ArrayList<CaptureDocument>(batch.getDocuments());

			// Delete the document pages
			Cursor previousCursor = getCursor();
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			int[] deletedDocs;
			try {
				if (showingDocumentAttachment) {
					CaptureDocument parentDoc = selectedPages.get(0).getParentDocument();
					deletedDocs = parentDoc.deleteAttachmentPages(selectedPages, true);
				} else {
					deletedDocs = batch.deleteDocumentPages(selectedPages, true);
				}
			} catch (BatchLockException e) {
				CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, e.getMessage(), e, false);
				return;
			} catch (Exception e) {
				message = ResourceManager.getString("MSG_ERR_DELETINGPAGES");
				CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, message, e, true);
				return;
			} finally {
				setCursor(previousCursor);
			}

			// Documents emptied by the delete are removed from the batch tree model.
			if (deletedDocs.length > 0) {
				List<CaptureDocument> docsToDelete = new ArrayList<CaptureDocument>();
				for (int idx = 0; idx < deletedDocs.length; idx++) {
					docsToDelete.add(origDocuments.get(deletedDocs[idx]));
				}
				batchesTreeModel.removeDocuments(batch, docsToDelete, deletedDocs);
			}

			// update the thumbnail model
			if (showingDocumentAttachment) {
				getAttachmentsThumbViewModel().removeThumbnails(selected, deletedDocs);
			} else {
				getThumbViewModel().removeThumbnails(selected, deletedDocs);
			}

			// Rewrites the batch's items column in the tree table so the displayed page count
			// follows the delete.
			refreshItemsCol(batch);

			// set the active thumbnail for the image viewer.
			int indexToSelect = selected[0];
			if (indexToSelect >= activeThumbview.getItems().size()) {
				// we were trying to delete the last page
				indexToSelect--;
			}
			if (indexToSelect >= 0) {
				activeThumbview.setSelectedIndex(indexToSelect);
			}


		} finally {
			endBusy();
		}
	}	
	
	/**
	 * Finds the batch row under the root. The row is -1 when the path has no row in the layout,
	 * and then nothing is written.
	 */
	private void refreshItemsCol(CaptureBatch batch) {
		TreePath treePath = new TreePath(new Object[]{batchesTreeModel.getRoot(),batch});
		int ttblIndex = getBatchTreeModel().getLayout().getRowForPath(treePath);

		if (ttblIndex > -1) {
			// The layout row is a model index, so it is converted to a view index in case the
			// outline is sorted.
			ttblIndex = ttblBatch.convertRowIndexToView(ttblIndex);
			batchTreeTableModel.setValueAt(null, ttblIndex, 2);
		}
	}		


	/**
	 * Apply the given fit mode to the image viewer.
	 */
	private void fitToActionPerformed(ImageViewer.FitMode fitMode) {
		// The inner finally restores the cursor before the outer one calls endBusy.
		try {
			beginBusy();

			Cursor previousCursor = getCursor();
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try {
				imageViewer.setFitMode(fitMode);
				imageViewer.refresh();
			} finally {
				setCursor(previousCursor);
			}
		} finally {
			endBusy();
		}
	}	

	/**
	 * A flip is a 180-degree turn through rotateImage.
	 */
	private void btnFlipActionPerformed() {
		rotateImage(180);
	}

	private void btnInsertActionPerformed() {
		try {
			beginBusy();
			insertPage();
		}
		finally {
			endBusy();
		}
	}


	/**
	 * split the document at the selected thumbnail
	 */
	void splitDocument() {
		try {
			beginBusy();

			int[] selected = getActiveThumbnailViewer().getSelectedIndices();
			// Exactly one selected thumbnail is required; any other count silently does nothing.
			if (selected.length != 1)
				return;

			Thumbnail thumbnail = getActiveThumbnailViewer().getThumbnail(selected[0]);
			// Pages of a multipage item cannot be split, so the user is warned and nothing
			// changes.
			if (isThumbnailFromMultipageItem(thumbnail)) {
				CaptureStateManager.getErrorManager().showMessage(this,
						Level.WARNING,
						ResourceManager.getString("MSG_ERR_SPLITMULTI1"),
						ResourceManager.getString("MSG_ERR_SPLITMULTI2"), false);
				return;
			}

			String pageID = thumbnail.getThumbnailID();

			CaptureDocumentPage docPage = batch.findDocumentPage(pageID);
			CaptureDocument document = docPage.getParentDocument();
			int pagesInOldDocument = document.getPageCount();

			// save a copy of the document pages that are getting split.  Will
			// be used to update the thumbnail file names
			List<CaptureDocumentPage> movedPages = new ArrayList<CaptureDocumentPage>();
			List<String> oldPageIDs = new ArrayList<String>();

			// Collects the selected page and every later page. For example, in a 5-page document
			// with page index 2 selected, pages 2, 3 and 4 move to the new document.
			for (int idx = document.getPages().indexOf(docPage); idx < pagesInOldDocument; idx++) {
				CaptureDocumentPage oldPage = document.getPage(idx);
				movedPages.add(oldPage);
				oldPageIDs.add(oldPage.getPageID());
			}

			CaptureDocument newDocument = null;
			try {
				// Attachments are split through their parent document's splitAttachment; batch
				// documents are split through the batch.
				int docPageIndex = document.getPages().indexOf(docPage);
				if (showingDocumentAttachment) {
					CaptureAttachment attachment = (CaptureAttachment)document;
					newDocument = attachment.getParentDocument().splitAttachment(attachment, docPageIndex);
				} else {
					newDocument = batch.splitDocument(document, docPageIndex);
				}
			} catch (BatchLockException e) {
				CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, e.getMessage(), e, false);
				return;
			} catch (Exception e) {
				String message = showingDocumentAttachment ? ResourceManager.getString("MSG_ERR_SPLIT_ATTACH") : ResourceManager.getString("MSG_ERR_SPLIT");
				CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, message, e, true);
				return;
			}

			List<CaptureDocument> newDocuments = new ArrayList<CaptureDocument>(1);
			newDocuments.add(newDocument);
			// The new document is added to the tree model before the thumbnail files are renamed
			// and the thumbnails moved.
			batchesTreeModel.insertDocuments(newDocuments);

			if (showingDocumentAttachment) {
				attachmentsThumbnailManager.renameThumbnailFiles(movedPages, oldPageIDs);
			} else {
				thumbnailManager.renameThumbnailFiles(movedPages, oldPageIDs);
			}

			// Convert the list of moved pages to an array of thumbnail indexes
			int[] thumbnails = new int[movedPages.size()];
			int thumbnailLinearIndex = selected[0];
			for (int idx = 0; idx < thumbnails.length; idx++) {
				thumbnails[idx] = thumbnailLinearIndex++;
			}

			// In batch view the thumbnail model moves those thumbnails under the new document, and
			// the first one is selected and scrolled into view. In attachment view the tree path
			// to the new attachment is selected instead.
			if (!showingDocumentAttachment) {
				// Pass the array to the Thumbnail model to handle the "move" to the new doc
				int newDocumentIndex = newDocument.getParentBatch().getDocuments().indexOf(newDocument);
				int[] newIndicies = getThumbViewModel().moveThumbnailsToNewDocument(thumbnails, newDocumentIndex);
				getActiveThumbnailViewer().setSelectedIndex(newIndicies[0]);
				getActiveThumbnailViewer().centerIndexInWindow(newIndicies[0]);
			} else {
				CaptureAttachment attachment = (CaptureAttachment)newDocument;
				TreePath pathToSelect = new TreePath(new Object[]{batchesTreeModel.getRoot(), attachment.getParentBatch(), attachment.getParentDocument(), attachment});
				selectTreePath(pathToSelect);
			}
		} finally {
			endBusy();
		}
	}

	/**
	 * Sets the enabled, disabled, pressed and rollover icons plus the tooltip for the orientation
	 * a click would switch to.
	 */
	private void changeThumbOrientationProperties(Orientation orientation) {
		// thumb viewer is vertical -> display horizontal button
		if (orientation == Orientation.Vertical) {
			btnThumbOrientation.setToolTipText(ResourceManager.getString("TT_THUMB_ORIENT_HORIZ"));
			btnThumbOrientation.setIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_threeboxeshorizontal_16_ena.png")));
			btnThumbOrientation.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_threeboxeshorizontal_16_dis.png")));
			btnThumbOrientation.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_threeboxeshorizontal_16_act.png")));
			btnThumbOrientation.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_threeboxeshorizontal_16_hov.png")));
		}
		else {  // thumb viewer horizontal -> display vertical button
			btnThumbOrientation.setToolTipText(ResourceManager.getString("TT_THUMB_ORIENT_VERT"));
			btnThumbOrientation.setIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_threeboxesvertical_16_ena.png")));
			btnThumbOrientation.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_threeboxesvertical_16_dis.png")));
			btnThumbOrientation.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_threeboxesvertical_16_act.png")));
			btnThumbOrientation.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_threeboxesvertical_16_hov.png")));
		}
	}

	/**
	 * Any stored orientation other than Horizontal toggles to Horizontal. The new value is saved
	 * before the button and the thumbnail view are updated.
	 */
	private void btnThumbOrientationActionPerformed() {
		try {
			beginBusy();
			Orientation prevOrientation = CaptureStateManager.getClientSettings().getThumbnailOrientation();
			Orientation newOrientation = Orientation.Horizontal;
			if (prevOrientation == Orientation.Horizontal) {
				newOrientation = Orientation.Vertical;
			}

			// set the preference and update the thumbnail viewer accordingly.
			CaptureStateManager.getClientSettings().setThumbnailOrientation(newOrientation);
			// update the orientation button
			changeThumbOrientationProperties(newOrientation);

			configureThumbnailView();

			// The deferred fitToActionPerformed runs after this method has called endBusy, so it
			// makes its own beginBusy and endBusy pair.
			if (imageViewer.getFitMode() != ImageViewer.FitMode.NONE) {
				// re-apply the fit mode after the layout has been updated
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						fitToActionPerformed(imageViewer.getFitMode());
					}
				});
			}
		}
		finally {
			this.endBusy();
		}
	}

    /*
     * Handles the user actions of the batch editing panel: releasing, scanning, zooming, rotating,
     * deleting or merging documents, and duplicating a document. Each handler wraps its work in
     * beginBusy and endBusy. Where the active document may hold unsaved edits, a handler first makes
     * the focused field commit (triggerFieldLostFocus) and then validates and saves through
     * validateFieldAndSaveDocument before it acts. The tree table supplies the selection, and the
     * thumbnail view and image viewer are refreshed after changes. CaptureStateManager supplies the
     * active document, profile, error manager and optional client extension, which is notified before
     * and after removals.
     */

    /**
     * Returns false when the active field fails validation or a save fails. Because of the &&
     * chain, a failed validation skips the document save, and a failed document save skips the
     * attachment save. With no active document, nothing is checked and the result is true.
     */
    private boolean validateFieldAndSaveDocument()
    {
        boolean success = true;

        // Only validate and save when there is an active document
        if (CaptureStateManager.getActiveDocument() != null)
        {

            // No validation if the profile is set to capture only
            if (CaptureStateManager.getActiveProfile().getCaptureType() != ClientProfile.CaptureType.CAPTURE_ONLY)
            {
                DataField dataField = fieldEdit.getActiveField();
                success = validateField(dataField);
            }

            success = success && saveActiveDocument();

            // Save the attachment also, unless the capture type is capture only
            if (CaptureStateManager.getActiveAttachment() != null
                && CaptureStateManager.getActiveProfile().getCaptureType() != ClientProfile.CaptureType.CAPTURE_ONLY)
            {
                success = success && saveActiveAttachment();
            }
        }

        return success;
    }

    /**
     * Commits and validates the focused field first; on failure it puts focus back in the field
     * editor and releases nothing. It then picks the processor and job from the profile's release
     * processes, unless the selection is the unlock entry or the profile has no release processes,
     * in which case only the unlock name is passed on.
     */
    private void releaseBatchActionPerformed()
    {

        try
        {
            beginBusy();

            boolean valid = triggerFieldLostFocus();
            if (valid)
                valid = validateFieldAndSaveDocument();

            if (!valid)
            {
                if (fieldEdit.isVisible())
                    fieldEdit.requestFocusInWindow();
                return;
            }

            // These three steps must come before getSelectedBatches, so the call starts from empty
            // failed-batch lists with the flag already set.
            getFailedBatchFlag = true;
            selectedFailedBatchIDs.clear();
            failedBatches.clear();

            List<CaptureBatch> selectedBatches = getSelectedBatches(false, false);
            // Nonzero only when getSelectedBatches added ids, because the list was cleared just
            // above.
            boolean processFailedReleaseBatch = selectedFailedBatchIDs.size() > 0;

            // The release still goes ahead with no ordinary batches selected if failed batches
            // were found.
            if ((selectedBatches.size() == 0) && (!processFailedReleaseBatch))
                // Nothing to do.
                return;

            if (!autoPopulateOnRelease(selectedBatches))
                return;

                ClientProfile activeProfile = CaptureStateManager.getActiveProfile();
                ClientReleaseProcesses releases = activeProfile.getReleaseProcesses();
                String processorID = null;
                String jobID = null;
                String name = null;

                if (releases.size() > 0)
                {
                    // A failed-batch release needs an extra confirmation; any answer other than
                    // Yes (index 0) abandons the whole release.
                    if (!selectedRelease.equals(ResourceManager.getString("BTN_UNLOCK")))
                    {
                        if (processFailedReleaseBatch)
                        {
                            String message = ResourceManager.getString("MSG_RELEASE_FAILED_BATCHES");
                            if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, message,
                                ResourceManager.getString("TXT_RELEASE_FAILED_BATCHES"),
                                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE))
                            {
                                return;
                            }    
                        }
                        ClientReleaseProcess r = releases.findReleaseProcess(selectedRelease);
                        // If no process matches selectedRelease, the processor ID, job ID and name
                        // stay null and ReleaseProcess receives them that way.
                        if (r != null)
                        {
                            processorID = r.getProcessorID();
                            jobID = r.getJobID();
                            name = r.getName();
                        }
                    }
                    else
                        name = ResourceManager.getString("BTN_UNLOCK");
                }
                else
                    name = ResourceManager.getString("BTN_UNLOCK");

                // Runs synchronously on this thread, still inside the busy block, so endBusy
                // follows only after the release returns.
                new ReleaseProcess(selectedBatches, name, processorID, jobID, processFailedReleaseBatch, selectedFailedBatchIDs).run();
        }
        finally
        {
            endBusy();
        }
    }

    /**
     * Keeps every batch except those that are both locked and loaded. For example, a locked batch
     * that is not loaded is kept, and so is a loaded batch that is not locked.
     */
    private List<CaptureBatch> batchesNeedingDownload(List<CaptureBatch> batches)
    {
        List<CaptureBatch> batchesToDownload = new ArrayList<CaptureBatch>();
        for (CaptureBatch thisBatch : batches)
        {
            if (thisBatch.isLocked() && thisBatch.isLoaded())
                continue;
            batchesToDownload.add(thisBatch);
        }
        return batchesToDownload;
    }

    /**
     * Calls autoPopulateReleaseTimeFields on each batch in list order. On the first exception it
     * shows a warning with the error and returns false, so later batches are not populated and
     * nothing is released.
     */
    private boolean autoPopulateOnRelease(List<CaptureBatch> batches)
    {
        // Auto populate fields that are flagged to be populated at release time
        for (CaptureBatch thisBatch : batches)
        {
            try
            {
                thisBatch.autoPopulateReleaseTimeFields();
            }
            catch (Exception e)
            {
                String message = ResourceManager.getString("MSG_ERR_SAVEDOC_RELEASE");
                CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, message, e, true);
                return false;
            }
        }
        return true;
    }

    private void logout()
    {
        RMCApplicationContext.getRmcApplicationContext().logout();
    }

    private void btnReplaceActionPerformed()
    {

        try
        {
            beginBusy();
            replacePage();
        }
        finally
        {
            endBusy();
        }
    }

    private void btnRotateLeftActionPerformed()
    {
        // Left rotation is passed as 270, the complement of the 90 used for right rotation.
        rotateImage(270);
    }

    private void btnRotateRightActionPerformed()
    {
        rotateImage(90);
    }

    private void btnScanBatchActionPerformed()
    {

        try
        {
            beginBusy();
            // Scanning starts only after the focused field commits and the active document
            // validates and saves. Either failure skips the scan and returns focus to the field
            // editor if it is visible.
            boolean valid = triggerFieldLostFocus();
            if (valid)
            {
                valid = validateFieldAndSaveDocument();
                if (valid)
                    scanBatch();
            }
            if (!valid && fieldEdit.isVisible())
                fieldEdit.requestFocusInWindow();
        }
        finally
        {
            endBusy();
        }
    }

    private void btnScanBatchSetupActionPerformed()
    {

        try
        {
            beginBusy();
            scanBatchSetup();
        }
        finally
        {
            endBusy();
        }
    }

    private void btnZoomInActionPerformed()
    {
        // Show a waiting cursor while zooming
        Cursor previousCursor = BatchEditForm.this.getCursor();

        try
        {
            beginBusy();        
            // The refresh after zoomIn repaints the viewer at the new zoom level.
            BatchEditForm.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            imageViewer.zoomIn();
            imageViewer.refresh();
        }
        finally
        {
            BatchEditForm.this.setCursor(previousCursor);
            endBusy();
        }
    }

    private void btnZoomOutActionPerformed()
    {
        // Show a waiting cursor while zooming
        Cursor previousCursor = BatchEditForm.this.getCursor();

        try
        {
            beginBusy();        
            // Same pattern as zoom in: the wait cursor is set inside the busy block and restored
            // in finally before endBusy.
            BatchEditForm.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            imageViewer.zoomOut();
            imageViewer.refresh();
        }
        finally
        {
            BatchEditForm.this.setCursor(previousCursor);
            endBusy();
        }
    }

    /**
     * Retrieves the index within the Batch/Document/Attachment hierarchy
     * of the specified CaptureDocument
     * @param document Document to find index for
     * @return 0-based index or -1 if not found
     */
    private int childIndexWithinParent(CaptureDocument document)
    {
        // An attachment is looked up among its parent document's attachments, and a document among
        // its batch's documents, so the two kinds of index are not comparable.
        int index = -1;

        if (document instanceof CaptureAttachment)
            index = ((CaptureAttachment)document).getParentDocument().getAttachments().indexOf(document);
        else
            index = document.getParentBatch().getDocuments().indexOf(document);
        return index;            
    }

    // Deletes the selected documents/attachments, or removes the pages of a single
    // selected document into the preceding document
    private void deleteOrRemoveDoc(boolean prompt)
    {
        try
        {
            beginBusy();

            int[] selectedRows = ttblBatch.getSelectedRows();
            int numSelectedRows = selectedRows.length;
            if(numSelectedRows == 0)
                return;
            // The client extension may veto the removal before any dialog is shown; a veto is
            // logged and nothing changes.
            if (hasClientExtCanceledDeleteDocument(ttblBatch))
                return;

            CaptureDocument firstDoc = (CaptureDocument)ttblBatch.getValueAt(selectedRows[0], 0);
            boolean forAttachments = (firstDoc instanceof CaptureAttachment);

            // For a single selected document that has pages, prompt whether to
            // delete the document or remove its pages.
            boolean promptForType = ((numSelectedRows == 1) && !forAttachments && (firstDoc.getPageCount() > 0));

            // Do not offer removing pages if the doc is the first document in the batch (i.e. index = 0)
            if (promptForType)
                promptForType = (childIndexWithinParent(firstDoc) > 0); 
            
            // true: delete the doc; false: remove its pages
            boolean deleteOperation = true;
            if (promptForType)
            {
                // Ask the user whether to delete the document or remove its pages
                DeleteRemoveDialog dlg = new DeleteRemoveDialog(getParentFrame(), "", true);
                dlg.setVisible(true);
                if (dlg.isCancelled())
                    return;
                // deleteOperation stays true when no dialog is shown, so multi-row selections,
                // attachments, empty documents and first documents always take the delete path.
                deleteOperation = dlg.isDelete(); // delete = false implies remove
            }
            else if (prompt)
            {
                String message = forAttachments ? ResourceManager.getString("MSG_PROMPTDELETEATTACHMENT")
                                                : ResourceManager.getString("MSG_PROMPTDELETEDOCUMENT");

                if(JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, message,
                                                      forAttachments ? ResourceManager.getString("TXT_DELETEATTACHMENTTITLE")
                                                                     : ResourceManager.getString("TXT_DELETEDOCUMENTTITLE"),
                                                      JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE))
                    return;
            }

            if(deleteOperation)
            {
                // Make a list of the CaptureDocuments represented by the selected rows in the ttblBatch
                List<CaptureDocument> docs = new ArrayList<CaptureDocument>(numSelectedRows);
                // The indexes are recorded while the documents are still in their parent lists, so
                // updateViewsFromDeleteDocuments gets the positions they had before removal.
                int[] docIndicies = new int[numSelectedRows];
                CaptureBatch captureBatch = null;
                for(int i = 0; i < numSelectedRows; ++i)
                {
                    CaptureDocument doc = (CaptureDocument)ttblBatch.getValueAt(selectedRows[i],0);
                    if (captureBatch == null)
                        captureBatch = doc.getParentBatch();
                    docs.add(doc);
                    docIndicies[i] = childIndexWithinParent(doc);
                }
                
                // Short-circuit delete of document if we are deleting the entire batch
                if(!forAttachments && captureBatch.getDocumentCount() == docs.size())
                {
                    deleteSelectedBatches(false);
                    return;
                }

                // Zoom and fit mode are read before unloadViewerImage and reapplied after it. A
                // fit mode other than NONE takes precedence over the numeric zoom.
                float zoom = imageViewer.getZoom();
                ImageViewer.FitMode fitMode = imageViewer.getFitMode();

                // Unload any image in the viewer before deleting, then restore the fit mode or zoom
                unloadViewerImage();

                if (fitMode != ImageViewer.FitMode.NONE)
                    imageViewer.setFitMode(fitMode);
                else
                    imageViewer.setZoom(zoom);

                deleteDocuments(docs);
                updateViewsFromDeleteDocuments(captureBatch, docs, docIndicies);

                // Client Extension: Document Removal Event
                if (CaptureStateManager.getClientExtension() != null)
                {
                    if (forAttachments)
                    {
                        AttachmentRemoveEvent event = new AttachmentRemoveEvent(AttachmentRemoveEvent.EVENTTYPE_DELETE,
                            (List)docs);
                        CaptureStateManager.getClientExtension().AttachmentRemoved(event);
                    }
                    else
                    {
                        DocumentRemoveEvent event = new DocumentRemoveEvent(DocumentRemoveEvent.EVENTTYPE_DELETE, docs);
                        CaptureStateManager.getClientExtension().DocumentRemoved(event);
                    }
                }
            }
            else
            {
                // Remove page: since it should be true that selectedRows length is 1; we will use the
                // first row element in move operation.
                CaptureDocument doc = (CaptureDocument)ttblBatch.getValueAt(selectedRows[0], 0);
                int docIndex = doc.getParentBatch().getDocuments().indexOf(doc);
                // The document's first page maps to a linear thumbnail index, and its pages follow
                // in order. For example, first page at 7 with 3 pages gives thumbnails 7, 8 and 9.
                int linearThumbIndex = getThumbViewModel().toLinearIndex(docIndex, 0);
                int pageCount = doc.getPageCount();
                int[] thumbnails = new int[pageCount];
                for(int idx = 0; idx < pageCount; ++idx)
                    thumbnails[idx] = linearThumbIndex + idx;

                // Move the document's pages after the thumbnail that precedes the
                // document's first page, i.e. into the previous document
                Thumbnail dropLocation = (Thumbnail)thumbView.getItems().get(linearThumbIndex-1);
                CaptureDocument toDocument = moveThumbnails(thumbnails, dropLocation, true);
                // The extension is told about the removal only when moveThumbnails returns a
                // target document.
                if (!forAttachments && toDocument != null && CaptureStateManager.getClientExtension() != null)
                {
                    List<CaptureDocument> docs = new ArrayList<CaptureDocument>();
                    docs.add(doc);
                    DocumentRemoveEvent event = new DocumentRemoveEvent(DocumentRemoveEvent.EVENTTYPE_REMOVE,
                        docs, toDocument);
                    CaptureStateManager.getClientExtension().DocumentRemoved(event);
                }
            }
        }
        finally
        {
            endBusy();
        }
    }

    /**
     * Builds the event from the current tree-table selection; returns true only when a client
     * extension exists and sets the event's canceled state.
     */
    private boolean hasClientExtCanceledDeleteDocument(TreeTableOutline batchTreeTable)
    {
        if (CaptureStateManager.getClientExtension() != null)
        {
            PreDocumentRemoveEvent event = new PreDocumentRemoveEvent(getSelectedDocuments(batchTreeTable));
            CaptureStateManager.getClientExtension().PreDocumentRemove(event);
            if (event.isCanceled())
            {
                CaptureStateManager.getErrorManager().logMessage(Level.FINER, "PreDocumentRemoveEvent canceled by client extension script.");
                return true;
            }
        }
        return false;
    }

    /**
     * Rows whose column-0 value is not a CaptureDocument are skipped, and each document kept is
     * logged at FINER with its title and batch name.
     */
    private List<CaptureDocument> getSelectedDocuments(TreeTableOutline treeTableOutline)
    {
        List<CaptureDocument> documents = new ArrayList<CaptureDocument>();
        for (int selectedRow : treeTableOutline.getSelectedRows())
        {
            Object document = treeTableOutline.getValueAt(selectedRow, 0);
            if (document instanceof CaptureDocument)
            {
                CaptureDocument doc = (CaptureDocument)document;
                CaptureStateManager.getErrorManager().logMessage(Level.FINER,
                    "document:" + doc.getTitle() + " Batch:" + doc.getParentBatch().getBatchName());
                documents.add(doc);
            }
        }
        return documents;
    }

    // Duplicates the active document into one or more new documents of the same batch,
    // either with all pages or with the selected pages only.
    private void duplicateDocument()
    {

        try
        {
            beginBusy();

            // The && skips validateFieldAndSaveDocument when the focused field fails to commit;
            // either failure returns focus to the field editor.
            if (!(triggerFieldLostFocus() && validateFieldAndSaveDocument()))
            {
                if (fieldEdit.isVisible())
                    fieldEdit.requestFocusInWindow();
                return;
            }

            // Exactly one document must be selected in the tree table
            int[] selectedRows = ttblBatch.getSelectedRows();
            if (selectedRows.length != 1)
                return;

            // determine number of selected thumbs
            int[] selected = thumbView.getSelectedIndices();
            if (selected.length < 1)
                return;

            // determine if the first selected thumb is representative of an
            // attachment/metadata or non-pdf data
            Thumbnail thumb = thumbView.getThumbnail(selected[0]);
            // If the first selected thumbnail comes from a multipage item, the selected-pages
            // option is disabled, so the whole document is copied.
            boolean isNonImage = isThumbnailFromMultipageItem(thumb);

            // Prompt the user for the number of copies we are to make; keep metadata check box and option for duplicating
            // selected or all pages.
            DuplicateDocumentDialog dlg = new DuplicateDocumentDialog(getParentFrame());
            // disable the selected pages only option if the first selected is an attachment of metadata
            dlg.setSelectedPagesOptionEnabled(!isNonImage);
            // The dialog is told that several pages are selected only for image thumbnails with at
            // least two selected.
            dlg.setMultiplePagesSelected(((!isNonImage) && (selected.length > 1)));
            dlg.setVisible(true);
            if (dlg.isCanceled())
                return;

            Cursor previousCursor = BatchEditForm.this.getCursor();
            BatchEditForm.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try
            {
                CaptureDocument document = CaptureStateManager.getActiveDocument();
                List<CaptureDocument> newDocuments = null;
                // Left empty unless the selected-pages option is chosen; that same list goes to
                // both duplicateDocument and duplicateThumbnailsForPages.
                List<String> pageIDs = new ArrayList<String>();

                try
                {
                    if (dlg.isDuplicateSelectedPages())
                    {
                        // Only the selected pages are to be duplicated; collect the
                        // thumbnail ids of the selected thumbs into pageIDs
                        List<Thumbnail> thumbs = thumbView.getSelectionModel().getSelection();
                        for (Thumbnail t : thumbs)
                        {
                            String pageID = t.getThumbnailID();
                            pageIDs.add(pageID);
                        }
                    }

                    // Duplicate document performed in all cases 
                    newDocuments = batch.duplicateDocument(document, pageIDs,
                        dlg.isKeepMetadataValues(), dlg.getNumberOfCopies());
                } catch (BatchLockException e)
                {
                    // A lock failure shows the exception's own message, while any other failure
                    // shows a formatted message naming the source document. Both return with no
                    // view changes.
                    CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, e.getMessage(), e, false);
                    return;
                } catch (Exception e)
                {
                    String message = ResourceManager.getFormattedString("MSG_ERR_DUPLICATE", document.getTitle());
                    CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, message, e, true);
                    return;
                }

                // Add copy to thumb view
                if ((newDocuments != null) && (newDocuments.size() > 0))
                {

                    // Duplicate the thumbnails of the source document for the pages of each new document
                    List<CaptureDocumentPage> newPages = new ArrayList<CaptureDocumentPage>();
                    // Thumbnails are copied from the source document for each new document before
                    // the views are updated, and all new pages are collected so one
                    // updateViewsFromInsert call covers every copy.
                    for (CaptureDocument newDoc : newDocuments)
                    {
                        thumbnailManager.duplicateThumbnailsForPages(document,
                            pageIDs, newDoc.getPages());
                        newPages.addAll(newDoc.getPages());
                    }
                    updateViewsFromInsert(newDocuments, newPages);
                }
            } finally
            {
                // This inner finally restores the cursor before the outer finally calls endBusy.
                BatchEditForm.this.setCursor(previousCursor);
            }
        } finally
        {
            endBusy();
        }
    }

    /**
     * Utility method to delete a list of documents or attachments
     *
     * @param documents
     * @return true if deleted, false otherwise.
     */
    private boolean deleteDocuments(List<CaptureDocument> documents)
    {
        // An empty list returns true without touching the batch or the cursor.
        boolean deleted = true;

        if(documents.size() > 0)
        {
            Cursor previousCursor = BatchEditForm.this.getCursor();
            BatchEditForm.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // The first element decides the kind of list: if it is an attachment, the whole list
            // is removed through that attachment's parent document.
            boolean containsAttachments = (documents.get(0) instanceof CaptureAttachment);
            
            try
            {
                if (containsAttachments)
                {
                    ((CaptureAttachment)documents.get(0)).getParentDocument().deleteAttachments(documents);                    
                }
                else 
                    batch.deleteDocuments(documents);

            } catch (BatchLockException e)
            {
                deleted = false;
                CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, e.getMessage(), e, false);
            } catch (Throwable e)
            {

                deleted = false;

                if (containsAttachments)
                    CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, ResourceManager.getString("MSG_ERR_DELETEATTACHMENT"), e, true);
                else
                    CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, ResourceManager.getString("MSG_ERR_DELETEDOC"), e, true);
             } finally
            {
                // The cursor is restored whether the deletion succeeded or failed.
                BatchEditForm.this.setCursor(previousCursor);
            }
        }
        return deleted ;
    }

    /*
     * Backs the batch editing screen. It deletes the batches selected in the batch tree table, moves
     * between documents, document pages and attachment pages of the active batch, and passes field
     * focus, key and picklist events from the FieldEdit form to the optional client extension held by
     * CaptureStateManager. Navigation reads shared state: the tree selection, the active batch field,
     * and CaptureStateManager's active document, page and attachment. Most handlers wrap their work in
     * beginBusy and a finally that calls endBusy, so every exit, including early returns, ends the
     * busy state. Field exit runs its steps in a fixed order: extension notification, validation,
     * child picklist refresh, change notification, and finally an optional move to the adjacent
     * document.
     *
     * This class extends CardPanel and represents the  Edit Form
     */

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="event handlers">

    /**
     * Deletes the selected list of batches from the tree.
     * <br>This method prompts the user for confirmation before deleting the batches.
     * @param promptUser prompt user for confirmation before deleting the batch.
     */
    private void deleteSelectedBatches(boolean promptUser) {
        // The outer finally pairs beginBusy with endBusy on every path out, including the early
        // returns for an empty selection or a cancelled extension event.
        try {
            this.beginBusy();

            // The arguments false, true leave out batches in the processing state but keep
            // unlocked ones. A selected document row adds its parent batch, at most once.
            List<CaptureBatch> selectedBatches = getSelectedBatches(false, true);
            if (selectedBatches.size() == 0) {
                return;
            }
            // The client extension receives the same list object that is deleted below, so it may
            // drop entries. A list it empties stops the delete just as a cancel does.
            if (CaptureStateManager.getClientExtension() != null) {
                BatchDeleteEvent event = new BatchDeleteEvent(selectedBatches);
                CaptureStateManager.getClientExtension().PreBatchDelete(event);
                if (event.isCanceled() || selectedBatches.isEmpty()) {
                    return;
                }

                // the CE has asked not to prompt the user, modify the flag
                if (promptUser && !event.isPromptUser()) {
                    // The extension can only switch the prompt off. It cannot turn the prompt on
                    // when the caller passed false.
                    promptUser = false;
                }
            }

            JRootPane rootPane = SwingUtilities.getRootPane(this);
            boolean okayToDelete = true;
            if (promptUser) {
                String sMessage = ResourceManager.getString("MSG_DELETEBATCH");  //NOI18N

                // More than ten names are joined with commas instead of newlines, so the dialog
                // stays a readable size.
                String sSeparator = (selectedBatches.size() > 10 ? ", " : "\n");  //NOI18N

                int i;
                // A newline starts every group of ten names. With 25 batches, names 0, 10 and 20
                // begin new lines, each after a ", " separator. After the hundredth name (i = 99),
                // " ..." is added and the remaining names are left out.
                for (i = 0; i < selectedBatches.size(); i++) {
                    CaptureBatch batch = selectedBatches.get(i);
                    if (i > 0) {
                        sMessage += sSeparator;
                    }
                    if ((i % 10) == 0) {
                        sMessage += "\n";  //NOI18N
                    }

                    sMessage += batch.getBatchName();

                    if (i >= 99) {
                        sMessage += " ...";  //NOI18N
                        break;
                    }
                }

                // The shaded glass pane dims the window only while the question is shown. It is
                // hidden in the inner finally after a delete, or in the else branch further down
                // when the user declines.
                ShadedGlassPane sgp = new ShadedGlassPane();
                rootPane.setGlassPane(sgp);
                rootPane.getGlassPane().setVisible(true);
                // show message dialog
                okayToDelete
                        = JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this,
                                        sMessage,
                                        ResourceManager.getString("TXT_DELETEBATCHESTITLE"), //NOI18N
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.QUESTION_MESSAGE);
            }


            if (okayToDelete) {
                // Zoom and fit mode are saved here and reapplied after the active batch is cleared
                // and the views refreshed. A fit mode other than NONE takes priority over the
                // saved zoom.
                float zoom = imageViewer.getZoom();
                ImageViewer.FitMode fitMode = imageViewer.getFitMode();

                // The selection is non-empty here, because selectedBatches came from it and was
                // not empty, so index 0 exists.
                int firstSelectedRow = ttblBatch.getSelectedRows()[0];
                Object firstBatchSelected = null;
                Object objFirstSelected =
                        getBatchTreeModel().getLayout().getPathForRow(firstSelectedRow).getLastPathComponent();
                int firstBatchRow = -1;
                if (objFirstSelected instanceof CaptureDocument) {
                    firstBatchSelected = ((CaptureDocument) objFirstSelected).getParentBatch();
                    // A document row is turned into its batch's row by subtracting its child index
                    // plus one. For example, a document at child index 2 on row 7 gives batch row
                    // 4, since the batch sits on row 4 with its children on rows 5, 6 and 7.
                    firstBatchRow = firstSelectedRow
                            - batchesTreeModel.getIndexOfChild(firstBatchSelected, objFirstSelected) - 1;
                } else {
                    firstBatchSelected = objFirstSelected;
                    firstBatchRow = firstSelectedRow;
                }


                try {
                    // Before deleting, deactivate image viewer (release lock
                    // on any image that may be loaded into it)
                    unloadViewerImage();

                    // stop any background thumbnail creation
                    thumbnailManager.stopThumbnailCreation(true, false);
                    attachmentsThumbnailManager.stopThumbnailCreation(true, false);

                    // The result reports which batches were actually deleted and at which indexes.
                    // Only those rows are removed from the tree; batches that failed stay listed,
                    // and all their errors appear in one warning.
                    DeleteBatchesResult dbr = CaptureStateManager.getBatches().deleteBatches(selectedBatches);
                    if (dbr.getBatchesDeleted().size() > 0) {
                        batchesTreeModel.removeBatches(dbr.getBatchesDeleted(), dbr.getIndexesDeleted());
                    }

                    if (dbr.getErrorsString().length() > 0) {
                        CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING,
                                ResourceManager.getString("MSG_ERR_DELETEBATCHES"),  //NOI18N
                                dbr.getErrorsString(), true);
                    }
                } finally {
                    // The glass pane was only installed on the prompt path, so it is only hidden
                    // on that path.
                    if (promptUser) {
                        rootPane.getGlassPane().setVisible(false);
                    }
                }
                // The active batch is cleared before updateViews(null, false), so the views show
                // nothing until the deferred reselection below picks a batch.
                setActiveBatch(null);
                updateViews(null, false);
                ttblBatch.requestFocusInWindow();
                if (fitMode != ImageViewer.FitMode.NONE) {
                    imageViewer.setFitMode(fitMode);
                } else {
                    imageViewer.setZoom(zoom);
                }

                final Object fnlFirstBatchSelected = firstBatchSelected;
                final int fnlFirstBatchRow = firstBatchRow;
                // The reselection is deferred with invokeLater so it runs after the current event
                // finishes, when the tree table's row count reflects the removed rows.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // If the first selected batch is still in the root list because its delete
                        // failed, the selection is left as it is.
                        if (batchesTreeModel.getRoot().indexOf(fnlFirstBatchSelected) > -1) {
                            return;
                        }
                        int rowIdx = fnlFirstBatchRow;
                        int rowCount = ttblBatch.getRowCount();
                        // The saved row is clamped to the last remaining row. With 5 rows left and
                        // a saved row of 7, row 4 is selected. With no rows left, rowIdx becomes
                        // -1 and nothing is selected.
                        if (rowIdx > (rowCount - 1)) {
                            rowIdx = rowCount > 0 ? rowCount - 1 : -1;
                        }
                        if (rowIdx > -1) {
                            Object objToSelect =
                                    getBatchTreeModel().getLayout().getPathForRow(rowIdx).getLastPathComponent();
                            // A document row found at that index is replaced by its parent, so a
                            // batch is always what gets selected.
                            if (objToSelect instanceof CaptureDocument) {
                                objToSelect = ((CaptureDocument) objToSelect).getParentBatch();
                            }
                            selectBatchInTree((CaptureBatch) objToSelect, false);
                        }
                    }
                });

                // The label is refreshed here because the row count dropped when batches were
                // removed from the tree model.
                lblNumOfBatches.setText(getNumberOfBatchesDisplayedCurrently());

            } else if (promptUser) {
                rootPane.getGlassPane().setVisible(false);
            }
        } finally {
            this.endBusy();
        }
    }

    private String getNumberOfBatchesDisplayedCurrently() {
        //if the maximum number of batches is reached
        int maxBatches = CaptureStateManager.getClientSettings().getMaxBatches();
        // The count is of table rows, which includes expanded document rows, not just batches.
        // With a maximum of 100 and 100 rows shown, the MAX text is appended to the count.
        if (ttblBatch.getRowCount() >= maxBatches) {
            return ResourceManager.getFormattedString("BATCH_DISPLAYED", Integer.valueOf(ttblBatch.getRowCount()))
                    + ResourceManager.getString("MAX");
        }

        return ResourceManager.getFormattedString("BATCH_DISPLAYED", Integer.valueOf(ttblBatch.getRowCount()));
    }

    /**
     * Deletes the specified batch from the tree
     *
     * @param batch the batch to delete
     * @return true if the batch was deleted from server, false otherwise
     */
    private boolean deleteBatch(CaptureBatch batch) {
        // The result tells the caller whether to treat the batch as gone. A lock failure leaves it
        // false, while any other failure is shown as a formatted message naming the batch.
        boolean deletedFromServer = false;
        String batchName = batch.getBatchName();
        // The cursor that was showing is restored in the finally, together with endBusy, whether
        // the delete succeeded or threw.
        Cursor previousCursor = this.getCursor();
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            this.beginBusy();

            CaptureStateManager.getBatches().deleteBatch(batch);
            deletedFromServer = true;
        } catch (BatchLockException ex) {
            CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, ex.getMessage(), ex, false);
        } catch (Exception ex) {
            String message = MessageFormat.format(ResourceManager.getString("MSG_ERR_DELETINGBATCH"), ex.getMessage(),
                    batchName);
            CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, message, ex, true);
            // if it was an IOException, then we might have successfully
            // deleted it, try to remove it forcefully.
            //
            // any other exception is fatal and we will stay in previous state
            if (ex instanceof IOException) {
                deletedFromServer = true;
            }
        } finally {
            this.setCursor(previousCursor);
            this.endBusy();
        }

        return deletedFromServer;
    }


    /**
     * Implementation of FieldListener. This method is called when a Picklist type has been selected
     *
     * @param event the field event
     */
    public void fieldPicklistSelected(FieldEvent event) {
        // An event without a field is ignored, so the cursor and busy state are only touched when
        // there is work to do.
        DataField dataField = event.getField();
        if (dataField == null) {
            return;
        }
        Cursor previousCursor = this.getCursor();
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            this.beginBusy();
            // Any failure while refreshing the child picklists is shown as a picklist retrieval
            // error, including a field that is not a PicklistField. The busy state and cursor are
            // still restored.
            updateChildPicklists((PicklistField) dataField, true);
        } catch (Exception e) {
            CaptureStateManager.getErrorManager().showMessage(this, Level.SEVERE,
                    ResourceManager.getString("MSG_ERR_RETRIEVEPICKLISTS"), e, true);
        } finally {
            this.setCursor(previousCursor);
            this.endBusy();
        }
    }

    /**
     * Implementation of FieldListener. This method is called when focus enters a field
     *
     * @param event the field event
     */
    public void fieldEnter(FieldEvent event) {
        // The value is read before the field is refilled from the capture field, so a change
        // caused by that refill can be detected below.
        Object initialValue = event.getField().getValue();

        // find out if the field is in db lookup
        inDBLookupField = false;
        if (dbLookupProfile != null) {
            String fieldName = event.getField().getFieldName();
            // A field counts as a lookup field when the profile's search-field map has an entry
            // under its name. Without a profile, the lookup action stays disabled.
            inDBLookupField = (dbLookupProfile.getSearchFields().get(fieldName) != null);
        }
        databaseLookupAction.setEnabled(inDBLookupField);

        // The extension sees the event before the field's value is replaced from the capture
        // field.
        if (CaptureStateManager.getClientExtension() != null) {
            CaptureStateManager.getClientExtension().FieldGotFocus(event);
        }

        // get the capture field
        CaptureField captureField =
                CaptureStateManager.getActiveDocument().getFields().get(event.getField().getFieldName());

        // get the value to set to the data field
        Object editableValue = getValueForDataField(captureField, event.getField());

        // set the value in the field
        event.getField().setValue(editableValue);

        // Listeners are told only when the refill really altered the value. Null and non-null
        // count as different, and two non-null values are compared with equals. The index passed
        // is the field's position in the model's field list.
        Object newValue = event.getField().getValue();

        // check if the value changed
        if (((newValue != null) && (initialValue == null))
                || ((newValue == null) && (initialValue != null))
                || ((newValue != null) && (initialValue != null) && (!initialValue.equals(newValue)))) {

            getFieldEditModel().fireFieldValueChanged(getFieldEditModel().getFields().indexOf(event.getField()));
        }
    }

    private boolean stringValueChanged(String before, String after) {
        // A null-aware inequality: null against "" counts as changed, while two nulls or two equal
        // strings do not.
        return ((before == null) && (after != null))
                || ((before != null) && (after == null))
                || ((before != null) && (after != null) && (!after.equals(before)));
    }

    public void fieldExit(FieldEvent event) {
        try {
            this.beginBusy();

            DataField dataField = event.getField();
            // get the capture field
            CaptureField captureField =
                    CaptureStateManager.getActiveDocument().getFields().get(dataField.getFieldName());
            // Both the commit value and the display value are taken before the extension and
            // validation run, so changes made by either of them are detected afterwards.
            String prevCaptureCommitValue = captureField.getValue();
            String prevCaptureDisplayValue = captureField.getDisplayValue();

            Object prevDataFieldValue = dataField.getValue();

            // notify the client extension that the field lost focus
            if (CaptureStateManager.getClientExtension() != null) {
                CaptureStateManager.getClientExtension().FieldLostFocus(event);

                // A cancel from the extension leaves focus and values as they are. The finally
                // still ends the busy state.
                if (event.getCancel()) {
                    return;
                }
            }

            // A failed validation cancels the event and returns focus to the form, so no picklist
            // refresh or document move happens.
            if (!validateField(dataField)) {
                //stop processing and focus remains on invalid field
                event.setCancel(true);
                //completes usecase of a listener returning cancel=true, and not the validation (this returns boolean)
                fieldEdit.requestFocusInWindow();

                return;
            }

            // Leaving a field that passed validation always ends lookup mode, whatever field comes
            // next.
            inDBLookupField = false;
            databaseLookupAction.setEnabled(false);

            Object newDataFieldValue = dataField.getValue();
            String newCommitValue = captureField.getValue();
            String newDisplayValue = captureField.getDisplayValue();

            boolean dataFieldValueChanged = ((prevDataFieldValue == null) && (newDataFieldValue != null))
                    || ((prevDataFieldValue != null) && (newDataFieldValue == null))
                    || ((prevDataFieldValue != null) && (newDataFieldValue != null)
                    && (!newDataFieldValue.equals(prevDataFieldValue)));

            // The capture field counts as changed when either its commit value or its display
            // value differs from before.
            boolean captureFieldValueChanged = stringValueChanged(prevCaptureCommitValue, newCommitValue);
            captureFieldValueChanged = captureFieldValueChanged
                    || stringValueChanged(prevCaptureDisplayValue, newDisplayValue);

            boolean picklistsChanged = false;
            // Update the child picklists if value or display value of current picklist changed,
            // otherwise don't process the child picklists

            Cursor previousCursor = this.getCursor();
            // The wait cursor covers only the picklist work and is restored in the inner finally.
            // A picklist error is reported as SEVERE, but the rest of the exit steps still run.
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            try {
                // only try updating child picklists if current field is a picklist
                if ((dataFieldValueChanged || captureFieldValueChanged) && (dataField instanceof PicklistField)) {
                    // only need to update child picklists if current field
                    // value changed
                    updateChildPicklists((PicklistField) dataField, true);
                }

                // Every picklist field is refilled from the capture field, even when nothing
                // changed, so the value shown matches the capture field after its children were
                // refreshed.
                if (dataField instanceof PicklistField) {
                    Object editableValue = getValueForDataField(captureField, event.getField());
                    event.getField().setValue(editableValue);
                }
            } catch (Exception e) {
                CaptureStateManager.getErrorManager().showMessage(this, Level.SEVERE,
                        ResourceManager.getString("MSG_ERR_RETRIEVEPICKLISTS"), e, true);
            } finally {
                this.setCursor(previousCursor);
            }

            if (picklistsChanged) {
                getFieldEditModel().fireAllFieldValuesChanged();
            } else if (dataFieldValueChanged) {
                // Only the active field's position is reported changed, and only when the data
                // field's own value differed.
                getFieldEditModel().fireFieldValueChanged(fieldEdit.getActiveIndex());
            }

            // check if we are going in reverse or forward direction using the tab key
            // (traversal direction 1 = forward, 2 = backward)
            if (fieldEdit.isLastFieldActive() && (event.getTraversalDirection() == 1)) {
                //check if we are moving forward using the tab key and focus is on the last field in the form
                CaptureDocument nextDoc = getNextDocument();
                // Tabbing past the last field makes the next document active, rebuilds the views
                // around fieldEdit and focuses its first field. In the batch's last document,
                // cancelling keeps focus where it is.
                if (nextDoc != null) {
                    //go to first field in the next document
                    this.setActiveDocument(nextDoc, true);
                    this.updateViews(fieldEdit, false);
                    fieldEdit.setActiveField(0);
                } else {
                    //active field does not change since there are no next document in the batch
                    //cancel event
                    event.setCancel(true);
                }
            } else if (fieldEdit.isFirstFieldActive() && (event.getTraversalDirection() == 2)) {
                //check if we are moving reverse using shift + the tab key and focus is on the first field in the form
                CaptureDocument prevDoc = getPrevDocument();
                if (prevDoc != null) {
                    //go to last field in the previous document
                    this.setActiveDocument(prevDoc, true);
                    this.updateViews(fieldEdit, false);
                    // The last field index is the field count minus one. With 8 fields, focus goes
                    // to index 7 of the previous document.
                    fieldEdit.setActiveField(fieldEdit.getModel().getFieldCount() - 1);
                } else {
                    //active field does not change since there are no previous document in the batch
                    event.setCancel(true);
                }
            }
        } finally {
            this.endBusy();
        }
    }

    public void fieldKeyEvent(FieldEvent event) {
        try {
            this.beginBusy();
            // Key events are only passed to the client extension; nothing else is done with them
            // here.
            if (CaptureStateManager.getClientExtension() != null) {
                CaptureStateManager.getClientExtension().FieldProcessKey(event);
            }
        } finally {
            this.endBusy();
        }
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="class methods">  

    /**
     * Returns the tree table model associated with the batch tree 
     * @return OutlineModel tree table model associated with the batch tree
     */
    private OutlineModel getBatchTreeModel() {
        return batchTreeTableModel;
    }

    /**
     * Returns the list of batches selected in the batch group tree
     * @return List selected batches
     */
    private List<CaptureBatch> getSelectedBatches(boolean includeProcessing, boolean includeUnlocked) {
        // Rows are read in selection order. The result keeps that order, with each batch added at
        // most once through the document-row check.
        List<CaptureBatch> selectedBatches = new java.util.ArrayList();

        CaptureBatch captureBatch;

        int[] selectedRows = ttblBatch.getSelectedRows();
        for (int rowIdx = 0; rowIdx < selectedRows.length; rowIdx++) {
            Object object = ttblBatch.getValueAt(selectedRows[rowIdx], 0);
            captureBatch = null;

            // A batch row yields itself. A document row yields its parent only if the parent is
            // not yet in the result. The check looks only at the result list, so a parent that was
            // filtered out is examined again for each of its selected documents.
            if (object instanceof CaptureBatch) {
                captureBatch = (CaptureBatch) object;
            } else if (object instanceof CaptureDocument) {
                CaptureDocument doc = (CaptureDocument) object;
                CaptureBatch parentBatch = doc.getParentBatch();
                if (!selectedBatches.contains(parentBatch)) {
                    captureBatch = parentBatch;
                }
            }

            if (captureBatch != null) {
                if (includeProcessing
                        || (captureBatch.getBatchEntityState().intValue() != CaptureBatch.BATCH_ENTITY_STATE_PROCESSING)) {
                    // Unlocked batches are kept only when includeUnlocked is true. Locked ones
                    // always pass this check.
                    if (includeUnlocked || captureBatch.isLocked()) {
                        selectedBatches.add(captureBatch);
                    }
                } 
                // if the Getfailed button is not activated, selected failed batches will not be added to expected list
                if ((getFailedBatchFlag) && (captureBatch.getBatchEntityState().intValue() == CaptureBatch.BATCH_ENTITY_STATE_ERROR))
                {
                    selectedFailedBatchIDs.add(captureBatch.getBatchId());
                    failedBatches.add(captureBatch);
                }
                
            }
        }

        // Clearing the flag here makes failed-batch recording apply to one selection read only.
        getFailedBatchFlag = false;
        return selectedBatches;
    }

    private CaptureDocument getNextDocument() {
        // if a document exists in the current batch after the
        // active document return it
        // or null if no document was found
        CaptureDocument nextDoc = null;
        if (batch != null) {
            // If the active document is not in this batch, indexOf gives -1 and no next document
            // is returned.
            int index = batch.getDocuments().indexOf(CaptureStateManager.getActiveDocument());
            if (index > -1) {
                if ((index + 1) < batch.getDocuments().size()) {
                    nextDoc = batch.getDocuments().get(index + 1);
                }
            }
        }

        return nextDoc;
    }

    private CaptureDocument getPrevDocument() {
        // if a document exists in the current batch before the
        // active document return it
        // or null if no document was found
        CaptureDocument prevDoc = null;
        if (batch != null) {
            int index = batch.getDocuments().indexOf(CaptureStateManager.getActiveDocument());
            // The check index > 0 covers both the first document and a document that is not in
            // this batch.
            if (index > 0) {
                prevDoc = batch.getDocuments().get(index - 1);
            }
        }

        return prevDoc;
    }

    private CaptureDocumentPage getNextPage() {
        // if a page exists in the current document after the
        // active page, return it or null otherwise
        // @note if current page is the last page of the current document,
        //       then get first page of next document

        CaptureDocumentPage nextPage = null;
        CaptureDocument currDoc = CaptureStateManager.getActiveDocument();
        if (currDoc != null) {
            // At the end of a document, this moves on to the next document's first page. For
            // example, on page 3 of 3 it returns page 0 of the next document, or null in the last
            // document.
            int index = currDoc.getPages().indexOf(CaptureStateManager.getActiveDocumentPage());
            if (index > -1) {
                if ((index + 1) < currDoc.getPages().size()) {
                    nextPage = currDoc.getPages().get(index + 1);
                } else {
                    currDoc = getNextDocument();
                    if (currDoc != null) {
                        nextPage = currDoc.getPage(0);
                    }
                }
            }
        }

        return nextPage;
    }

    private CaptureDocumentPage getPrevPage() {
        // if a page exists in the current document before the
        // active page, return it or null otherwise
        // @note if current page is the first page of the current document,
        //       then get last page of prev document

        CaptureDocumentPage prevPage = null;
        CaptureDocument currDoc = CaptureStateManager.getActiveDocument();
        if (currDoc != null) {
            int index = currDoc.getPages().indexOf(CaptureStateManager.getActiveDocumentPage());
            if (index > -1) {
                if (index > 0) {
                    prevPage = currDoc.getPages().get(index - 1);
                } else {
                    currDoc = getPrevDocument();
                    if (currDoc != null) {
                        // At the start of a document, this moves back to the last page of the
                        // previous document, found as its page count minus one.
                        prevPage = currDoc.getPage(currDoc.getPageCount() - 1);
                    }
                }
            }
        }

        return prevPage;
    }

    private CaptureDocumentPage getNextAttachmentPage() {
        // if a page exists in the current attachment after the
        // active page, return it or null otherwise
        CaptureDocumentPage nextPage = null;
        CaptureAttachment currAttach = CaptureStateManager.getActiveAttachment();
        // Unlike document pages, attachment navigation stops at the attachment's own first and
        // last page and never moves to another attachment.
        if (currAttach != null) {
            int index = currAttach.getPages().indexOf(CaptureStateManager.getActiveAttachmentPage());
            if (index > -1) {
                if ((index + 1) < currAttach.getPages().size()) {
                    nextPage = currAttach.getPages().get(index + 1);
                }
            }
        }

        return nextPage;
    }

    private CaptureDocumentPage getPrevAttachmentPage() {
        // if a page exists in the current attachment before the
        // active page, return it or null otherwise
        CaptureDocumentPage prevPage = null;
        CaptureAttachment currAttach = CaptureStateManager.getActiveAttachment();
        if (currAttach != null) {
            int index = currAttach.getPages().indexOf(CaptureStateManager.getActiveAttachmentPage());
            if (index > -1) {
                if (index > 0) {
                    prevPage = currAttach.getPages().get(index - 1);
                }
            }
        }

        return prevPage;
    }

    /**
     * Trigger the FieldGotFocus event on click of Next or Previous button in Capture Screen
     * or Keyboard shortcut
     */
    private void triggerFieldGotFocus() {
        //avoid exception during back of the scenes events (ex capture refresh, database lookup)
        if (fieldEdit.getActiveField() == null) {
            return;
        }

        // The event is built directly with direction 0, which separates button or shortcut
        // navigation from tab traversal, where fieldExit checks 1 for forward and 2 for backward.
        FieldEvent event = new FieldEvent(fieldEdit, fieldEdit.getActiveField());
        // no traversal direction
        event.setTraversalDirection(0);

        if (CaptureStateManager.getClientExtension() != null) {
            CaptureStateManager.getClientExtension().FieldGotFocus(event);
        }
    }

    /**
     * Trigger the FieldLostFocus event on click of Next or Previous button in Capture Screen
     * or Keyboard shortcut
     *
     * @return false if the client extension cancelled the event, true otherwise
     */
    private boolean triggerFieldLostFocus() {
        //avoid exception during back of the scenes events (ex capture refresh, database lookup)
        if (fieldEdit.getActiveField() == null) {
            // With no active field, nothing is sent and the result counts as not cancelled, so the
            // navigation goes ahead.
            return true;
        }

        FieldEvent event = new FieldEvent(fieldEdit, fieldEdit.getActiveField());
        // no traversal direction
        event.setTraversalDirection(0);
        // The cancel flag is cleared explicitly, so only the extension can make this return false.
        event.setCancel(false);

        if (CaptureStateManager.getClientExtension() != null) {
            CaptureStateManager.getClientExtension().FieldLostFocus(event);

            if (event.getCancel()) {
                return false;
            }
        }

        return true;
    }

    /**
     * goto the next document in the current batch
     */
    private void gotoNextDocument() {
        try {
            this.beginBusy();
            CaptureDocument nextDoc = getNextDocument();
            if (nextDoc == null) {
                // can't go to next doc, no more docs in current batch
                return;
            }

            // trigger the event only if FieldLostFocus was not cancelled
            if (triggerFieldLostFocus()) {
                if (validateFieldAndSaveDocument()) {
                    setActiveDocument(nextDoc, true);
                    updateViews(null, false);        // note this will clear the selected page indicator image

                    triggerFieldGotFocus();
                }
            }
        } finally {
            this.endBusy();
        }
    }

    /**
     * goto the given page in the active document
     * <br> thumbnail seletion changes with the page change
     * @param pageNo the page to goto. pageNo is 1 based
     */
    private void gotoPage(int pageNo) {
        try {
            this.beginBusy();
            CaptureDocumentPage docPage = null;
            // The 1-based number is turned into a 0-based index for getPage.
            docPage = getPage(pageNo - 1);

            if (docPage == null) {
                // the page might exist because the Capture document has not been
                // reloaded from a previous Grouping operation
                // check the active thumbnail GroupID infox
                // to see if user is attempting to navigate to a new page from a group

                int[] selected = thumbView.getSelectedIndices();
                // The group fallback is tried only when exactly one thumbnail is selected. With
                // none or several selected, the box is cleared.
                if (selected.length == 1) {
                    // a page in multiple items is only one thumbnail
                    Thumbnail thumbnail = thumbView.getThumbnail(selected[0]);
                    if (isThumbnailFromMultipageItem(thumbnail)) {
                        GroupPanel gp = (GroupPanel) thumbnail.getParent();
                        // Within a multipage group, page numbers count the group's thumbnails. For
                        // example, in a group of 4, asking for page 3 selects thumbnail index 2
                        // and returns without selecting a document page.
                        if (pageNo <= gp.getThumbnailCount()) {
                            Thumbnail gotoThumbnail = (Thumbnail) gp.getThumbnail(pageNo - 1);
                            thumbView.setSelectedValue(gotoThumbnail, true);
                            return;
                        } else {
                            // out of bounds
                            // reset the goto page with the valid page #
                            txtGotoPage.setText(thumbnail.getThumbnailID().
                                    substring(thumbnail.getThumbnailID().indexOf('_') + 1));
                        }
                    } else {
                        // out of bounds
                        // reset the goto page with the valid page #
                        txtGotoPage.setText(Integer.toString(CaptureStateManager.getActiveDocumentPage().getPageNumber()));
                    }
                } else {
                    // out of bounds
                    // reset the goto page field -> no page is active
                    txtGotoPage.setText("");
                }
            }
            // This line is also reached with docPage still null whenever the group fallback did
            // not return early.
            selectPageThumbnail(docPage);
        } finally {
            this.endBusy();
        }
    }
    // </editor-fold>  

    /*
     * Drives the batch editing form, which shows two thumbnail views: one for the pages of the batch's
     * documents and one for the pages of the active attachment. The showingDocumentAttachment flag
     * decides which view, manager and move routine an action uses, and one shared thumbSize sizes both
     * views. Thumbnail selection activates a page through CaptureStateManager, and navigation methods
     * do the same. Navigation runs inside beginBusy/endBusy. When it crosses into another document, it
     * runs field lost-focus and validate-and-save before changing pages, and field got-focus
     * afterwards. Thumbnail IDs carry "<pageID>_<itemNumber>" for items of multi-page pages, and
     * selection, the go-to box and the popup menu all parse that ID.
     *
     * The form is its own listener for field edits, batch-info panel events, actions and vetoable
     * changes; initPanel registers it with fieldEdit.
     */

	/**
	 * pageNo is one-based. If the attachment has that page, its thumbnail is selected, and the
	 * selection event activates the page. Otherwise, when a single multi-page item thumbnail is
	 * selected, pageNo picks an item in its group: with "abc_2" selected in a 5-item group,
	 * entering 3 selects the group's third thumbnail, while entering 7 puts "2" back in the box.
	 */
	private void gotoAttachmentPage(int pageNo) {
		try {
			beginBusy();
			CaptureDocumentPage docPage = null;
			// Converts to a zero-based index; 0 or a negative number gives -1 or less, which
			// getAttachmentPage turns into null.
			docPage = getAttachmentPage(pageNo - 1);

			if (docPage == null) {
				// page number is incorrect, best we can do is to put the proper
				// page number into the control
				int[] selected = attachmentsThumbView.getSelectedIndices();

				// you cannot go to a page if multiple items are selected.
				if (selected.length == 1) {
					Thumbnail thumbnail = attachmentsThumbView
							.getThumbnail(selected[0]);

					if (isThumbnailFromMultipageItem(thumbnail)) {
						// A multi-page item's thumbnail sits in a GroupPanel that holds one
						// thumbnail per item, indexed from 0.
						GroupPanel gp = (GroupPanel) thumbnail.getParent();

						// potentially select the page within a group
						if (pageNo > 0 && pageNo <= gp.getThumbnailCount()) {
							Thumbnail gotoThumbnail = (Thumbnail) gp
									.getThumbnail(pageNo - 1);

							// selecting the thumbnail raises the selection
							// event that activates the page.
							attachmentsThumbView.setSelectedValue(
									gotoThumbnail, true);

							// we stop process here.
							return;
						} else {
							// set textbox to the selected page of the group
							txtGotoPage.setText(thumbnail.getThumbnailID()
									.substring(
											thumbnail.getThumbnailID().indexOf(
													'_') + 1));
						}
					} else {
						// set textbox to the current active page
						txtGotoPage.setText(Integer
								.toString(CaptureStateManager
										.getActiveAttachmentPage()
										.getPageNumber()));
					}

				} else {
					// With no selection or several selected thumbnails, there is no single page to
					// show, so the box is cleared.
					txtGotoPage.setText("");
				}
			}

			// With a null page this does nothing, so an invalid number only corrects the text box.
			selectPageThumbnail(docPage);

		} finally {
			endBusy();
		}
	}

	/**
	 * Builds the thumbnail ID for item 1 of the page and selects it in the active view; the
	 * selection listener then activates the page. If no thumbnail has that ID, nothing changes.
	 */
	private void selectPageThumbnail(CaptureDocumentPage docPage) {
		JThumbnailView tv = getActiveThumbnailViewer();

		if (docPage != null) {
			Thumbnail thumb = tv.findThumbnail(getThumbnailIdForPage(docPage,
					1));
			if (thumb != null)
				tv.setSelectedValue(thumb, true);
		}
	}

	/**
	 * Returns the page at a zero-based index of the active document, or null when there is no
	 * active document or the index is outside [0, size).
	 */
	private CaptureDocumentPage getPage(int index) {
		CaptureDocumentPage page = null;
		CaptureDocument currDoc = CaptureStateManager.getActiveDocument();
		if (currDoc != null && index >= 0 && index < currDoc.getPages().size())
			page = currDoc.getPages().get(index);

		return page;
	}

	/**
	 * Same bounds rule as getPage, applied to the active attachment's pages.
	 */
	private CaptureDocumentPage getAttachmentPage(int index) {
		CaptureDocumentPage page = null;
		CaptureAttachment currAttach = CaptureStateManager
				.getActiveAttachment();
		if (currAttach != null && index >= 0 && index < currAttach.getPages().size())
			page = currAttach.getPages().get(index);
		return page;
	}

	/**
	 * Moves to the following page. If it belongs to another document, the field must accept lost
	 * focus and the document must validate and save before anything changes. A failed check
	 * returns early with the active page untouched, and finally still ends the busy state.
	 */
	private void gotoNextPage() {
		try {
			beginBusy();
			CaptureDocumentPage nextPage = getNextPage();
			if (nextPage != null) {
				// If the active page and the new "next page" belong to two
				// different Documents, lets do the validate process too
				CaptureDocument currDoc = CaptureStateManager
						.getActiveDocument();
				boolean pageChangeOnly = true;
				if (!nextPage.getParentDocument().equals(currDoc)) {
					// give field a chance to validate if that is the case.
					if (!triggerFieldLostFocus())
						return;

					// we need to validate the data. If validation fails, then
					// we should not go anywhere.
					if (!validateFieldAndSaveDocument())
						return;

					pageChangeOnly = false;
				}

				// Item 0 is the first item of the page, matching the zero-based item number the
				// selection listeners pass.
				setActivePage(nextPage, 0);
				// null names no source view, unlike the selection listeners, which pass the view
				// that raised the event.
				updateViews(null, pageChangeOnly);

				// then trigger gotfocus on the field.
				if (!pageChangeOnly)
					triggerFieldGotFocus();
			}

		} finally {
			endBusy();
		}
	}

	/**
	 * The document always changes here, so lost-focus and validation always run; if either
	 * refuses, the active document stays as it is.
	 */
	private void gotoPreviousDocument() {
		try {
			beginBusy();

			CaptureDocument prevDoc = getPrevDocument();
			if (prevDoc == null)
				return;

			// give field a chance to validate first.
			if (triggerFieldLostFocus()) {
				// we need to validate the data. If validation fails, then we
				// should not go anywhere.
				if (!validateFieldAndSaveDocument())
					return;

				setActiveDocument(prevDoc, true);
				updateViews(null, false);
				triggerFieldGotFocus();
			}

		} finally {
			endBusy();
		}
	}

	/**
	 * Mirror of gotoNextPage, moving backwards, with the same validation rule when the previous
	 * page lies in another document.
	 */
	private void gotoPreviousPage() {
		try {
			beginBusy();
			CaptureDocumentPage prevPage = getPrevPage();
			if (prevPage != null) {
				// If the active page and the new "previous page" belong to two
				// different Documents, lets do the validate process too
				CaptureDocument currDoc = CaptureStateManager
						.getActiveDocument();
				boolean pageChangeOnly = true;
				if (!prevPage.getParentDocument().equals(currDoc)) {
					// give field a chance to validate if that is the case.
					if (!triggerFieldLostFocus())
						return;

					// we need to validate the data. If validation fails, then
					// we should not go anywhere.
					if (!validateFieldAndSaveDocument())
						return;

					pageChangeOnly = false;
				}

				setActivePage(prevPage, 0);
				updateViews(null, pageChangeOnly);

				// then trigger gotfocus on the field.
				if (!pageChangeOnly)
					triggerFieldGotFocus();
			}

		} finally {
			endBusy();
		}
	}

	/**
	 * Attachment page moves skip field validation and always update views as a page change only.
	 */
	private void gotoNextAttachmentPage() {
		try {
			beginBusy();
			CaptureDocumentPage nextPage = getNextAttachmentPage();
			if (nextPage != null) {
				setActiveAttachmentPage(nextPage, 0);
				updateViews(null, true);
			}
		} finally {
			endBusy();
		}
	}

	private void gotoPreviousAttachmentPage() {
		try {
			beginBusy();
			CaptureDocumentPage prevPage = getPrevAttachmentPage();
			if (prevPage != null) {
				setActiveAttachmentPage(prevPage, 0);
				updateViews(null, true);
			}
		} finally {
			endBusy();
		}
	}

	/**
	 * Applies localized texts to the form's controls. The date-picker system property and the
	 * UIManager option-pane button texts are process-wide, so they affect every FieldEdit date
	 * picker and JOptionPane in the application.
	 */
	private void initLiterals() {
		// Pass the localized link format on to FieldEdit's DatePicker.
		String todayString = ResourceManager
				.getString("JXDatePicker.linkFormat");
		System.setProperty("FieldEdit.JXDatePicker.linkFormat", todayString);

		lblProfiles.setText(ResourceManager.getString("LBL_TASKS"));
		cboProfile.setToolTipText(ResourceManager.getString("LBL_TASKS"));
		btnScanBatch.setText(ResourceManager.getString("BTN_SCAN"));
		btnInsert.setToolTipText(ResourceManager.getString("TT_INSERT"));
		btnFitToHeight.setToolTipText(ResourceManager
				.getString("TT_FIT_HEIGHT"));
		btnFitToWidth
				.setToolTipText(ResourceManager.getString("TT_FIT_WIDTH"));
		btnFlip.setToolTipText(ResourceManager.getString("TT_FLIP"));
		btnReplace.setToolTipText(ResourceManager.getString("TT_REPLACE"));
		btnRotateLeft.setToolTipText(ResourceManager
				.getString("TT_ROTATELEFT"));
		btnScan.setToolTipText(ResourceManager.getString("TT_SCAN"));
		cboThumbSize.setToolTipText(ResourceManager
				.getString("TT_THUMBNAILSIZE"));
		lblDocumentProperties.setText(ResourceManager
				.getString("LBL_DOCUMENTPROPERTIES"));
		lblDocumentType.setText(ResourceManager
				.getString("TT_DOCUMENTTYPE"));
		cboDocumentTypes.setToolTipText(ResourceManager
				.getString("LBL_DOCUMENTTYPE"));
		lblAttachmentType.setText(ResourceManager
				.getString("TT_ATTACHMENTTYPE"));
		cboAttachmentTypes.setToolTipText(ResourceManager
				.getString("LBL_ATTACHMENTTYPE"));

		UIManager.put("OptionPane.yesButtonText",
				ResourceManager.getString("OPTION_YES"));
		UIManager.put("OptionPane.noButtonText",
				ResourceManager.getString("OPTION_NO"));
		UIManager.put("OptionPane.cancelButtonText",
				ResourceManager.getString("BTN_CANCEL"));
		UIManager.put("OptionPane.okButtonText",
				ResourceManager.getString("BTN_OK"));
	}

	/**
	 * Registers the form as field listener and sets up batch transfer listeners and the image fit
	 * mode. It defers splitter restoration, and the scan for URL invocations, to the event queue.
	 */
	@Override
	public void initPanel() {
		showDocumentProperties(false);

		// Listen to field events.
		fieldEdit.addFieldListener(this);
		initBatchTransferListeners();
		imageViewer.setFitMode(ImageViewer.FitMode.TO_WINDOW);

		// Restore the splitter locations later on the event thread
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				restoreBatchEditSplitter();
				restoreDocumentsSplitter();

				if (urlInvocation != UrlInvocation.None)
					scanBatch();
			}
		});
	}

	/**
	 * Rebuilds only the visible view's model with the current thumbSize; the other view keeps its
	 * old size until its own reload.
	 */
	private void reloadThumbviewModel() {
		if (!showingDocumentAttachment)
			thumbView.setModel(new BatchThumbnailModel(thumbnailManager,
					thumbSize, batch));
		else
			attachmentsThumbView.setModel(new AttachmentThumbnailModel(
					attachmentsThumbnailManager, thumbSize,
					CaptureStateManager.getActiveAttachment()));
	}

	/**
	 * Applies the saved size index before the listener is attached, so the setSelectedIndex call
	 * here neither rebuilds a model nor saves the setting again.
	 */
	private void initThumbSize() {
		int thumbnailSizeIndex = CaptureStateManager.getClientSettings()
				.getThumbnailSize();
		setThumbSizeByIndex(thumbnailSizeIndex);
		cboThumbSize.setSelectedIndex(thumbnailSizeIndex);
		// Captured because "this" inside the anonymous listener would be the listener, not the
		// form.
		final Component c = this;

		cboThumbSize.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A user choice applies the size, rebuilds the visible model, revalidates the
				// form's layout and saves the index in the client settings.
				int selectedIndex = cboThumbSize.getSelectedIndex();
				setThumbSizeByIndex(selectedIndex);
				reloadThumbviewModel();
				c.validate();
				CaptureStateManager.getClientSettings().setThumbnailSize(
						selectedIndex);
			}
		});
	}

	private void initThumbView() {
		thumbView.setOpaque(false);
		thumbView.setFocusable(false);
		thumbView.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				int[] selected = thumbView.getSelectedIndices();
				if (selected.length == 1) {
					Thumbnail thumbnail = (Thumbnail) thumbView.getItems()
							.get(selected[0]);
					String thumbnailID = thumbnail.getThumbnailID();
					String pageID = thumbnailID;
					int pageNum = 0;
					// IDs of multi-page items are "<pageID>_<itemNumber>"
					int underscorePos = thumbnailID.indexOf("_");
					// Example: ID "p42_3" gives pageID "p42" and pageNum 2, and "p42" gives
					// pageNum 0. An underscore at position 0 does not count as a multi-page
					// marker.
					if (underscorePos > 0) {
						String[] aString = thumbnailID.split("_");
						pageID = aString[0];
						pageNum = Integer.valueOf(aString[1]) - 1;
					}

					// Activate the selected page; a page of another document
					// means more than a page change
					CaptureDocumentPage docPage = batch
							.findDocumentPage(pageID);
					if (docPage != null) {
						// Compares by reference with the active document; a page of a different
						// document makes updateViews treat the selection as a document change.
						boolean pageChangeOnly = (docPage.getParentDocument() == CaptureStateManager
								.getActiveDocument());
						setActivePage(docPage, pageNum);
						updateViews(thumbView, pageChangeOnly);
					}
				} else {
					// No selection or several selected thumbnails activate nothing; only the
					// toolbars are refreshed.
					updateToolbars();
				}

			}
		});

		// start with a model that has no batch
		thumbView.setModel(new BatchThumbnailModel(thumbnailManager, thumbSize,
				null));

		// handle thumbnails dropped by drag and drop
		thumbView.addThumbnailListener(new SimpleDNDListener() {
			public void dropThumbnail(SimpleDNDEvent simpleDNDEvent) {
				thumbnailDropped(simpleDNDEvent);
			}
		});

		// setting to use drag and drop
		thumbView.setDragEnabled(true);

		// adding a handler to the right-click thing
		thumbView.addThumbnailListener(new PopupTriggerListener() {
			public void triggerPopup(MouseEvent event) {
				popupTriggered(event);
			}
		});
	}

	/**
	 * Same wiring as initThumbView, except that pages are looked up in the documents of the
	 * attachment view's model rather than in the batch.
	 */
	private void initAttachmentsThumbView() {
		attachmentsThumbView.setOpaque(false);
		attachmentsThumbView.setFocusable(false);
		attachmentsThumbView.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				int[] selected = attachmentsThumbView.getSelectedIndices();
				if (selected.length == 1) {
					Thumbnail thumbnail = (Thumbnail) attachmentsThumbView
							.getItems().get(selected[0]);
					String thumbnailID = thumbnail.getThumbnailID();
					String pageID = thumbnailID;
					int pageNum = 0;
					// IDs of multi-page items are "<pageID>_<itemNumber>"
					int underscorePos = thumbnailID.indexOf("_");
					if (underscorePos > 0) {
						String[] aString = thumbnailID.split("_");
						pageID = aString[0];
						pageNum = Integer.valueOf(aString[1]) - 1;
					}

					// Activate the selected page; a page of another attachment
					// means more than a page change
					CaptureDocumentPage docPage = getAttachmentsThumbViewModel()
							.getDocuments().findDocumentPage(pageID);
					if (docPage != null) {
						// Here the active attachment is the reference for deciding that only the
						// page changed.
						boolean pageChangeOnly = (docPage.getParentDocument() == CaptureStateManager
								.getActiveAttachment());

						setActiveAttachmentPage(docPage, pageNum);
						updateViews(attachmentsThumbView, pageChangeOnly);
					}
				} else {
					updateToolbars();
				}

			}
		});

		// start with a model that has no attachment
		attachmentsThumbView
				.setModel(new AttachmentThumbnailModel(
						attachmentsThumbnailManager, thumbSize, null));

		// handle thumbnails dropped by drag and drop
		attachmentsThumbView.addThumbnailListener(new SimpleDNDListener() {
			public void dropThumbnail(SimpleDNDEvent simpleDNDEvent) {
				thumbnailDropped(simpleDNDEvent);
			}
		});

		// setting to use drag and drop
		attachmentsThumbView.setDragEnabled(true);

		// adding a handler to the right-click thing
		attachmentsThumbView.addThumbnailListener(new PopupTriggerListener() {
			public void triggerPopup(MouseEvent event) {
				popupTriggered(event);
			}
		});
	}

	/**
	 * Index 0 maps to small, 1 to medium and 2 to large, matching the combo order; any other index
	 * leaves thumbSize unchanged.
	 */
	private void setThumbSizeByIndex(int index) {
		if (index == 0)
			thumbSize = BatchThumbnailModel.smallThumbSize;
		else if (index == 1)
			thumbSize = BatchThumbnailModel.mediumThumbSize;
		else if (index == 2)
			thumbSize = BatchThumbnailModel.largeThumbSize;
	}

	/**
	 * Moves the active view's selected thumbnails next to the drop target, using the attachment or
	 * document move routine according to showingDocumentAttachment.
	 */
	private void thumbnailDropped(SimpleDNDEvent simpleDNDEvent) {
		try {
			beginBusy();
			// The destination thumbnail
			Thumbnail dropLocation = simpleDNDEvent.getDropLocation();
			// Ignore a drop onto a selected thumbnail, which also happens
			// when nothing was actually dragged
			if (dropLocation.isSelected())
				return;

			// The source thumbnails
			JThumbnailView tv = getActiveThumbnailViewer();
			int[] selectedThumbs = tv.getSelectedIndices();
			// Example: dragging from position 1 onto position 4 drops after the target, and
			// dragging from 4 onto 1 drops before it.
			boolean dropAfter = tv.getItems().indexOf(
					simpleDNDEvent.getDragOrigin()) < tv.getItems().indexOf(
					dropLocation);

			if (showingDocumentAttachment)
				moveAttachmentThumbnails(selectedThumbs, dropLocation,
						dropAfter);
			else
				moveThumbnails(selectedThumbs, dropLocation, dropAfter);
		} finally {
			endBusy();
		}
	}

	// is the right click pop up menu
	private void popupTriggered(MouseEvent e) {
		boolean showCutMenuItem = false;
		boolean showCopyMenuItem = false;
		boolean showPasteBeforeMenuItem = false;
		boolean showPasteAfterMenuItem = false;
		boolean showDeleteMenuItem = true;

		JPopupMenu thumbnailPopupMenu = new JPopupMenu();

		// The popup event's source is the clicked thumbnail, which is kept in curThumbnail.
		curThumbnail = (Thumbnail) e.getSource();
		// Select the thumbnail triggerring the popup
		if (!curThumbnail.isSelected())
			getActiveThumbnailViewer().setSelectedValue(curThumbnail, true);

		JMenuItem item;
		item = thumbnailPopupMenu.add(cutPageAction);
		LocalizationUtils.setComponentOrientation(item);
		item = thumbnailPopupMenu.add(copyPageAction);
		LocalizationUtils.setComponentOrientation(item);
		item = thumbnailPopupMenu.add(pastePageBeforeAction);
		LocalizationUtils.setComponentOrientation(item);
		item = thumbnailPopupMenu.add(pastePageAfterAction);
		LocalizationUtils.setComponentOrientation(item);
		thumbnailPopupMenu.add(new JSeparator());
		item = thumbnailPopupMenu.add(deletePagesPopupAction);
		LocalizationUtils.setComponentOrientation(item);

		// Only one thumbnail is clicked, but others may be selected. The
		// actions are valid only when no selected thumbnail belongs to a
		// multi-page item and all of them share the clicked one's parent.
		updateThumbnailReferences();
		boolean multiPageInvolved = isThumbnailFromMultipageItem(curThumbnail);
		boolean validAction = true;
		JThumbnailView tv = getActiveThumbnailViewer();
		int[] thumbnails = tv.getSelectedIndices();
		// The loop stops at the first multi-page thumbnail. validAction turns false once any
		// selected thumbnail has a parent other than the clicked one's, for example a selection
		// spanning two documents.
		for (int idxThumb = 0; !multiPageInvolved && idxThumb < thumbnails.length; idxThumb++) {
			Thumbnail thumb = tv.getThumbnail(thumbnails[idxThumb]);
			multiPageInvolved = isThumbnailFromMultipageItem(thumb);
			if (validAction) {
				validAction = (multiPageInvolved == false)
						&& (thumb.getParent() == curThumbnail.getParent());
			}
		}
		// Returning here means no menu is shown, and the actions keep whatever enabled state they
		// had before.
		if (multiPageInvolved) {
			// Bail out as none of the available actions will be valid
			return;
		} else if (validAction) {
			// Cut is not offered when the batch holds a single document
			// with a single page.
			if ((CaptureStateManager.getActiveBatch().getDocumentCount() != 1)
					|| (CaptureStateManager.getActiveDocument().getPageCount() != 1))
				showCutMenuItem = true;
			showCopyMenuItem = true;
			if (selectedThumbIds.isEmpty() == false) {
				showPasteBeforeMenuItem = true;
				showPasteAfterMenuItem = true;
			}
		}
		// Delete stays enabled even when the selection spans parents; the other actions follow the
		// flags worked out above.
		cutPageAction.setEnabled(showCutMenuItem);
		copyPageAction.setEnabled(showCopyMenuItem);
		pastePageBeforeAction.setEnabled(showPasteBeforeMenuItem);
		pastePageAfterAction.setEnabled(showPasteAfterMenuItem);
		deletePagesPopupAction.setEnabled(showDeleteMenuItem);

		// For right-to-left layouts the menu is shifted left by its preferred width so it opens to
		// the left of the pointer.
		if (LocalizationUtils.isLeftToRight()) {
			thumbnailPopupMenu.show(e.getComponent(), e.getX(), e.getY());
		} else {
			thumbnailPopupMenu.show(e.getComponent(), e.getX()
					- (int) thumbnailPopupMenu.getPreferredSize().getWidth(),
					e.getY());
		}
	}

	/**
	 * An underscore after the first character marks a thumbnail of a multi-page item, as in
	 * "p42_3".
	 */
	private boolean isThumbnailFromMultipageItem(Thumbnail thumbnail) {
		return (thumbnail.getThumbnailID().indexOf('_') > 0);
	}

    /*
     * Provides the Swing form for editing a capture batch: it moves and copies page thumbnails by drag
     * and drop, selects batches in the batch tree, inserts pages through a batch builder on a
     * background thread, loads the profile's database lookup profile, rebuilds the thumbnail view, and
     * fills the field editor from captured field values. The move and copy paths share one order of
     * steps: resolve the drop target, collect the dragged pages and their current page IDs, change the
     * batch data, then update thumbnail files, the cut/copied ID list and finally the view model. The
     * batch, the two thumbnail managers and selectedThumbIds are shared by all of these paths.
     */

    /**
     * Returns the target document after a successful move, or null when the drop is rejected, the
     * selection mixes documents, or the batch update fails.
     */
    private CaptureDocument moveThumbnails(int[] thumbnails, Thumbnail dropLocation, boolean dropAfter)
    {
        CaptureDocumentPage dropPage = batch.findDocumentPage(dropLocation.getThumbnailID());
        CaptureDocument toDocument = dropPage.getParentDocument();
        int toDocumentIndex = batch.getDocuments().indexOf(toDocument);
        // The drop page's index is the insertion point, plus one when dropping after it: dropping
        // after the page at index 2 inserts at 3, dropping before it inserts at 2.
        int insertionPoint = toDocument.getPages().indexOf(dropPage) + (dropAfter ? 1 : 0);
        // Snapshot taken before the move because the deleted indices returned later refer to
        // positions in the original list, which the live list no longer keeps once documents are
        // removed.
        List<CaptureDocument> origDocuments = new ArrayList<CaptureDocument>(batch.getDocuments());
        List<CaptureDocumentPage> selectedPages = new ArrayList<CaptureDocumentPage>();
        List<String> oldPageIDs = new ArrayList<String>();
        boolean inDocumentMove = false;
        boolean multipleDocsInvolved = false;
        // A drop onto a thumbnail of a multipage item is rejected at once, so the loop below does
        // not run.
        boolean invalidDrop = isThumbnailFromMultipageItem(dropLocation);
        JThumbnailView tv = getActiveThumbnailViewer();
        for (int idxThumb = 0; !invalidDrop && idxThumb < thumbnails.length; ++idxThumb)
        {
            Thumbnail thumb = tv.getThumbnail(thumbnails[idxThumb]);
            String thumbnailID = thumb.getThumbnailID();
            invalidDrop = isThumbnailFromMultipageItem(thumb);
            CaptureDocumentPage docPage = batch.findDocumentPage(thumbnailID);
            selectedPages.add(docPage);
            oldPageIDs.add(docPage.getPageID());
            // A selection may come wholly from the target document or wholly from other documents,
            // but not both; as soon as both flags are set the move is dropped without any message.
            if (docPage.getParentDocument() == toDocument)
                inDocumentMove = true;
            else
                multipleDocsInvolved = true;
            if (inDocumentMove && multipleDocsInvolved)
            {
                return null;
            }
        }
        // Reached when either the drop target or a dragged thumbnail belongs to a multipage item;
        // the loop stops at the first such thumbnail.
        if (invalidDrop)
        {
            JOptionPane.showMessageDialog(this, ResourceManager.getString("MSG_ERR_MULTIPAGEMOVE2"),
                    ResourceManager.getString("MSG_ERR_MULTIPAGEMOVE1"), JOptionPane.INFORMATION_MESSAGE);
            return null;
        }
        int[] deletedDocIndicies;
        try
        {
            // The returned array lists original indices of documents removed by the move; it is
            // empty when no source document was left without pages.
            deletedDocIndicies = batch.moveDocumentPages(toDocument, insertionPoint, selectedPages, true);
        }
        catch (BatchLockException e)
        {
            CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, e.getMessage(), e, false);
            return null;
        }
        catch (Exception e)
        {
            String message = ResourceManager.getString("MSG_ERR_MOVEPAGES");
            CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, message, e, true);
            return null;
        }

        if (deletedDocIndicies.length > 0)
        {
            // documents were deleted because of page move
            List<CaptureDocument> docsToDelete = new ArrayList<CaptureDocument>();
            for (int idx = 0; idx < deletedDocIndicies.length; ++idx)
            {
                CaptureDocument doc = origDocuments.get(deletedDocIndicies[idx]);
                docsToDelete.add(doc);
                // A deleted document that was active is cleared, together with the active page, so
                // the shared state no longer points at a removed document.
                if (CaptureStateManager.getActiveDocument() == doc)
                {
                    CaptureStateManager.setActiveDocument(null);
                    CaptureStateManager.setActiveDocumentPage(null);
                }
            }
            batchesTreeModel.removeDocuments(batch, docsToDelete, deletedDocIndicies);

        }

        // Runs after the batch update because the pages now carry their new IDs, while oldPageIDs,
        // collected before the move, names the existing files.
        thumbnailManager.renameThumbnailFiles(selectedPages, oldPageIDs);

        updateCutOrCopiedThumbnails(selectedPages, oldPageIDs);

        // The view model gets the same document index, insertion point and deleted indices as the
        // data move, and the first returned index is selected and centred.
        int[] newIndicies = getThumbViewModel().moveThumbnails(thumbnails, toDocumentIndex, insertionPoint, deletedDocIndicies);
        tv.setSelectedIndex(newIndicies[0]);
        tv.centerIndexInWindow(newIndicies[0]);

        return toDocument;
    }

    /**
     * Copies the dragged pages into the drop target's document using the same validation as
     * moveThumbnails; no document can be emptied by a copy, so no snapshot or tree update is
     * needed.
     */
    private void copyThumbnails(int[] thumbnails, Thumbnail dropLocation, boolean dropAfter)
    {
        CaptureDocumentPage dropPage = batch.findDocumentPage(dropLocation.getThumbnailID());
        CaptureDocument toDocument = dropPage.getParentDocument();
        int toDocumentIndex = batch.getDocuments().indexOf(toDocument);
        int insertionPoint = toDocument.getPages().indexOf(dropPage) + (dropAfter ? 1 : 0);
        List<CaptureDocumentPage> selectedPages = new ArrayList<CaptureDocumentPage>();
        List<String> oldPageIDs = new ArrayList<String>();
        boolean inDocumentMove = false;
        boolean multipleDocsInvolved = false;
        boolean invalidDrop = isThumbnailFromMultipageItem(dropLocation);
        JThumbnailView tv = getActiveThumbnailViewer();
        for (int idxThumb = 0; !invalidDrop && idxThumb < thumbnails.length; ++idxThumb)
        {
            Thumbnail thumb = tv.getThumbnail(thumbnails[idxThumb]);
            String thumbnailID = thumb.getThumbnailID();
            invalidDrop = isThumbnailFromMultipageItem(thumb);
            CaptureDocumentPage docPage = batch.findDocumentPage(thumbnailID);
            selectedPages.add(docPage);
            oldPageIDs.add(docPage.getPageID());
            if (docPage.getParentDocument() == toDocument)
                inDocumentMove = true;
            else
                multipleDocsInvolved = true;
            if (inDocumentMove && multipleDocsInvolved)
            {
                return;
            }
        }
        if (invalidDrop)
        {
            JOptionPane.showMessageDialog(this, ResourceManager.getString("MSG_ERR_MULTIPAGEMOVE2"),
                    ResourceManager.getString("MSG_ERR_MULTIPAGEMOVE1"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        List<CaptureDocumentPage> newDocumentPages = null;
        try
        {
            // Returns the newly created pages in the same order as selectedPages, which
            // copyThumbnailFiles relies on to pair each source file with its copy.
            newDocumentPages = batch.copyDocumentPages(toDocument, insertionPoint, selectedPages);
        }
        catch (BatchLockException e)
        {
            CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, e.getMessage(), e, false);
            return;
        }
        catch (Exception e)
        {
            String message = ResourceManager.getString("MSG_ERR_MOVEPAGES");
            CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, message, e, true);
            return;
        }

        thumbnailManager.copyThumbnailFiles(selectedPages, newDocumentPages);

        int[] newIndicies = getThumbViewModel().copyThumbnails(thumbnails, toDocumentIndex, insertionPoint);
        tv.setSelectedIndex(newIndicies[0]);
        tv.centerIndexInWindow(newIndicies[0]);
    }

    /**
     * Moves pages within the active attachment; every dragged page is looked up in that
     * attachment, so only the drop target is checked for a multipage item.
     */
    private void moveAttachmentThumbnails(int[] thumbnails, Thumbnail dropLocation, boolean dropAfter)
    {
        if (isThumbnailFromMultipageItem(dropLocation))
        {
            JOptionPane.showMessageDialog(this, ResourceManager.getString("MSG_ERR_MULTIPAGEMOVE2"),
                    ResourceManager.getString("MSG_ERR_MULTIPAGEMOVE1"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        CaptureAttachment attachment = CaptureStateManager.getActiveAttachment();
        CaptureDocumentPage dropPage = attachment.findDocumentPage(dropLocation.getThumbnailID());
        int insertionPoint = attachment.getPages().indexOf(dropPage) + (dropAfter ? 1 : 0);
        List<CaptureDocumentPage> selectedPages = new ArrayList<CaptureDocumentPage>();
        List<String> oldPageIDs = new ArrayList<String>();
        JThumbnailView tv = getActiveThumbnailViewer();
        for (int idxThumb = 0; idxThumb < thumbnails.length; ++idxThumb)
        {
            Thumbnail thumb = tv.getThumbnail(thumbnails[idxThumb]);
            String thumbnailID = thumb.getThumbnailID();
            CaptureDocumentPage docPage = attachment.findDocumentPage(thumbnailID);
            selectedPages.add(docPage);
            oldPageIDs.add(docPage.getPageID());
        }

        int[] deletedAttachmentIndicies;
        try
        {
            // The attachment's parent document performs the move and returns the indices of
            // attachments it deleted, which the view model needs to drop their thumbnails.
            deletedAttachmentIndicies = attachment.getParentDocument().moveAttachmentPages(attachment, insertionPoint, selectedPages, true);
        }
        catch (BatchLockException e)
        {
            CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, e.getMessage(), e, false);
            return;
        }
        catch (Exception e)
        {
            String message = ResourceManager.getString("MSG_ERR_MOVEPAGES");
            CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, message, e, true);
            return;
        }

        attachmentsThumbnailManager.renameThumbnailFiles(selectedPages, oldPageIDs);

        updateCutOrCopiedThumbnails(selectedPages, oldPageIDs);

        // Passes 0 where the document path passes the target document's index, and selects the
        // first moved thumbnail without centring it.
        int[] newIndicies = getAttachmentsThumbViewModel().moveThumbnails(thumbnails, 0, insertionPoint, deletedAttachmentIndicies);
        tv.setSelectedIndex(newIndicies[0]);
    }

    /**
     * Copies pages within the active attachment using the same drop-target check and page
     * collection as moveAttachmentThumbnails.
     */
    private void copyAttachmentThumbnails(int[] thumbnails, Thumbnail dropLocation, boolean dropAfter)
    {
        if (isThumbnailFromMultipageItem(dropLocation))
        {
            JOptionPane.showMessageDialog(this, ResourceManager.getString("MSG_ERR_MULTIPAGEMOVE2"),
                    ResourceManager.getString("MSG_ERR_MULTIPAGEMOVE1"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        CaptureAttachment attachment = CaptureStateManager.getActiveAttachment();
        CaptureDocumentPage dropPage = attachment.findDocumentPage(dropLocation.getThumbnailID());
        int insertionPoint = attachment.getPages().indexOf(dropPage) + (dropAfter ? 1 : 0);
        List<CaptureDocumentPage> selectedPages = new ArrayList<CaptureDocumentPage>();
        List<String> oldPageIDs = new ArrayList<String>();
        JThumbnailView tv = getActiveThumbnailViewer();
        for (int idxThumb = 0; idxThumb < thumbnails.length; ++idxThumb)
        {
            Thumbnail thumb = tv.getThumbnail(thumbnails[idxThumb]);
            String thumbnailID = thumb.getThumbnailID();
            CaptureDocumentPage docPage = attachment.findDocumentPage(thumbnailID);
            selectedPages.add(docPage);
            oldPageIDs.add(docPage.getPageID());
        }

        List<CaptureDocumentPage> newDocumentPages = null;
        try
        {
            newDocumentPages = attachment.getParentDocument().copyAttachmentPages(attachment, insertionPoint, selectedPages);
        }
        catch (BatchLockException e)
        {
            CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, e.getMessage(), e, false);
            return;
        }
        catch (Exception e)
        {
            String message = ResourceManager.getString("MSG_ERR_MOVEPAGES");
            CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, message, e, true);
            return;
        }

        // Pairs each source page with its new copy so the attachment manager can duplicate the
        // thumbnail files.
        attachmentsThumbnailManager.copyThumbnailFiles(selectedPages, newDocumentPages);

        int[] newIndicies = getAttachmentsThumbViewModel().copyThumbnails(thumbnails, 0, insertionPoint);
        tv.setSelectedIndex(newIndicies[0]);
    }

	/**
	 * pages and oldPageIDs are parallel lists, so idx pairs each old ID with the page that now
	 * carries the new ID.
	 */
	private void updateCutOrCopiedThumbnails(List<CaptureDocumentPage> pages, List<String> oldPageIDs)
	{
		int idx = 0;
		// only needed when thumbnails are in the cut/copied list
		if( selectedThumbIds.size() > 0 ) 
		{
			for( String oldPageID : oldPageIDs ) {
			    CaptureDocumentPage page = pages.get(idx++);
				if( selectedThumbIds.contains(oldPageID) )
				{
					// The entry is replaced in place, keeping the list order: if the old ID sits
					// at position 1, the page's new ID is written to position 1.
					selectedThumbIds.set(selectedThumbIds.indexOf(oldPageID), page.getPageID());
				}
			}
		}
	}

	/**
	 * Selects the given batch in the tree, or clears the selection if it
	 * cannot be found.
	 * 
	 * @param captureBatch batch to select
     * @param selectFirstDocument if true then expand the batch node and select its first document
	 */
	private void selectBatchInTree(CaptureBatch captureBatch, boolean selectFirstDocument)
	{
		int row = -1;
		if (captureBatch != null)
		{
			// Requires the outline model's root to be a CaptureBatches; the cast fails otherwise.
			CaptureBatches batchesInTree = (CaptureBatches) batchTreeTableModel.getRoot();
			
			String batchId = captureBatch.getBatchId();
			CaptureBatch batchToSelect = null;
			
			for (CaptureBatch thisBatch : batchesInTree)
			{
				if (thisBatch.getBatchId().equals(batchId))
				{
					batchToSelect = thisBatch;
					break;
				}
			}
			
			if (batchToSelect != null)
			{
				TreePath path = new TreePath(batchesInTree);
				path = path.pathByAddingChild(batchToSelect);
				
				// Row in the expanded layout; it stays -1 if the batch is not in the tree, which
				// leads to clearing the selection.
				row = ttblBatch.getLayoutCache().getRowForPath(path);
				
				// Only a batch with pages gets a child row, so an empty batch is selected itself
				// even when selectFirstDocument is true.
				if( selectFirstDocument && batchToSelect.getPageCount() > 0 ) 
				{
					// make sure its expanded
					if (!ttblBatch.getOutlineModel().getTreePathSupport().isExpanded(path)) 
					{
						try
						{
							programmaticBatchNodeExpansion = true;
							ttblBatch.getOutlineModel().getTreePathSupport().expandPath(path);
						}
						finally
						{
							programmaticBatchNodeExpansion = false;
						}
					}
					// The first child sits on the row just below its batch: a batch on expanded
					// row 4 puts its first document on row 5.
					row++;
				}
			}
		}
		if (row > -1)
		{
			// 'row' is the expanded row index. If the tree is sorted then expanded row index
			// does not correspond to the view index of the row.
			row = ttblBatch.convertRowIndexToView(row);
			ttblBatch.getSelectionModel().setSelectionInterval(row, row);
			// Scrolls using the path looked up from the view row, so the selected row is brought
			// into view.
			ttblBatch.scrollRectToVisible(ttblBatch.getPathBounds(ttblBatch.getLayoutCache().getPathForRow(row)));
		}
		else
			ttblBatch.clearSelection();
	}

	/**
	 * Before inserting, the active field must pass validation unless the profile is capture-only;
	 * a failed check reactivates that field and no insert starts.
	 */
	private void insertPage()
	{
		// Validate entered data
		int activeRow = -1;
        if (CaptureStateManager.getActiveProfile().getCaptureType() != ClientProfile.CaptureType.CAPTURE_ONLY)
        {
            activeRow = fieldEdit.getActiveIndex();
            boolean canExitField = true;
            canExitField = validateField(fieldEdit.getActiveField());
            if (! canExitField)
            {
                fieldEdit.setActiveField(activeRow);
                return;
            }
        }

		// A final copy is needed because activeRow is reassigned above and the anonymous thread
		// below can only capture final locals.
		final int activeRowIndex = activeRow;

		new Thread( "Insert Pages" )
		{
			public void run()
			{
                final Frame parentFrame = getParentFrame();
                AbstractICEBatchBuilder builder = createICEBatchBuilder();
                builder.setGuiParent(BatchEditForm.this);
                final ArrayList<CaptureDocument> newDocuments = new ArrayList<CaptureDocument>();
                final ArrayList<CaptureDocumentPage> newDocPages = new ArrayList<CaptureDocumentPage>();
                // Collects documents and pages the builder creates locally, so the views can be
                // updated with them after the builder thread ends.
                BatchBuilderListener bbListener = new BatchBuilderAdapter()
                {
                    public void documentPageCreatedLocally(CaptureDocumentPage documentPage)
                    {
                        newDocPages.add(documentPage);
                    }

                    public void documentCreatedLocally(CaptureDocument document)
                    {
                        newDocuments.add(document);
                    }
                };
                builder.addBatchBuilderListener(bbListener);

                // The wait cursor, busy state and glass pane are set here and all undone in the
                // outer finally block, whatever path the insert takes.
                Cursor previousCursor = getCursor();
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				try
                {
                    beginBusy();

                    builder.showGlassPane(true);

                    CaptureDocumentPage pageToInsertBefore = getSelectedDocumentInstancePage();

                    try
                    {
                        // A null thread means nothing was started, so there is no join, no
                        // scan-complete script and applyProfileDefaults keeps its value.
                        Thread insertionThread = builder.insertIntoBatch(batch, pageToInsertBefore);
                        if (insertionThread != null)
                        {
                            try
                            {
                                insertionThread.join();
                                applyProfileDefaults = false;
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            // Runs after the join even when the wait was interrupted, since the
                            // catch block only prints the trace.
                            invokeBatchScanCompleteScript(builder);
                        }
                    }
                    catch (final BatchBuilderException ex)
                    {
                        try
                        {
                            // Jump to event dispatch thread to display error
                            SwingUtilities.invokeAndWait(new Runnable()
                            {
                                public void run()
                                {
                                    CaptureStateManager.getErrorManager().showMessage(parentFrame, Level.WARNING, ex, true);
                                }
                            });
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    finally
                    {
                        // Removed in finally so the listener is never left on the builder, even
                        // after a builder error.
                        builder.removeBatchBuilderListener(bbListener);
                    }

                    // If any documents or document pages were locally created by the builder,
                    // update the views with the new content
                    try
                    {
                        // Runs after both success and builder error, so pages created before a
                        // failure still appear; the active field is then restored to the row it
                        // had before the insert.
                        SwingUtilities.invokeAndWait(new Runnable()
                        {
                            public void run()
                            {
                                updateViewsFromInsert(newDocuments, newDocPages);
                                if (activeRowIndex > -1)
                                    fieldEdit.setActiveField(activeRowIndex);
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
				}
                finally
                {
                    builder.showGlassPane(false);
                    setCursor(previousCursor);
                    endBusy();
                }
			}
		}.start();

	}

    /**
     * beginBusy is paired with endBusy in the outer finally, so every early return below still
     * ends the busy state.
     */
    private void loadDBLookupProfile()
    {
        try
        {
            beginBusy();

            ClientProfile profile = CaptureStateManager.getActiveProfile();
            if (profile == null)
                return;

            String lookupProfileID = profile.getDBLookupProfileId();
            if (lookupProfileID == null || lookupProfileID.length() == 0)
            return;
            String workspaceId = profile.getWorkspaceId();
            CaptureWorkspace ws = CaptureStateManager.getWorkspaces().get(workspaceId);
            try
            {
                dbLookupProfile = ws.getDBLookupProfile(lookupProfileID);
                // A null result from the workspace is reported as a warning without exception
                // detail, and dbLookupProfile stays null.
                if (dbLookupProfile == null)
                {
                    String message = ResourceManager.getString("MSG_ERR_LOADDBLOOKUPPROFILE");
                    // typed null selects the String overload of showMessage
                    String nullString = null;
                    CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, message, nullString, false);
                }
                return;
            }
            catch (CaptureException ex)
            {
                String message = ResourceManager.getString("MSG_ERR_LOADDBLOOKUPPROFILE");
                CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, message, ex, true);
                return;
            }
        }
        finally
        {
            endBusy();
        }
    }

    /**
     * Stops any running thumbnail creation before restarting it, then swaps in a new model built
     * from the current batch.
     */
    private void loadThumbnailsForDocuments()
    {
        thumbnailManager.stopThumbnailCreation(true,false);
		thumbnailManager.startThumbnailCreation();
        boolean wasVisible = thumbView.isVisible();
        // The view is hidden while the model is swapped and then returned to its previous
        // visibility, so a view that was hidden stays hidden.
        thumbView.setVisible(false);
        thumbView.setModel(new BatchThumbnailModel(thumbnailManager, thumbSize, batch));
        thumbView.setVisible(wasVisible);
		thumbView.setFocusable(true);
    }

	/**
	 * Copies captured values into the field editor's fields by field name; fields with no captured
	 * field of the same name keep their values.
	 */
	void populateFieldEdit( CaptureFields captureFields )
    {
		 FieldDefinitions docTypeFieldDefs =
            CaptureStateManager.getActiveDocumentType().getFieldDefinitions();

		 // First pass sets every matching field's value before any picklist is rebuilt.
		 for (DataField dataField : getFieldEditModel().getFields() )
		 {
			 CaptureField field = captureFields.get(dataField.getFieldName());
			 if (field != null)
			 {
				dataField.setValue(getValueForDataField(field, dataField));
			 }
		 }

		 // Second pass fills picklists and then sets each value again, so a field's value is
		 // applied after its picklist has been repopulated.
		 for (DataField dataField : getFieldEditModel().getFields() )
		 {
		     CaptureField field = captureFields.get(dataField.getFieldName());
             if (field != null)
             {
				 if (dataField instanceof PicklistField)
				 {
					Cursor previousCursor = getCursor();
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					try
					{
                        CapturePickList picklist = plManager.getPicklist(CaptureStateManager.getActiveDocumentType(),field.getFieldName());
                        FieldDefinition profileIndex = docTypeFieldDefs.get(dataField.getFieldName());
                        // Only picklists with an empty parent field ID are filled here; their
                        // child picklists are then updated from them.
                        if (profileIndex.getPickListParentFieldID().length() == 0)
                        {
						    populatePicklist((PicklistField)dataField,picklist);
							updateChildPicklists((PicklistField)dataField, false);
                        }
					}
					catch (Throwable t)
					{
						t.printStackTrace();
						populatePicklist((PicklistField)dataField, null);
					}
					finally
					{
						setCursor(previousCursor);
					}
				 }
				 dataField.setValue(getValueForDataField(field, dataField));
             }
         }

		 // One notification is fired after all values are set, rather than one for each field.
		 getFieldEditModel().fireAllFieldValuesChanged();
    }

    /*
     * Edits the capture batches shown in a tree table and the index fields of the active document. It
     * fills picklists, checks a field's committed value against its definition before the field is
     * left, and saves the active document or attachment. It also reloads the batch tree, queues
     * batches for upload, releases failed batches and replaces a scanned page on a worker thread. The
     * methods share the fieldEdit editor, the batch and flag fields and the two thumbnail managers.
     * Every beginBusy call is paired with endBusy in a finally block, and UI changes made from other
     * threads go through SwingUtilities.
     *
     * Card panel that listens for field events, batch info panel events, actions and vetoable property
     * changes, and holds the state shared by the editing, validation and transfer methods below.
     */

    /**
     * Adapts a PickListItemEntity to PicklistEntry. The item value is what gets committed, and the
     * display value is what the list shows and sorts by.
     *
     * Adapts a picklist item entity for the field editor; the commit value is the item value, and
     * ordering uses display values, so lists sort by what the user sees.
     */
    class CapturePicklistEntry
            implements PicklistEntry {
        private PickListItemEntity item;

        CapturePicklistEntry(PickListItemEntity item) {
            this.item = item;

            // Changes the entity itself: a missing or empty display value is replaced with the
            // item value.
            // A missing or empty display value is filled from the item value on the entity itself.
            // For example, item value "A1" with display "" is shown and sorted as "A1". The change
            // stays on the shared entity after this wrapper is gone.
            if (item.getDisplayValue() == null || item.getDisplayValue().isEmpty()) {
                item.setDisplayValue(item.getItemValue());
            }
        }

        public String toString() {
            return getDisplayValue();
        }

        public String getCommitValue() {
            return item.getItemValue();
        }

        public String getDisplayValue() {
            return item.getDisplayValue();
        }

        /**
         * Orders entries by display text only. The argument is cast to PicklistEntry, so comparing
         * with any other type throws ClassCastException.
         */
        public int compareTo(Object o) {
            return getDisplayValue().compareTo(((PicklistEntry) o).getDisplayValue());
        }
    }

    /**
     * Replaces the field's entries with one wrapper per item, keeping the picklist's order. A null
     * picklist sets an empty list, which clears the field's choices.
     */
    private void populatePicklist(PicklistField dataField, CapturePickList picklist) {
        // convert from CapturePickList to List<PicklistEntry>
        List<PicklistEntry> entries = new ArrayList<PicklistEntry>();

        if (picklist != null) {
            List<PickListItemEntity> picklistItems = picklist.getItems();
            for (PickListItemEntity item : picklistItems) {
                entries.add(new CapturePicklistEntry(item));
            }
        }

        dataField.setPickListEntries(entries);
    }

    /**
     * Returns false to keep the form open when the active field cannot lose focus or fails
     * validation. Capture-only profiles skip both checks and the save. The save result is not
     * checked, so a save error is shown by saveActiveDocument but the close still returns true.
     */
    private boolean preFormClose() {
        if (clientProfile.getCaptureType() != ClientProfile.CaptureType.CAPTURE_ONLY) {
            DataField dataField = fieldEdit.getActiveField();
            if (dataField != null) {
                // Focus-lost handling runs before validation so that any pending edit is dealt
                // with before validateField commits and checks it.
                if (!triggerFieldLostFocus()) {
                    return false;
                }
                if (!validateField(dataField)) {
                    return false;
                }
            }
            // persist document
            saveActiveDocument();
        }
        return true;
    }

    /**
     * Shows the wait cursor and marks the form busy while the active document persists. Returns
     * true only when an active document exists and persist does not throw. Any exception is shown
     * as a severe message and yields false. The cursor and busy state are restored in finally on
     * every path.
     */
    private boolean saveActiveDocument() {
        boolean saved = false;
        Cursor previousCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            beginBusy();
            if (CaptureStateManager.getActiveDocument() != null) {
                CaptureStateManager.getActiveDocument().persist();
                saved = true;
            }
        }
        catch (Exception ex) {
            String message = ResourceManager.getString("MSG_ERR_SAVEDOCUMENT");
            CaptureStateManager.getErrorManager().showMessage(this, Level.SEVERE, message, ex, true);
        }
        finally {
            setCursor(previousCursor);
            endBusy();
        }
        return saved;
    }

    /**
     * Same steps as saveActiveDocument, applied to the active attachment and reported under its
     * own message key.
     */
    private boolean saveActiveAttachment() {
        boolean saved = false;
        Cursor previousCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            beginBusy();
            if (CaptureStateManager.getActiveAttachment() != null) {
                CaptureStateManager.getActiveAttachment().persist();
                saved = true;
            }
        }
        catch (Exception ex) {
            String message = ResourceManager.getString("MSG_ERR_SAVEDOCUMENTATTACHMENT");
            CaptureStateManager.getErrorManager().showMessage(this, Level.SEVERE, message, ex, true);
        }
        finally {
            setCursor(previousCursor);
            endBusy();
        }
        return saved;
    }

    /**
     * Returns true when the field may be left. A null argument means the editor's active field,
     * and with no active document or no field there is nothing to check. Edits are committed first
     * so that getValue returns the typed text. Picklist values are then checked by data type,
     * number fields against range and mask, and text fields against expression and mask. Only
     * after every check passes is the value copied into the document's CaptureField.
     */
    private boolean validateField(DataField dataField) {
        // commit current field
        if (CaptureStateManager.getActiveDocument() == null) {
            // allow it to be deselected if there is no active document
            return true;
        }

        if (dataField == null) {
            dataField = fieldEdit.getActiveField();
            if (dataField == null) {
                return true;
            }
        }

        if (!fieldEdit.commitEdits()) {
            return false;
        }
        // The definition is looked up by the field's name in the active document type, and every
        // check below reads its rules from it.
        FieldDefinition fieldDef =
                CaptureStateManager.getActiveDocumentType().getFieldDefinitions().get(dataField.getFieldName());

        if (dataField instanceof PicklistField) {
            PicklistEntry ple = (PicklistEntry) dataField.getValue();
            String commitValue = null;
            if (ple != null) {
                commitValue = ple.getCommitValue();
            }
            // An empty or missing selection skips all picklist checks and counts as valid.
            if (commitValue != null && !commitValue.isEmpty()) {
                // Dates must be UTC strings or parse as a date. validateDateValue may rewrite a
                // DefaultPicklistEntry's commit value to UTC.
                if (fieldDef.getDataType().equals(CaptureDataType.DATE)) {
                    if (!validateDateValue(commitValue, ple)) {
                        return false;
                    }
                }
                else if (fieldDef.getDataType().equals(CaptureDataType.NUMERIC)) {
                    Number numberValue = validateIntValue(commitValue, ple);
                    if (numberValue == null) {
                        return false;
                    }
                    if (!validateMinMax(numberValue, fieldDef, dataField)) {
                        return false;
                    }
                }
                else if (fieldDef.getDataType().equals(CaptureDataType.FLOAT)) {
                    Number numberValue = validateFloatValue(commitValue, ple);
                    if (numberValue == null) {
                        return false;
                    }
                    if (!validateMinMax(numberValue, fieldDef, dataField)) {
                        return false;
                    }
                }
                else {
                    // validate the committed value against the regular expression
                    String textValue = ple.getCommitValue();
                    if (!validateRegExp(textValue, fieldDef)) {
                        return false;
                    }
                }
            }
        }
        // A NumberField's own value goes through validateMinMax, which treats a null value as
        // valid.
        if (dataField instanceof NumberField) {
            Number numberValue = ((NumberField) dataField).getValue();
            if (!validateMinMax(numberValue, fieldDef, dataField)) {
                return false;
            }
        }
        else if (dataField instanceof TextField) {
            String textValue = (String) dataField.getValue();
            if (!validateRegExp(textValue, fieldDef)) {
                return false;
            }
            if (!validateInputMask(dataField)) {
                return false;
            }
        }

        // get the CaptureField that we are validating
        CaptureField field =
                CaptureStateManager.getActiveDocument().getFields().get(dataField.getFieldName());

        // update CaptureField with data from component
        if (field != null) {
            updateCaptureFieldFromDataField(dataField, field);
        }
        return true;
    }

    /**
     * Validate the text value of the given DataField against its input mask.
     *
     * @param dataField DataField
     * @return boolean
     */
    private boolean validateInputMask(DataField dataField) {
        // With no mask every value passes. Text that is empty or only whitespace is also accepted
        // without running the formatter.
        if (dataField.getInputMask() == null || dataField.getInputMask().isEmpty()) {
            return true;
        }
        try {
            String text = (String) dataField.getValue();
            if (text.trim().length() > 0) {
                // MaskFormatter.stringToValue throws ParseException when the text does not fit the
                // mask pattern; that is the only failure reported here.
                new MaskFormatter(dataField.getInputMask()).stringToValue(text);
            }
        }
        catch (ParseException e) {
            return false;
        }
        return true;
    }

    /**
     * Validate and return a float value.
     *
     * @param floatString String
     * @param ple         PicklistEntry
     * @return Number, or null if the value is invalid
     */
    private Number validateFloatValue(String floatString, PicklistEntry ple) {
        // A CapturePicklistEntry value must fit the BigDecimal constructor exactly: "1.5" passes,
        // while "1,5" fails. The entry is left unchanged. A DefaultPicklistEntry is parsed with
        // the default locale's number format, and its commit value is rewritten as a plain decimal
        // string. Any other entry type returns null, which callers treat as invalid.
        Number commitValue = null;
        if (ple instanceof CapturePicklistEntry) {
            try {
                BigDecimal d = new BigDecimal(floatString);
                commitValue = d;
            }
            catch (Exception ex) {
                return null;
            }
        }
        else if (ple instanceof DefaultPicklistEntry) {
            DefaultPicklistEntry dple = (DefaultPicklistEntry) ple;

            // try parsing a numeric value
            NumberFormat floatFormat = NumberFormat.getNumberInstance();
            ((DecimalFormat) floatFormat).setParseBigDecimal(true);

            ParsePosition pp = new ParsePosition(0);
            Number floatValue = null;
            BigDecimal bdValue = null;
            try {
                // parse reads from the start of the text and need not consume all of it, so
                // "12abc" yields 12 with the position at 2; it returns null when nothing parses.
                floatValue = floatFormat.parse(floatString, pp);
                bdValue = (BigDecimal) floatValue;
            }
            catch (Exception ex) {
                return null;
            }
            // The value counts only if parsing consumed the whole string.
            if (bdValue != null && pp.getIndex() == floatString.length()) {
                // validation succeeded
                commitValue = bdValue;
                // toPlainString avoids exponent notation in the stored value, for example
                // committing "1000" rather than "1E+3". The display keeps the user's text.
                dple.setCommitValue(bdValue.toPlainString());
                dple.setDisplayValue(floatString);
            }
        }
        return commitValue;
    }

    /**
     * Validate and return an integer value.
     *
     * @param intString String
     * @param ple       PicklistEntry
     * @return Number, or null if the value is invalid
     */
    private Number validateIntValue(String intString, PicklistEntry ple) {
        // A CapturePicklistEntry value must fit the BigInteger constructor: "007" gives 7, and
        // "7.0" gives null. A DefaultPicklistEntry is parsed with the locale's integer format, and
        // the commit value becomes the canonical digits. Any other entry type returns null.
        Number commitValue = null;
        if (ple instanceof CapturePicklistEntry) {
            try {
                BigInteger bi = new BigInteger(intString);
                commitValue = bi;
            }
            catch (Exception ex) {
                return null;
            }
        }
        else if (ple instanceof DefaultPicklistEntry) {
            DefaultPicklistEntry dple = (DefaultPicklistEntry) ple;

            // try parsing a numeric value
            NumberFormat intFormat = NumberFormat.getIntegerInstance();
            ((DecimalFormat) intFormat).setParseBigDecimal(true);

            ParsePosition pp = new ParsePosition(0);
            Number intValue = null;
            BigInteger biValue = null;
            try {
                // When nothing can be parsed, parse returns null and toBigInteger throws
                // NullPointerException. The catch turns that into a null result.
                intValue = intFormat.parse(intString, pp);
                biValue = ((BigDecimal) intValue).toBigInteger();
            }
            catch (Exception ex) {
                return null;
            }
            // The value counts only if parsing consumed the whole string. In an English locale
            // "1,234" reaches index 5 and commits "1234". "12.5" stops at the decimal point, index
            // 2 of 4, and returns null.
            if (pp.getIndex() == intString.length()) {
                // validation succeeded
                commitValue = biValue;
                dple.setCommitValue(biValue.toString());
                dple.setDisplayValue(intString);
            }
        }
        return commitValue;
    }

    /**
     * Values already in UTC form pass unchanged. Other text must parse as a date, and only a
     * DefaultPicklistEntry can accept it, getting the UTC string as its commit value and the
     * original text as display. A CapturePicklistEntry with non-UTC text fails even when the date
     * parses.
     */
    private boolean validateDateValue(String dateString, PicklistEntry ple) {
        if (!FormatUtilities.isUTCString(dateString)) {
            // parse the display date as a date value
            try {
                Date dateValue = FormatUtilities.parseDate(dateString);

                if (ple instanceof DefaultPicklistEntry) {
                    // generate UTC equivalent string to set as commit value
                    String utcString = FormatUtilities.getUTCStringFromDate(dateValue);
                    DefaultPicklistEntry dple = (DefaultPicklistEntry) ple;
                    dple.setCommitValue(utcString);
                    dple.setDisplayValue(dateString);
                }
                else {
                    // don't know how to translate date value for any other picklist type,
                    // especially the CapturePicklistEntry - it has a RO list of values...
                    return false;
                }
            }
            catch (ParseException ex) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty expression or empty text skips the check. String.matches needs the whole text to
     * match, so "[0-9]+" rejects "12a" but accepts "12".
     */
    private boolean validateRegExp(String textValue, FieldDefinition fieldDef) {
        String regEx = fieldDef.getValidationExpression();
        // validate property isn't set, or the textvalue is blank...no need to validate that
        if (regEx.isEmpty() || textValue.isEmpty()) {
            return true;
        }
        if (!textValue.matches(regEx)) {
            return false;
        }

        return true;
    }

    /**
     * A null number passes. BigInteger values are widened to BigDecimal, and any other Number is
     * cast to BigDecimal. The range is checked only when min or max is non-zero, and both bounds
     * are inclusive: with min 1 and max 10, 10 passes and 0 or 11 fails. When min and max are both
     * 0, no range applies.
     */
    private boolean validateMinMax(Number numberValue, FieldDefinition fieldDef, DataField dataField) {
        if (numberValue != null) {
            BigDecimal bigValue;
            if (numberValue instanceof BigInteger) {
                bigValue = new BigDecimal((BigInteger) numberValue);
            }
            else {
                bigValue = (BigDecimal) numberValue;
            }
            // only validate min/max if either min or max is not the default
            if (fieldDef.getMinValue() != 0.0F || fieldDef.getMaxValue() != 0.0F) {
                if (bigValue.compareTo(new BigDecimal(fieldDef.getMinValue())) == -1 ||
                    bigValue.compareTo(new BigDecimal(fieldDef.getMaxValue())) == 1) {
                    return false;
                }
            }
            // A non-empty input mask is used as a DecimalFormat pattern. The value's string form
            // must convert through a NumberFormatter built on that pattern, or the value is
            // rejected.
            if (dataField.getInputMask() != null && !dataField.getInputMask().isEmpty()) {
                try {
                    new NumberFormatter(new DecimalFormat(dataField.getInputMask())).stringToValue(bigValue.toString());
                }
                catch (ParseException e) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reloads the batches, repopulates the batch tree and clears the active batch.
     */
    private void refreshBatches(boolean updateViews) {
        try {
            beginBusy();

            CaptureBatches batches = CaptureStateManager.getBatches();

            // Now get the Startup value for the ShowAllBatches
            String paramShowAll = CaptureStateManager.getStartupParameterValue("ShowAllBatches");
            // check if we have specific profile name
            String profileParamValue = CaptureStateManager.getStartupParameterValue("ClientProfile");
            // Worked cases: no ClientProfile gives a full load; ClientProfile with ShowAllBatches
            // "true" gives a full load; ClientProfile alone gives a refresh of existing batches
            // only.
            boolean showAllBatches = (profileParamValue == null);

            if (profileParamValue != null && paramShowAll != null) {
                showAllBatches = BooleanUtils.valueOf(paramShowAll);
            }
            // load all batches
            if (showAllBatches) {
                Cursor previousCursor = getCursor();
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                try {
                    batches.refresh(batchSearchConfig);
                }
                catch (CaptureException e) {
                    String message = ResourceManager.getString("MSG_ERR_LOADBATCHES");
                    CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, message, e, true);
                }
                finally {
                    setCursor(previousCursor);
                }
            }
            // only update the existing batch data
            else {
                Cursor previousCursor = getCursor();
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                try {
                    batches.refreshExisting();
                }
                catch (CaptureException e) {
                    String message = ResourceManager.getString("MSG_ERR_LOADBATCHES");
                    CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, message, e, true);
                }
                finally {
                    setCursor(previousCursor);
                }
            }
            // Resetting the root, then invalidating and repainting, redraws the tree from the
            // refreshed collection before the count label is recomputed.
            batchesTreeModel.setRoot(batches);
            ttblBatch.invalidate();
            ttblBatch.repaint();

            lblNumOfBatches.setText(getNumberOfBatchesDisplayedCurrently());

            // The active batch is always cleared. updateViews then refreshes the views and
            // toolbars, or only the toolbars are updated when updateViews is false.
            setActiveBatch(null);
            if (updateViews) {
                updateViews(null, false);
            }
            else {
                updateToolbars();
            }
        }
        finally {
            // endBusy runs in finally so the busy state set above is cleared even when an
            // unchecked exception escapes.
            endBusy();
        }
    }

    /**
     * Collapses the given batches, clears the active batch and queues the batches for upload.
     */
    boolean releaseBatches(final List<CaptureBatch> selectedBatches) {

        // disable the profile combo box while the batches are transferred
        cboProfile.setEnabled(false);
        // stop the multithreaded loading of the thumbnails
        thumbnailManager.stopThumbnailCreation(true, false);
        attachmentsThumbnailManager.stopThumbnailCreation(true, false);
        // collapse batch nodes
        collapseBatchNodes(selectedBatches);
        // update views
        setActiveBatch(null);
        updateViews(null, false);
        ttblBatch.requestFocusInWindow();

        SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // queue up batches to be uploaded
                            BatchTransferManager btm = CaptureStateManager.getBatchTransferManager();
                            for (int i = 0; i < selectedBatches.size(); i++) {
                                batch = selectedBatches.get(i);
                                try {
                                    btm.queueForUpload(batch);
                                }
                                catch (BatchTransferException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

        return true;
    }

    /**
     * release the failed jobs so that they can be run again
     * @param failedBatchIDs batch IDs that failed
     * @param processorID processor ID
     * @param jobID job ID
     */
    private void releaseFailedBatches(final List<String> failedBatchIDs, final String processorID, final String jobID) {
        SwingUtilities.invokeLater(new Runnable() {
                     
                    public void run() {
                        try {
                            // release the jobs that are in error so can be run again
                            HashMap<String, BatchEntity> map =
                            CaptureStateManager.getBatches().releaseFailedBatches(failedBatchIDs, processorID, jobID);
                            // if the upload queue is empty then re-enable the profile combo box
                            if (CaptureStateManager.getBatchTransferManager().isUploadQueueEmpty() &&
                                cboProfile.isVisible()) {
                                cboProfile.setEnabled(true);
                            }
                            // update local model with the new set of job information
                            if (map != null && map.size() > 0) {
                                BatchEntity be = null;
                                for (CaptureBatch batch : failedBatches) {
                                    be = map.get(batch.getBatchId());
                                    if (be != null) {
                                        batch.setBatchEntity(be);
                                        // update the tree node
                                        updateBatchNode(batch);
                                    }
                                }
                            }
                            updateToolbars();
                        }
                        catch (CaptureException e) {
                            String message = ResourceManager.getString("MSG_ERR_RELEASEFAILED");
                            CaptureStateManager.getErrorManager().showMessage(getParentFrame(), Level.WARNING,
                                                                               message, e, true);
                        }
                    }
                });
    }

    /**
     * Each path runs from the root collection straight to one batch, so only batches that are
     * direct children of the root are collapsed. The selection flag is restored in finally even if
     * a collapse throws.
     */
    private void collapseBatchNodes(List<CaptureBatch> batches) {
        boolean prevSelectBatchOnCollapse = selectBatchOnCollapse;
        try {
            selectBatchOnCollapse = false;
            // get the Batches from the model root node
            CaptureBatches batchesInTree = (CaptureBatches) batchTreeTableModel.getRoot();
            // collapse the batch nodes
            for (CaptureBatch batchToCollapse : batches) {
                // create a TreePath to represent last batch to collapse - search from root
                TreePath path = new TreePath(batchesInTree);
                // append the rest of the path - the nested path has information on the parents
                path = path.pathByAddingChild(batchToCollapse);
                // collapse the path
                ttblBatch.collapsePath(path);
            }
        }
        finally {
            selectBatchOnCollapse = prevSelectBatchOnCollapse;
        }
    }

    /**
     * Filename, zoom and fit mode are read before the viewer unloads, because unloading releases
     * the open page images. The fit mode is reapplied when one was active, and the fixed zoom
     * otherwise. The replacement then runs on its own thread, with the form busy and the glass
     * pane shown until it finishes.
     */
    private void replacePage() {
        final String imageFilename = imageHandler.getImageFilename();
        final float zoom = imageViewer.getZoom();
        final ImageViewer.FitMode fitMode = imageViewer.getFitMode();

        // unload entire ImageViewer as it will have the batch images open for the selected page
        unloadViewerImage();
        // reset the zoom setting
        if (fitMode != ImageViewer.FitMode.NONE) {
            imageViewer.setFitMode(fitMode);
        }
        else {
            imageViewer.setZoom(zoom);
        }

        new Thread("Replace Pages") {
            public void run() {
                int activeRow = -1;
                // The active field index is remembered only for profiles that index documents; -1
                // means no field is reactivated afterwards.
                if (CaptureStateManager.getActiveProfile().getCaptureType() != ClientProfile.CaptureType.CAPTURE_ONLY) {
                    activeRow = fieldEdit.getActiveIndex();
                }

                AbstractICEBatchBuilder builder = createICEBatchBuilder();
                builder.setGuiParent(BatchEditForm.this);

                final CaptureDocumentPage page = getSelectedDocumentInstancePage();

                try {
                    beginBusy();
                    builder.showGlassPane(true);

                    Thread replacementThread = null;

                    try {
                        // replacePage may return a worker thread. Joining it makes this thread
                        // wait for the new page before the scan-complete script runs and the UI is
                        // updated. A null return skips both.
                        replacementThread = builder.replacePage(batch, page);
                        if (replacementThread != null) {
                            try {
                                replacementThread.join();
                                applyProfileDefaults = false;
                            }
                            catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            invokeBatchScanCompleteScript(builder);
                        }
                    }
                    catch (final BatchBuilderException ex) {
                        // communicate any exceptions on the UI thread
                        try {
                            // Errors are shown through invokeAndWait so the dialog opens on the
                            // event thread and this worker waits until the message has been handed
                            // off.
                            SwingUtilities.invokeAndWait(new Runnable() {
                                                                   public void run() {
                                                                       Frame parentFrame = getParentFrame();
                                                                       CaptureStateManager.getErrorManager().showMessage(
                                                                                       parentFrame, Level.WARNING, ex,
                                                                                       true);
                                                                   }
                                                               });
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // With no replacement thread, every reference is treated as replaced;
                    // otherwise the builder decides from the thread it returned.
                    final boolean replaceAllReferences =
                        (replacementThread == null || builder == null) ? true : builder.isReplaceThread(replacementThread);

                    // update UI on EDT
                    final int activeRowIndex = activeRow;
                    try {
                        SwingUtilities.invokeAndWait(new Runnable() {
                                                               public void run() {
                                                                   if (replaceAllReferences) {
                                                                       // Get all associated pages and update each for
                                                                       // the batch item
                                                                       List<CaptureDocumentPage> duplicatePages =
                                                                           new ArrayList<CaptureDocumentPage>();
                                                                       CaptureItem item =
                                                                           CaptureStateManager.getActiveBatch().getItems().get(page.getImageFilenameKey());
                                                                       // When the item's reference count is above 1, every
                                                                       // page sharing that image gets a fresh thumbnail;
                                                                       // otherwise only this page does. The viewer then
                                                                       // reloads the original filename.
                                                                       if (item.getReferenceCount() > 1) {
                                                                           duplicatePages = getDuplicatePages(page);
                                                                       }
                                                                       else {
                                                                           duplicatePages.add(page);
                                                                       }
                                                                       if (showingDocumentAttachment) {
                                                                           for (CaptureDocumentPage curPage : duplicatePages) {
                                                                               attachmentsThumbnailManager.addPage(curPage);
                                                                           }
                                                                       }
                                                                       else {
                                                                           for (CaptureDocumentPage curPage : duplicatePages) {
                                                                               thumbnailManager.addPage(curPage);
                                                                           }
                                                                       }
                                                                       setViewerImage(imageFilename, 0);
                                                                   }
                                                                   else {
                                                                       // just update this one page and its image
                                                                       // locate the new CaptureDocumentPage for the
                                                                       // page and set it for the batch
                                                                       CaptureDocumentPage newPage = null;
                                                                       // Only one page changed here, so the new page is
                                                                       // found by the old page ID and its image path is
                                                                       // built as batch path, separator, then image key.
                                                                       if (showingDocumentAttachment) {
                                                                           newPage =
                                                                                   CaptureStateManager.getActiveAttachment().findDocumentPage(page.getPageID());
                                                                           attachmentsThumbnailManager.addPage(newPage);
                                                                       }
                                                                       else {
                                                                           newPage =
                                                                                   CaptureStateManager.getActiveDocument().findDocumentPage(page.getPageID());
                                                                           thumbnailManager.addPage(newPage);
                                                                       }

                                                                       String newImageFilename =
                                                                           newPage.getImageFilenameKey();
                                                                       newImageFilename =
                                                                                       batch.getBatchPath() + File.separator +
                                                                                       newImageFilename;
                                                                       setViewerImage(newImageFilename, 0);
                                                                   }

                                                                   // The field that was active before the swap is
                                                                   // reactivated after the images are reloaded.
                                                                   if (activeRowIndex > -1) {
                                                                       fieldEdit.setActiveField(activeRowIndex);
                                                                   }
                                                               }
                                                           });
                    }
                    catch (InterruptedException e) {
                        // okay to allow EDT to be interrupted
                    }
                    catch (InvocationTargetException e) {
                        // if EDT throws an exception, just bail now...
                    }
                }
                finally {
                    builder.showGlassPane(false);
                    endBusy();
                }
            }
        }.start();
    }

    /*
     * Drives the batch editing view by keeping the selected batch, document, attachment, page and
     * document type in step with CaptureStateManager. It also loads page thumbnails, rotates page
     * images on disk, and runs scanning or scanner setup on worker threads. Selection moves upward
     * through setActiveAttachmentPage, setActiveAttachment, setActiveDocument and setActiveBatch. Each
     * calls the next only when the parent differs from the active one, so one page click can switch
     * batch, document and document type in a single pass. Most state changes are wrapped in beginBusy
     * and endBusy inside finally blocks. Splitter positions and find settings go to client settings,
     * mirrored for right-to-left layouts.
     *
     * Holds the view's Swing components as fields built at construction. The batch field always equals
     * the batch that setActiveBatch last passed to CaptureStateManager, or null after clearing.
     */

    // we need to extend this renderer in order to support component orientation
    /**
     * Formats Date values with Utility's general date string, while other values keep the default
     * text. Every cell gets the current locale orientation.
     *
     * Renders Date cells with Utility's general date string, leaves other values to the default
     * text, and applies the locale's component orientation; installed on tree table column 1.
     */
    private static class BatchesDateCellRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {                   
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);  
            // Dates are shown through Utility.getGeneralDateString; any other value keeps the
            // default text.
            // Dates are reformatted through Utility.getGeneralDateString; any other value keeps the
            // text the superclass set.
            if (value instanceof Date) {
                ((JLabel)c).setText(Utility.getGeneralDateString((Date)value));
            }

            // Orientation is set on every render so right-to-left locales are followed.
            // Orientation is applied on every render because the same renderer component is reused
            // for every cell.
            c.setComponentOrientation(LocalizationUtils.getComponentOrientation());
            return c;
        }            
    }

   // we need to extend this renderer in order to support component orientation
   /**
    * Overrides setValue so the cell shows only an icon with no text. Any non-Icon value renders
    * as an empty cell.
    *
    * Shows a cell as an icon only: setValue is overridden so no text is set, and a value that is
    * not an Icon leaves the cell blank. Installed on tree table column 5.
    */
   private static class BatchesIconCellRenderer extends DefaultTableCellRenderer {
      private static final long serialVersionUID = 1L;

      /**
       * Shows only an icon and never text; a value that is not an Icon clears the icon.
       */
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
     * Collects every page whose image filename key equals the given page's key, including the page
     * itself when it lies in the searched set. With an attachment shown, only that attachment's
     * pages are scanned; otherwise all pages of all documents in the active batch are scanned. For
     * example, if pages A and C of two documents share key K, passing A returns [A, C] in document
     * order. Each scanned page's key must be non-null, since equals is called on it.
     */
    private List<CaptureDocumentPage> getDuplicatePages(CaptureDocumentPage page) {
        String key = page.getImageFilenameKey();
        List<CaptureDocumentPage> duplicatePages = new ArrayList<CaptureDocumentPage>();

        if (showingDocumentAttachment) {
            for (CaptureDocumentPage attchmentPage:CaptureStateManager.getActiveAttachment().getPages()) {
                if (attchmentPage.getImageFilenameKey().equals(key)) {
                    duplicatePages.add(attchmentPage);
                }
            }
        } else {
            for (CaptureDocument document:CaptureStateManager.getActiveBatch().getDocuments()) {
                for (CaptureDocumentPage docPage:document.getPages()) {
                    if (docPage.getImageFilenameKey().equals(key)) {
                        duplicatePages.add(docPage);
                    }
                }
            }
        }

        return duplicatePages;
    }

    /**
     * Applies the saved horizontal divider. A saved value wider than the pane falls back to 540.
     * In right-to-left layouts the value counts from the right edge, so with width 1000 and a
     * saved 300 the divider goes to 700.
     */
    private void restoreBatchEditSplitter() {
        int splitterHoriz = CaptureStateManager.getClientSettings().getSplitterHPos();

        if (splitterHoriz > spBatchEdit.getWidth()) {
            splitterHoriz = 540;
        }
        if (!LocalizationUtils.isLeftToRight()) {
            splitterHoriz = spBatchEdit.getWidth() - splitterHoriz;
        }
        spBatchEdit.setDividerLocation(splitterHoriz);
    }

    /**
     * A saved value taller than the pane falls back to 500. No orientation mirroring applies to
     * the vertical position.
     */
    private void restoreDocumentsSplitter() {
        int splitterVert = CaptureStateManager.getClientSettings().getSplitterVPos();

        if (splitterVert > spDocuments.getHeight()) {
            splitterVert = 500;
        }
        spDocuments.setDividerLocation(splitterVert);
    }

    /**
     * Rotates the page of each selected thumbnail by rotation degrees. Thumbnails from multipage
     * items are rotated only in the viewer: 90 turns clockwise, 270 counter-clockwise and 180 half
     * a turn, and any other value leaves them as they are. For other thumbnails the image file is
     * rotated and saved, and the page is handed to the thumbnail manager again.
     */
    private void rotateImage(int rotation) {
        int[] selected = thumbView.getSelectedIndices();
        int selectedCount = selected.length;
        
        // With nothing selected, it returns before the cursor changes or busy state begins.
        if (selectedCount == 0) {
            return;
        }
        
        Cursor previousCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            beginBusy();
            // Fit mode and zoom are captured only when the rotated file is the one loaded in the
            // viewer, so the same view can be restored after reloading.
            ImageViewer.FitMode fitMode = null;
            float zoom = 0;
            
            for (int idxThumb=0; idxThumb<selectedCount; idxThumb++) {
                Thumbnail thumbnail = thumbView.getThumbnail(selected[idxThumb]);
                
                if (isThumbnailFromMultipageItem(thumbnail)) {
                    if (rotation == 90) {
                        imageViewer.rotateClockwise();
                    } else if (rotation == 270) {
                        imageViewer.rotateCounterClockwise();
                    } else if (rotation == 180) {
                        imageViewer.rotate180();
                    }

                    imageViewer.refresh();
                } else {
                    String pageID = thumbnail.getThumbnailID();
                    CaptureDocumentPage docPage = batch.findDocumentPage(pageID);
                    // The batch's items are keyed by the page's image filename key. The item's
                    // file name is resolved against the batch path into the absolute path used for
                    // both the viewer comparison and the save.
                    CaptureItem item = batch.getItems().get(docPage.getImageFilenameKey());
                    String imageFilename = "";

                    if (item != null) {
                        imageFilename = new File(batch.getBatchPath(), item.getFilename()).getAbsolutePath();
                    }

                    String viewerDoc = imageHandler.getImageFilename();
                    boolean loaded = viewerDoc.equals(imageFilename); 

                    // The loaded image is unloaded before rotateAndSave rewrites its file, and it
                    // is reloaded at page 0 afterwards.
                    if (loaded) {
                        fitMode = imageViewer.getFitMode();
                        zoom = imageViewer.getZoom();
                        unloadViewerImage();
                    }

                    try {
                        ImageHandler.rotateAndSave(imageFilename, rotation);
                        // Runs only when the save succeeds. On IOException a warning is shown and
                        // the loop continues with the next thumbnail.
                        thumbnailManager.addPage(docPage);
                    } catch (IOException ex) {
                        String message = ResourceManager.getString("MSG_ERR_SAVEROTATEDIMAGE");
                        CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, message, ex, true);
                    }

                    if (loaded) {
                        // Fit mode NONE means a fixed zoom, so the saved zoom value is restored.
                        // Any other fit mode is restored as it was.
                        if (fitMode != ImageViewer.FitMode.NONE) {
                            imageViewer.setFitMode(fitMode);
                        } else {
                            imageViewer.setZoom(zoom);
                        }
                        setViewerImage(imageFilename, 0);
                    }
                }
            }
        } finally {
            // Cursor and busy state are restored even when a rotation throws a runtime exception.
            setCursor(previousCursor);
            endBusy();
        }
    }

    /**
     * Stores the divider positions and find settings, then writes the client settings. The
     * horizontal position is stored from the leading edge, matching restoreBatchEditSplitter: with
     * width 1000 and divider 700 in right-to-left, it saves 300. IOException and RuntimeException
     * are printed and swallowed, so no exception leaves this method.
     */
    private void saveClientSettings() {
        try {
            int splitterPos = spBatchEdit.getDividerLocation();

            if (!LocalizationUtils.isLeftToRight()) {
                splitterPos = spBatchEdit.getWidth() - splitterPos;
            }

            CaptureStateManager.getClientSettings().setSplitterHPos(splitterPos);

            // When the profile is capture-only or the properties panel is hidden, the previously
            // stored vertical position is left unchanged.
            if (clientProfile != null && clientProfile.getCaptureType() != ClientProfile.CaptureType.CAPTURE_ONLY && pnlDocProperties.isVisible()) {
                CaptureStateManager.getClientSettings().setSplitterVPos(spDocuments.getDividerLocation());
            }

            // Save last find text
            String findText = tbFindDocument.getFindText();
            CaptureStateManager.getClientSettings().setDocumentFindText(findText);
            Properties findProps = tbFindDocument.getOptionsConfiguration("DocumentFindOptions");
            CaptureStateManager.getClientSettings().setDocumentFindOptions(findProps);

            try {
                CaptureStateManager.getClientSettings().save();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    // Runs the scanner selected.
    private void scanBatch() {
        // Start a thread for this.
        new Thread("Scan Batch") {
            // Runs off the event dispatch thread and posts UI work back with invokeAndWait or
            // invokeLater. It builds the batch, waits for a creation thread if one is returned,
            // and runs the scan-complete extension. A batch with no items is then deleted;
            // otherwise it is inserted in the tree and selected.
            public void run() {
                AbstractICEBatchBuilder builder = createICEBatchBuilder();
                builder.setGuiParent(BatchEditForm.this);
                Cursor previousCursor = BatchEditForm.this.getCursor();
                BatchEditForm.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                try {
                    BatchEditForm.this.beginBusy();
                    builder.showGlassPane(true);

                    try {

                        // Use the active profile to create the batch.
                        Thread creationThread = builder.createBatch(CaptureStateManager.getActiveProfile());
                        // The batch may be created on a separate thread, in which case we wait for that thread to die
                        if (creationThread != null) {
                            try {
                                // join blocks this worker until the creation thread ends.
                                // applyProfileDefaults is cleared only when join returns normally,
                                // but the scan-complete script runs even after an interrupt. When
                                // createBatch returns null, neither happens.
                                creationThread.join();
                                applyProfileDefaults = false;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // Scan complete, invoke script
                            invokeBatchScanCompleteScript(builder);
                        }
                    } catch (BatchBuilderException ex) {
                        try {
                            // The error is shown on the event dispatch thread while the worker
                            // waits. Interrupts and dispatch failures are ignored, and the flow
                            // goes on to check the builder's current batch.
                            SwingUtilities.invokeAndWait(new Runnable() {
                                public void run() {
                                    Frame parentFrame = getParentFrame();
                                    CaptureStateManager.getErrorManager().showMessage(parentFrame, Level.WARNING, ex, true);
                                }
                            });
                        } catch (InterruptedException e) {
                        } catch (InvocationTargetException e) {
                        }
                    }

                    CaptureBatch captureBatch = builder.getCurrentBatch();

                    // A batch that ends with zero items is deleted rather than shown, and nulling
                    // it skips all tree updates below.
                    if (captureBatch != null && captureBatch.getItems().size() == 0) {
                        deleteBatch(captureBatch);
                        captureBatch = null;
                    }

                    if (captureBatch != null) {

                        // If a batch still exists show it in the browser; an empty batch has been removed above.
                        final CaptureBatch thisBatch = captureBatch;

                        try {
                            SwingUtilities.invokeAndWait(new Runnable() {
                                public void run() {
                                    scpFieldEdit.getVerticalScrollBar().setValue(0);

                                    // Add the batch to the tree.
                                    batchesTreeModel.insertBatch(thisBatch);

                                    // The date renderer for column 1 and the icon renderer for
                                    // column 5 are installed again after every insertion.
                                    ttblBatch.getColumnModel().getColumn(1).setCellRenderer(new BatchesDateCellRenderer());
                                    ttblBatch.getColumnModel().getColumn(5).setCellRenderer(new BatchesIconCellRenderer());

                                    ttblBatch.requestFocusInWindow();
                                    lblNumOfBatches.setText(getNumberOfBatchesDisplayedCurrently());
                                }
                            });
                        } catch (InterruptedException e) {                                
                        } catch (InvocationTargetException e) {
                        }

                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                // Posted after the tree update has finished. Queued or
                                // synchronizing batches are not selected, and the auto-review
                                // setting is passed to selectBatchInTree.
                                if ((thisBatch.getBatchState() != CaptureBatch.BatchState.batchQueued) && (thisBatch.getBatchState() != CaptureBatch.BatchState.batchSynchronizing)) {
                                    selectBatchInTree(thisBatch, CaptureStateManager.getClientSettings().isAutoReview());
                                }
                            }
                        });
                    }
                } finally {
                    // Runs whether the batch was kept, deleted or failed, so the glass pane shown
                    // before createBatch is hidden again.
                    BatchEditForm.this.setCursor(previousCursor);
                    builder.showGlassPane(false);
                    BatchEditForm.this.endBusy();
                }
            }
        }.start();
    }

    /**
     * Sends the builder's capture operation and current batch to the client extension, if one is
     * registered. scanBatch calls it only after a creation thread has been joined.
     */
    private void invokeBatchScanCompleteScript(AbstractBatchBuilder builder) {
        if (CaptureStateManager.getClientExtension() != null) {
            BatchScanEvent event = new BatchScanEvent(builder.getCaptureOperation(), builder.getCurrentBatch());
            CaptureStateManager.getClientExtension().BatchScanComplete(event);
        }

    }

    /**
     * Configure the scanner using its dialog.
     */
    private void scanBatchSetup() {
        new Thread("Scan Batch Setup") {

            // Opens the builder's input configuration on a worker thread. applyProfileDefaults is
            // cleared only when configureInput returns without BatchBuilderException. Such an
            // error is shown on the event dispatch thread, and any failure while waiting for it is
            // ignored.
            public void run() {
                AbstractICEBatchBuilder builder = null;
                try {
                    BatchEditForm.this.beginBusy();
                    // Obtain a builder instance
                    builder = createICEBatchBuilder();
                    builder.setGuiParent(BatchEditForm.this);
                    builder.showGlassPane(true);

                    try {
                        builder.configureInput(CaptureStateManager.getActiveProfile());
                        applyProfileDefaults = false;
                    } catch (BatchBuilderException ex) {
                        // Show the error on the event dispatch thread
                        try {
                            SwingUtilities.invokeAndWait(new Runnable() {
                                public void run() {
                                    Frame parentFrame = getParentFrame();
                                    CaptureStateManager.getErrorManager().showMessage(parentFrame, Level.WARNING, ex, true);
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                } finally {
                    BatchEditForm.this.endBusy();
                    builder.showGlassPane(false);
                }
            }
        }.start();
    }

    /**
     * A null batch clears every active selection in CaptureStateManager, from batch down to
     * attachment type, and returns without entering busy state. Otherwise the batch becomes
     * active. Thumbnails load only when it differs by identity from the previous batch and is
     * loaded. The field editor scrolls to the top and BatchSelected fires only on a change.
     */
    private void setActiveBatch(CaptureBatch captureBatch) {
        if (captureBatch == null) {
            batch = null;
            CaptureStateManager.setActiveBatch(null);
            CaptureStateManager.setActiveDocument(null);
            CaptureStateManager.setActiveDocumentType(null);
            CaptureStateManager.setActiveDocumentPage(null);
            CaptureStateManager.setActiveAttachment(null);
            CaptureStateManager.setActiveAttachmentPage(null);
            CaptureStateManager.setActiveAttachmentType(null);
            return;
        }

        try {
            beginBusy();
            CaptureBatch prevBatch = batch;
            batch = captureBatch;
            CaptureStateManager.setActiveBatch(captureBatch);

            // Load the thumbnails when a different, loaded batch becomes active
            if ((batch != prevBatch) && batch.isLoaded()) {
                loadThumbnailsForDocuments();

                for (CaptureDocument doc:batch.getDocuments()) {
                    for (CaptureDocumentPage page:doc.getPages()) {
                        thumbnailManager.addPage(page);
                    }
                }                
            }

            if (captureBatch != prevBatch) {
                scpFieldEdit.getVerticalScrollBar().setValue(0);

                if (CaptureStateManager.getClientExtension() != null) {
                    BatchSelectedEvent event = new BatchSelectedEvent(captureBatch);
                    CaptureStateManager.getClientExtension().BatchSelected(event);
                }
            }
        } finally {
            endBusy();
        }
    }

    /**
     * Clears the attachment selection, then returns early if the document is already active.
     * Otherwise it switches batch if needed and, unless the profile is capture-only, saves the
     * outgoing document and attachment. It then aligns the document type, sets the document,
     * auto-populates it, fires DocumentSelected and can select page 0. document and clientProfile
     * must both be non-null.
     */
    private void setActiveDocument(CaptureDocument document, boolean selectPage) {
        try {
            beginBusy();
            // The clearing comes before the early return, so reselecting the same document still
            // drops any active attachment and attachment page.
            CaptureStateManager.setActiveAttachmentPage(null);
            CaptureStateManager.setActiveAttachment(null);

            if (CaptureStateManager.getActiveDocument() == document) {
                return;
            }

            // Compares against CaptureStateManager's batch before setActiveBatch below can change
            // it, so the scroll reset happens only on a batch switch.
            if (CaptureStateManager.getActiveBatch() != document.getParentBatch()) {
                scpFieldEdit.getVerticalScrollBar().setValue(0);
            }

            // If the batch is not the same as document's parent batch, select it properly
            if ((batch == null) || (document.getParentBatch() != batch)) {
                setActiveBatch(document.getParentBatch());
            }

            // If we are only capturing then saving the current document meta data 
            // would be well a waste of effort and time. 
            if (clientProfile.getCaptureType() != ClientProfile.CaptureType.CAPTURE_ONLY) {
                // Save current auditable state
                try {
                    // The outgoing document is persisted before the active document changes. A
                    // failure is reported as severe, but the switch still continues.
                    if (CaptureStateManager.getActiveDocument() != null) {
                        CaptureStateManager.getActiveDocument().persist();
                    }
                } catch (Exception ex) {
                    String message = ResourceManager.getString("MSG_ERR_SAVEDOCUMENT");
                    CaptureStateManager.getErrorManager().showMessage(this, Level.SEVERE, message, ex, true);
                }

                // Save current auditable state of document attachment
                if (showingDocumentAttachment) {
                    saveActiveAttachment();
                }
            }

            //Update selected document type first (so auditor has right state)
            DocumentType prevDocumentType = CaptureStateManager.getActiveDocumentType();
            // The type is reapplied only when its id differs from the active type. For example,
            // with active id T1 and document type id T2, setActiveDocumentType runs. If T2 is not
            // in the combo, the first combo entry is chosen and the document is retyped to that
            // entry.
            boolean settingDTCB = (prevDocumentType == null) || !prevDocumentType.getId().equals(document.getDocumentType().getId());

            if (settingDTCB) {
                setActiveDocumentType(document.getDocumentType());

                DocumentType newDocumentType = CaptureStateManager.getActiveDocumentType();

                //If another document type was selected, update document
                //accordingly.
                if (!document.getDocumentType().getId().equals(newDocumentType.getId())) {
                    document.setDocumentType(newDocumentType, true);
                }
            }

            CaptureStateManager.setActiveDocument(document);

            //Change doc and update ui components
            if (clientProfile.getCaptureType() != ClientProfile.CaptureType.CAPTURE_ONLY) {
                autoPopulateDocument(CaptureStateManager.getActiveDocument());
            }

            // Fire off the event
            if (CaptureStateManager.getClientExtension() != null) {
                DocumentSelectedEvent event = new DocumentSelectedEvent(document);
                CaptureStateManager.getClientExtension().DocumentSelected(event);
            }

            // If selectPage is true, select the first page.
            if (selectPage) {
                // A document with no pages sets the active page to null and the page number to 0.
                setActivePage(document.getPageCount() > 0 ? document.getPage(0) : null, 0);
            }
        } finally {
            endBusy();
        }
    }

    /**
     * Returns at once if the attachment is already active. Otherwise, unless the profile is
     * capture-only, it saves the previous attachment and switches to the parent document with its
     * first page selected when that document is not active. It then sets the attachment and its
     * types combo and fires AttachmentSelected. attachment must be non-null.
     */
    private void setActiveAttachment(CaptureAttachment attachment, boolean selectPage) {
        try {
            beginBusy();
            if (CaptureStateManager.getActiveAttachment() == attachment) {
                return;
            }

            if (clientProfile.getCaptureType() != ClientProfile.CaptureType.CAPTURE_ONLY) {
                saveActiveAttachment();
            }

            CaptureDocument currentDoc = CaptureStateManager.getActiveDocument();
            if ((currentDoc == null) || (attachment.getParentDocument() != currentDoc)) {
                setActiveDocument(attachment.getParentDocument(), true);
            }

            // Must follow the parent-document switch above, because setActiveDocument clears the
            // active attachment and attachment page.
            CaptureStateManager.setActiveAttachment(attachment);
            setupDocumentAttachmentTypesComboBox();

            // Fire off the event
            if (CaptureStateManager.getClientExtension() != null) {
                AttachmentSelectedEvent event = new AttachmentSelectedEvent(attachment);
                CaptureStateManager.getClientExtension().AttachmentSelected(event);
            }

            // If selectPage is true, select the first page.
            if (selectPage) {
                // getPage(0) is called without checking the page count, so selectPage needs an
                // attachment with at least one page.
                setActiveAttachmentPage(attachment.getPage(0), 0);
            }
        } finally {
            endBusy();
        }
    }

    /**
     * Returns preferredDocType only when the combo uses a SortedComboBoxModel holding an equal
     * entry; in every other case it returns the combo's first item. For example, with entries
     * [Invoice, Receipt], asking for Memo yields Invoice.
     */
    private DocumentType preferredDocumentType(DocumentType preferredDocType) {
        DocumentType docType = null;
        Object model = cboDocumentTypes.getModel();
        if (model instanceof SortedComboBoxModel) {
            int size = ((SortedComboBoxModel)model).getSize();

            for (int idx=0; idx<size; idx++) {
                if (((SortedComboBoxModel)model).getElementAt(idx).equals(preferredDocType)) {
                    docType = preferredDocType;
                    break;
                }
            }
        }

        if (docType == null) {
            docType = (DocumentType) cboDocumentTypes.getItemAt(0);
        }  
        
        return docType;
    }
    
    /**
     * Stores the resolved type and reselects the combo only when its id differs from the active
     * type. For the same id nothing changes, so the field edits stay initialized.
     */
    private void setActiveDocumentType(DocumentType documentType) {
        documentType = preferredDocumentType(documentType);

        DocumentType prevDocumentType = CaptureStateManager.getActiveDocumentType();

        if ((prevDocumentType == null) || !prevDocumentType.getId().equals(documentType.getId())) {
            CaptureStateManager.setActiveDocumentType(documentType);
            
            // Indicate that field edits need to be reinitialized due to
            // document type change.
            fieldEditInitialized = false;

            try {
                // The flag is cleared in finally, so a failing setSelectedItem cannot leave combo
                // actions suppressed.
                ignoreDocTypeComboActionEvent = true;
                cboDocumentTypes.setSelectedItem(documentType);
            } finally {
                ignoreDocTypeComboActionEvent = false;
            }
        }
    }

    /**
     * A non-null page switches to its parent document with selectPage false, so page 0 is not
     * selected before this page is recorded. A null page clears the active page and resets the
     * index to 0.
     */
    private void setActivePage(CaptureDocumentPage docPage, int pageNumber) {
        //Switch parent docs
        if (docPage != null) {
            CaptureDocument parentDocument = docPage.getParentDocument();

            if ((CaptureStateManager.getActiveDocument() == null) || (CaptureStateManager.getActiveDocument() != parentDocument)) {
                setActiveDocument(parentDocument, false);
            }

            CaptureStateManager.setActiveDocumentPage(docPage);
            currentItemPageNumber = pageNumber;

        } else {
            CaptureStateManager.setActiveDocumentPage(null);
            currentItemPageNumber = 0;
        }
    }

    /**
     * docPage must be non-null. Pages whose parent is not a CaptureAttachment are ignored.
     * Otherwise it switches to the parent attachment without auto page selection, then records the
     * page and its index.
     */
    private void setActiveAttachmentPage(CaptureDocumentPage docPage, int pageNumber) {
        //Switch parent docs
        CaptureDocument parentDocumentAttachment = docPage.getParentDocument();
        if (!(parentDocumentAttachment instanceof CaptureAttachment)) {return;}

        if ((CaptureStateManager.getActiveAttachment() == null) || (CaptureStateManager.getActiveAttachment() != parentDocumentAttachment)) {
            setActiveAttachment((CaptureAttachment)parentDocumentAttachment, false);
        }
        CaptureStateManager.setActiveAttachmentPage(docPage);
        currentAttachmentItemPageNumber = pageNumber;
    }

    /**
     * Looks the name up in the active batch's workspace field definitions and delegates by id,
     * ignoring unknown names. An active batch is required.
     */
    void setActiveMetadataFieldByName(String fieldName) {
        FieldDefinitions fieldDefs = CaptureStateManager.getActiveBatch().getWorkspace().getFieldDefinitions();
        FieldDefinition fieldDef = fieldDefs.findByName(fieldName);

        if (fieldDef != null) {
            setActiveMetadataFieldByID(fieldDef.getId());
        }
    }

    /**
     * Moves the field editor's focus only while the editor is visible; otherwise the request is
     * dropped.
     */
    void setActiveMetadataFieldByID(String fieldID) {
        if (fieldEdit.isVisible()) {
            fieldEdit.setActiveField(fieldID);
        }
    }

    /*
     * Sets up and drives the tree-table that lists capture batches with their documents beneath them,
     * and shares the current batch state with the rest of the form. setupBatchesTree wires an outline
     * model built from BatchesTreeModel and BatchesRowModel into ttblBatch, then adds renderers, icons
     * and a sort comparator. It also adds listeners that turn row selection into setActiveBatch,
     * setActiveDocument or setActiveAttachment followed by updateViews. Expansion and collapse are
     * vetoed or allowed depending on batch state and lock owner. Right-click builds a context menu,
     * and dropped files are imported only into the batch held in the batch field.
     */

   // Model for the FieldEdit control used on the Document View panel.
   /**
    * Field edit model over a fixed list of DataField objects; the list is held as given and
    * returned by getFields without copying.
    *
    * Field editor model backed directly by the given list; getFields returns that same list, so
    * changes to it show in the model.
    */
   class DocumentFieldEditModel extends AbstractFieldEditModel {

      /**
       * Held by reference, so changes to the caller's list show through the model.
       */
      private List<DataField> dataFields;

      /**
       * Constructor for a DataField model for use with the FieldEdit control.
       * 
       * @param dataFields The data fields to be displayed by the FieldEdit 
       *  control.
       */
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
       *
       * Linear scan that returns the first field whose name matches exactly (case-sensitive), or
       * null when there is no match.
       *
       * Linear search that returns the first field with the given name, or null if none matches.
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
               // plain batch icon. The locked state also checks whether the lock owner matches the current
               // user plus a tab-joined pair of computer names.
               switch (batch.getBatchEntityState()) {
                  case CaptureBatch.BATCH_ENTITY_STATE_READY:
                     return (batchIcon);
                  case CaptureBatch.BATCH_ENTITY_STATE_LOCKED:
                     if (batch.isLockedBy(CaptureStateManager.getCurrentUser(), CaptureStateManager.getComputerName() + "\t" + Utility.getComputerNameFromNic())) {
                        return (batchLockedUserIcon);
                     } else {
                        return (batchLockedIcon);
                     }

                  case CaptureBatch.BATCH_ENTITY_STATE_QA:
                     return (batchQAIcon);

                  case CaptureBatch.BATCH_ENTITY_STATE_REJECTED:
                     return (batchRejectedIcon);

                  case CaptureBatch.BATCH_ENTITY_STATE_ERROR:
                     return (batchErrorIcon);

                  case CaptureBatch.BATCH_ENTITY_STATE_PROCESSING:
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
                    (batchEntityState == CaptureBatch.BATCH_ENTITY_STATE_PROCESSING)  ) {
                  throw new ExpandVetoException(event);
               }

                // need to check here if the batch is locked to the current user, if not DONT expand the batch and load contents
                if (batchEntityState == CaptureBatch.BATCH_ENTITY_STATE_LOCKED &&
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
               DocumentType documentType = clientProfile.getDocumentTypes().values().iterator().next();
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

    /*
     * Drives a capture form: the profile, document type and attachment type combo boxes cascade into
     * one another, and a FieldEdit control edits a document's metadata fields. Selecting a profile
     * (profileChanged) stores it as the active profile and reloads its workspace. It then rebuilds the
     * document type list, resets batch search state and refreshes batches. setupFieldEdit builds typed
     * DataFields from the active document type's field definitions, and the conversion helpers move
     * values between the string form kept in capture fields and the typed values those DataFields
     * hold. Combo box changes can be vetoed: a profile switch requires the metadata to validate and
     * the document to save, and a document type switch can be cancelled by the client extension.
     *
     * Acts as action listener and vetoable change listener for its own combo boxes; actionPerformed
     * and vetoableChange tell the boxes apart by event source.
     */
	
	/**
	 * Pairs the value to store with the text to show; displayValue stays empty for every field
	 * type except picklists.
	 *
	 * Pairs a commit value with its display value.
	 */
	private class DataFieldStringValue
	{
		private String commitValue;
		private String displayValue;
		
		DataFieldStringValue(String commitValue, String displayValue)
		{
			this.commitValue = commitValue;
			this.displayValue = displayValue;
		}
	}
	
	// Wrapper to handle the generating proper display strings for the
	// profile combo box items.
	private class ProfileWrapper
	{
		private ClientProfile profile;
		/**
		 * When true, toString appends the workspace name so profiles that share a name can be told
		 * apart.
		 */
		private boolean qualifiedName;

		ProfileWrapper(ClientProfile profile)
		{
			this(profile, false);
		}
		
		ProfileWrapper(ClientProfile profile, boolean qualifiedName)
		{
			this.profile = profile;
			this.qualifiedName = qualifiedName;
		}

		ClientProfile getProfile()
		{
			return profile;
		}
		
		/**
		 * With qualifiedName set, the workspace is added, placed by text direction. Example:
		 * profile "Invoices" in workspace "AP" gives "Invoices (AP)" left to right and " (AP)
		 * Invoices" right to left.
		 */
		@Override
		public String toString()
		{
			String strName;
			
			if (qualifiedName)
			{
				// Example: profile "Scan" in workspace "Main" shows as "Scan (Main)" left to right
				// and " (Main) Scan" right to left.
				String format = LocalizationUtils.isLeftToRight() ?
						"{0} ({1})" : " ({1}) {0}";
				strName = MessageFormat.format(format,
						profile.getName(),
						profile.getWorkspaceName());
			}
			else
				strName = profile.getName();
			
			return strName;
		}
	}
	
	/**
	 * Find the <tt>PicklistEntry</tt> for a picklist data field
	 * 
	 * @param commitValue
	 *     the commit value for the entry we are searching for
	 * @param displayValue
	 *     the default display value for a created entry if the commit value does
	 *      not match a real picklist entry
	 * @param dataField
	 *     the field to search for the picklist entry
	 * @return
	 *     the found entry or a created entry if matching entry is not found
	 */
	private PicklistEntry getPicklistValueForDataField(String commitValue,
		String displayValue, DataField dataField)
	{
        PicklistEntry picklistEntry = null;
        
        // An empty or null display value falls back to the commit value, so the created entry
        // below always has display text when a commit value is given.
        if ((displayValue == null) || displayValue.isEmpty())
        	displayValue = commitValue;
        
        // Find the currently selected entry for the picklist.
        if ((dataField != null) && (dataField instanceof PicklistField))
        {
            List<PicklistEntry> picklistEntries =
                ((PicklistField) dataField).getPickListEntries();
            if (picklistEntries != null)
            {
                for (PicklistEntry entry : picklistEntries)
                {
                    // The first entry that matches on either display value or commit value wins;
                    // with commitValue "2" and displayValue "Two", an entry whose display is "Two"
                    // matches even if its commit value differs.
                    if (displayValue.equals(entry.getDisplayValue()) ||
                    	entry.getCommitValue().equals(commitValue))
                    {
                    	picklistEntry = entry;
                        break;
                    }
                }
            }
        }
        
        // If no matching entry was found, create one from the given values.
        if (picklistEntry == null)
        {
            // With no match, or for a non-picklist field, a new entry is built from the given
            // strings so the field can still show the stored value.
            picklistEntry = new DefaultPicklistEntry(displayValue, commitValue);
        }
        
        return picklistEntry;
	}
	
	/**
	 * Find the display value of a picklist data field
	 * 
	 * @param commitValue
	 *     the commit value for the entry we are searching for
	 * @param dataField
	 *     the field to search for the picklist entry
	 * @return
	 *     the display value for the found entry or null if matching entry is not found
	 */
	private String getDisplayValuePicklistDataField(String commitValue, DataField dataField)
	{
		// commitValue must be non-null, because equals is called on it for each entry; the method
		// returns null for non-picklist fields and for values that are not in the list.
		String picklistDisplayValue = null;
		
		// Find the currently selected entry for the picklist.
		if ((dataField != null) && (dataField instanceof PicklistField))
		{
			List<PicklistEntry> picklistEntries = ((PicklistField)dataField).getPickListEntries();
			if (picklistEntries != null)
			{
				for (PicklistEntry entry : picklistEntries)
				{
					if (commitValue.equals(entry.getCommitValue()))
					{
						picklistDisplayValue = entry.getDisplayValue();
						break;
					}
				}
			}
		}
		return picklistDisplayValue;
	}
	
	/**
	 * Returns the value to set for the data field in the most appropriate format.
	 * 
	 * @param commitValue the commit value stored in capture field
	 * @param displayValue the display value stored in the capture field
	 * @param dataField the data field to get proper conversion.
	 * @return the most appropriate value datatype for the data field
	 */
	private Object getValueForDataField(String commitValue, 
			              String displayValue, DataField dataField)
	{
		// Stays null for number fields that are neither BigInteger nor BigDecimal fields, and for
		// empty number input.
		Object value = null;
		
		if (dataField instanceof NumberField)
		{
			String stringValue = commitValue;
			if ((stringValue != null) && (!stringValue.isEmpty())) {
				try
				{
					if (dataField instanceof BigIntegerField)
					{
						// The integer instance stops parsing at the decimal separator and honours
						// default-locale grouping, so under an English locale "1,234.9" parses as
						// 1234; parse-as-BigDecimal keeps large values exact before toBigInteger.
						NumberFormat nf = NumberFormat.getIntegerInstance();
						((DecimalFormat)nf).setParseBigDecimal(true);
						try {
							value = nf.parse(stringValue);
							value = ((BigDecimal)value).toBigInteger();
						} catch (ParseException e) {
							value = null;
						}
					}
					else if (dataField instanceof BigDecimalField)
						value = new BigDecimal(stringValue);
				}
				catch (NumberFormatException nfe)
				{
					value = null;
				}
			}
		}
		else if (dataField instanceof PicklistField)
		{
			value = getPicklistValueForDataField(commitValue, displayValue, dataField);
		}
		else if (dataField instanceof DateField)
		{
			try {
				// Dates are stored as UTC strings; a string that cannot be parsed leaves the field
				// empty instead of failing.
				value = FormatUtilities.getDateFromUTCString(commitValue);
			} catch (ParseException e) {
				value = null;
			}
		}
		else
		{
			// Text and any other field type receive the raw commit string.
			value = commitValue; // Use value directly for unsupported data types
		}
		
		return value;
	}
	
	/**
	 * Returns the appropriate string representations for the data field value.
	 * 
	 * @param dataField the data field to get value string
	 * @return the most appropriate string representations of the value from a 
	 *   	data field
	 */
	private DataFieldStringValue getDataFieldStringValue(DataField dataField)
	{
		// Both strings default to empty, so a field with no value writes empty strings back to the
		// capture field.
		String displayValue = "";
		String commitValue = "";
		
		if (dataField instanceof NumberField)
		{
			Number value = ((NumberField) dataField).getValue();
			if (value != null)
			{
				// toPlainString avoids exponent notation, so a value of 1E+3 is stored as "1000".
				if (dataField instanceof BigIntegerField)
					commitValue = ((BigInteger) value).toString();
				else if (dataField instanceof BigDecimalField)
					commitValue = ((BigDecimal) value).toPlainString();
			}
		}
		else if (dataField instanceof PicklistField)
		{
			PicklistEntry entry = ((PicklistField)dataField).getValue();
			if (entry != null)
			{
				commitValue = entry.getCommitValue();
				displayValue = entry.getDisplayValue();
			}
		} 
		else if (dataField instanceof DateField)
		{
			// Written in the same UTC string form that getValueForDataField parses back.
			commitValue = FormatUtilities.getUTCStringFromDate(
					((DateField) dataField).getValue());
		} 
		else
		{
			// Use value directly for unsupported data types
			commitValue = dataField.getValue().toString(); 
		}
		
		return new DataFieldStringValue(commitValue, displayValue);
	}

	/**
	 * Update capture field value and display value from capture data field.
	 * 
	 * @param dataField the data field with most recent values entered by user
	 * @param captureField the association capture field to update values
	 */
	private void updateCaptureFieldFromDataField(DataField dataField,
			CaptureField captureField)
	{
		// Both value and display value are overwritten, so for a non-picklist field any earlier
		// display value becomes empty.
		DataFieldStringValue dataFieldStringValue =
				getDataFieldStringValue(dataField);

		captureField.setValue(dataFieldStringValue.commitValue);
		captureField.setDisplayValue(dataFieldStringValue.displayValue);

	}

	
	/**
	 * Populate the FieldEdit control from the field definitions in the active
	 * document type.
	 */
	private void setupFieldEdit()
	{
		// Runs only once per profile; it needs an active document type, because
		// getFieldDefinitions is called on it without a null check.
		if (!fieldEditInitialized)
		{
			List<DataField> dataFields = new ArrayList<DataField>();
			
			DocumentType docType = CaptureStateManager.getActiveDocumentType();
			for (FieldDefinition fieldDef : docType.getFieldDefinitions().values())
			{
				if (fieldDef.isDisplayable())
				{
					DataField dataField = null;
					
					// A picklist ID or a picklist parent ID makes the field a picklist regardless
					// of its declared data type.
					if (fieldDef.getPickListID().length() > 0 ||
					     fieldDef.getPickListParentFieldID().length() > 0)
					{
						dataField = new PicklistField(fieldDef.getId());
					}
					else
					{
						// Determine field type and create appropriate
						// DataField object.
						if (fieldDef.getDataType() == CaptureDataType.DATE)
						{
							dataField = new DateField(fieldDef.getId());
						}
						else if (fieldDef.getDataType() == CaptureDataType.NUMERIC)
						{
							// Create number field so that only numeric values
							// can be entered.
							dataField = new BigIntegerField(fieldDef.getId());
						}
						else if (fieldDef.getDataType() == CaptureDataType.FLOAT)
						{
							// Create floating point number field so that 
							// number can be entered.
							dataField = new BigDecimalField(fieldDef.getId());
						} 
						else if (fieldDef.getInputMask().length() > 0)
						{
							dataField = new TextField(fieldDef.getId());
						}
						else
						{
							dataField = new TextField(fieldDef.getId());
						}
					} 
					
					// These settings apply to every field type alike; length limits apply only
					// when the definition gives a positive length.
					dataField.setCaption(fieldDef.getName());
					dataField.setRequired(fieldDef.isRequired());
					dataField.setFieldLock(fieldDef.isLocked());
					dataField.setInputMask(fieldDef.getInputMask());
					dataField.setDisplayFormat(fieldDef.getDisplayFormat());

					if (fieldDef.getLength() > 0)
						dataField.setMaxLength(fieldDef.getLength());

					dataFields.add(dataField);
				}
			}
			
			InitializeFieldsEvent initializeFieldsEvent = null;
			// The client extension gets the list before the model is built, so any fields it adds,
			// removes or changes appear in the control.
			if (CaptureStateManager.getClientExtension() != null)
			{
				initializeFieldsEvent = new InitializeFieldsEvent(dataFields); 
				CaptureStateManager.getClientExtension().InitializeFields(initializeFieldsEvent);
			}
			
			DocumentFieldEditModel fieldEditModel = new DocumentFieldEditModel(dataFields);
			fieldEdit.setModel(fieldEditModel);

			fieldEditInitialized = true;
		}
	}
	
	/**
	 * Collect all of the client profiles and populate the profile combo box.
	 */
	private void setupProfileComboBox()
	{
		// Profiles are wrapped so the combo box shows names; a name is qualified only when it
		// repeats.
		SortedComboBoxModel model = new SortedComboBoxModel();
		ClientProfiles profiles = CaptureStateManager.getClientProfiles();
		TreeSet<String> profileUsage = new TreeSet<String>();
		
		for (ClientProfile profile : profiles.values())
		{
			// Skip profiles that don't match the initial URL workspace name.
			if (urlInvocation != UrlInvocation.None &&
				!initialWorkspace.equalsIgnoreCase(profile.getWorkspaceName()))
			{
				continue;
			}
			
			// Check to see if there are any profiles with the same name in
			// different workspaces.  The short name will be used for profiles
			// that have unique names across workspace boundaries.
			boolean exists = profileUsage.contains(profile.getName());
			profileUsage.add(profile.getName());

			model.addElement(new ProfileWrapper(profile, exists));
		}

		// Detach our action listener so the profile combo box initialization
		// does not trigger an event we don't want.
		cboProfile.removeActionListener(this);
		cboProfile.setModel(model);
		cboProfile.addActionListener(this);
		
		// -1 means no selection; it is kept when the list is empty or when a URL profile cannot be
		// found.
		int nIndexToSelect = -1;
		if (model.getSize() > 0)
		{
			// Default to the first profile in the list as the selected one. 
			// Will override the selection if the last used is specified 
			// or if the URL invocation.
			
			// Unless we were invoked with a workspace and profile in which 
			// case we will start with none selected.
			if (urlInvocation != UrlInvocation.WorkspaceAndProfile)
				nIndexToSelect = 0;
			
			// Initialize our item selection based on the last used profile.
			if (initialProfile.length() > 0 && initialWorkspace.length() > 0)
			{
				for (int i = 0; i < model.getSize(); i ++)
				{
					ProfileWrapper wrapper = (ProfileWrapper)model.get(i);
					CaptureWorkspace profileWorkspace =
						CaptureStateManager.getWorkspaces().get(wrapper.getProfile().getWorkspaceId());
					if (profileWorkspace != null &&
						initialWorkspace.equalsIgnoreCase(profileWorkspace.getName()) &&
						initialProfile.equalsIgnoreCase(wrapper.getProfile().getName()))
					{
						nIndexToSelect = i;
						break;
					}

				}
			}
		}
		else
		{
			// Disable profile related actions since we don't have any.
			captureAction.setEnabled(false);
			mbtnScanBatchSetup.setEnabled(false);
			captureAction.setEnabled(false);
			selectCaptureSourceAction.setEnabled(false);
			
			batchSearchAction.setEnabled(false);
			refreshBatchesAction.setEnabled(false);
			
			findDocumentAction.setEnabled(false);
			refreshBatches(false);
		}
		
		// With the action listener attached again, this selection is what normally reaches
		// profileChanged and activates the chosen profile.
		cboProfile.setSelectedIndex(nIndexToSelect);

		// Attach the vetoable change listener exactly once so profile
		// changes can be vetoed.
		cboProfile.removeVetoableChangeListener(this);
		cboProfile.addVetoableChangeListener(this);
		
		// True only when the URL named both a workspace and a profile and no listed profile
		// matched them.
		missingProfile = (nIndexToSelect == -1) &&
			(urlInvocation == UrlInvocation.WorkspaceAndProfile);
	}
	
	/**
	 * Handle changes in the profile.
	 */
	private void profileChanged() 
	{
		// The cursor is saved so that the finally block can restore it on every path, including
		// the early return after a load error.
		Cursor previousCursor = getCursor();
		try
		{
			// Show the hourglass cursor.
			beginBusy();
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			// Make the selected profile the active one.
			ProfileWrapper wrapper = (ProfileWrapper)cboProfile.getSelectedItem();
			// A null selection clears the active profile and skips all the reloading below.
			clientProfile = (wrapper != null ? wrapper.getProfile() : null);
			CaptureStateManager.setActiveProfile(clientProfile);

			if (clientProfile != null)
			{
				// Remember the selected workspace and profile as the last used.
				initialProfile = clientProfile.getName();
				initialWorkspace = clientProfile.getWorkspaceName();
				
				// Persisted as last used, so a later startup preselects the same workspace and
				// profile.
				CaptureStateManager.getClientSettings().setLastUsedWorkspace(initialWorkspace);
				CaptureStateManager.getClientSettings().setLastUsedProfile(initialProfile);

				applyProfileDefaults = true;
				
				// Update the capture release menu button for the new 
				// profile's set or processes.
				if (clientProfile.getReleaseProcesses().isEmpty())
				{
					btnReleaseBatch.setVisible(true);
					mbtnRelease.setVisible(false);
				}
				else
				{
					btnReleaseBatch.setVisible(false);
					mbtnRelease.setVisible(true);
					initReleaseMenuButton(clientProfile.getReleaseProcesses());
				}
				
				// The current batch is cleared before the workspace reloads, so nothing from the
				// old profile stays selected.
				setActiveBatch(null);
				ttblBatch.clearSelection();
				
				// Ensure that the workspace configuration is current.
				CaptureWorkspaces workspaces = CaptureStateManager.getWorkspaces();
				CaptureWorkspace workspace = workspaces.get(clientProfile.getWorkspaceId());
				if (workspace != null)
				{
					try
					{
						// If the reload fails, the normal cursor is restored before the warning
						// appears and the method returns, leaving document types and batches as
						// they were.
						workspace.loadFromServer();
					}
					catch (CaptureException e)
					{
						setCursor(previousCursor);
						
						String message = ResourceManager.getFormattedString(
								"MSG_ERR_LOADWORKSPACE", clientProfile.getName());
			            CaptureStateManager.getErrorManager().showMessage(
			            		this, Level.WARNING, message, e, true);
			            return;
					}
				}
				initializeExtensions();
				loadDBLookupProfile();

				//
				// Setup the document types combo box and prevent our action
				// listener for the combo box from firing events while we
				// initialize the combo box.
				//
				try
				{
					// The flag is cleared in finally, so an exception during setup cannot leave
					// document type events suppressed.
					ignoreDocTypeComboActionEvent = true;
					setupDocumentTypesComboBox();
				}
				finally
				{
					ignoreDocTypeComboActionEvent = false;
				}
				
				// Profile changed so clear any preserved batch search.
				batchSearchUserSelections = null;
				
				// Profile changed so construct the appropriate batch search.
				batchSearchConfig = getBatchSearchConfiguration();

				// Refresh the assigned batches for this profile.
				refreshBatches(false);

				showDocumentProperties(false);
				
				// Force the field edit to be set up again for the new profile.
				fieldEditInitialized = false;
			
				// Index-only profiles cannot capture, so the capture action is disabled for them.
				captureAction.setEnabled(clientProfile.getCaptureType() !=
					ClientProfile.CaptureType.INDEX_ONLY);
				
				// update the views since profile change represents a batch change
				updateViews(ttblBatch, false);
			}
		}
		finally
		{
			endBusy();
			setCursor(previousCursor);
		}
	}
	
	/**
	 * Documents Profile Change Extension Script Method
	 * @param documentType - active newly selected Document Type
	 */
	private void execDocumentProfileChangeExtension(DocumentType documentType)
	{
		DocumentProfileChangedEvent docProfileChangedEvent = null;
		// The event is built even when no client extension is installed; it is dispatched only
		// when one exists.
		docProfileChangedEvent = new DocumentProfileChangedEvent(documentType);
		if (CaptureStateManager.getClientExtension() != null)
		{
			CaptureStateManager.getClientExtension().DocumentProfileChanged(docProfileChangedEvent);
		}
	}
	 
	/**
	 * Populate the document types combo box when the profile is changed.
	 */
	private void setupDocumentTypesComboBox()
	{
		SortedComboBoxModel model = new SortedComboBoxModel();
		// Depends on clientProfile already being set, which profileChanged does before calling
		// here.
		DocumentTypes docTypes = clientProfile.getDocumentTypes(); 
		model.addAll(docTypes.values().toArray());

		cboDocumentTypes.setModel(model);
		
		// Make sure our action listener is attached exactly once.
		cboDocumentTypes.removeActionListener(this);
		cboDocumentTypes.addActionListener(this);
		
		int nIndexToSelect = -1;
		if (docTypes.size() > 0)
		{
			// Default to the first document type as the selected one.  Will
			// overide the selection if the last used has been specified.
			nIndexToSelect = 0;
			
			// Initialize our item selection based on the last used document type.
			if (initialDocType.length() > 0)
			{
				for (int i = 0; i < model.getSize(); i ++)
				{
					if (initialDocType.equalsIgnoreCase(
							((DocumentType)model.get(i)).getName()))
					{
						nIndexToSelect = i;
						break;
					}
				}
			}
			
		}
		
		// An empty list selects -1, which leaves the box with no document type.
		cboDocumentTypes.setSelectedIndex(nIndexToSelect);
		
		// Attach the vetoable change listener exactly once so document type
		// changes can be vetoed.
		cboDocumentTypes.removeVetoableChangeListener(this);
		cboDocumentTypes.addVetoableChangeListener(this);
	}
	
	/**
	 * Populate the attachment types combo box when the document type is
	 * selected
	 */
	private void setupDocumentAttachmentTypesComboBox()
	{
		AttachmentTypes attachmentTypes = null;
		
		// With no active document type, the attachment types come from the profile's workspace,
		// which must be found by its ID.
		DocumentType docType = CaptureStateManager.getActiveDocumentType();
		if (docType != null)
			attachmentTypes = docType.getAttachmentTypes();
		else
		{
			// If we don't have a current document type use the attachment
			// types of the active profile's workspace
			CaptureWorkspace ws =
				CaptureStateManager.getWorkspaces().get(clientProfile.getWorkspaceId());
			attachmentTypes = ws.getAttachmentTypes();
		}
		
		cboAttachmentTypes.removeActionListener(this);
		
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		// The "none" entry always sits at index 0, so a size above 1 means real attachment types
		// exist.
		model.addElement(ResourceManager.getString("TXT_NONE"));

		Collection<AttachmentType> typesValues = attachmentTypes.values();
		for (AttachmentType attachType : typesValues)
			model.addElement(attachType);

		cboAttachmentTypes.setModel(model);
		cboAttachmentTypes.addActionListener(this);
		
		int nIndexToSelect = 0;
		if (model.getSize() > 1) {
			// Look for attachment type that matches the one on the active
			// attachement.
			AttachmentType attachmentType = CaptureStateManager.getActiveAttachment().getAttachmentType();
			
			if (attachmentType != null)
			{
				int foundIdx = model.getIndexOf(attachmentType);
				if (foundIdx >= 0) 
					nIndexToSelect = foundIdx;
			} 
		}
		
		// The action listener is already attached here, so this selection can reach
		// attachmentTypeChanged.
		cboAttachmentTypes.setSelectedIndex(nIndexToSelect);
	}
	
	//
	// javax.swing.ActionListener
	//
	
	/**
	 * Listens to object that forwarded an action event, which is usually
	 * some kind of combo box, and handles any changes in the combo box 
	 * contents needed by the view.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Is this the document types combo box?
		if (e.getSource() == cboDocumentTypes)
		{
			// Handle document type changes unless we are programatically
			// setting the combo box's selected object.
			if (!ignoreDocTypeComboActionEvent)
				documentTypeChanged();
		}
		else if (e.getSource() == cboAttachmentTypes)
			attachmentTypeChanged();
		else if (e.getSource() == cboProfile)
			profileChanged();
	}

	//
	// java.beans.VetoableChangeListener
	//
	
	/**
	 * Listens to object that forwarded a PropertyChange event, which is usually
	 * the DocumentTypes combo box.  
	 * This method, unlike actionPerformed, is called before the document types 
	 * object has been updated. If the user script for doc profile validation
	 * cancels the event the current document type will not be changed and
	 * user will remain on the current document type.
	 *  
	* @param evt - the property change object.  It's value contains the 
	*              currently selected object. 
	* @throws PropertyVetoException if the change is not allowed
	 */
	@Override
	public void vetoableChange(PropertyChangeEvent evt) throws
		PropertyVetoException {
		// An empty message lets the change through, and any text vetoes it; the veto keeps the old
		// selection in place.
		String errorMessage = "";
		DocumentType docTypeInCapture = null;
		// Is this the profile combo box?
		if (evt.getSource() == cboProfile)
		{
			boolean success = true;
			// Trigger field lost focus on field that had focus
			success = triggerFieldLostFocus();
			if (success)
			{
				success = validateFieldAndSaveDocument();
				if (!success)
				{
					errorMessage = "metadata invalid or document not saved";
				}
			}
			else 
				errorMessage = "metadata invalid or document not saved";
		}
		else if (evt.getSource() == cboDocumentTypes)
		{
			// Handle document type changes unless we are programatically
			// setting the combo box's selected object.
			if (!ignoreDocTypeComboActionEvent)
			{
				// The event's old and new values are the document types on each side of the change
				// and are passed to the extension as they are.
				docTypeInCapture = (DocumentType)evt.getOldValue();
				boolean canceled = hasClientExtCanceledPreDocProfileChange(docTypeInCapture,
					       (DocumentType)evt.getNewValue());
				if (canceled)
				{
					errorMessage = "user script canceled the change";
				}
			}
		} 
		if (!errorMessage.isEmpty())
		{
			throw new PropertyVetoException(errorMessage, evt); 
		}
	} 
	
	/**
	 * Pre Document Profile Change Extension Script Method
	 * @param oldDocumentType - currently selected Document Type 
	 * @param newDocumentType - newly selected Document Type
	 * @return true if the change was canceled by the client extension script,
	 *         false otherwise.
	 */
	private boolean hasClientExtCanceledPreDocProfileChange(
			DocumentType oldDocumentType, DocumentType newDocumentType)
    {
		// With no client extension installed, the change is never cancelled.
		boolean hasClientExtensionCanceledChange = false;
		PreDocumentProfileChangeEvent preDocumentProfileChangeEvent = null;
		if (CaptureStateManager.getClientExtension() != null)
		{
			preDocumentProfileChangeEvent = 
				new PreDocumentProfileChangeEvent(oldDocumentType, newDocumentType);
			CaptureStateManager.getClientExtension()
				.PreDocumentProfileChange(preDocumentProfileChangeEvent);
			// A cancel is logged at FINER and reported to vetoableChange, which then throws the
			// veto.
			if (preDocumentProfileChangeEvent.isCanceled())
			{
				hasClientExtensionCanceledChange = true;
				CaptureStateManager.getErrorManager().logMessage(Level.FINER, 
							"PreDocumentProfileChangeEvent canceled by client extension script.");
			}
		}
		return hasClientExtensionCanceledChange; 
    }

    /*
     * Runs the batch editing card. It keeps the document-type and attachment-type combos in step with
     * the active document, attachment and profile held in the static CaptureStateManager. It rebuilds
     * the field editor and its chained picklists when the type changes, loads and starts client
     * extensions for the profile, and shows the active page in the image viewer. The private fields
     * hold state shared between these steps. These are the last image and page shown, the
     * copied-metadata document, flags for attachment mode and field-editor readiness, and a flag set
     * while the type combo is reset in code.
     */
    

    private void documentTypeChanged() {
    	// beginBusy is matched by endBusy in the finally block, so the busy state ends even when a
    	// dialog or a rebuild throws.
    	try {
        this.beginBusy();
	    	
	        Object objSelected = ((SortedComboBoxModel)cboDocumentTypes.getModel()).getSelectedItem();
	        // Identity comparison with the active type: choosing the type already in force does
	        // nothing.
	        if (objSelected != null && objSelected != CaptureStateManager.getActiveDocumentType()) {
	            DocumentType newDocumentType = (DocumentType)objSelected;
	            boolean changeDocumentType = true;

	            boolean dataEntered = false;   
	            // Only fields of the current type that the new type lacks can lose data. For
	            // example, old fields Name and Date with new fields Name leaves just Date to
	            // check.
	            FieldDefinitions diffs = CaptureStateManager.getActiveDocumentType().
	                            getFieldDefinitions().fieldsMissingFrom(newDocumentType.getFieldDefinitions());
	            CaptureFields captureFields = CaptureStateManager.getActiveDocument().getFields();
	            for (FieldDefinition oldFieldDef : diffs.values()) {
	                CaptureField captureField = captureFields.get(oldFieldDef.getId());
	                DataField dataField = getFieldEditModel().getField(oldFieldDef.getId());
	                // A field counts as filled if either the stored capture field or the editor's
	                // field has a value. The first filled field ends the scan, since one is enough
	                // to ask.
	                if ((captureField != null && !captureField.getValue().isEmpty()) ||
	                    (dataField !=null && !dataField.isValueEmpty())) {
	                    dataEntered = true;
	                    break;
	                }    
	            }
	            if (dataEntered) {
	                String message = ResourceManager.getString("MSG_CHANGEDOCTYPE");
	                // Answering No or closing the dialog both keep the old type.
	                if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(getParentFrame(), message, ResourceManager.getString("TXT_CHANGEDOCTYPE"),
	                                                     JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
	                    changeDocumentType = false;
	                }
	            }

	            if (changeDocumentType) {
	                // The state manager and the document take the new type before the editor is
	                // scrolled to the top, set up again, auto-populated and filled from the
	                // document's fields.
	                CaptureStateManager.setActiveDocumentType(newDocumentType);
	                // DocumentType changed, now make sure Document reflects changes
	                CaptureStateManager.getActiveDocument().setDocumentType(newDocumentType, true);
	                initialDocType = newDocumentType.getName();
	                CaptureStateManager.getClientSettings().setLastUsedDocType(initialDocType);
	                scpFieldEdit.getVerticalScrollBar().setValue(0);
	                fieldEditInitialized = false;
	                setupFieldEdit();
	                autoPopulateDocument(CaptureStateManager.getActiveDocument());
	                populateFieldEdit( CaptureStateManager.getActiveDocument().getFields() );
	                if (showingDocumentAttachment) {
	                    setupDocumentAttachmentTypesComboBox();
	                }
	                execDocumentProfileChangeExtension(newDocumentType);
	                
	                // The tooltip uses the plural text when the new type has more than one field
	                // definition; the same rule applies to the clear action below.
	                copyDocMetadataAction.setShortDescription( (newDocumentType.getFieldDefinitions().size() > 1) ? ResourceManager.getString("TT_COPYDOCMETADATAS") : ResourceManager.getString("TT_COPYDOCMETADATA") );
	                
	                
	                if (copyMetadataDoc != null) {
	                	// Checked only after something was copied. Paste is allowed for the same
	                	// type or the type with id "0", and disabled otherwise.
	                	pasteDocMetadataAction.setEnabled(copyMetadataDoc.getDocumentType().equals(newDocumentType) || newDocumentType.getId().equals("0"));
	                }
	                
	                Integer size = newDocumentType.getFieldDefinitions().size();
	                clearDocMetadataAction.setShortDescription(size > 1 ? ResourceManager.getString("TT_CLEARDOCMETADATAS") : ResourceManager.getString("TT_CLEARDOCMETADATA"));
	            }  
	            else {
	            	// reset combo's selection to the original document type
	
	                // The ignoreDocTypeComboActionEvent flag is set while the
	                // combo's selectedItem is changed back; invokeLater() defers
	                // the change until this handler has returned.
	            	
	                SwingUtilities.invokeLater(new Runnable() {
	                    // Runs after the current combo event has finished, so the selection is not
	                    // changed from inside its own handler.
	                    public void run() {
	                    	try {
	                    		ignoreDocTypeComboActionEvent = true;
	                    		// The finally clears the flag even if setSelectedItem throws, so
	                    		// later user selections are not treated as programmatic.
	                    		cboDocumentTypes.setSelectedItem(CaptureStateManager.getActiveDocument().getDocumentType());
	                    	}
	                    	finally {
	                    		ignoreDocTypeComboActionEvent = false;
	                    	}
	                    	// Focus goes back to the field editor once the combo shows the
	                    	// original type again.
	                    	fieldEdit.requestFocusInWindow();
	                    }
	                });
	            }
	        }
    	}
    	finally {
    		this.endBusy();
    	}
    }

    private void attachmentTypeChanged() {
        // Only a selection that differs from the active attachment type is applied.
        Object objSelected = ((DefaultComboBoxModel)cboAttachmentTypes.getModel()).getSelectedItem();
        if (objSelected != null && objSelected != CaptureStateManager.getActiveAttachmentType()) {
            // A selected item that is not an AttachmentType sets the attachment's type to null.
            if (objSelected instanceof AttachmentType) {
                AttachmentType newAttachmentType = (AttachmentType)objSelected;
                CaptureStateManager.getActiveAttachment().setAttachmentType(newAttachmentType);
            }
            else {
                CaptureStateManager.getActiveAttachment().setAttachmentType(null);
            }
        }
    }

    /**
     * repaint the batch tree node for the specified batch.
     * @param   batch   node to update.
     */
    private void updateBatchNode(CaptureBatch batch) {
        // Nothing is repainted when the tree model has no root yet.
        CaptureBatches batches = batchesTreeModel.getRoot();
        if (batches != null) {
            TreePath treePath = new TreePath(new Object[] { batches, batch });
            // The path root → batch gives the model row. getRowForPath returns -1 when the path
            // has no row in the layout, and then nothing is repainted.
            int ttblIndex = getBatchTreeModel().getLayout().getRowForPath(treePath);
            if (ttblIndex > -1) {
                // The model row is mapped to a view row because the table's row order can differ
                // from the layout's. Only the cell in column 0 is repainted.
                ttblIndex = ttblBatch.convertRowIndexToView(ttblIndex);
                Rectangle rectToRepaint = ttblBatch.getCellRect(ttblIndex, 0, false);
                ttblBatch.repaint(rectToRepaint);
            }
        }
    }

    /**
     * clears & populates children under the specified field.
     * @param   dataField           field to get dependent picklist fields for.
     * @param   clear               pass true to clear children values; otherwise pass false.
     * @return  true if children PicklistFields were populated, or false if none were populated.
     * @throws  PickListDriverException
     * @throws  CaptureException
     */
    private boolean updateChildPicklists(PicklistField dataField, boolean clear) throws PickListDriverException, CaptureException {
        // Becomes true as soon as the field has at least one child definition, even if no child
        // picklist is found. It reports only direct children, not the result of the recursive
        // calls.
        boolean updated = false;
        DocumentType documentType = CaptureStateManager.getActiveDocumentType();
        ClientProfile profile = CaptureStateManager.getActiveProfile();

        // parentDataField would be Country
        PicklistField parentDataField = dataField;

        FieldDefinitions fieldDefs = documentType.getFieldDefinitions();
        // Child definitions are those whose picklist depends on this field's name, for example
        // City under Country.
        List<FieldDefinition> childFieldDefs = fieldDefs.findPicklistChildFieldDefinitions(dataField.getFieldName());
        for (FieldDefinition childFieldDef : childFieldDefs) {
            updated = true;

            // childFieldDef = City

            // Find the child picklist for the value selected in the parent
            // field (i.e., USA of Country).

            CapturePickList picklist = null;

            // With no parent value the child keeps a null picklist, and its definition's picklist
            // ids are left as they were.
            PicklistEntry picklistEntry = parentDataField.getValue(); // 'USA' of 'Country'
            if (picklistEntry != null) {
                // The display value is used as the lookup key; an empty or null display value
                // falls back to the commit value.
                if (picklistEntry.getDisplayValue() != null && !picklistEntry.getDisplayValue().isEmpty()) {
                    picklist = plManager.getChildPicklist(profile, documentType, parentDataField.getFieldName(), picklistEntry.getDisplayValue());
                }
                else {
                    picklist = plManager.getChildPicklist(profile, documentType, parentDataField.getFieldName(), picklistEntry.getCommitValue());
                }
                if (picklist != null) {
                    // The child definition keeps the ids of the picklist that was found, so its
                    // source follows the parent's current value.
                    childFieldDef.setPickListSourceID(picklist.getSourceID());
                    childFieldDef.setPickListID(picklist.getId());
                }
            }

            // The cast relies on each child picklist definition being shown as a PicklistField in
            // the editor.
            PicklistField childDataField = (PicklistField)getFieldEditModel().getField(childFieldDef.getId());
            populatePicklist(childDataField, picklist);

            // With clear set, the child is emptied both in the editor and in the stored capture
            // field, so a value chosen under the old parent does not remain.
            if (clear) {
                childDataField.setValue(null);
                CaptureField captureField = CaptureStateManager.getActiveDocument().getFields().get(childFieldDef.getId());
                captureField.setDisplayValue("");
                captureField.setValue("");
            }
            // The change event is fired by the field's index so the editor redraws the repopulated
            // child.
            getFieldEditModel().fireFieldValueChanged(getFieldEditModel().getFieldIndex(childDataField.getFieldName()));

            // Also load grandchildren
            updateChildPicklists(childDataField, clear);
        }
        // Recursion runs depth first. Each child is filled before its own children, and the same
        // clear flag is passed down, so Country → City → District is refreshed in that order.
        return updated;
    }

    /**
     * clears, and creates the client extension, and dispatches call to ScriptStart().
     */
    private void initializeExtensions() {
        // Any previous extension is dropped first, so each early return below leaves no extension
        // active.
        CaptureStateManager.setClientExtension(null);

        //create and configure extension providers
        if(extensionManager == null) {
            extensionManager = (ExtensionManager)(new ExtensionManagerImpl());
        }
        ExtensionProfiles profiles = new ExtensionProfiles();
        try {
            // Any failure loading the profile's extension profiles is printed and ends setup with
            // no extension.
            profiles.loadFromServer(clientProfile.getID());
        }
        catch (Exception e) {
            System.out.println(e);
            return;
        }
        if(profiles.values().size() == 0) {
            // No Extensions to run
            return;
        }

        // Missing bundles are downloaded, blocking, before any provider is configured from the
        // profiles.
        installRequiredExtensionProviders(profiles);

        List<ExtensionProvider> extensionProviders = configureExtensions(profiles);

        //create the client extension instance

        CaptureStateManager.setClientExtension(extensionManager.getExtensionInstance(ClientExtension.class, extensionProviders));

        // Check if instance was created
        if (CaptureStateManager.getClientExtension() != null) {
            // ScriptStart is called only when the manager returned an instance.
            CaptureStateManager.getClientExtension().ScriptStart();
        }
    }

    /**
     * configure the extension provider.
     * @param profiles  extension profiles of the provider(s)
     * @return  single or list of extension providers
     */
    private List<ExtensionProvider> configureExtensions(ExtensionProfiles profiles) {
        List<ExtensionProvider> extensionProviders = new ArrayList<ExtensionProvider>();

        String debugScript = null;
        Map<String, String[]> paramMap = CaptureStateManager.getStartupParametersMap();
        // A -debugscript startup parameter replaces all server profiles; only its first value is
        // used.
        if (paramMap.containsKey("-debugscript")) {
            debugScript = paramMap.get("-debugscript")[0];
            System.out.println("Debugging Script: " + debugScript);
        }

        // A blank or whitespace-only value is treated as if the parameter were absent.
        if (debugScript != null && debugScript.trim().isEmpty() == false) {
            ClientUI clientUI = new ClientUI();
            clientUI.setBatchEditForm(this);
            Map<String, Object> sessionData = new HashMap<String,Object>();
            // Every provider gets the same four session entries: Capture, Container (this form),
            // BundleContext and a ClientUI bound to this form.
            sessionData.put("Capture", new CaptureStateManager());
            sessionData.put("Container", this);
            sessionData.put("BundleContext", ClientBundleActivator.getBundleContext());
            sessionData.put("ClientUI", clientUI);
            System.out.println("Using debug script: " + debugScript);
            // The path is wrapped in a load('...') call, so the script text passed on is a
            // statement that loads the file. For example, C:/s.js becomes load('C:/s.js').
            debugScript = "load('" + debugScript + "')";

            ExtensionProvider provider = null;
            try {
                // The debug script always uses the JavaScript extension factory.
                provider = extensionManager.configureExtensionProvider("oracle.oddc.jsextension.JavaScriptExtensionFactory", ClientExtension.class.getName(), debugScript, sessionData);
            } catch (ExtensionServiceNotFoundException | ExtensionInterfaceUnsupported e) {
                e.printStackTrace(System.out);
            }
            extensionProviders.add(provider);
        }
        else {
            // One provider is configured per profile that has a script, in the order of
            // profiles.values(). Profiles without a script add nothing.
            for (ExtensionProfile profile : profiles.values()) {
                ScriptEntity script = profile.getExtensionScript();
                if (script != null) {
                    String scriptCode = "";
                    try {
                        // If reading the script fails, the trace is printed and configuration
                        // continues with the empty text set above.
                        scriptCode = loadExtensionScriptFromServer(script.getScriptID());

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ExtensionProvider provider = null;
                    try {
                        BundleEntity bundle = profile.getExtensionDriver();
                        ClientUI clientUI = new ClientUI();
                        clientUI.setBatchEditForm(this);
                        Map<String, Object> sessionData = new HashMap<String,Object>();
                        sessionData.put("Capture", new CaptureStateManager());
                        sessionData.put("Container", this);
                        sessionData.put("BundleContext", ClientBundleActivator.getBundleContext());
                        sessionData.put("ClientUI", clientUI);
                        // The provider is chosen by the extension interface named by the profile's
                        // driver bundle, with the downloaded script as its code.
                        provider = extensionManager.configureExtensionProvider(bundle.getExtensionInterface(), ClientExtension.class.getName(), scriptCode, sessionData);
                    } catch (ExtensionInterfaceUnsupported | ExtensionServiceNotFoundException e) {
                        e.printStackTrace();
                    }

                    extensionProviders.add(provider);
                }
            }
        }
        return extensionProviders;
    }

    /**
     * load extension script
     * @param   scriptID    script id to load
     * @return  extension script
     * @throws MalformedURLException
     * @throws IOException
     */
    private String loadExtensionScriptFromServer(String scriptID) throws MalformedURLException, IOException {
        String serverAddress = CaptureStateManager.getServerUrl();
        CaptureScriptInputStream csis = new CaptureScriptInputStream(serverAddress, scriptID, CaptureStateManager.getSessionCookies());
        // The stream is decoded as UTF-8 and read line by line. Each line is followed by "\n", so
        // line endings become "\n" and the text always ends with one.
        BufferedReader br = new BufferedReader(new InputStreamReader(csis, "UTF-8"));
        StringBuffer sb = new StringBuffer();
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line);
            sb.append("\n");
        }
        csis.close();
        br.close();
        // The session timeout is reset only after the whole script has been read from the server.
        getFormManager().resetSessionTimeout();
        return sb.toString();
    }

    /**
     * install required extension providers from the bundle.
     * @param profiles  extension profiles of the bundle.
     */
    private void installRequiredExtensionProviders(ExtensionProfiles profiles) {
        ServiceReference ref = ClientBundleActivator.getBundleDownloadServiceReference();
        BundleDownloadService bds = ClientBundleActivator.getBundleDownloadService(ref);

        Boolean queuedBundles = false;

        // Downloaded bundles go to the bin folder under the OSGi install area.
        File bundlePath = new File(ClientBundleActivator.getBundleContext().getProperty("osgi.install.area") + "/bin");
        for (ExtensionProfile profile : profiles.values()) {
            BundleEntity bundle = profile.getExtensionDriver();
            if(bundle != null) {
                // A bundle is identified by symbolic name and version joined with "_", for example
                // "a.b_1.0.0"; only bundles not yet installed under that id are queued.
                String bundleID = bundle.getBundleSymbolicName()+"_"+bundle.getBundleVersion();
                if( bds.isBundleInstalled(bundleID) == false) {
                    bds.queueBundleForDownload(createBundleManagerBundle(bundle), bundlePath);
                    queuedBundles = true;
                }
            }
        }
        if(queuedBundles) {
            // The blocking download runs only when at least one bundle was queued.
            bds.downloadAndWait(); //this call blocks until all bundles are downloaded
        }
        // The service reference is released after use.
        ClientBundleActivator.unGetBundleDownloadServiceReference(ref);
    }

    /**
     * create and return a BundleEntity using the specified bundle.
     * @param source    source bundle.
     * @return  BundleEntity for the specified bundle.
     */
    private oracle.oddc.bundlemanagerjersey.BundleEntity createBundleManagerBundle(BundleEntity source) {
        // Copies symbolic name, size, name and version into the bundle manager's own BundleEntity
        // type, which the download queue takes.
        oracle.oddc.bundlemanagerjersey.BundleEntity destBundle = new oracle.oddc.bundlemanagerjersey.BundleEntity();
        destBundle.setBundleSymbolicName(source.getBundleSymbolicName());
        destBundle.setBundleSize(source.getBundleSize());
        destBundle.setBundleName(source.getBundleName());
        destBundle.setBundleVersion(source.getBundleVersion());
        return destBundle;
    }

    /**
     * load the image file for the specified page in the viewer.
     * @param imageFilename filename of the image to load.
     * @param pageNumber    page of the image to load.
     */
    private void setViewerImage(String imageFilename, int pageNumber) {
        try {
            this.beginBusy();

            BufferedImage image = null;

            // In attachment mode the page comes from the active attachment; otherwise it comes
            // from the active document.
            CaptureDocumentPage page = (showingDocumentAttachment ? CaptureStateManager.getActiveAttachmentPage() :
                                                                    CaptureStateManager.getActiveDocumentPage());

            // The source format is that of the batch item keyed by the page's image filename key;
            // with no page it is empty.
            String sourceFormat = page != null
                    ? page.getParentDocument().getParentBatch().getItems().get(page.getImageFilenameKey()).getSourceFormat()
                    : "";

            // Save the original zoom and fit modes.
            float zoom = imageViewer.getZoom();
            // Zoom and fit mode are saved before the image is replaced so the view keeps its
            // sizing. A fit mode other than NONE wins over the saved zoom.
            ImageViewer.FitMode fitMode = imageViewer.getFitMode();

            // A different file drops the old image first and opens the new one. For example, going
            // from a.tif to b.tif unloads a.tif.
            if (!imageFilename.equals(lastImageFilename)) {
                unloadViewerImage();

                if (!sourceFormat.isEmpty()) {
                    // With a source format, only a cached rendition is shown, picked by page
                    // index. An index at or beyond the cache size leaves no image.
                    if (page != null && page.isCached()) {
                            int cacheSize = page.getCachedFilenames().size();
                            if (pageNumber < cacheSize) {
                            String cachedImageFileName = page.getCachedFilenames().get(pageNumber);
                            image = imageHandler.openImage(cachedImageFileName);
                        }
                    }
                }
                else {
                    // Without a source format the file itself is opened and the DPI-adjusted image
                    // of it is shown.
                    image = imageHandler.openImage(imageFilename);
                    image = imageHandler.getImageAdjustedForDpi();
                }

                lastImageFilename = imageFilename;
                lastPageNumber = pageNumber;
            }
            // same image file: move to the requested page
            else if (page != null) {
                // Same file as last time, for example a.tif page 0 then a.tif page 2. The
                // requested page is taken from the cache or from the open file without reopening
                // it.
                if (!sourceFormat.isEmpty()) {
                    if (page.isCached()) {
                        unloadViewerImage();

                        String cachedImageFileName = page.getCachedFilenames().get(pageNumber);
                        image = imageHandler.openImage(cachedImageFileName);
                    }
                }
                else {
                    image = imageHandler.getPage(pageNumber);
                    image = imageHandler.getImageAdjustedForDpi();
                }

                lastImageFilename = imageFilename;
                lastPageNumber = pageNumber;
            }

            // When no image was produced, null is passed and the viewer shows none.
            imageViewer.setSourceImage(image);

            // Restore the original zoom or fit modes.
            if (fitMode != ImageViewer.FitMode.NONE) {
              imageViewer.setFitMode(fitMode);
            }
            else {
              imageViewer.setZoom(zoom);
            }

            imageViewer.setVisible(true);
        }
        catch (IOException ex) {
            String message = ResourceManager.getString("MSG_ERR_DISPLAYIMAGE");
            // A read failure shows a warning with the exception and clears the viewer instead of
            // keeping a stale image.
            CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, message, ex, true);
            imageViewer.setSourceImage(null);
        }
        finally {
            this.endBusy();
        }
        // Called after endBusy and outside the try, so the viewer refreshes on success and on
        // failure.
        imageViewer.refresh();  // Get updated vert scroll bar correct
    }

    
    /**
     * Hide or show the document properties panel in the splitter pane.
     * @param   show    pass true to show properties panel; otherwise pass false to hide it.
     */
    private void showDocumentProperties(boolean show) {
        if (show) {
            boolean wasVisible = pnlDocProperties.isVisible();
            pnlDocProperties.setVisible(true);
            // Showing sets a divider of 5 pixels; hiding sets it to 0 so the hidden panel leaves
            // no draggable divider.
            spDocuments.setDividerSize(5);
            if (!wasVisible) {
                // The saved splitter position is restored only when the panel was hidden before,
                // so an already visible panel keeps its current divider.
                restoreDocumentsSplitter();

                // Scroll the tree to the selected document.
                int selectedRow = ttblBatch.getSelectedRow();
                if (selectedRow != -1) {
                    TreePath treePath = ttblBatch.getLayoutCache().getPathForRow(selectedRow);
                    if (treePath != null) {
                        final Rectangle rect = ttblBatch.getPathBounds(treePath);
                        // Scrolling is deferred until the layout has caught up with the panel
                        // becoming visible.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                ttblBatch.scrollRectToVisible(rect);
                        }});
                    }
                }
            }
        }
        else {
            if (pnlDocProperties.isVisible()) {
                // The divider position is saved only while the panel is visible, so hiding twice
                // does not overwrite it with the collapsed position.
                CaptureStateManager.getClientSettings().setSplitterVPos(spDocuments.getDividerLocation());
            }
            pnlDocProperties.setVisible(false);
            spDocuments.setDividerSize(0);
            inDBLookupField = false;
        }
    }

		@Override
		public void startPanel(boolean bResuming) {
			JRootPane pane = SwingUtilities.getRootPane(this);
			if (pane != null) {
				// Clears the root pane's default button while this card is shown, so Enter does
				// not press a default button.
				pane.setDefaultButton(null);
			}
		}

		@Override
		public void stopPanel(boolean bClosing) {
			// The viewer image is released only when the panel closes, not when it is just paused.
			if (bClosing) {
				// Release the viewer image when closing.
				try {
					// Any error while unloading is ignored so closing goes on.
					this.unloadViewerImage();
				}
				catch (Throwable t) {}
			}
		}
		
		/**
		 * Update the viewer's image sizing buttons' enable/disable states.
		 */
		private void updateImageSizingButtons() {
			// All sizing actions are disabled while the image panel is hidden. Each fit button is
			// disabled when its fit mode is already active.
			zoomInAction.setEnabled(pnlImage.isVisible() && !isMaxZoomIn());
			zoomOutAction.setEnabled(pnlImage.isVisible() && !isMaxZoomOut());
			fitToWindowAction.setEnabled(pnlImage.isVisible() && !imageViewer.isFitToWindow());
			btnFitToHeight.setEnabled(pnlImage.isVisible() && !imageViewer.isFitToHeight());
			btnFitToWidth.setEnabled(pnlImage.isVisible() && !imageViewer.isFitToWidth());
		}
		
		
		/**
		 * Are we at the max zoom in level?
		 * @return true if already at max zoom in level; otherwise false.
		 */
		private boolean isMaxZoomIn() {
			// In any fit mode zoom-in is never at its limit. Otherwise the limit is a zoom of 200
			// or more: 150 gives false and 200 gives true.
			if (!imageViewer.isFitToWindow() && !imageViewer.isFitToHeight() && !imageViewer.isFitToWidth()) {
				if (imageViewer.getZoom() < MAX_ZOOMIN) {
					return false;
				}
				else {
					return true;	// already at highest zoom level
				}
			}
			else {
				return false;
			}
		}
		
		
		/**
		 * Are we at the min zoom out level?
		 * @return true if already at min zoom out level; otherwise false.
		 */
		private boolean isMaxZoomOut() {
			// In any fit mode zoom-out is never at its limit. Otherwise the limit is a zoom of 10
			// or less: 25 gives false and 10 gives true.
			if (!imageViewer.isFitToWindow() && !imageViewer.isFitToHeight() && !imageViewer.isFitToWidth()) {
				if (imageViewer.getZoom() > MAX_ZOOMOUT) {
					return false;
				}
				else {
					return true;	// already at lowest zoom level
				}
			}
			else {
				return false;
			}
		}

    /*
     * Backs the Swing card for editing capture batches. It combines a tree table of batches, documents
     * and attachments with a thumbnail viewer, an image viewer and a toolbar of key actions. loadBatch
     * downloads a batch through the batch transfer manager and refreshes the tree model.
     * updateToolbars reads both the tree-table selection and the active thumbnail selection, then
     * enables, relabels or hides every action and button to match. selectTreePath moves the selection
     * to a tree node, and autoPopulateDocument fills a document's fields. Shared state such as the
     * batch, the copied metadata with its source document, the attachment-view flag and the
     * lookup-field flag feeds updateToolbars.
     */
    
    /** Downloads the specified batch and refreshes the batch in the tree model
     * @param batchToLoad The batch to load
     * @param downloadItems Boolean if the batches' documents should also be downloaded
     * @return True if the batch data can be loaded and/or downloaded, and false when not
     */
    private boolean loadBatch(CaptureBatch batchToLoad, boolean downloadItems) {
        // A null batch returns false at once, so neither the cursor nor the busy state is touched.
        if (batchToLoad==null)
            return false;
        
        // The previous cursor is saved so that the finally block can restore it whether the
        // download succeeds or throws.
        Cursor previousCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // beginBusy is always paired with endBusy in the finally block, including when
            // downloadBatch throws.
            beginBusy();
            // downloadItems is passed through as given, and the third argument is always false
            // here.
            CaptureStateManager.getBatchTransferManager().downloadBatch(batchToLoad, downloadItems, false);
            // Refreshes the tree model entry for the form's batch field after the download
            // completes.
            batchesTreeModel.refreshBatch(batch);
        } catch (Exception ex) {
            // Any exception is shown as a warning and turns into a false result, after the finally
            // block has restored the cursor and busy state.
            CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, ex.getMessage(), ex, false);
            return false;
        } finally {
            setCursor(previousCursor);
            endBusy();
        }
        
        return true;
    }
    
    /** This method is called when there is an action which can change the thumbnail selection (delete, insert page,
     * select different rows, etc.). After determining the appropriate state of items, the toolbar is setup up with
     * appropriate icons enabled. In addition, based on the newly selected set of thumbnails, the remaining toolbars
     * are setup as well.
     */
    private void updateToolbars()
    {
        // These flags and counters are collected in two passes, first over the tree rows and then
        // over the selected thumbnails, and then combined into the enable rules further down.
        boolean foundBatch = false;
        boolean foundDocument = false;
        boolean foundDocumentInstance = false;
        boolean foundAttachment = false;
        boolean foundMultipage = false;
        boolean onFirstPage = false;
        boolean processingFailedBatches = false;
        int multipageDocCount = 0;
        int imageDocCount = 0;
        // Holds the page part of a multipage thumbnail ID, the text after its first underscore,
        // for the goto-page field.
        String multipagePagenumber = null;
        boolean canRelease = false;
        boolean imageFileExists = true;
        boolean spansBatches = false;
        // Holds over from the previous row when a row is neither a batch nor a document, so such a
        // row never marks the selection as spanning batches.
        Object parentBatch = null;
        Object selObject;
        Object lastParentBatch = null;
        Object currentDocument;
        Object previousDocument = null;
        boolean spansDocuments = false;
        boolean enablePasteDocMetadata = false;

        // Loop through the selected object(s) to determine if we have either batch or document object types
        int[] selRows = ttblBatch.getSelectedRows();
        // Classifies each selected row. Batch rows feed the release and delete rules, while
        // document and attachment rows feed the remove, paste and span checks.
        for (int idxSelectRow=0, selRowCnt = selRows.length; idxSelectRow<selRowCnt; idxSelectRow=idxSelectRow+1)
        {   
            selObject = ttblBatch.getValueAt(selRows[idxSelectRow], 0);
            if (selObject instanceof CaptureBatch)
            {
                foundBatch = true;
                if (((CaptureBatch)selObject).getBatchEntityState().intValue() == CaptureBatch.BATCH_ENTITY_STATE_ERROR)
                {
                    processingFailedBatches = true;
                }
                
                // Failed or locked batches can be released
                canRelease |= (processingFailedBatches);
                canRelease |= ((CaptureBatch)selObject).isLocked();
                parentBatch = selObject;
            }
            else if (selObject instanceof CaptureDocument)
            {
                // Any selected document or attachment makes release and unlock available.
                canRelease = true;
                foundDocumentInstance = true;
                if (selObject instanceof CaptureAttachment) {
                    foundAttachment = true;
                    // An attachment is compared by its parent document. Two attachments of one
                    // document therefore do not count as spanning documents.
                    currentDocument = ((CaptureAttachment)selObject).getParentDocument();
                   
                } else {
                    foundDocument = true;
                    currentDocument = selObject;
                    // Enable paste metadata button for document type match
                    enablePasteDocMetadata = copyMetadataDoc != null && !copyMetadataDoc.equals((CaptureDocument)currentDocument) && (copyMetadataDoc.getDocumentType().equals(((CaptureDocument)currentDocument).getDocumentType()) 
                                || ((CaptureDocument)currentDocument).getDocumentType().getId().equals("0"));
                }
                
                parentBatch = ((CaptureDocument) selObject).getParentBatch();

                // The comparison is by reference against the first row's document. For example,
                // rows for documents A, A, B set spansDocuments at B.
                if (previousDocument == null) {
                    previousDocument = currentDocument;
                } else {
                    if (previousDocument != currentDocument) {
                        spansDocuments = true;
                    }
                }

            }
            
            // Every row is compared against the first row's parent batch. One row from a different
            // batch is enough to set spansBatches.
            if (lastParentBatch == null)
            {
                lastParentBatch = parentBatch;
            }
            else
            {
                if (lastParentBatch != parentBatch)
                {
                    spansBatches = true;
                }
            }
        }

        // Thumbnail indices are always read, but they are counted only when exactly one document
        // or attachment row is selected. In every other case thumbnailIndiciesCount stays 0, which
        // disables all page-level actions below.
        int[] thumbnailIndicies = getActiveThumbnailViewer().getSelectedIndices();
        int thumbnailIndiciesCount = 0;

        // Only set the items on the page if there is exactly one document since the Attachment form might not show the
        // page information if the currently active page is on the Attachment form.
        if (selRows.length == 1 && foundDocumentInstance)
        {            
            // Find the selected pages for the associated batch
            String thumbID;
            CaptureDocumentPage documentPage;
            CaptureDocument lastDocument = null;
            CaptureDocument firstSelectedPageParentDoc = null;
            Thumbnail activeThumbnail;
            int posUnderscore;
            thumbnailIndiciesCount = thumbnailIndicies.length;
            for (int idxSelectedThumbnails=0; idxSelectedThumbnails<thumbnailIndiciesCount; idxSelectedThumbnails=idxSelectedThumbnails+1)
            {
                // Update the toolbar items based on the selected pages from the thumbnail panel
                activeThumbnail = getActiveThumbnailViewer().getThumbnail(thumbnailIndicies[idxSelectedThumbnails]);
                // Counts multipage and single-image thumbnails separately, because duplicate,
                // launch and remove rules depend on the mix.
                if (isThumbnailFromMultipageItem(activeThumbnail))
                {
                    foundMultipage = true;
                    multipageDocCount = multipageDocCount+1;
                }
                else
                {
                    imageDocCount = imageDocCount+1;
                }
                
                // To determine if we are on the first page (i.e., if on the first document and first page) we must first
                // find the Att/Doc page associated with this thumbnail and then:
                // 1.Determine the first document associated with the set of selected thumbnails
                // 2.Determine which page index is associated with the first selected thumbnail
                // Since the first selected page may not belong to the first document in the batch.
                thumbID = activeThumbnail.getThumbnailID();
                // foundMultipage stays true once any multipage thumbnail is seen, so later
                // thumbnail IDs are split as well. An ID "x_3" becomes the page key "x" with page
                // number "3".
                if (foundMultipage) 
                {
                   posUnderscore = thumbID.indexOf('_');
                   if (posUnderscore > -1) 
                   {
                       thumbID = thumbID.substring(0,posUnderscore);
                       multipagePagenumber = activeThumbnail.getThumbnailID().substring(posUnderscore+1);
                    }
                }
                
                // If a match is not found, then the doc or att page has not been associated with the batch
                documentPage = batch.findDocumentPage(thumbID);
                if (documentPage != null)
                {
                    lastDocument = documentPage.getParentDocument();
                    // Only the first selected thumbnail decides onFirstPage and imageFileExists,
                    // as an index of 0 in its parent document's page list.
                    if (idxSelectedThumbnails == 0)
                    {
                        onFirstPage = (lastDocument.getPages().indexOf(documentPage) == 0);
                        firstSelectedPageParentDoc = lastDocument;
                        
                        // If the cached file is missing for the first page, then zoom operation should not be enabled for any page
                        if (foundMultipage)
                        {
                            // For a multipage item the zoom, fit, print and multi-thumbnail rotate
                            // actions require the page to be cached with at least one cached file
                            // name.
                            imageFileExists = (documentPage.isCached() && documentPage.getCachedFilenames().size() > 0);
                        }
                    }
                }
            }
        }

        // No matter which document page(s) are selected, we must at least set the tooltip text
        // so that the user understands what kind of object is being added 
        if (foundAttachment) {
            newDocumentAction.setShortDescription(ResourceManager.getString("TT_NEWATTACHMENT"));
            btnNewDoc.setActiveSetNumber(ATTACHMENT_BUTTON_SET);
            removeDocumentAction.setShortDescription(ResourceManager.getString("TT_REMOVEATTACHMENT"));
            btnRemoveDoc.setActiveSetNumber(ATTACHMENT_BUTTON_SET);
        } else {
            newDocumentAction.setShortDescription(ResourceManager.getString("TT_NEWDOC"));
            btnNewDoc.setActiveSetNumber(DOCUMENT_BUTTON_SET);
            removeDocumentAction.setShortDescription(ResourceManager.getString("TT_REMOVEDOC"));
            btnRemoveDoc.setActiveSetNumber(DOCUMENT_BUTTON_SET);
        }        

        // A single selected batch can only be deleted while it is not processing
        if (selRows.length == 1 && foundBatch)
        {            
            // With one batch row selected, delete is blocked only while that batch is in state 32.
            // Any other selection enables delete as long as at least one row is selected.
            CaptureBatch selectedBatch = (CaptureBatch)ttblBatch.getValueAt(selRows[0], 0);
            boolean batchIsProcessing = (selectedBatch.getBatchEntityState().intValue() == CaptureBatch.BATCH_ENTITY_STATE_PROCESSING);
            this.deleteBatchAction.setEnabled(!batchIsProcessing);
        }
        else
        {
            this.deleteBatchAction.setEnabled(selRows.length > 0);
        }

        this.releaseBatchAction.setEnabled(canRelease);
        this.unlockBatchAction.setEnabled(canRelease);
        
        this.findDocumentAction.setEnabled(selRows.length == 1 && foundDocument);
        
        // Show or hide the Scan buttons based on the capture type
        boolean indexOnly = CaptureStateManager.getActiveProfile() != null && CaptureStateManager.getActiveProfile().getCaptureType() == ClientProfile.CaptureType.INDEX_ONLY;
        btnScanBatch.setVisible(!indexOnly);
        mbtnScanBatchSetup.setVisible(!indexOnly);
        // A new document needs exactly one selected single-image thumbnail that is not the first
        // page of its document.
        newDocumentAction.setEnabled(thumbnailIndiciesCount == 1 && !foundMultipage && !onFirstPage);
        // Launching needs at least one selected multipage thumbnail and no single-image
        // thumbnails.
        this.launchInAppAction.setEnabled(foundMultipage && imageDocCount == 0);
        
        // Removing is not allowed across batches or for mixed documents and attachments
        removeDocumentAction.setEnabled(foundDocumentInstance && !foundBatch && thumbnailIndiciesCount < 2  && !
                spansBatches && !(foundDocument && foundAttachment) && !(foundAttachment && spansDocuments));
        // Duplicate needs one document row with at least one thumbnail, at most one multipage
        // thumbnail, and not a mix of multipage and image thumbnails.
        duplicateDocumentAction.setEnabled(selRows.length == 1 && foundDocument && multipageDocCount<2 && thumbnailIndiciesCount>0 && (imageDocCount==0 || multipageDocCount==0));

        boolean singleThumbOp = (thumbnailIndiciesCount == 1);
        boolean singleThumbOpNoMP = (!foundMultipage && singleThumbOp);
        // Rotate and flip accept any number of image thumbnails, but a multipage selection must be
        // a single thumbnail whose cached file exists.
        boolean rotateOp = (thumbnailIndiciesCount > 0 && (!foundMultipage || (thumbnailIndiciesCount == 1 && imageFileExists)));

        // The single & evaluates both sides but gives the same result as && for these booleans.
        this.appendPagesAction.setEnabled(!indexOnly && !foundBatch && foundDocumentInstance & selRows.length == 1);
        btnInsert.setEnabled(!indexOnly && singleThumbOpNoMP);
        btnReplace.setEnabled(!indexOnly && singleThumbOpNoMP);
        btnNextPage.setEnabled(pnlImage.isVisible());
        btnPreviousPage.setEnabled(pnlImage.isVisible());
        
        // If a single thumbnail is selected then show the page number information
        txtGotoPage.setEnabled(pnlImage.isVisible());
        
        // Only a single selected thumbnail shows a page number. The neighbour checks then override
        // the visibility-based enablement set just above.
        if (thumbnailIndiciesCount == 1)
        {
            if (showingDocumentAttachment) {
                if (foundMultipage) {
                    txtGotoPage.setText(multipagePagenumber);
                } else {
                    // Set the current page information
                    txtGotoPage.setText(Integer.toString(CaptureStateManager.getActiveAttachmentPage().getPageNumber()));
                }
             
                if (getPrevAttachmentPage() == null) {
                    btnPreviousPage.setEnabled(false);
                } else {
                    btnPreviousPage.setEnabled(true);
                }
                if (getNextAttachmentPage() == null) {
                    btnNextPage.setEnabled(false);
                } else {
                    btnNextPage.setEnabled(true);
                }
            
            } else {
                if (foundMultipage) {
                    txtGotoPage.setText(multipagePagenumber);
                } else {
                    // Set the current page information
                    txtGotoPage.setText(Integer.toString(CaptureStateManager.getActiveDocumentPage().getPageNumber()));                
                }
                   
                if (getPrevPage()== null) {
                    btnPreviousPage.setEnabled(false);
                } else {
                    btnPreviousPage.setEnabled(true);
                }
                
                if (getNextPage() == null) {
                    btnNextPage.setEnabled(false);
                } else {
                    btnNextPage.setEnabled(true);
                }
            }
        }
        else
        {
            // Zero or several thumbnails clear the page field and disable paging, whatever the
            // image panel's visibility.
            txtGotoPage.setText("");
            btnNextPage.setEnabled(false);
            btnPreviousPage.setEnabled(false);
        }

        // Deleting pages needs one document or attachment row, at least one thumbnail and no
        // multipage thumbnail.
        deletePagesAction.setEnabled(!foundMultipage && !foundBatch && selRows.length == 1 && thumbnailIndiciesCount > 0);

        // If the database lookup field has focus, then enable the button
        databaseLookupAction.setEnabled(inDBLookupField);
        
        //Enable or disable Copy, Paste & Clear Document Metadata buttons
        copyDocMetadataAction.setEnabled(selRows.length == 1 && foundDocument);
        // Without an active document type these tooltips keep whatever text they had from the
        // previous update.
        if (CaptureStateManager.getActiveDocumentType()!= null) {
            // The plural wording is used when the active document type defines more than one
            // field.
            copyDocMetadataAction.setShortDescription((CaptureStateManager.getActiveDocumentType().getFieldDefinitions().size() >1 ? 
                ResourceManager.getString("TT_COPYDOCMETADATAS") : ResourceManager.getString("TT_COPYDOCMETADATA")));
            //Set the Clear metadata button description
            clearDocMetadataAction.setShortDescription((selRows.length >1 ? ResourceManager.getString("TT_CLEARDOCMETADATAS") :
            (CaptureStateManager.getActiveDocumentType().getFieldDefinitions().size() >1 ? ResourceManager.getString("TT_CLEARDOCMETADATAS") :
            ResourceManager.getString("TT_CLEARDOCMETADATA"))));
        }
        
        //Enable or disable clear metadata button
        clearDocMetadataAction.setEnabled(foundDocument && selRows.length > 0);
        
        //Enable or disable paste metadata button
        pasteDocMetadataAction.setEnabled (foundDocument && selRows.length > 0 && 
                                           copiedMetadata != null && !copiedMetadata.isEmpty() && copyMetadataDoc != null 
                                           && ((CaptureBatch) parentBatch == copyMetadataDoc.getParentBatch()) && enablePasteDocMetadata);
        
        // The paste tooltip wording follows how many metadata fields were copied.
        if (copiedMetadata != null)
        {
           pasteDocMetadataAction.setShortDescription((copiedMetadata.size() >1? ResourceManager.getString("TT_PASTEDOCMETADATAS") :
                                                      ResourceManager.getString("TT_PASTEDOCMETADATA")));
        }
        

        // Zoom and fit controls need exactly one thumbnail and an existing image file. Each is
        // also disabled once its zoom limit or fit mode is already reached.
        zoomInAction.setEnabled(singleThumbOp && !isMaxZoomIn() && imageFileExists);
        zoomOutAction.setEnabled(singleThumbOp && !isMaxZoomOut() && imageFileExists);
        fitToWindowAction.setEnabled(singleThumbOp && !imageViewer.isFitToWindow() && imageFileExists);
        btnFitToHeight.setEnabled(singleThumbOp &&  !imageViewer.isFitToHeight() && imageFileExists);
        btnFitToWidth.setEnabled(singleThumbOp && !imageViewer.isFitToWidth() && imageFileExists);
        btnRotateLeft.setEnabled(rotateOp);
        rotateRightAction.setEnabled(rotateOp);
        btnFlip.setEnabled(rotateOp);
        // Printing needs one thumbnail with an existing image file, while show-info needs only the
        // single thumbnail.
        printAction.setEnabled(singleThumbOp && imageFileExists);
        showInfoAction.setEnabled(singleThumbOp);

        // Enable the right-hand toolbar for thumbnail management
        cboThumbSize.setEnabled(pnlImage.isVisible());
        // Thumbnail orientation follows the image panel's visibility in the same way as the size
        // combo.
        btnThumbOrientation.setEnabled(pnlImage.isVisible());
        
        // The help button is always enabled
        helpAction.setEnabled(true);
    }
    
    /**
     * Selects the specified tree path
     * @param tp The path, to be selected, to a tree node
     * @return If the selection operation was successful, and false when not
     */
    private boolean selectTreePath(TreePath tp) 
    {
        boolean selected = false;
        // The layout cache gives the model row of the path, or a negative value when the path has
        // no row, in which case nothing is selected and false is returned.
        int row = ttblBatch.getLayoutCache().getRowForPath(tp);
        if (row >= 0) 
        {
            // The model row must be converted to a view index before selecting, because sorting or
            // filtering may order the rows differently on screen.
            row = ttblBatch.convertRowIndexToView(row);
            // Replaces any existing selection with this single row.
            ttblBatch.setRowSelectionInterval(row, row);
            // The cell rectangle includes spacing so that the whole row scrolls into view.
            Rectangle rect = ttblBatch.getCellRect(row, 0, true);
            // The cast requires the tree table to sit directly inside a JViewport, such as that of
            // a JScrollPane. Any other parent throws ClassCastException.
            JViewport viewport = (JViewport)ttblBatch.getParent();
            viewport.getViewPosition();
            rect.setLocation(rect.x, rect.y);
            // Asks the enclosing viewport to scroll until the selected row's first cell is
            // visible.
            ttblBatch.scrollRectToVisible(rect);
            selected = true;
        }
        
        return selected;
    }
    
    
    /**
     * Auto populates the non-date fields and the index and scan date fields of the document
     * @param document The document or attachment that needs its data populated
     */
    private void autoPopulateDocument(CaptureDocument document) {
        // Non-date fields are filled first, then the two date kinds.
        document.autoPopulateNonDateFields();
                
        // Index-date fields are filled without an explicit date argument.
        document.autoPopulateDateFields(ClientProfile.AutoPopulateType.INDEXDATE);
        
        // Scan-date fields take the parent batch's creation date, so the document must already
        // belong to a batch.
        document.autoPopulateDateFields(ClientProfile.AutoPopulateType.SCANDATE, document.getParentBatch().getCreatedDate());
    }

    /*
     * Presents one capture batch for editing in a card panel that combines a batch/document/attachment
     * tree table, page and attachment thumbnail views, an image viewer, a field editor and a batch
     * properties panel. updateViews is the central sync step: it reads the tree selection and the
     * active document, page and attachment held by CaptureStateManager, then picks the visible card,
     * thumbnail selection, field values and image. The append, insert and delete helpers patch the
     * tree model and thumbnail models after the batch changes, then select a sensible row. The search
     * action opens a dialog and merges its choices with the client profile into a
     * BatchSearchConfiguration before the batch list is refreshed.
     *
     * Acts as the field listener, batch info panel listener, action listener and vetoable change
     * listener for its own child components, so they report back into this panel.
     */
    
    /**
     * Syncs every view to the current selection. originator is the component that triggered the
     * change, so its own selection is not rewritten; pageChangeOnly skips rebuilding the
     * attachment thumbnails, panels and field editor and only moves thumbnail selection and the
     * image.
     */
    private void updateViews(JComponent originator, boolean pageChangeOnly)
    {
    	//Don't have an infinite loop
    	if(updatingViews)
    		return;
    	
        try
        {
        	// Set inside the try so the finally block always clears it; an exception cannot leave
        	// later updates permanently ignored.
        	updatingViews = true;
        	
            //Determine if we need to select a new tree path.
        	if(originator != ttblBatch)
        	{
	        	if (batch != null)
	            {
	                TreePath path = new TreePath(CaptureStateManager.getBatches());
	                path = path.pathByAddingChild(batch);
	                CaptureDocument doc = CaptureStateManager.getActiveDocument();
	                if (doc != null)
	                {
	                    path = path.pathByAddingChild(doc);
	                    CaptureAttachment docAttach = CaptureStateManager.getActiveAttachment();
	                    if(docAttach != null)
	                    	path = path.pathByAddingChild(docAttach);
	                }
	                selectTreePath(path);
	            }
	        	else
	        		ttblBatch.clearSelection();
        	}
        	
        	boolean showDocumentAttachment = false;
        	boolean batchSelectedInTree = false;
        	Object selectedItemInTree = null;
        	// -1 means no row is selected; column 0 holds the node object itself, whose type
        	// decides between batch, document and attachment handling.
        	int selectedRow = ttblBatch.getSelectedRow();
            if(selectedRow != -1)
            {
            	selectedItemInTree = ttblBatch.getValueAt(selectedRow, 0);
            	if(selectedItemInTree instanceof CaptureBatch)
            		batchSelectedInTree = true;
            	else if(selectedItemInTree instanceof CaptureAttachment)
            		showDocumentAttachment = true;
            }
            
            //If a document or document attachment is selected in the tree, update the attachment panel
            if(selectedItemInTree != null && !batchSelectedInTree)
            {
            	if(showDocumentAttachment)
            	{
            		if(!showingDocumentAttachment)
            		{
            			pnlAttachmentType.setVisible(true);
            			showingDocumentAttachment = true;
            		}
            		
            		//Update the matching thumbnail mgr
            		if(!pageChangeOnly)
            		{
                        // The manager is stopped and restarted before the new model is installed,
                        // and only pages whose thumbnail file for item 1 does not yet exist are
                        // queued, so thumbnails already on disk are not rebuilt.
                        attachmentsThumbnailManager.stopThumbnailCreation(true, false);
                        attachmentsThumbnailManager.startThumbnailCreation();
                        attachmentsThumbView.setModel(new AttachmentThumbnailModel(attachmentsThumbnailManager, thumbSize, CaptureStateManager.getActiveAttachment()));
                        configureThumbnailView();
                        
                        for (CaptureDocumentPage page : ((CaptureAttachment)selectedItemInTree).getPages())
                        {
                            if(!attachmentsThumbnailManager.thumbnailFileExists(page, 1))
                            {
                                attachmentsThumbnailManager.addPage(page);
                            }
                        }
            		}
            	}
            	else if(showingDocumentAttachment)
            	{
            		//Hide the document attachment panel
            		pnlAttachmentType.setVisible(false);
            		showingDocumentAttachment = false;
            		configureThumbnailView();
            	}
            }
            
            //Now if a thumb was clicked, the thumb view has already been updated, however, if
            //the user clicked something else we have to update the thumb view selection
            if (originator != thumbView && originator != attachmentsThumbView)
            {
                // Item number 1 must match the id produced by getThumbnailIdForPage, otherwise
                // findThumbnail returns null and the selection is left unchanged.
                CaptureDocumentPage docPage = getSelectedDocumentInstancePage();
                JThumbnailView tv = getActiveThumbnailViewer();
                if (docPage != null)
                {
                    Thumbnail thumb = tv.findThumbnail(getThumbnailIdForPage(docPage, 1));
                    if(thumb != null)
                    {
                        tv.setSelectedValue(thumb, true);
                    }
                }
                else
                {
                	tv.getSelectionModel().clearSelection();
                }
            }
            
            // Panels and field values are rebuilt only for real selection changes; a page flip
            // inside the same document skips this whole block.
            if (!pageChangeOnly)
            {
                if (selectedItemInTree != null)
                {
                	if(batchSelectedInTree)
	                {
	                	//Batch is selected in the tree, BatchProperties panel should be visible
	                	showDocumentProperties(false);
	                	
	                	// The workspace is looked up by the profile's workspace id and cast
	                	// directly, so the profile must name a workspace present in
	                	// CaptureStateManager's map.
	                	String workspaceId = clientProfile.getWorkspaceId();
	                	CaptureWorkspace ws = CaptureStateManager.getWorkspaces().get(workspaceId);

	                 	pnlBatchProperties.setStatuses(ws.getStatuses());
	                    pnlBatchProperties.setBatch(batch);
	                    // Batch properties can be edited only while the batch is locked.
	                    pnlBatchProperties.setEnableEditing(batch.isLocked());
	                    // With the batch itself selected, every active document, page and
	                    // attachment is cleared so later steps show no document data.
	                    CaptureStateManager.setActiveDocument(null);
	                    CaptureStateManager.setActiveDocumentPage(null);
	                    CaptureStateManager.setActiveAttachment(null);
	                    CaptureStateManager.setActiveAttachmentPage(null);
	                    
	                    dataViewLayout.show(pnlDataView, "properties");
	                }
	                else
	                {		                
	                	//A document or document attachment is selected in the tree, DocumentProperties panel should be visible
	                    lblDocumentName.setText(CaptureStateManager.getActiveDocument().getTitle());
	                    
	                    // Capture-only profiles never show the field editor; every other capture
	                    // type gets it set up and displayed.
	                    if (clientProfile.getCaptureType() != ClientProfile.CaptureType.CAPTURE_ONLY)
	                    {
			    		    //Not capture only: set up and show the field editor
	                        setupFieldEdit();
                        	showDocumentProperties(true);
	                    }
	                    else
	                    {
                        	showDocumentProperties(false);
	                    }

	                    dataViewLayout.show(pnlDataView, "image");
	                }
                }
                else
                {
                	showDocumentProperties(false);
                	dataViewLayout.show(pnlDataView, "nodata");
                }
                
                // Fields are filled only when the properties panel ended up visible and the
                // profile is not capture-only; in every other case the active field is cleared so
                // no stale edit stays focused.
                if (pnlDocProperties.isVisible() && clientProfile.getCaptureType() != ClientProfile.CaptureType.CAPTURE_ONLY)
                {
                	populateFieldEdit(CaptureStateManager.getActiveDocument().getFields());
                }
                else
                {
                	fieldEdit.clearActiveField();
                }
            }

            //Figure out which image to show
            //If the treeTable selection is not a batch then show the image of the active page
            if (!(batchSelectedInTree) && selectedItemInTree != null)
            {
          		if(showDocumentAttachment)
          		{
                    CaptureDocumentPage docPage = CaptureStateManager.getActiveAttachmentPage();
                    if(docPage != null)
                    {
                        String imageFilename = docPage.getImageFilenameKey();
                        imageFilename = batch.getBatchPath() + File.separator + imageFilename;
                        setViewerImage(imageFilename, currentAttachmentItemPageNumber);
                    }
                    else
                    	unloadViewerImage();
          		}
          		else
          		{
                    CaptureDocumentPage docPage = CaptureStateManager.getActiveDocumentPage();
                    if(docPage != null)
                    {
                        String imageFilename = docPage.getImageFilenameKey();
                        imageFilename = batch.getBatchPath() + File.separator + imageFilename;
                        setViewerImage(imageFilename, currentItemPageNumber);
                    }
                    else
                    	unloadViewerImage();
          		}
            }

            // Toolbars are refreshed on every pass, including page-only changes.
            updateToolbars();
        }
        finally
        {
        	updatingViews = false;
        }
    }
    
    /**
     * Builds the id under which a page's thumbnail is stored. The page id alone is used when the
     * batch item's source format is empty; otherwise an underscore and the item number are
     * appended, so page id P7 with item 1 becomes P7_1.
     */
    private String getThumbnailIdForPage(CaptureDocumentPage page, Integer itemNum)
    {
        String thumbnailID = page.getPageID();
        // Requires the batch items map to hold an entry for the page's image filename key, and
        // that entry to have a non-null source format.
        String sourceFormat = page.getParentDocument().getParentBatch().getItems().get(page.getImageFilenameKey()).getSourceFormat();
        if(!sourceFormat.isEmpty())
        	thumbnailID = thumbnailID + "_" + itemNum.toString();
        
        return thumbnailID;
    }
    
    /**
     * Applies appended content. Nothing happens when newPages is empty, even if documents were
     * passed. After inserting into the tree, the first new document, or attachment under its
     * parent document, is selected.
     */
    private void updateViewsFromAppend(List<CaptureDocument> newDocuments, List<CaptureDocumentPage> newPages)
    {
        if(!newPages.isEmpty())
        {
            batchesTreeModel.insertDocuments(newDocuments);
            // Renderers for the date and icon columns are installed again after the tree model
            // changes.
            ttblBatch.getColumnModel().getColumn(1).setCellRenderer(new BatchesDateCellRenderer());
            ttblBatch.getColumnModel().getColumn(5).setCellRenderer(new BatchesIconCellRenderer());
            
            //The new document was added or a new attachment was added to an existing document
            if(newPages.get(0).getParentDocument() instanceof CaptureAttachment)
            {
            	if(newDocuments.isEmpty())
            		getAttachmentsThumbViewModel().addPages(newDocuments, newPages);
            }
            else
            {
            	getThumbViewModel().addPages(newDocuments, newPages);
            }
            
            if(!newDocuments.isEmpty())
            {
            	//Select the first new document or attachment
                CaptureDocument firstDoc = newDocuments.get(0);
               	TreePath path = new TreePath(new Object[] { batchesTreeModel.getRoot(), firstDoc.getParentBatch()});

            	if(firstDoc instanceof CaptureAttachment)
            	{
            		path = path.pathByAddingChild(((CaptureAttachment)firstDoc).getParentDocument());
            		path = path.pathByAddingChild(firstDoc);
            	}
            	else
            	{
            		path = path.pathByAddingChild(firstDoc);
            	}        		
            	selectTreePath(path);
            }
        }
    }
    
    /**
     * Precondition: docsDeleted is non-empty and docIndicies[0] is the child index of its first
     * entry; that entry's parent, a document for attachments or the batch otherwise, is taken as
     * the parent of all of them.
     */
    private void updateViewsFromDeleteDocuments(CaptureBatch captureBatch, List<CaptureDocument> docsDeleted, int[] docIndicies)
    {
        //The first deleted doc should be at docIndicies[0]
        CaptureDocument firstDeleted = docsDeleted.get(0);
        boolean isAttachment = firstDeleted instanceof CaptureAttachment;
        Object parentOfDoc = isAttachment ? ((CaptureAttachment)firstDeleted).getParentDocument() : firstDeleted.getParentBatch();
        int childIdx = docIndicies[0];
        
        // The tree is updated before the child count is read, so the count reflects the remaining
        // children; the page thumbnail model is touched only for documents, not attachments.
        batchesTreeModel.removeDocuments(captureBatch, docsDeleted, docIndicies);
        if(!isAttachment)
        	getThumbViewModel().removeDocuments(docIndicies);
        int childCount = batchesTreeModel.getChildCount(parentOfDoc);
       	
        // Keeps the selection at the same index, clamped to the new last child. Deleting index 4
        // of 5 children leaves 4, so index 3 is chosen; deleting the only child gives -1.
        if(childIdx > childCount-1)
        	childIdx = childCount > 0 ? childCount-1 : -1;
        
       	TreePath pathToSelect = new TreePath(new Object[] { batchesTreeModel.getRoot(), captureBatch});
       	// With no child left, the parent document is selected for attachments and the batch row
       	// for documents.
       	if(childIdx > -1)
       	{
            if(isAttachment)
                pathToSelect = pathToSelect.pathByAddingChild(parentOfDoc);
            
            Object objToSelect = batchesTreeModel.getChild(parentOfDoc, childIdx);
            pathToSelect = pathToSelect.pathByAddingChild(objToSelect);
       	}
       	else if(parentOfDoc instanceof CaptureDocument)
       	{
       		pathToSelect = pathToSelect.pathByAddingChild(parentOfDoc);
       	}
       	
       	// The row comes from the model layout and is converted to a view index because the table's
       	// view order can differ from model order.
       	int row = getBatchTreeModel().getLayout().getRowForPath(pathToSelect);
       	if(row > -1)
       	{
       		row = ttblBatch.convertRowIndexToView(row);
            ttblBatch.getSelectionModel().setSelectionInterval(row, row);
       	}
    }
    
    /**
     * Applies inserted content. Only the last new document is checked against the batch, since the
     * first may be a pre-existing document that received the pages; if it is found, the whole list
     * is inserted into the tree.
     */
    private void updateViewsFromInsert(List<CaptureDocument> newDocuments, List<CaptureDocumentPage> newPages)
    {
        if(newDocuments.size() > 0)
        {
            //Make sure the new docs were added to the batch
            //if the pages were put into an existing document then the first doc we have was pre-existing
            //so check the last document in our list, if found update the UI
            CaptureDocument lastDoc = newDocuments.get(newDocuments.size()-1);
            int lastDocIndex = batch.getDocuments().indexOf(lastDoc);
            if(lastDocIndex > -1)
            {
                batchesTreeModel.insertDocuments(newDocuments);
            }
        }
        
        if(!newPages.isEmpty())
        {
        	// The first page's parent decides which thumbnail model receives all pages, so one
        	// call is expected to carry pages of a single kind.
        	if(newPages.get(0).getParentDocument() instanceof CaptureAttachment)
        		getAttachmentsThumbViewModel().addPages(newDocuments, newPages);
        	else
        		getThumbViewModel().addPages(newDocuments, newPages);
        }
    }
    
    //This simply exists since thumbView.getModel() returns ThumbnailModel and we need BatchThumbnailModel.
    private BatchThumbnailModel getThumbViewModel()
    {
    	return (BatchThumbnailModel)thumbView.getModel();
    }
    
    /**
     * Same cast as getThumbViewModel, for the attachment thumbnail view.
     */
    private AttachmentThumbnailModel getAttachmentsThumbViewModel()
    {
    	return (AttachmentThumbnailModel)attachmentsThumbView.getModel();
    }
    
    /**
     * Client settings are saved before the superclass detaches the component, while it is still in
     * the hierarchy.
     */
    public void removeNotify()
    {
        saveClientSettings();
        super.removeNotify();
    }

    /**
     * Returns the nearest Frame ancestor, or null when the panel is not inside one.
     */
    private Frame getParentFrame()
    {
        return (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
    }

    /**
     * Hides the viewer, drops its source image and closes the image handler's image; no-op when no
     * image was loaded.
     */
    private void unloadViewerImage()
    {
        if (lastImageFilename != null)
        {
        	imageViewer.setVisible(false);
        	imageViewer.setSourceImage(null);
            imageHandler.closeImage();
            
            lastImageFilename = null;
            lastPageNumber    = -1;
        }
    }

    /**
     * Runs the batch search. Order matters: pending field text is committed, then the document is
     * validated and saved, and either failure aborts the search. The finally block ends the busy
     * state on every exit path, including those early returns.
     */
    private void btnSearchActionPerformed()
    {
        try
        {
            beginBusy();

            //First we need to trigger a field lost focus so non committed text gets committed
            if(!triggerFieldLostFocus())
                return;

            //Now validate the data view and save
            if(!validateFieldAndSaveDocument())
                return;

            JRootPane rootPane = SwingUtilities.getRootPane(this);
            ShadedGlassPane sgp = new ShadedGlassPane();
            // A shaded glass pane covers the window while the dialog is shown and is hidden in the
            // finally block even if the dialog throws.
            rootPane.setGlassPane(sgp);
            rootPane.getGlassPane().setVisible(true);

            BatchSearchDialog dlgBatchSearch = null;
            try
            {
                ClientProfile profile = CaptureStateManager.getActiveProfile();
                String workspaceId = profile.getWorkspaceId();
                CaptureWorkspace ws = CaptureStateManager.getWorkspaces().get(workspaceId);

                dlgBatchSearch = new BatchSearchDialog(getParentFrame());
                dlgBatchSearch.setClientProfile(profile);
                dlgBatchSearch.setWorkspaceStatuses(ws.getStatuses());
                dlgBatchSearch.setSelectionInfo(batchSearchUserSelections);
                dlgBatchSearch.setVisible(true);
            }
            finally
            {
                rootPane.getGlassPane().setVisible(false);
            }

            // dlgBatchSearch is non-null here, because any failure creating it throws out of the
            // method before this line.
            if (!dlgBatchSearch.isCanceled())
            {
                // Selections are stored first because getBatchSearchConfiguration reads them when
                // building the new configuration.
                batchSearchUserSelections = dlgBatchSearch.getSelectionInfo();
                batchSearchConfig = getBatchSearchConfiguration();
                refreshBatches(true);
            }

            ttblBatch.requestFocusInWindow();
        }
        finally
        {
            endBusy();
        }
    }

    /**
     * Refreshes the batch node, then writes null into columns 5, 3 and 4 of the selected row
     * through the tree table model.
     */
    public void attributesChanged()
    {
        updateBatchNode(batch);
        int batchRow = ttblBatch.getSelectedRow();
        batchTreeTableModel.setValueAt(null, batchRow, 5);
        batchTreeTableModel.setValueAt(null, batchRow, 3);
        batchTreeTableModel.setValueAt(null, batchRow, 4);
    }
        
    /**
     * Chooses the builder by driver: the literal CAPTURE_IMPORT_DRIVER setting selects an import
     * builder configured with the active profile's non-image action, format, JPEG quality and DPI;
     * any other driver selects a scan builder.
     */
    private AbstractICEBatchBuilder createICEBatchBuilder()
    {
        //If we are scanning check the drivers, if importing files don't check any drivers...
        AbstractICEBatchBuilder builder = null;
        if(CaptureStateManager.getClientSettings().getScannerDriver().equals("CAPTURE_IMPORT_DRIVER"))
        {
            //Importing files, if images, check import settings
            builder = new ImportBatchBuilder(CaptureStateManager.getActiveProfile().getNonImageAction(),
                CaptureStateManager.getActiveProfile().getNonImageFormat(),
                CaptureStateManager.getActiveProfile().getNonImageJpegQuality(),
                CaptureStateManager.getActiveProfile().getNonImageDpi());
        }
        else
        {
            //Scanning
            builder = new ScanBatchBuilder();
        }

        builder.setForceProfileDefaults(applyProfileDefaults);

        DocumentTypes docTypes = clientProfile.getDocumentTypes();
        DocumentType documentType = null;
        if (docTypes != null && docTypes.size() > 0)
        {
            if (initialDocType != null)
            {
                documentType = docTypes.findByName(initialDocType);
            }

            if (documentType == null)
            {
                // Fallback is the first entry in the document types' iteration order; the type
                // stays null when the profile has no document types.
                documentType = clientProfile.getDocumentTypes().values().iterator().next();
            }
        }

        builder.setDocumentType(documentType);

        return builder;
    }
    
    /**
     * Merges profile filters with the last dialog selections. Returns null when there is no
     * profile, or when neither the profile is filtered nor the user made selections. Dialog values
     * win for dates, priorities, statuses and state.
     */
    private BatchSearchConfiguration getBatchSearchConfiguration()
    {
        if (clientProfile == null)
        {
            return null;
        }

        boolean profileFiltered = clientProfile.isFiltered();
        boolean userFiltered = batchSearchUserSelections != null && !batchSearchUserSelections.isEmpty();

        if(!profileFiltered && !userFiltered)
            return null;

        BatchSearchConfiguration config = new BatchSearchConfiguration();

        // Prefixes always come from the profile, whatever the user selected.
        config.getPrefixes().addAll(clientProfile.getPrefixes());

        // sort fields
        if(!clientProfile.getBatchFilterPrimarySortField().isEmpty())
        {
            config.setPrimarySortField(clientProfile.getBatchFilterPrimarySortField());
            // A sort field is set only when non-empty; DESCENDING maps to Desc and every other
            // order to Asc.
            config.setPrimarySortType(clientProfile.getBatchFilterPrimarySortOrder() == ClientProfile.SortOrder.DESCENDING ? "Desc" : "Asc");
        }
        if(!clientProfile.getBatchFilterSecondarySortField().isEmpty())
        {
            config.setSecondarySortField(clientProfile.getBatchFilterSecondarySortField());
            config.setSecondarySortType(clientProfile.getBatchFilterSecondarySortOrder() == ClientProfile.SortOrder.DESCENDING ? "Desc" : "Asc");
        }

        // dates: batch search dates take precedence over days old
        Date fromDate = null;
        Date toDate = null;

        // when the profile filters, tell the search to always include locked batches;
        // user selections from the dialog turn this off below.
        if (profileFiltered)
        {
            config.setAlwaysShowLockedBatches(true);
        }

        // these current settings from the dialog take precedence over profile settings
        if (userFiltered)
        {
            fromDate = batchSearchUserSelections.getFromDate();
            toDate   = batchSearchUserSelections.getToDate();

            config.setBatchName(batchSearchUserSelections.getBatchName());

            // Dialog selections override the locked-batch setting that a filtered profile turned
            // on above.
            config.setAlwaysShowLockedBatches(false);
        }

        // days old range from the profile
        int minDaysOld = Math.min(clientProfile.getBatchFilterDaysOldFrom()
                                 ,clientProfile.getBatchFilterDaysOldTo());
        int maxDaysOld = Math.max(clientProfile.getBatchFilterDaysOldFrom()
                                 ,clientProfile.getBatchFilterDaysOldTo());

        // Day offsets fill a date only when the dialog gave none and the offset is positive; 0
        // adds no bound. The older bound uses maxDaysOld, the newer bound minDaysOld.
        if (fromDate == null && maxDaysOld > 0)
        {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -maxDaysOld);
            fromDate = cal.getTime();
        }

        if (fromDate != null)
        {
            try
            {
                // On a conversion failure the from date is left unset and building continues.
                XMLGregorianCalendar calendar = DateUtils.dateToXML(fromDate);
                config.setFromDate(calendar);
            }
            catch (DatatypeConfigurationException e)
            {
// TODO - handle me!
e.printStackTrace();
            }
        }

        if (toDate == null && minDaysOld > 0)
        {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -minDaysOld);
            toDate = cal.getTime();
        }

        if (toDate != null)
        {
            try
            {
                // On a conversion failure the to date is left unset and building continues.
                XMLGregorianCalendar calendar = DateUtils.dateToXML(toDate);
                config.setToDate(calendar);
            }
            catch (DatatypeConfigurationException e)
            {
// TODO - handle me!
e.printStackTrace();
            }
        }

        // priorities: the values from the dialog, if specified,
        //             take precedence over the profile
        List<Integer> priorities = null;
        if (userFiltered)
        {
            priorities = batchSearchUserSelections.getPriorities();
        }

        // An empty dialog list counts as unspecified and falls back to the profile's priorities.
        if (priorities == null || priorities.isEmpty())
        {
            priorities = clientProfile.getPriorities();
        }

        config.getPriorities().addAll(priorities);

        // statuses: the values from the dialog, if specified,
        //           take precedence over the profile
        List<String> statuses = null;
        if (userFiltered)
        {
            statuses = batchSearchUserSelections.getStatuses();
        }

        // Empty dialog statuses also fall back to the profile's statuses.
        if (statuses == null || statuses.isEmpty())
        {
            statuses = clientProfile.getStatuses();
        }

        config.getStatuses().addAll(statuses);

        // state: the value from the dialog, if specified,
        //        takes precedence over the profile
        Integer state = 0;
        if (userFiltered)
        {
            state = batchSearchUserSelections.getState();
        }

        if (state == 0)
        {
            state = clientProfile.getBatchFilterState();
        }

        config.setBatchState(state);

        return config;
    }    

    /*
     * Drives a batch editing screen that ties together a batch outline table, a field editor for
     * document metadata, an image panel and a document find toolbar. The active batch, document, page
     * and attachment are read through static CaptureStateManager accessors, and the
     * showingDocumentAttachment flag decides whether page-level actions work on the active attachment
     * or the active document. Actions that change data first commit the field being edited
     * (triggerFieldLostFocus, then validateFieldAndSaveDocument) and abort if that fails. Long-running
     * actions are wrapped in beginBusy/endBusy, with endBusy in a finally block so early returns still
     * restore the controls. Copy and paste of metadata shares the copiedMetadata list and
     * copyMetadataDoc between the copy action and the paste action.
     *
     * Acts as a field listener, info-panel listener, action listener and vetoable-change listener at
     * once, so events from the field editor, the batch info panel and buttons all arrive on this one
     * form.
     */
   
    /**
     * Prints the source image of the current viewer page as one page. It returns at once when the
     * viewer has no image, and it prints only when the user confirms the print dialog.
     */
    private void printCurrentPage()
    {
        ImageViewer viewer = getImageViewer();
        
        // Final so the anonymous Printable below can capture it.
        final BufferedImage image = viewer.getSourceImage();
        
        if (image == null) return;

        try
        {
            // DISABLE CONTROLS AND SHOW HOUR GLASS CURSOR
            beginBusy();
            
            // Cancelling the dialog skips printing, but endBusy in the finally block still runs.
            PrinterJob job = PrinterJob.getPrinterJob();
            if (job.printDialog())
            {
                try
                {
                    job.setPrintable(new Printable()
                    {
                        @Override
                        public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
                        {
                            // Page index 0 is the only page, so a print job of any length gets a
                            // single sheet.
                            if (pageIndex > 0) 
                            {
                                return(Printable.NO_SUCH_PAGE);
                            }
                            
                            Graphics2D g2d = (Graphics2D)graphics;
                            
                            // Draws at the origin of the page graphics and scales the image to the
                            // imageable width and height. A 2000x3000 image on a 468x648 imageable
                            // area is therefore drawn 468x648.
                            g2d.drawImage(image, 0, 0, (int)pageFormat.getImageableWidth(), (int)pageFormat.getImageableHeight(), null);
                            return(Printable.PAGE_EXISTS);
                        }
                    });
                    
                    job.print();             
                }
                catch (PrinterException e)
                {
                    // A print failure is shown as a warning and does not stop the form.
                    CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, ResourceManager.getString("MSG_ERR_PRINTPAGE"), e, false);
                }   
            }
        }
        finally
        {
            // ENABLE CONTROLS AND HIDE HOUR GLASS CURSOR
            endBusy();
        }
    }

    /**
     * Builds the rows of the page information form and pushes it onto the form manager. Rows whose
     * value is "category" act as section headers. The system section is always present; the file
     * and image sections appear only when the page's image key matches an item of the active
     * batch.
     */
    private void showPageInfo()
    {
        List<FileInfo> infoList = new ArrayList<FileInfo>();

        CaptureDocumentPage activePage = null;
        
        // The attachment page or the document page is picked by the same flag that the ID row
        // below uses, so the two always describe the same object.
        if (showingDocumentAttachment)
        {
            activePage = CaptureStateManager.getActiveAttachmentPage();
        }
        else
        {
            activePage = CaptureStateManager.getActiveDocumentPage();
        }
        
        String key = activePage.getImageFilenameKey();
        // May be null when the key has no item in the batch, and then the file section is skipped
        // entirely.
        CaptureItem item = CaptureStateManager.getActiveBatch().getItems().get(key);
        
        infoList.add(new FileInfo(ResourceManager.getString("INFO_CAT_SYSTEM"), "category"));

        infoList.add(new FileInfo(ResourceManager.getString("INFO_WORKSPACE"), CaptureStateManager.getActiveBatch().getWorkspace().getName()));        
        infoList.add(new FileInfo(ResourceManager.getString("INFO_WORKSPACEID"), CaptureStateManager.getActiveBatch().getWorkspace().getId()));        
        
        infoList.add(new FileInfo(ResourceManager.getString("INFO_BATCHNAME"), CaptureStateManager.getActiveBatch().getBatchName()));
        
        infoList.add(new FileInfo(ResourceManager.getString("INFO_BATCHID"), CaptureStateManager.getActiveBatch().getBatchId()));
        
        if (showingDocumentAttachment)
        {
            infoList.add(new FileInfo(ResourceManager.getString("INFO_ATTACHMENTID"), CaptureStateManager.getActiveAttachment().getId()));
        }
        else
        {
            infoList.add(new FileInfo(ResourceManager.getString("INFO_DOCID"), CaptureStateManager.getActiveDocument().getId()));
        }
        
        if (item != null)
        {
            infoList.add(new FileInfo(ResourceManager.getString("INFO_ITEMID"), item.getItemID()));
        }
        
        if (item != null)
        {
            infoList.add(new FileInfo(ResourceManager.getString("INFO_CAT_FILE"), "category"));

            File fileSource = new File(CaptureStateManager.getActiveBatch().getBatchPath(), item.getFilename());
            
            boolean imageType = false;

            // A null or empty source format marks the item as an image. Any other value, such as a
            // captured document in another format, is treated as a non-image that also has an
            // original file name.
            if ((item.getSourceFormat() == null) || (item.getSourceFormat().isEmpty()) == true)
            {
                imageType =  true;
            }
            
            if (imageType == true)
            {
                infoList.add(new FileInfo(ResourceManager.getString("INFO_IMAGEFILETYPE"), ResourceManager.getString("INFO_IMAGE")));
            }
            else
            {
                infoList.add(new FileInfo(ResourceManager.getString("INFO_IMAGEFILETYPE"), ResourceManager.getString("INFO_NONIMAGE")));
            }
            
            infoList.add(new FileInfo(ResourceManager.getString("INFO_FILENAME"), item.getFilename()));

            if (imageType == false)
            {
                infoList.add(new FileInfo(ResourceManager.getString("INFO_ORIGFILENAME"), item.getSourceFilename()));
            }
            
            infoList.add(new FileInfo(ResourceManager.getString("INFO_FILELOCATION"), CaptureStateManager.getActiveBatch().getBatchPath()));
            
            // File.length returns 0 for a file that does not exist, so a missing file shows size 0
            // instead of failing.
            infoList.add(new FileInfo(ResourceManager.getString("INFO_SIZE"), new Long(fileSource.length()).toString()));
            
            // The no-argument SimpleDateFormat uses the default locale's short date and time
            // pattern.
            SimpleDateFormat sdf = new SimpleDateFormat();
            
            String modified = sdf.format(fileSource.lastModified());
            
            infoList.add(new FileInfo(ResourceManager.getString("INFO_DATEMODIFIED"), modified));
            
            if (imageType == true)
            {
                infoList.add(new FileInfo(ResourceManager.getString("INFO_CAT_IMAGE"), "category"));
                // Adds the image rows from imageHandler, which is assumed to still hold this
                // page's image.
                getImageInfo(infoList);
            }
            
        }
        
        // SHOW THE FORM
        getFormManager().pushPanel(new InfoForm(getFormManager(), infoList));
    }

    /**
     * Appends image properties from imageHandler, then capture data from the active document
     * page's item (barcodes, endorsement, MICR, patch code), then the raw TIFF tags. Author,
     * photometric interpretation, bits per sample and tags are added only for TIFF images.
     */
    private void getImageInfo(List<FileInfo> infoList)
    {
        infoList.add(new FileInfo(ResourceManager.getString("INFO_FORMAT"), imageHandler.getFormat()));
        
        if (imageHandler.isTiffFormat())
        {
            infoList.add(new FileInfo(ResourceManager.getString("INFO_AUTHOR"), imageHandler.getAuthor()));
        }

        infoList.add(new FileInfo(ResourceManager.getString("INFO_COMPRESSION"), imageHandler.getCompression()));
        
        // Utility.nonNullToString turns the possibly null numeric values into text for display.
        infoList.add(new FileInfo(ResourceManager.getString("INFO_COLORBITDEPTH"), Utility.nonNullToString(imageHandler.getColorBitDepth())));

        infoList.add(new FileInfo(ResourceManager.getString("INFO_WIDTH"), Utility.nonNullToString(imageHandler.getImageWidth()) + " " + ResourceManager.getString("INFO_PIXELS")));

        infoList.add(new FileInfo(ResourceManager.getString("INFO_HEIGHT"), Utility.nonNullToString(imageHandler.getImageHeight()) + " " + ResourceManager.getString("INFO_PIXELS")));

        infoList.add(new FileInfo(ResourceManager.getString("INFO_XDPI"), Utility.nonNullToString(imageHandler.getXDPI())));

        infoList.add(new FileInfo(ResourceManager.getString("INFO_YDPI"), Utility.nonNullToString(imageHandler.getYDPI())));
        
        if (imageHandler.isTiffFormat())
        {   
            infoList.add(new FileInfo(ResourceManager.getString("INFO_PHOTOMETRIC"), Utility.nonNullToString(imageHandler.getPhotoMetricInterpretation())));

            infoList.add(new FileInfo(ResourceManager.getString("INFO_BITSPERSAMPLE"), Utility.nonNullToString(imageHandler.getBitsPerSample())));
        }
        
        // Add other information from the page item
        CaptureDocumentPage activePage = CaptureStateManager.getActiveDocumentPage();
        // Reads the active document page even when an attachment is shown.
        if (activePage != null)
        {
            CaptureItem item = activePage.getItem();
            if (item != null)
            {
                // BARCODES
                List<String> barcodes = item.getBarcodes();
                if (barcodes != null)
                {
                    // Joins barcodes with comma-space: ["A1","B2"] becomes "A1, B2". An empty list
                    // adds no row, because the row is only added when the count is above zero.
                    String barcodeString = "";
                    
                    int barcodeCount = barcodes.size();
                    
                    for (int idx = 0; idx < barcodeCount; idx++)
                    {
                        if (idx > 0)
                        {
                            barcodeString = barcodeString + ", ";    
                        }
                        
                        barcodeString = barcodeString + barcodes.get(idx);
                    }
                    
                    if (barcodeCount > 0)
                    {
                        infoList.add(new FileInfo(ResourceManager.getString("INFO_BARCODES"), barcodeString));
                    }
                }

                // ENDORSE RECORD
                String value = item.getEndorsement();
                if (value != null)
                {
                    infoList.add(new FileInfo(ResourceManager.getString("INFO_ENDORSEMENT"), value));
                }
                
                // MICR RECORD
                value = item.getMicrValue();
                if (value != null)
                {
                    infoList.add(new FileInfo(ResourceManager.getString("INFO_MICR"), value));
                }
                
                // PATCHCODE RECORD
                int patchCode = item.getPatchCode() != null ? item.getPatchCode().intValue() : 0;
                // Only codes 1 to 6 are shown. Each picks the character at index code-1 of
                // "12346T": code 4 gives "4", code 5 gives "6", code 6 gives "T".
                if (patchCode > 0 && patchCode < 7)
                {
                    value = "12346T".substring(patchCode - 1, patchCode);
                    infoList.add(new FileInfo(ResourceManager.getString("INFO_PATCHCODE"), value));
                }
            }
        }
        
        if (imageHandler.isTiffFormat())
        {   
            String[][] tags = imageHandler.getTiffTags();
            
            // Each tag entry is a name/value pair, and both become one row under the TIFF tags
            // header.
            if (tags != null)
            {
                int size = tags.length;
                
                infoList.add(new FileInfo(ResourceManager.getString("INFO_CAT_TIFFTAGS"), "category"));
                
                for (int i = 0; i < size; i++)
                {
                    infoList.add(new FileInfo(tags[i][0], tags[i][1]));
                }
            }
        }
    }
    
    /**
     * Reapplies the look-and-feel scheme before the superclass refreshes the component tree, then
     * refreshes the menu button menus so they follow the new look too.
     */
    @Override
    public void updateUI()
    {
        initLafScheme();
        
        super.updateUI();

        // Null checks let this run before the menu buttons or their menus exist.
        if (mbtnRelease != null && mbtnRelease.getMenu() != null)
        {
            SwingUtilities.updateComponentTreeUI(mbtnRelease.getMenu());
        }

        if (mbtnScanBatchSetup != null && mbtnScanBatchSetup.getMenu() != null)
        {
            SwingUtilities.updateComponentTreeUI(mbtnScanBatchSetup.getMenu());
        }
    }
    
    /**
     * The && short-circuits: when the focused field cannot give up focus, validation and saving
     * are skipped and logout is refused.
     */
    @Override
    public boolean isLogoutAllowed()
    {
        return triggerFieldLostFocus() && validateFieldAndSaveDocument();
    }
    
    /**
     * Package-private state getters read by other classes in the client package.
     */
    boolean isMissingProfile()
    {
        return missingProfile;
    }

    String getInitialWorkspace()
    {
        return initialWorkspace;
    }

    String getInitialProfile()
    {
        return initialProfile;
    }
    
    /**
     * Returns the active attachment or the active document, depending on
     * showingDocumentAttachment; the result can be null.
     */
    CaptureDocument getSelectedDocumentInstance()
    {
        return showingDocumentAttachment ? CaptureStateManager.getActiveAttachment() : CaptureStateManager.getActiveDocument();
    }
    
    /**
     * Returns null when there is no selected document; otherwise the active page of whichever
     * object is showing.
     */
    CaptureDocumentPage getSelectedDocumentInstancePage()
    {
        CaptureDocumentPage page = null;
        CaptureDocument document = getSelectedDocumentInstance();
        
        if (document != null)
        {
            page = showingDocumentAttachment ? CaptureStateManager.getActiveAttachmentPage() : CaptureStateManager.getActiveDocumentPage();
        }
        
        return page;
    }

    /**
     * Opens the selected document's file in the desktop application registered for its type. It
     * copies the batch file to a temporary file first, so the batch copy is never opened directly.
     * The item comes from the key of page 0, and a missing item returns before beginBusy, so no
     * endBusy is needed.
     */
    private void launchInAppActionPerformed()
    {
        CaptureDocument doc = getSelectedDocumentInstance();

        String key = doc.getPage(0).getImageFilenameKey();
        CaptureItem item = doc.getParentBatch().getItems().get(key);

        if (item == null)
        {
            return;
        }

        try
        {
            beginBusy();
            
            File fileSource = new File(doc.getParentBatch().getBatchPath(), item.getFilename());

            // Place in temp dir and delete on exit
            String sourceFilename = item.getSourceFilename();
            
            File fileDest = null;
            
            // A known source file name is reused in the temp directory, so the opened file keeps
            // its original name and extension. Otherwise a unique temp file is made from the
            // source format: a format of "pdf" gives a name like wec123.pdf.
            if (sourceFilename != null)
            {
                String tmpDir = System.getProperty("java.io.tmpdir");
                
                fileDest = new File(tmpDir, sourceFilename);
            }
            else
            {
                String suffix = "." + item.getSourceFormat();
                
                fileDest = File.createTempFile("wec", suffix);
            }
            
            // Registered before the copy, so the temp file is deleted when the JVM exits even if
            // the copy or launch fails.
            fileDest.deleteOnExit();

            // Copy from batch to TMP file
            FileUtils.copyFile(fileSource, fileDest);

            // Launch APP associated to type of document
            Desktop.getDesktop().open(fileDest);
        }
        catch (IOException e)
        {
            // Copy and launch failures arrive here as IOException and are shown as severe.
            CaptureStateManager.getErrorManager().showMessage(this, Level.SEVERE, ResourceManager.getString("MSG_ERR_LAUNCHAPP"), e, true);
            return;
        }
        finally
        {
            // ENABLE CONTROLS AND HIDE HOUR GLASS CURSOR
            endBusy();
        }
        
    }
    
    /**
     * Connects the document find toolbar to the client settings and to the field data. The model
     * walks document fields with a DocumentFieldIterator created anew at each beginFind. The
     * listener activates the matching document and field and selects the found text.
     */
    private void setupFindToolbar()
    {
        // GET THE DOCUMENT FIND TEXT
        String findText = CaptureStateManager.getClientSettings().getDocumentFindText();
        // Restores the last find text and options saved in the client settings, so the toolbar
        // opens as it was left.
        tbFindDocument.setFindText(findText);

        // GET THE FIND OPTIONS
        Properties props = CaptureStateManager.getClientSettings().getDocumentFindOptions();
        tbFindDocument.configureOptions(props,  "DocumentFindOptions");
        
        tbFindDocument.setModel(new FindModel<DocumentFieldResult>()
        {
            // Created again by beginFind each time a search starts; stays null when no start
            // position exists, and then the model returns no results.
            DocumentFieldIterator itDocField = null;

            // DESC: CREATE DOCUMENT FIELD ITERATOR STARTING AT THE ACTIVE DOCUMENT AND FIELD
            private DocumentFieldIterator createIterator(boolean forward)
            {
                // Falls back to the first document of the active batch when none is active.
                CaptureDocument document = CaptureStateManager.getActiveDocument();
                
                if (document == null)
                {
                    document = CaptureStateManager.getActiveBatch().getDocuments().get((0));
                    
                    if (document == null) return(null);
                }
                
                DataField dataField = fieldEdit.getActiveField();
                
                if (dataField == null)
                {
                    // Falls back to the first field of the field editor model when none is active.
                    dataField = fieldEdit.getModel().getField(0);
                    
                    if (dataField == null) return(null);
                }

                CaptureFields fields = document.getFields();
                // The editor field is mapped to the document's field by field name; a name missing
                // from the document ends the search.
                CaptureField field = fields.get(dataField.getFieldName());
                
                // EXIT IF CAN NOT FIND FIELD
                if (field == null) return(null);

                DocumentFieldIterator it = new DocumentFieldIterator(document, field, true, forward);                    

                // Consumes the first result before returning, so the first match handed out comes
                // after the starting position.
                if (it.hasNext())
                {
                    it.next();
                }
                
                return(it);
            }
            
            @Override
            public void beginFind(boolean forward, boolean criteriaChanged)
            {
                itDocField = createIterator(forward);
            }

            // Pulls the next result from the same iterator as getNext; the direction was fixed by
            // the forward flag given to createIterator.
            @Override
            public DocumentFieldResult getPrevious()
            {
                DocumentFieldResult result = null;
                
                if (itDocField != null && itDocField.hasNext())
                {
                    result = itDocField.next();
                }
                
                return(result);
            }

            @Override
            public DocumentFieldResult getNext()
            {
                DocumentFieldResult result = null;
                
                if (itDocField != null && itDocField.hasNext())
                {
                    result = itDocField.next();
                }
                
                return(result);
            }
        });
        
        // SET THE FIND LISTENER        
        tbFindDocument.addFindListener(new FindListener<DocumentFieldResult>()
        {
            @Override
            public void foundMatch(FindEvent<DocumentFieldResult> findEvent)
            {
                DocumentFieldResult result = findEvent.getData();
                
                if (result != null)
                {
                    // ACTIVATE THE DOCUMENT OF THE MATCH
                    if (CaptureStateManager.getActiveDocument() != result.getDocument())
                    {
                        setActiveDocument(result.getDocument(), true);
                        updateViews(fieldEdit, false);
                    }

                    fieldEdit.setActiveField(result.getField().getFieldName());
                    // HIGHLIGHT THE TEXT, IF FOUND TEXT IS PROVIDED
                    final String foundText = findEvent.getText();
                    
                    // Null or empty found text leaves the field active without a selection.
                    if (foundText != null && !foundText.isEmpty())
                    {
                        // RUN LATER, AFTER THE FIELD IS GIVEN FOCUS IN FIELDEDIT
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                fieldEdit.setSelectionText(foundText);
                            }
                        });                        
                    }
                }
            }

            @Override
            public void beginFind(FindEvent<DocumentFieldResult> findEvent)
            {
                // The find is cancelled only when the field gave up focus but failed validation or
                // saving, and focus then returns to the active field. If triggerFieldLostFocus
                // itself returns false, the find goes ahead.
                if (triggerFieldLostFocus() && !validateFieldAndSaveDocument())
                {
                    // CANCEL FIND
                    findEvent.setCancel(true);
                    
                    // RESET FOCUS TO THE ACTIVE FIELD
                    fieldEdit.setActiveField(fieldEdit.getActiveIndex());
                }
            }

        });
    }
    
    /**
     * Does nothing while the image panel is hidden; otherwise it shows the go-to-page box if
     * needed and focuses it.
     */
    private void focusGoToPageActionPerformed()
    {
        if (pnlImage.isVisible() == true)
        {
            if (txtGotoPage.isVisible() == false)
            {
                txtGotoPage.setVisible(true);    
            }
            
            txtGotoPage.requestFocusInWindow();            
        }
    }

    /**
     * Same pattern as the go-to-page action, but tied to the document properties panel and the
     * find toolbar.
     */
    private void findDocumentActionPerformed()
    {
        if (pnlDocProperties.isVisible() == true)
        {
            if (tbFindDocument.isVisible() == false)
            {
                tbFindDocument.setVisible(true);    
            }
            
            tbFindDocument.setFocusToTextArea();
        }
    }

    /**
     * Stores the selected thumbnails, then leaves "Cut" as the only entry on the operation stack,
     * so a later paste sees only the latest cut or copy.
     */
    private void cutPageActionPerformed()
    {
        saveCutOrCopiedThumbnails();
        
        operationStack.clear();
        operationStack.push("Cut");
    }
    
    /**
     * Same as the cut action, but records "Copy" as the pending operation.
     */
    private void copyPageActionPerformed()
    {
        saveCutOrCopiedThumbnails();
        
        operationStack.clear();
        operationStack.push("Copy");
    }
    
    /**
     * Commits the field being edited before copying, so the copied values include the latest edit.
     * Validation failure aborts only while the field editor is visible, and then focus returns to
     * it. The list is created on first use and cleared afterwards, so each copy replaces the
     * previous one.
     */
    private void copyDocMetadataActionPerformed()
    {
        if (!triggerFieldLostFocus()) return;
        
        if (!validateFieldAndSaveDocument() && fieldEdit.isVisible())
        {
            fieldEdit.requestFocusInWindow();                
            
            return;
        }
        
        if (copiedMetadata == null)
        {
            copiedMetadata = new ArrayList<CaptureField>();
        }
        else
        {
            copiedMetadata.clear();
        }
        
        copyMetadataValues();
    }
    
    /**
     * Pastes the copied metadata into every selected row's document except the one it was copied
     * from. The user is asked to confirm only when at least one target is already indexed. A
     * return on an empty selection still passes through the finally block, so endBusy always runs.
     */
    private void pasteDocMetadataActionPerformed()
    {
        try
        {
            beginBusy();
            
            int[] selectedRows = ttblBatch.getSelectedRows();
            
            int numSelectedRows = selectedRows.length;
            
            if (numSelectedRows == 0) return;
            
            
            //  CHECK WHETHER METADATA OF ALREADY INDEXED DOCUMENTS SHOULD BE OVERWRITTEN
            Boolean overrideMetadata = Boolean.TRUE;
            Boolean isIndexed = Boolean.FALSE;
            List<CaptureDocument> selectedDocs = new ArrayList<CaptureDocument>(numSelectedRows);
            
            for(int i = 0; i < numSelectedRows; i++)
            {
                CaptureDocument doc = (CaptureDocument)ttblBatch.getValueAt(selectedRows[i], 0);
                
                //  Don't target the copied doc
                if (!doc.equals(copyMetadataDoc))
                {
                    selectedDocs.add(doc);
                    
                    // If nothing was marked as indexed before, check this doc
                    if (!isIndexed && isDocumentIndexed(doc))
                    {
                        isIndexed = true;
                    }
                }
            }
            
            if(isIndexed)
            {
                String message = ResourceManager.getString("MSG_PASTEMETADATA");
                if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(getParentFrame(), // Parent Frame to display the dialog in
                                     message,              // Message
                                     copiedMetadata.size() > 1 ? ResourceManager.getString("TT_PASTEDOCMETADATAS") : ResourceManager.getString("TT_PASTEDOCMETADATA"), // Dialog Title
                                     JOptionPane.YES_NO_OPTION,                    // Dialog options
                                     JOptionPane.QUESTION_MESSAGE))                // Dialog icon style
                {
                    overrideMetadata = false;    
                }
            }
            
            if(overrideMetadata)
            {
                for (CaptureDocument doc : selectedDocs)
                {
                    pasteMetadataValues(doc);
                }
            }
        }
        finally
        {
            endBusy();
        }
    }

    /**
     * Copies each copied field's value and display value into the field of the same name on doc,
     * skipping fields the field editor marks as locked. When doc is the active document, the field
     * editor's values are updated too, and one change event is fired after the loop. The document
     * is then persisted under a wait cursor.
     */
    private void pasteMetadataValues(CaptureDocument doc)
    {
        boolean refreshFieldControl = false;
        CaptureFields fields = doc.getFields();
        DataField dataField = null;

        for(CaptureField sourcefield:copiedMetadata)
        {
            CaptureField destField = fields.get(sourcefield.getFieldName());
            // The lock is read from the field editor's model, so it applies to every pasted
            // document, not only the active one.
            dataField = getFieldEditModel().getField(destField.getFieldName());
            
            if (!dataField.getFieldLock())
            {
                destField.setValue(sourcefield.getValue());
                destField.setDisplayValue(sourcefield.getDisplayValue());
                
                if (doc.equals(CaptureStateManager.getActiveDocument()))
                {
                    refreshFieldControl = true;
                    // Converts the stored value and display value into the form the editor field
                    // holds before setting it.
                    Object dataFieldValue = getValueForDataField(sourcefield.getValue(), sourcefield.getDisplayValue(), dataField);
                    dataField.setValue(dataFieldValue);
                }   
            }
        }
        if(refreshFieldControl)
        {
            // Fired once for all fields, not once per field, to refresh the field controls.
            getFieldEditModel().fireAllFieldValuesChanged();
        }
        // The previous cursor is saved so the finally block can restore it whether persist
        // succeeds or fails.
        Cursor previousCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try
        {
            doc.persist();
        }
        catch(Exception ex)
        {
            String message = ResourceManager.getString("MSG_ERR_SAVEDOCUMENT");
            // A save failure is shown as severe, and the values already changed in memory stay as
            // they are.
            CaptureStateManager.getErrorManager().showMessage(this, Level.SEVERE, message, ex, true);
            return;
        }
        finally
        {
            setCursor(previousCursor);    
        }
    }
    
    /**
     * Clears the metadata of every selected row's document after one confirmation. beginBusy comes
     * before the focus and validation checks, so every early return still passes through the
     * finally block that calls endBusy.
     */
    private void clearDocMetadataActionPerformed()
    {
        try
        {
            beginBusy();
            
            if (!triggerFieldLostFocus()) return;
            
            // As in the copy action, a validation failure aborts only while the field editor is
            // visible.
            if (!validateFieldAndSaveDocument() && fieldEdit.isVisible())
            {
                fieldEdit.requestFocusInWindow();
                
                return;
            }
            
            int[] selectedRows = ttblBatch.getSelectedRows();
            
            int numSelectedRows = selectedRows.length;
            
            if (numSelectedRows == 0) return;
            
            Boolean clearMetadata = Boolean.TRUE;
            
            String message = ResourceManager.getString("MSG_CLEARMETADATA");
            
            if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(getParentFrame(), // Parent Frame to display the dialog in
                                     message,              // Message
                                     numSelectedRows > 1 ? ResourceManager.getString("TT_CLEARDOCMETADATAS") : CaptureStateManager.getActiveDocumentType().getFieldDefinitions().size() > 1 ? ResourceManager.getString("TT_CLEARDOCMETADATAS") : ResourceManager.getString("TT_CLEARDOCMETADATA"), // Dialog Title
                                     JOptionPane.YES_NO_OPTION,                    // Dialog options
                                     JOptionPane.QUESTION_MESSAGE))                // Dialog icon style
            {
                clearMetadata = false;    
            }
            
            if(clearMetadata)
            {
                for (int i = 0; i < numSelectedRows; i++)
                {
                    // Column 0 of each selected row holds the document, cast the same way as in
                    // the paste action.
                    CaptureDocument doc = (CaptureDocument)ttblBatch.getValueAt(selectedRows[i], 0);
                    clearMetadataValues(doc);
                }
            }
        }
        finally
        {
            endBusy();
        }
    }

    /*
     * A Swing card panel for editing capture batches: a tree table lists batches and their documents,
     * and two thumbnail views show either a document's pages or its attachments, next to a field
     * editor. Page cut, copy and paste share one set of state: saveCutOrCopiedThumbnails records the
     * selected indexes and IDs, the top of operationStack decides between copying and moving, and
     * pastePageActionPerformed turns the saved IDs back into current indexes through
     * updateThumbnailReferences. Metadata copying fills copiedMetadata from the active document, and
     * isDocumentIndexed checks a target document against it. Long work is bracketed by the
     * synchronized beginBusy/endBusy counter that getBusyMessage reads. ReleaseProcess may download
     * batches on a background thread behind a shaded glass pane, then lets the client extension adjust
     * or cancel the release before the batches are released.
     */
    
    /**
     * Blanks both the display and the commit value of every field of the document's type, except
     * fields locked in the field editor, then refreshes the editor if needed and saves the
     * document.
     */
    private void clearMetadataValues(CaptureDocument doc) {
        CaptureFields fields = doc.getFields();
        FieldDefinitions fieldDefs = doc.getDocumentType().getFieldDefinitions();
        for (FieldDefinition fieldDef : fieldDefs.values()) {
            // Fields are found by definition ID, so a definition with no captured field on this
            // document is skipped.
            CaptureField field = fields.get(fieldDef.getId());
            if (field == null) {
                continue;
            }
            System.out.println("capture field is" + field.getFieldName());
            // check if this field is locked
            DataField dataField = getFieldEditModel().getField(field.getFieldName());
            if (!dataField.getFieldLock()) {
                field.setDisplayValue("");
                field.setValue("");
            }
        }
        // Save the document and refresh the fields.
            
        if (doc.equals(CaptureStateManager.getActiveDocument())) {
            populateFieldEdit(doc.getFields());
        }
            
        // The previous cursor is restored in finally, so the wait cursor is removed on both
        // success and failure.
        Cursor previousCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            doc.persist();
        } catch (Exception ex) {
            String message = ResourceManager.getString("MSG_ERR_SAVEDOCUMENT");
            CaptureStateManager.getErrorManager().showMessage(this, Level.SEVERE, message, ex, true);
            // On failure the error is shown and the blanked values stay in memory unsaved.
            return;
        } finally {
            setCursor(previousCursor);
        }
    }
    
    /**
     * Records the active view's selection both by index and by thumbnail ID; paste can then find
     * the pages by ID after their indexes shift. The ID list is cleared first, so a new cut or
     * copy replaces the earlier one.
     */
    private void saveCutOrCopiedThumbnails() {
        // get all the cut/copied thumbnail indexes and thumbnail ids
        JThumbnailView tv = getActiveThumbnailViewer();
        selectedThumbIndexesCache = tv.getSelectedIndices();
        selectedThumbIds.clear();                
        for (int index : selectedThumbIndexesCache) {
            Thumbnail thumb = tv.getThumbnail(index);
            selectedThumbIds.add(thumb.getThumbnailID());
        }                       
    }
    
    private void pastePageActionPerformed(boolean pasteAfter) {
        // First update the indices of the selected thumbnails
        int[] selectedThumbsForPaste = updateThumbnailReferences();

        // nothing was cut or copied, so nothing to paste
        if (selectedThumbIds.isEmpty()) {
            return;
        }

        if (operationStack.peek().equals("Copy")) {
            try {
                // Each busy section opens inside try and closes in finally, so the counter stays
                // balanced even when copying or moving throws.
                beginBusy();
                if (showingDocumentAttachment) {
                    copyAttachmentThumbnails(selectedThumbsForPaste, curThumbnail, pasteAfter);
                } else {                        
                    copyThumbnails(selectedThumbsForPaste, curThumbnail, pasteAfter);
                }
            } finally {
                endBusy();
            }
        } else {
            try {
                beginBusy();
                if (showingDocumentAttachment) {
                    moveAttachmentThumbnails(selectedThumbsForPaste, curThumbnail, pasteAfter);
                } else {
                    moveThumbnails(selectedThumbsForPaste, curThumbnail, pasteAfter);
                }
            } finally {
                // After a move the saved IDs are dropped, so moved pages cannot be pasted a second
                // time; after a copy they remain, so the same pages can be pasted again.
                selectedThumbIds.clear();
                endBusy();
            }                        
        }
    }    
    
    /**
     * For each saved ID, the cached index is tried first, and the view is searched in order only
     * if that index is out of range or now holds a different thumbnail. Example: saved indexes
     * [2,5] with IDs [A,B]; after a page is inserted at the front, index 2 holds another page, the
     * search finds A at 3, and B is found at 6 the same way. If any ID is missing, all IDs are
     * cleared and the loop stops, so paste does nothing.
     */
    private int[] updateThumbnailReferences() {
        JThumbnailView tv = getActiveThumbnailViewer();
        int thumbnailSize = tv.getItems().size();
        int[] selectedThumbsForPaste = new int[selectedThumbIndexesCache.length];
        for (int index = 0; index < selectedThumbIds.size(); index++) {
            boolean thumbnailFound =  false;
            //If the cached thumbnail can be found at the cached index from thumbview
            //then that cached index is a valid index.
            Thumbnail cachedThumb = null;
            //selectedThumbIndexesCache[index] can be invalid if selectedThumbIndexesCache[index]>=thumbnailSize 
            if(selectedThumbIndexesCache[index]<thumbnailSize) {
                cachedThumb = tv.getThumbnail(selectedThumbIndexesCache[index]);
            }
            if (cachedThumb == null || !cachedThumb.getThumbnailID().equals(selectedThumbIds.get(index))) {
                //we need to examine the thumbnails in the view
                for (int i = 0; i < thumbnailSize; i++) {
                    Thumbnail thumb = tv.getThumbnail(i);
                    if (thumb.getThumbnailID().equals(selectedThumbIds.get(index))) {
                        thumbnailFound = true;
                        selectedThumbsForPaste[index] = i;
                        break;
                    }
                }
            } else {
                thumbnailFound = true;
                selectedThumbsForPaste[index] = selectedThumbIndexesCache[index];
            }
            //If any of the  selected thumbnails are removed,then we clear the selectedThumbIds
            //so that the Paste action can't be performed
            if (!thumbnailFound) {
                selectedThumbIds.clear();
                break;
            }
        }
        // Sorting makes the pages paste in view order rather than selection order; example [5,3]
        // becomes [3,5], so positions no longer match selectedThumbIds.
        Arrays.sort(selectedThumbsForPaste);
        return selectedThumbsForPaste;
    }         

    /**
     * This method configures the proper thumbnail view to be shown based on the
     * settings and whether we are showing document thumbnails or attachments.
     */   
    void configureThumbnailView() {
        // The attachment view is used while attachments are showing, otherwise the page view.
        JThumbnailView tv = (showingDocumentAttachment) ? attachmentsThumbView : thumbView;
        Orientation orientation = CaptureStateManager.getClientSettings().getThumbnailOrientation();

        // Returns early when the chosen view is already in the panel with the configured
        // orientation, so the size check below runs only when the view must be re-added or
        // re-oriented.
        if (Arrays.asList(pnlImage.getComponents()).contains(tv) && tv.getOrientation() == orientation) {
            return;
        }
        // The cast requires any installed model to be a ClientThumbnailModel.
        if (tv.getModel()!=null && thumbSize != ((ClientThumbnailModel)tv.getModel()).getThumbnailSize()) {
            //reload thumbnails from db with the correct size
            reloadThumbviewModel();
        }

        // Both views are removed so that only the chosen one is left in the panel, whichever one
        // was showing before.
        pnlImage.remove(attachmentsThumbView);
        pnlImage.remove(thumbView);

        // A vertical strip goes at the line-start edge, which follows the text direction; a
        // horizontal strip goes across the top.
        if (orientation == Orientation.Vertical) {
            pnlImage.add(tv, BorderLayout.BEFORE_LINE_BEGINS);
        } else {
            pnlImage.add(tv, BorderLayout.NORTH);
        }
        if (tv.getOrientation() != orientation) {
            tv.reLoadView(orientation);
        }
        // Changing the panel's children needs a revalidate for layout and a repaint for display.
        pnlImage.revalidate();
        pnlImage.repaint();        
    }

    JThumbnailView getActiveThumbnailViewer() {
        if (showingDocumentAttachment) {
            return attachmentsThumbView;
        }
        return thumbView;
    }      

    void selectDocumentInTree(CaptureDocument document) {
        if (document != null) {
            // If the current field edits fail validation or the save fails, the selection stays
            // where it is.
            if (validateFieldAndSaveDocument()) {
                CaptureBatch parentBatch = document.getParentBatch();
                // The path has three levels, root then batch then document, as the tree model
                // nests them; the batch is expanded before the document is selected.
                TreePath path = new TreePath(new Object[] { getBatchTreeModel().getRoot(), parentBatch, document });
                if (!ttblBatch.isExpanded(path)) {
                    ttblBatch.expandPath(path);
                }
                selectTreePath(path);
            }
        }
    }     
    
    /**
     * If beginBusy has been called more than endBusy, returns a message describing the action in progress.
     * Otherwise returns null.
     * @return String The busy action or null.
     */
    public synchronized String getBusyMessage() {
        String busyMessage = null;
        if (busyCount > 0) {
            busyMessage = ResourceManager.getString("MSG_INST_BUSY");
        } else if (pnlDocProperties.isVisible()) {
            busyMessage = ResourceManager.getString("MSG_INST_DOC_SHOWING");
        }
        return busyMessage;
    }

    /**
     * Synchronized on the same monitor as getBusyMessage, so the background release threads and
     * the event thread see a consistent count.
     */
    synchronized void beginBusy() {
        busyCount++;
    }

    synchronized void endBusy() {
        // An unmatched endBusy leaves the count at zero and is only logged to standard output.
        if (busyCount > 0) {
            busyCount--;
        } else {
            System.out.println("Attempt to decrement busyCount below 0.");
        }
    }
  
    // reinitialize clears the state and calls configureInitialSettings
    void reInitialize() {
        // Deferred to the event thread; the batch list is cleared and the profile choices rebuilt
        // before any URL-started scan, so the scan sees the reset state.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                configureInitialSettings();
                CaptureStateManager.getBatches().clear();
                setupProfileComboBox();
                if (urlInvocation != BatchEditForm.UrlInvocation.None) {
                    scanBatch();
                }
            }
        });
    }
    
    public void displayPopupMenu() {
        // The menu is rebuilt from the last-used scanner driver and source, so its items reflect
        // the saved settings every time it opens.
        String lastUsedScannerDriver = CaptureStateManager.getClientSettings().getScannerDriver();
        String lastUsedScannerSource = CaptureStateManager.getClientSettings().getScannerSource();
        initScanBatchSettingsMenuButton(lastUsedScannerDriver, lastUsedScannerSource);

        if (mbtnScanBatchSetup != null && (mbtnScanBatchSetup.getMenu() != null)) {
            // Reapplies the current look and feel to the rebuilt menu before it is shown.
            SwingUtilities.updateComponentTreeUI(mbtnScanBatchSetup.getMenu());
        }
        System.out.println("Inside popup menu");
        mbtnScanBatchSetup.showPopupMenu();
    }  
 
    /**
     * Adds references to the active document's capture fields, skipping fields that are locked in
     * the editor and definitions that have neither a capture field nor an editor field. The list
     * is appended to, not cleared here.
     */
    private void copyMetadataValues() {
        copyMetadataDoc = CaptureStateManager.getActiveDocument();
        FieldDefinitions fieldDefs = CaptureStateManager.getActiveDocumentType().getFieldDefinitions();
        CaptureFields captureFields = copyMetadataDoc.getFields();
        for (FieldDefinition fieldDef : fieldDefs.values()) {
            CaptureField captureField = captureFields.get(fieldDef.getId());
            DataField dataField = getFieldEditModel().getField(fieldDef.getId());
            // Here the editor model is searched with the definition ID.
            if ((dataField != null && dataField.getFieldLock()) || (captureField == null && dataField == null)) 
            {
                continue;
            }
            copiedMetadata.add(captureField);                                
        }
    }
    
    /**
     * Returns true when any copied field's name matches a field on the target that has a non-empty
     * value. Example: copied Name and Date, with the target's Name empty and Date set, gives true.
     * An empty copiedMetadata gives false.
     */
    private boolean isDocumentIndexed(CaptureDocument document) {
        Boolean isIndexed = Boolean.FALSE;
        CaptureFields fields = document.getFields();
        for (CaptureField sourcefield : copiedMetadata) {
            CaptureField destField = fields.get(sourcefield.getFieldName());
            if (destField != null && destField.getValue() != null && !destField.getValue().isEmpty()) {
                isIndexed = Boolean.TRUE;
            }
        }
        return isIndexed;
    }
    
    /**
     * Holds one release request; run downloads batches first when needed, and release passes the
     * request through the client extension before releasing.
     */
    private class ReleaseProcess {
        private List<CaptureBatch> batches;
        private String releaseName;
        private String processorID;
        private String jobID;
        private boolean processingFailedBatch;
        private List<String> failedBatchIDs;

        ReleaseProcess(List<CaptureBatch> batches, String releaseName, String processorID, String jobID,
                boolean processingFailedBatch, List<String> failedBatchIDs) {
            this.batches = batches;
            this.releaseName = releaseName;
            this.processorID = processorID;
            this.jobID = jobID;
            this.processingFailedBatch = processingFailedBatch;
            this.failedBatchIDs = failedBatchIDs;
        }

        public void run() {
            try {
                beginBusy();
                // The download check is made only when the extension defines PreReleaseBatch;
                // otherwise the batches are released at once.
                boolean methodExists = CaptureStateManager.getClientExtensionMethodExists("PreReleaseBatch");
                List<CaptureBatch> batchesToDownload = null;
                if (methodExists) {
                    batchesToDownload = batchesNeedingDownload(batches);
                }
                
                if (batchesToDownload != null && !batchesToDownload.isEmpty()) {
                    downloadBatchesAndRelease(batchesToDownload);                   
                } else {
                    release();
                }
            } finally {
                endBusy();
            }
        }

        private void downloadBatchesAndRelease(final List<CaptureBatch> batchesToDownload) {
            // Downloads run on their own thread, and the busy count stays raised for that thread's
            // whole life.
            new Thread("ReleaseDownloadThread") { //in case there are batches to be downloaded
                Throwable downloadError = null;

                public void run() {
                    try {
                        beginBusy();
                        BatchTransferListener listener = null;
                        final ShadedGlassPane sgp = new ShadedGlassPane();
                        final JRootPane rootPane = SwingUtilities.getRootPane(BatchEditForm.this);
                        Component prevGlassPane = rootPane.getGlassPane();
                        final Component prevGlassPane2 = prevGlassPane;
                        // The previous glass pane and its visibility are kept so they can be
                        // restored after the download.
                        final boolean prevGlassPaneVisible = prevGlassPane != null ? prevGlassPane.isVisible() : false;
                        try {
                            // The shaded pane is installed on the event thread before any download
                            // starts; a failure to install it is ignored and the downloads go
                            // ahead.
                            SwingUtilities.invokeAndWait(new Runnable() {
                                    public void run() {
                                        rootPane.setGlassPane(sgp);
                                        rootPane.getGlassPane().setVisible(true);
                                    }
                                });
                        } catch (Exception ex) {
                            //ignore
                        }

                        try {
                            // Only the first transfer error is kept, whether it arrives through
                            // the listener or as a thrown exception.
                            listener = new BatchTransferAdapter() {
                                    public void batchTransferError(CaptureBatch batch, Throwable error) {
                                        if (downloadError == null) {
                                            downloadError = error;
                                        }
                                    }                                   
                                };
                            CaptureStateManager.getBatchTransferManager().addDownloadListener(listener);
                            for (CaptureBatch batchToDownload : batchesToDownload) {
                                // A batch that is already locked and loaded is skipped; the loop
                                // stops at the first recorded error.
                                if (!batchToDownload.isLocked() || !batchToDownload.isLoaded()) {
                                    try {
                                        CaptureStateManager.getBatchTransferManager().downloadBatch(batchToDownload, true, true);
                                    } catch (Exception ex) {
                                        if (downloadError == null) {
                                            downloadError = ex;
                                        }
                                    }
                                }
                                if (downloadError != null) {
                                    break;
                                }
                            }
                        } catch (Throwable t) {
                            downloadError = t;
                        } finally {
                            // The listener is removed in finally so it never stays registered
                            // after a failure.
                            CaptureStateManager.getBatchTransferManager().removeDownloadListener(listener);
                        }

                        // Back on the event thread, the glass pane is hidden and the old one
                        // restored, then the batches are released only if no download failed;
                        // otherwise a warning is shown.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                try {
                                    beginBusy();
                                    sgp.setVisible(false);
                                    if (prevGlassPane2 != null) {
                                        rootPane.setGlassPane(prevGlassPane2);
                                        prevGlassPane2.setVisible(prevGlassPaneVisible);
                                    }
                                    if (downloadError == null) {
                                        release();
                                    } else {
                                        CaptureStateManager.getErrorManager().showMessage(BatchEditForm.this, Level.WARNING,
                                                                                          downloadError, true);
                                    }
                                } finally {
                                    endBusy();
                                }
                            }
                        });
                    } finally {
                        endBusy();
                    }
                }
            }.start();
        }
        
        /**
         * The client extension, if present, receives an event with the batches, IDs and release
         * name. It may cancel the release, in which case nothing is released, failed batches
         * included, or change the processor and job IDs. The final IDs are stamped on every batch
         * before release, and failed batches are retried with the same IDs.
         */
        public void release() {        
            if (CaptureStateManager.getClientExtension() != null) {
                ReleaseBatchEvent event = new ReleaseBatchEvent(batches);
                event.setProcessorID(processorID);
                event.setJobID(jobID);
                event.setReleaseProcessName(releaseName);
                
                CaptureStateManager.getClientExtension().PreReleaseBatch(event);
                
                if (event.isCanceled()) {
                    return; 
                }
                
                processorID = event.getProcessorID();
                jobID = event.getJobID();
            }
            
            Iterator<CaptureBatch> it = batches.iterator();
            while (it.hasNext()) {
                CaptureBatch b = it.next();
                b.setProcessorID(processorID);
                b.setJobID(jobID);
            }
                    
            releaseBatches(batches);
            
            // if we are processing failures, try and process them.
            if (processingFailedBatch) {
                releaseFailedBatches(failedBatchIDs, processorID, jobID);
            }
        }
    }    

}
