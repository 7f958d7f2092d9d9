/*
 * Modal dialog that asks how captured or imported pages should be added: append to the current
 * document or attachment, or create a new document or attachment. In import mode it also asks
 * whether to make one document for all files or one per file; otherwise it asks whether to scan
 * one page or all pages. The caller sets the flags through the setters and then calls
 * setVisible(true), which turns those flags into enabled, visible and selected buttons and their
 * labels. OK copies the selections into the result fields and disposes the dialog, while Cancel,
 * Escape or closing the window leave canceled true. Once the modal call returns, the caller reads
 * isCanceled and the other getters.
 */
package oracle.oddc.client.batchbuilder;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;

import oracle.oddc.client.CaptureStateManager;
import oracle.oddc.client.ResourceManager;
import oracle.oddc.client.help.HelpConstants;
import oracle.oddc.client.util.LocalizationUtils;

/**
 * Dialog to prompt for the type of operation about to be performed
 * either append current page to end of the document, or inserting it
 * in the middle of the document.
 * 
 */
public class AddPagesDialog extends JDialog implements HelpConstants {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Chooses between the attachment and document variants of the append and create options in
	 * setVisible.
	 */
	private boolean attachmentsOperation;
	private boolean canceled;
	private boolean createNewDocument;
	/**
	 * Shown in the append labels, and a null or empty value disables the create-new-attachment
	 * option.
	 */
	private String currentDocument;
	/**
	 * Controls whether pnlAddMode is shown; pnlImport sits inside it, so hiding it hides the
	 * import choices too.
	 */
	private boolean enableAddOption;
	private boolean enableAppendToCurrent;
	private boolean importMode;
	private boolean importSingleDocument;
	private boolean scanSinglePage;
	private boolean createNewAttachment;
	private boolean allowImportToSingleDocument;
	private boolean appendPagesOperation;
	
    /**
     * Each group makes its radio buttons mutually exclusive, so exactly one add mode, one import
     * choice and one scan choice can be selected.
     */
    private ButtonGroup bgAddMode = new ButtonGroup();
    private ButtonGroup bgDocCreation = new ButtonGroup();
    private ButtonGroup bgScan = new ButtonGroup();
    private JPanel pnlImport = new JPanel();
    private JPanel pnlAddMode = new JPanel();
    private JPanel pnlScan = new JPanel();
    private JRadioButton rdoAppendToCurrentDoc = new JRadioButton();
    private JRadioButton rdoCreateNewDoc = new JRadioButton();
    private JRadioButton rdoOneDocForAll = new JRadioButton();
    private JRadioButton rdoOneDocPerFile = new JRadioButton();
    private JRadioButton rdoScanAllPages = new JRadioButton();
    private JRadioButton rdoScanOnePage = new JRadioButton();
    private JPanel pnlButtons = new JPanel();
    private JButton btnHelp = new JButton();
    private JButton btnOK = new JButton();
    private JButton btnCancel = new JButton();
    private GridLayout gridLayout1 = new GridLayout();
    private JRadioButton rdoCreateNewAttachment = new JRadioButton();
    private JRadioButton rdoAppendToCurrentAttachment = new JRadioButton();
  
    public AddPagesDialog(Frame parent, boolean modal, boolean appendPagesOperation) {
		super(parent, modal);
		this.appendPagesOperation = appendPagesOperation;
		try {
            // Builds and lays out all components first, so the icon, title and position below
            // apply to a dialog that already has its size.
            jbInit();
        } catch (Exception e) {
			e.printStackTrace();
		}		
        //Set default dialog icon and title based on whether this dialog is to prompt for selecting
        //the operation to perform when in the appending pages or inserting pages mode.
        currentDocument = "";
        // The same flag later picks the help topic in jbInit's Help listener.
        if (appendPagesOperation) {
        	//The dialog icon for appending pages to the document
            ImageIcon icon = new ImageIcon(this.getClass().getResource("/oracle/oddc/client/qual_pagearrowright_16_mono.png"));
            setIconImage(icon.getImage());
            setTitle(ResourceManager.getString("TXT_APPENDPAGES"));
        } 
        else {
        	//The dialog icon for insert pages
            ImageIcon icon = new ImageIcon(this.getClass().getResource("/oracle/oddc/client/qual_pagearrowleft_16_mono.png"));
            setIconImage(icon.getImage());
            setTitle(ResourceManager.getString("TXT_INSERTPAGES"));
        }
        // Done after jbInit's pack so the centring uses the packed size.
        setLocationRelativeTo(parent);        
        enableAddOption = true;
        // Starts as canceled, so any way of closing other than OK reports a cancel.
        canceled = true;
        allowImportToSingleDocument = true; //by default, import from a single document is allowed
        LocalizationUtils.applyComponentOrientation(this);
	}

