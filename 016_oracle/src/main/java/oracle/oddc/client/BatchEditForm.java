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

import ice.core.ImageCaptureSource;
import ice.driver.ImageCaptureDriver;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import oracle.fieldedit.FieldEdit;
import oracle.fieldedit.FieldListener;
import oracle.imaging.thumbnail.JThumbnailView;
import oracle.imaging.thumbnail.Thumbnail;
import oracle.imaging.thumbnail.ThumbnailSize;
import oracle.odc.component.MultiSetButton;
import oracle.odc.component.VetoableComboBox;
import oracle.odc.imageviewer.ImageViewer;
import oracle.odc.menubutton.MenuButton;
import oracle.oddc.client.action.KeyAction;
import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.CaptureDocumentPage;
import oracle.oddc.client.data.CaptureField;
import oracle.oddc.client.data.ClientProfile;
import oracle.oddc.client.data.DBLookupProfile;
import oracle.oddc.client.documentfind.DocumentFindToolBar;
import oracle.oddc.client.find.FindToolBar;
import oracle.oddc.client.help.HelpConstants;
import oracle.oddc.client.imagehandler.ImageHandler;
import oracle.oddc.client.listener.BatchInfoPanelListener;
import oracle.oddc.client.listener.ThumbnailCreationListener;
import oracle.oddc.client.outline.TreeTableOutline;
import oracle.oddc.client.util.BooleanUtils;
import oracle.oddc.client.util.LocalizationUtils;
import oracle.oddc.clientextension.ClientExtension;
import oracle.oddc.extension.ExtensionManager;
import oracle.oddc.session.BatchSearchConfiguration;
import org.netbeans.swing.outline.OutlineModel;

