/*
 * Runs the batch editing card. It keeps the document-type and attachment-type combos in step with
 * the active document, attachment and profile held in the static CaptureStateManager. It rebuilds
 * the field editor and its chained picklists when the type changes, loads and starts client
 * extensions for the profile, and shows the active page in the image viewer. The private fields
 * hold state shared between these steps. These are the last image and page shown, the
 * copied-metadata document, flags for attachment mode and field-editor readiness, and a flag set
 * while the type combo is reset in code.
 */
package oracle.oddc.client;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.VetoableChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import oracle.capture.rmcservices.BundleDownloadService;
import oracle.fieldedit.FieldEdit;
import oracle.fieldedit.FieldListener;
import oracle.fieldedit.field.DataField;
import oracle.fieldedit.field.PicklistField;
import oracle.fieldedit.field.picklist.PicklistEntry;
import oracle.odc.component.VetoableComboBox;
import oracle.odc.imageviewer.ImageViewer;
import oracle.oddc.client.action.KeyAction;
import oracle.oddc.client.data.AttachmentType;
import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureBatches;
import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.CaptureDocumentPage;
import oracle.oddc.client.data.CaptureField;
import oracle.oddc.client.data.CaptureFields;
import oracle.oddc.client.data.CapturePickList;
import oracle.oddc.client.data.ClientProfile;
import oracle.oddc.client.data.DocumentType;
import oracle.oddc.client.data.ExtensionProfile;
import oracle.oddc.client.data.ExtensionProfiles;
import oracle.oddc.client.data.FieldDefinition;
import oracle.oddc.client.data.FieldDefinitions;
import oracle.oddc.client.data.SortedComboBoxModel;
import oracle.oddc.client.help.HelpConstants;
import oracle.oddc.client.imagehandler.ImageHandler;
import oracle.oddc.client.listener.BatchInfoPanelListener;
import oracle.oddc.client.outline.TreeTableOutline;
import oracle.oddc.client.services.CaptureException;
import oracle.oddc.client.services.PickListDriverException;
import oracle.oddc.clientextension.ClientExtension;
import oracle.oddc.extension.ExtensionInterfaceUnsupported;
import oracle.oddc.extension.ExtensionManager;
import oracle.oddc.extension.ExtensionManagerImpl;
import oracle.oddc.extension.ExtensionProvider;
import oracle.oddc.extension.ExtensionServiceNotFoundException;
import oracle.oddc.osgi.ClientBundleActivator;
import oracle.oddc.scripting.CaptureScriptInputStream;
import oracle.oddc.session.BundleEntity;
import oracle.oddc.session.ScriptEntity;
import org.osgi.framework.ServiceReference;

public class BatchEditForm extends CardPanel implements FieldListener, BatchInfoPanelListener, ActionListener, HelpConstants, VetoableChangeListener {

    /**
     * Created lazily by initializeExtensions and reused on later calls. It is transient, so it is
     * not serialized with the panel.
     */
    private transient ExtensionManager<ClientExtension> extensionManager;

    /**
     * Cleared whenever the document properties panel is hidden.
     */
    private boolean inDBLookupField;
    /**
     * Name of the type last applied in documentTypeChanged, which also stores it as the last used
     * document type in the client settings.
     */
    private String initialDocType;
    /**
     * True only while the deferred runnable in documentTypeChanged puts the combo back to the
     * document's own type. This marks that selection change as made by code rather than by the
     * user.
     */
    private boolean ignoreDocTypeComboActionEvent;
    
    /**
     * Together with lastPageNumber, records what the viewer shows now. setViewerImage compares the
     * requested file with this name to choose between opening a new file and moving to another
     * page of the open one.
     */
    private String lastImageFilename;
    private int lastPageNumber;

    private transient ClientProfile clientProfile;
  	private JButton btnFitToHeight = new JButton();
  	private JButton btnFitToWidth = new JButton();
    
    private FieldEdit fieldEdit = new FieldEdit();
    private JSplitPane spDocuments = new JSplitPane();
    
    private transient BatchesTreeModel batchesTreeModel = null;        
    private TreeTableOutline ttblBatch = new TreeTableOutline();
    private JScrollPane scpFieldEdit = new JScrollPane();
    private JPanel pnlDocProperties = new JPanel();
    private JPanel pnlImage = new JPanel();
    private ImageViewer imageViewer = new ImageViewer();
    private VetoableComboBox cboDocumentTypes = new VetoableComboBox();
    private JComboBox cboAttachmentTypes = new JComboBox();
    
    private transient KeyAction zoomInAction;
    private transient KeyAction zoomOutAction;
    private transient KeyAction fitToWindowAction;
    private transient KeyAction copyDocMetadataAction;
    private transient KeyAction pasteDocMetadataAction;
    private transient KeyAction clearDocMetadataAction;

    /**
     * Resolves the child picklist that belongs to a parent picklist value in updateChildPicklists.
     */
    private transient PicklistManager plManager = new PicklistManager();
    /**
     * Holds the image file opened last; getPage and getImageAdjustedForDpi in setViewerImage act
     * on that open file.
     */
    private transient ImageHandler imageHandler = new ImageHandler();

    /**
     * Set back to false before setupFieldEdit runs after a type change, so the editor is set up
     * again for the new type's fields.
     */
    private boolean fieldEditInitialized = false;
    
    /**
     * When true, the viewer uses the active attachment's page instead of the active document's
     * page, and the attachment-type combo is refreshed on a type change.
     */
    private boolean showingDocumentAttachment = false;
    /**
     * Document whose metadata was copied. A type change enables paste only when the new type
     * equals this document's type or has the id "0".
     */
    private CaptureDocument copyMetadataDoc;
    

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
	                // showConfirmDialog returns 0 for YES_OPTION, so answering No or closing the
	                // dialog both keep the old type.
	                if (0 != JOptionPane.showConfirmDialog(getParentFrame(), message, ResourceManager.getString("TXT_CHANGEDOCTYPE"),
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

        CaptureStateManager.setClientExtension((ClientExtension)extensionManager.getExtensionInstance(ClientExtension.class, extensionProviders));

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
                            String cachedImageFileName = (String) page.getCachedFilenames().get(pageNumber);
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

                        String cachedImageFileName = (String) page.getCachedFilenames().get(pageNumber);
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
				if (imageViewer.getZoom() < 200) {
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
				if (imageViewer.getZoom() > 10) {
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


  }