    //Component initialization.
    private void jbInit() throws Exception  {
    	// The pack call at the end of this method replaces this size with the preferred size.
    	setSize(new Dimension(317, 280));
    	getContentPane().setLayout(new GridBagLayout());
    	GridBagConstraints c = new GridBagConstraints();
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Append/Insert Pages");
        // The dialog stays modal whatever modal flag the constructor received, so callers can read
        // the results as soon as setVisible(true) returns.
        setModal(true);
        pnlImport.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        bgAddMode.add(rdoAppendToCurrentAttachment);
        rdoAppendToCurrentAttachment.setName("rdoAppendToCurrentAttachment");
        // setVisible overwrites this text with a formatted ResourceManager string.
        rdoAppendToCurrentAttachment.setText("Append to current attachment");
        rdoAppendToCurrentAttachment.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rdoAppendToCurrentAttachmentActionPerformed();
            }
        });
        bgAddMode.add(rdoAppendToCurrentDoc);
        rdoAppendToCurrentDoc.setName("rdoAppendToCurrentDoc");
        rdoAppendToCurrentDoc.setText("Append to current document");
        rdoAppendToCurrentDoc.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rdoAppendToCurrentDocActionPerformed();
            }
        });
        bgAddMode.add(rdoCreateNewDoc);
        rdoCreateNewDoc.setName("rdoCreateNewDoc");
        rdoCreateNewDoc.setText("Create new document");
        rdoCreateNewDoc.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rdoCreateNewDocActionPerformed();
            }
        });
        bgAddMode.add(rdoCreateNewAttachment);
        rdoCreateNewAttachment.setName("rdoCreateNewAttachment");
        rdoCreateNewAttachment.setText("Create new attachment");
        rdoCreateNewAttachment.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rdoCreateNewAttachmentActionPerformed();
            }
        });
        pnlAddMode.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        bgDocCreation.add(rdoOneDocForAll);
        rdoOneDocForAll.setName("rdoOneDocForAll");
        // Import starts on one document for all files; setVisible changes this from
        // importSingleDocument and allowImportToSingleDocument.
        rdoOneDocForAll.setSelected(true);
        rdoOneDocForAll.setText("Create one document for all import files");
        rdoOneDocForAll.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdoOneDocForAll.setMargin(new Insets(0, 0, 0, 0));
        bgDocCreation.add(rdoOneDocPerFile);
        rdoOneDocPerFile.setName("rdoOneDocPerFile");
        rdoOneDocPerFile.setText("Create one document per import file");
        rdoOneDocPerFile.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdoOneDocPerFile.setMargin(new Insets(0, 0, 0, 0));
        pnlAddMode.setLayout(new GridBagLayout());
        pnlImport.setLayout(new GridBagLayout());
        pnlScan.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        bgScan.add(rdoScanOnePage);
        rdoScanOnePage.setName("rdoScanOnePage");
        rdoScanOnePage.setText("Scan one page");
        pnlButtons.setLayout(gridLayout1);
        btnHelp.setName("btnAddPagesDialogHelp");
        btnHelp.setText("Help");
        btnHelp.setPreferredSize(new Dimension(75, 23));
        btnHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
				// Reads the constructor's appendPagesOperation flag, so the help topic matches the
				// dialog's operation.
				if (appendPagesOperation) {
					CaptureStateManager
							.showHelp("d_how_append_pages.htm-CHDGCAEI");
				} else {
					CaptureStateManager.showHelp("ODDCU293");
				}
            }
        });
        btnOK.setName("btnAddPagesDialogOK");
        btnOK.setText("OK");
        btnOK.setPreferredSize(new Dimension(75, 23));
        btnOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doOKAction();
            }
        });
        btnCancel.setName("btnAddPagesDialogCancel");
        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doCancelAction();
            }
        });
        gridLayout1.setHgap(10);
		// Added here rather than next to rdoScanOnePage, but the group still holds both scan
		// buttons.
		bgScan.add(rdoScanAllPages);
    	
		// A single GridBagConstraints object is reused for every add, so each field keeps its
		// value until it is reassigned; for example, fill HORIZONTAL set here still applies to the
		// pnlScan rows.
		c.gridx = 0;	//first column in grid
		c.gridy = 0;	//first row in grid
		c.fill = GridBagConstraints.HORIZONTAL;
		// The wide right inset applies only to the first row; the next rows reset it to 5.
		c.insets = new Insets(3,5,3,50);
		pnlAddMode.add(rdoAppendToCurrentDoc, c);
		c.gridy = 1;
		c.insets = new Insets(3,5,3,5);
		pnlAddMode.add(rdoAppendToCurrentAttachment, c);

		c.gridy = 2;
		c.insets = new Insets(3,5,3,5);
		pnlAddMode.add(rdoCreateNewDoc, c);

		c.gridy = 3;
		c.insets = new Insets(3,5,3,5);
		pnlAddMode.add(rdoCreateNewAttachment, c);
		
		// The import choices go into their own panel, reusing the insets (3,5,3,5) left from the
		// rows above.
		c.gridy = 0;
		c.weightx = 0.5;
		pnlImport.add(rdoOneDocForAll, c);
		
		c.gridy = 1;
		pnlImport.add(rdoOneDocPerFile, c);
		
		c.gridy = 4;
		c.weightx = 0.0;
		// Nests pnlImport as row 4 under the add-mode options.
		pnlAddMode.add(pnlImport, c);

		c.gridx = 0;
		c.gridy = 0;
		// The content pane has three rows: add mode at 0, scan at 1 and buttons at 2; setVisible
		// shows only one of pnlImport and pnlScan.
		getContentPane().add(pnlAddMode, c);
		
		pnlScan.setLayout(new GridBagLayout());
		c.gridy =0;
		c.weightx = 0.5;
		pnlScan.add(rdoScanOnePage, c);
		c.gridy =1;
		pnlScan.add(rdoScanAllPages, c);

		c.gridy = 1;
		c.weightx = 0.0;

		getContentPane().add(pnlScan,c);
		pnlButtons.add(btnHelp,null);
        pnlButtons.add(btnOK, null);
        pnlButtons.add(btnCancel, null);
		c.gridy = 2;
		// LINE_END follows component orientation, so the buttons sit right in left-to-right
		// layouts and left in right-to-left ones.
		c.anchor = GridBagConstraints.LINE_END;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(5,5,5,5);
		getContentPane().add(pnlButtons, c);
		rdoScanAllPages.setName("rdoScanAllPages");
		rdoScanAllPages.setText("Scan all pages");
    	pack();
        // Escape anywhere in the focused window runs the same cancel path as the Cancel button.
        getRootPane().getActionMap().put("ESCAPE", new AbstractAction() {
        	public void actionPerformed(ActionEvent e) {
        		doCancelAction();
        	}
        });
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
        		KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESCAPE");
        // Enter triggers OK.
        getRootPane().setDefaultButton(btnOK);
    }
    
    /**
     * Append needs no field of its own: when neither create button is selected, both
     * createNewDocument and createNewAttachment become false. The import and scan values are read
     * even from hidden panels, so they carry whatever setVisible selected.
     */
    private void doOKAction() {
        canceled = false;
        createNewDocument = rdoCreateNewDoc.isSelected();
        createNewAttachment = rdoCreateNewAttachment.isSelected();
        importSingleDocument = rdoOneDocForAll.isSelected();
        scanSinglePage = rdoScanOnePage.isSelected();
        dispose();        
    }

    /**
     * Result fields stay as the setters left them, so the getters return the caller's initial
     * values after a cancel.
     */
    private void doCancelAction() {
        canceled = true;
        dispose();        
    }

    /**
     * The import choices apply only when something new is created, so appending disables them.
     */
    private void rdoAppendToCurrentDocActionPerformed() {
    	enableImportPanel(false);
    }

    private void rdoAppendToCurrentAttachmentActionPerformed() {
    	enableImportPanel(false);
	}

	private void rdoCreateNewDocActionPerformed() {
    	enableImportPanel(true);
    	updateImportText();
    }
    
    /**
     * Relabels the two import choices for attachments or documents, based on which create option
     * is selected right now.
     */
    private void updateImportText(){
    	if(rdoCreateNewAttachment.isSelected()){
    		rdoOneDocForAll.setText(ResourceManager.getString("LBL_CREATESINGLE_ATTACH"));
    		rdoOneDocPerFile.setText(ResourceManager.getString("LBL_CREATEMULTIPLE_ATTACH"));
    	}
    	else{
    		rdoOneDocForAll.setText(ResourceManager.getString("LBL_IMPORTCREATESINGLE"));
    		rdoOneDocPerFile.setText(ResourceManager.getString("LBL_IMPORTCREATEMULTIPLE"));
    	}
    	
    }
    
    private void rdoCreateNewAttachmentActionPerformed() {
		enableImportPanel(true);
		updateImportText();
	}
    
    /**
     * Does nothing while pnlAddMode is hidden. The one-for-all choice also needs
     * allowImportToSingleDocument; for example, with enable true and allow false, only the
     * per-file choice is enabled.
     */
    private void enableImportPanel(boolean enable) {
    	if (pnlAddMode.isVisible()) {
    		pnlAddMode.setEnabled(enable);
    		//if one document for all is not possible at all, disable it
    		rdoOneDocForAll.setEnabled(enable && allowImportToSingleDocument);
    		rdoOneDocPerFile.setEnabled(enable);
    	}
    }
        
    /**
     * Runs on every setVisible. It must run after the selection is set, because updateImportText
     * reads rdoCreateNewAttachment.
     */
    private void initLiterals() {
        rdoCreateNewDoc.setText(ResourceManager.getString("LBL_CREATENEWDOC"));
        rdoScanOnePage.setText(ResourceManager.getString("LBL_SCANONEPAGE"));
        rdoScanAllPages.setText(ResourceManager.getString("LBL_SCANALLPAGES"));
        btnHelp.setText(ResourceManager.getString("BTN_HELP"));
        btnOK.setText(ResourceManager.getString("BTN_OK"));
        btnCancel.setText(ResourceManager.getString("BTN_CANCEL"));
		rdoCreateNewAttachment.setText(ResourceManager.getString("LBL_CREATENEWATTACHMENT"));
		updateImportText();
    }
    
    /**
     * False only after OK; the constructor and cancel set it true.
     */
    public boolean isCanceled() {
        return canceled;
    }

	public boolean isCreateNewDocument() {
		return createNewDocument;
	}
	
	public boolean isImportSingleDocument() {
		return importSingleDocument;
	}
	
	public boolean isScanSinglePage(){
		return scanSinglePage;
	}
	
	/**
	 * Sets both the initial selection read by setVisible and the field that OK overwrites with the
	 * user's choice.
	 */
	public void setCreateNewDocument(boolean createNewDocument) {
		this.createNewDocument = createNewDocument;
	}
	
	public void setCurrentDocument(String currentDocument) {
		this.currentDocument = currentDocument;
	}
	
    /**
     * Must be called before setVisible, which reads it.
     */
    public void setEnableAddOption(boolean enableAddOption) {
		this.enableAddOption = enableAddOption;
	}
    
    /**
     * When false, both append options are disabled, and setVisible selects a create option.
     */
    public void setEnableAppendToCurrent(boolean enableAppendToCurrent) {
		this.enableAppendToCurrent = enableAppendToCurrent;
	}
    
    /**
     * True shows pnlImport and hides pnlScan; false does the reverse.
     */
    public void setImportMode(boolean importMode) {
		this.importMode = importMode;
	}
    
    public void setImportSingleDocument(boolean importSingleDocument) {
		this.importSingleDocument = importSingleDocument;
	}
    
    public void setScanSinglePage(boolean scanSinglePage) {
		this.scanSinglePage = scanSinglePage;
	}
	
	/**
	 * Reapplies every setter flag each time it is called, so setters take effect only if they are
	 * called before this method.
	 */
	public void setVisible(boolean visible) {
		
		// Only the append option that matches the operation kind is enabled; with
		// attachmentsOperation true, only append-to-attachment stays usable.
		if (enableAppendToCurrent) {
			rdoAppendToCurrentDoc.setEnabled(!isAttachmentsOperation());
			rdoAppendToCurrentAttachment.setEnabled(isAttachmentsOperation());
		}
		else {
			rdoAppendToCurrentDoc.setEnabled(false);
			rdoAppendToCurrentAttachment.setEnabled(false);
		}
		
		pnlAddMode.setVisible(enableAddOption);
	    pnlImport.setVisible(importMode);
	    pnlScan.setVisible(!importMode);
		rdoCreateNewAttachment.setEnabled(currentDocument != null && !currentDocument.isEmpty());	    
	    // Picks the initial selection. For example, createNewDocument false, enableAppendToCurrent
	    // true and attachmentsOperation true selects append to attachment. If createNewDocument is
	    // true, or appending is not allowed, the matching create option is selected instead.
	    if(!createNewDocument && enableAppendToCurrent) {
	    	if (isAttachmentsOperation()) {
	    		rdoAppendToCurrentAttachment.setSelected(true);
	    	}
	    	else {
	    		rdoAppendToCurrentDoc.setSelected(true);
	    	}
	    }
	    else {
	    	if (isAttachmentsOperation()) {
	    		rdoCreateNewAttachment.setSelected(true);
	    	}
	    	else {
	    		rdoCreateNewDoc.setSelected(true);
	    	}
	    	
	    }
	    
	    // creating a new document is not offered for an attachments operation
	    if (isAttachmentsOperation()) {
	    	rdoCreateNewDoc.setEnabled(false);
	    }
	    // One document for all is preselected only when both flags allow it; otherwise one per
	    // file is selected.
	    rdoOneDocForAll.setEnabled(allowImportToSingleDocument);
	    if(importSingleDocument && allowImportToSingleDocument){
	    	rdoOneDocForAll.setSelected(true);
	    }else{
	    	rdoOneDocPerFile.setSelected(true);
	    }
	    
	    if(scanSinglePage) {
	    	rdoScanOnePage.setSelected(true);
	    } else {
	    	rdoScanAllPages.setSelected(true);
	    }
	    
	    initLiterals();
	    // Only the option that matches the operation kind gets currentDocument in its label; the
	    // other gets an empty string.
	    rdoAppendToCurrentDoc.setText(ResourceManager.getFormattedString("LBL_APPENDTOCURRENTDOC", 
	    		isAttachmentsOperation() ? "" : currentDocument));
	    rdoAppendToCurrentAttachment.setText(ResourceManager.getFormattedString("LBL_APPENDTOCURRENTATTACHMENT", 
	    		isAttachmentsOperation() ? currentDocument : ""));
	    
	    // setSelected does not fire the radio buttons' action listeners, so the import panel state
	    // is set here explicitly; it is enabled only in import mode with createNewDocument true.
	    enableImportPanel(importMode && createNewDocument);
	    
	    // Resizes the dialog to fit the localized texts and the panels that are now visible.
	    pack();
	    super.setVisible(visible);
	}
	
	/**
	 * Sets the default button again whenever the dialog becomes displayable, which pairs with
	 * removeNotify clearing it.
	 */
	public void addNotify() {
		super.addNotify();        
        getRootPane().setDefaultButton(btnOK);
	}
		
	public void removeNotify() {
		super.removeNotify();    
		getRootPane().setDefaultButton(null);
	}

	public void setAttachmentsOperation(boolean attachmentsOperation) {
		this.attachmentsOperation = attachmentsOperation;
	}

	public boolean isAttachmentsOperation() {
		return attachmentsOperation;
	}

	public boolean isCreateNewAttachment() {
		return createNewAttachment;
	}

	public void setAllowImportToSingleDocument(boolean allowImportToSingleDocument) {
		this.allowImportToSingleDocument = allowImportToSingleDocument;
	}

	public boolean isAllowImportToSingleDocument() {
		return allowImportToSingleDocument;
	}
	
}