/**
 * The form is its own handler for field edits, batch info panel events, button action commands and
 * vetoable changes; the constructor registers it with pnlBatchProperties as a
 * BatchInfoPanelListener.
 */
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

    /*
     * How the client was started from a URL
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
    
    /**
     * Boxed Integer keys for the two button sets of the MultiSetButton fields.
     */
    private static final Integer DOCUMENT_BUTTON_SET = 0;
    private static final Integer ATTACHMENT_BUTTON_SET = 1;   
    
    /*
     * Data
     */
    private transient CaptureBatch batch;
    private int currentItemPageNumber;
    private int currentAttachmentItemPageNumber;
    private transient DBLookupProfile dbLookupProfile;
    private transient ExtensionManager<ClientExtension> extensionManager;
    private boolean inDBLookupField;
    private String initialWorkspace;
    private String initialProfile;
    private String initialDocType;
    private boolean ignoreDocTypeComboActionEvent;
    private String lastImageFilename;
    private int lastPageNumber;
    private transient ClientProfile clientProfile;
    /**
     * Both managers are built with the large thumbnail size of their own model, while the view
     * starts at the small size; the constructor adds a creation listener to each and then starts
     * its creation.
     */
    private transient ThumbnailManager thumbnailManager = new ThumbnailManager(BatchThumbnailModel.largeThumbSize);
    private transient ThumbnailManager attachmentsThumbnailManager = new ThumbnailManager(AttachmentThumbnailModel.largeThumbSize);
    /**
     * Starting display size for the thumbnail views, applied before initThumbView and
     * initAttachmentsThumbView run.
     */
    private transient ThumbnailSize thumbSize = BatchThumbnailModel.smallThumbSize;
    private boolean updatingViews;
    /**
     * Starts as None and stays None unless a CaptureWorkspace startup parameter is present.
     */
    private UrlInvocation urlInvocation = UrlInvocation.None;
    private transient int busyCount = 0;
   
    /*
     * Controls
     */
    private JButton btnScanBatch = new JButton();
    private MenuButton mbtnScanBatchSetup;
    private MenuButton mbtnRelease;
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
     */
    private MultiSetButton btnNewDoc = new MultiSetButton();
    private JButton btnLaunchInApp = new JButton();
    private JButton btnPrint = new JButton();
    private JButton btnInfo = new JButton();
    private MultiSetButton btnRemoveDoc = new MultiSetButton();
    private JButton btnReplace = new JButton();
    private JButton btnRotateLeft = new JButton();
    private JButton btnRotateRight = new JButton();
    private JToggleButton btnScan = new JToggleButton();
    private JButton btnZoomIn = new JButton();
    private JButton btnZoomOut = new JButton();
    private JButton btnPreviousPage = new JButton();
    private JButton btnNextPage = new JButton();
    private JButton btnDuplicateDoc = new JButton();
    private JButton btnReleaseBatch = new JButton();
    private FieldEdit fieldEdit = new FieldEdit();
    private JScrollPane scpBatches = new JScrollPane();
    private JSeparator jSeparator2 = new JSeparator();
    private JSeparator jSeparator3 = new JSeparator();
    private JSeparator jSeparator4 = new JSeparator();
    private JSeparator jSeparator5 = new JSeparator();
    private JSeparator jSeparator6 = new JSeparator();
    private JSeparator jSeparator7 = new JSeparator();
    private JSeparator jSeparator8 = new JSeparator();
    private JSeparator jSeparator9 = new JSeparator();
    private JPanel pnlRightPane = new JPanel();
    private JPanel pnlDataView = new JPanel();
    private JPanel pnlImageViewer = new JPanel();
    private JScrollPane imageViewerScrollPane = new JScrollPane();
    private JSplitPane spBatchEdit = new JSplitPane();
    private JPanel pnlDocuments = new JPanel();
    private JSplitPane spDocuments = new JSplitPane();
    private JToolBar tbBatchEdit = new JToolBar();
    private transient OutlineModel batchTreeTableModel = null;
    private transient BatchesTreeModel batchesTreeModel = null;
    private TreeTableOutline ttblBatch = new TreeTableOutline();
    private JScrollPane scpFieldEdit = new JScrollPane();
    private JPanel pnlOperations = new JPanel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JPanel pnlProfiles = new JPanel();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JLabel lblProfiles = new JLabel();
    private JLabel lblNumOfBatches = new JLabel();
    /**
     * Hidden by configureInitialSettings when a ClientProfile startup parameter fixes the profile,
     * shown otherwise.
     */
    private VetoableComboBox cboProfile = new VetoableComboBox();
    private JToolBar tbCommandButtons = new JToolBar();
    private JButton btnSearch = new JButton();
    private JButton btnDeleteBatch = new JButton();
    private JButton btnRefreshBatches = new JButton();
    private GridBagLayout rightPaneLayout = new GridBagLayout();
    private JPanel pnlDocProperties = new JPanel();
    private JPanel pnlDocPropertiesTitle = new JPanel();
    private JPanel pnlDocumentTypes = new JPanel();
    private FlowLayout docPropertiesTitleLayout = new FlowLayout(FlowLayout.LEADING);
    private FlowLayout documentTypesLayout = new FlowLayout(FlowLayout.LEADING, 5, 1);
    private JLabel lblDocumentProperties = new JLabel();
    private JLabel lblDocumentName = new JLabel();
    private JLabel lblDocumentType = new JLabel();
    private CardLayout dataViewLayout = new CardLayout();
    private BatchInfoPanel pnlBatchProperties = new BatchInfoPanel();
    private JThumbnailView thumbView = new JThumbnailView();
    private JPanel pnlImage = new JPanel();
    private JPanel pnlNoData = new JPanel();
    private JComboBox cboThumbSize = new JComboBox<>();
    private JTextField txtGotoPage = new JTextField();
    private JButton btnThumbOrientation = new JButton();
    private ImageViewer imageViewer = new ImageViewer();
    private GridBagLayout docPropertiesGridBagLayout = new GridBagLayout();
    /**
     * Hidden by configureInitialSettings when a DocumentProfile startup parameter fixes the
     * document type, shown otherwise.
     */
    private VetoableComboBox cboDocumentTypes = new VetoableComboBox();
    private FindToolBar tbFindDocument = new DocumentFindToolBar<>(0);
    private JPanel pnlAttachmentType = new JPanel();
    private FlowLayout attachmentTypeLayout = new FlowLayout(FlowLayout.LEADING, 5, 1);
    private JLabel lblAttachmentType = new JLabel();
    private JComboBox cboAttachmentTypes = new JComboBox<>();
    private JThumbnailView attachmentsThumbView = new JThumbnailView();
    private JButton btnCopyMetadata = new JButton();
    private JButton btnPasteMetadata = new JButton();
    private JButton btnClearMetadata = new JButton();

    /*
     * Actions
     */
    private transient KeyAction deleteBatchAction;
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
    private transient KeyAction databaseLookupAction;
    private transient KeyAction focusGoToPageAction;
    private transient KeyAction nextPageAction;
    private transient KeyAction previousPageAction;
    private transient KeyAction refreshBatchesAction;
    private transient KeyAction batchSearchAction;
    private transient KeyAction selectCaptureSourceAction;
    private transient KeyAction newDocumentAction;
    private transient KeyAction removeDocumentAction;
    private transient KeyAction printAction;
    private transient KeyAction showInfoAction;
    private transient KeyAction captureSettingsAction;
    private transient KeyAction launchInAppAction;
    private transient KeyAction findDocumentAction;
    private transient KeyAction duplicateDocumentAction;
    private transient KeyAction selectReleaseAction;
    private transient KeyAction cutPageAction;
    private transient KeyAction copyPageAction;
    private transient KeyAction pastePageBeforeAction;
    private transient KeyAction pastePageAfterAction;
    private transient KeyAction deletePagesPopupAction;
    private transient KeyAction copyDocMetadataAction;
    private transient KeyAction pasteDocMetadataAction;
    private transient KeyAction clearDocMetadataAction;
    private List<KeyAction> allActions = new ArrayList<>();
    private transient PicklistManager plManager = new PicklistManager();
    private transient ImageHandler imageHandler = new ImageHandler();
    private transient BatchSearchConfiguration batchSearchConfig = null;
    private transient BatchSearchDialog.BatchSearchSelectionInfo batchSearchUserSelections = null;
    private transient boolean programmaticBatchNodeExpansion = false;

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

    private boolean fieldEditInitialized = false;
    private boolean selectBatchOnCollapse = true;
    private boolean applyProfileDefaults = true;
    /**
     * Set to true in the constructor right after the first setup block, even when that block
     * threw.
     */
    private boolean formInitialized = false;
    /**
     * Reset to false on every configureInitialSettings call and then taken from the
     * SignOutOnRelease startup parameter when one is present.
     */
    private boolean logoutOnRelease = false;
    private boolean missingProfile = false;
    private boolean showingDocumentAttachment = false;
    private String selectedRelease = null;

  /*
   * This is the state of menu options that will be restored upon change of
   * batch selection
   */
    private int[] selectedThumbIndexesCache = new int[0];  
    private List<String> selectedThumbIds = new ArrayList<>();
    private Stack<String> operationStack = new Stack<>();
    private Thumbnail curThumbnail = null;
    private List<CaptureField> copiedMetadata;
    private CaptureDocument copyMetadataDoc;
    private boolean getFailedBatchFlag = false;
    private List<String> selectedFailedBatchIDs = new ArrayList<>();
    /**
     * Initialized empty, never null, like the other selection lists above.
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
              ImageCaptureSource source = (ImageCaptureSource) driver.getCaptureSources()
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

}
