/*
 * Sets up an import batch run by answering the base builder's hooks: a fixed driver id, a
 * localized operation label and a source id. Each of the three init paths (append, create, insert)
 * works out the pages-per-document value and, when non-images are allowed, a non-image limit,
 * using either a dialog or the client's import default. The append and create paths also read the
 * profile's last choices and write them back. configureDriver sends the non-image conversion
 * values given to the constructor to the driver as vendor settings.
 */
package oracle.oddc.client.batchbuilder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.SwingUtilities;

import oracle.oddc.client.BatchEditForm;
import oracle.oddc.client.CaptureStateManager;
import oracle.oddc.client.ClientSettings;
import oracle.oddc.client.ResourceManager;
import oracle.oddc.client.data.CaptureAttachment;
import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.ClientProfile;

public class ImportBatchBuilder extends AbstractICEBatchBuilder {
	public static final String IMPORT_DRIVER_ID = "CAPTURE_IMPORT_DRIVER";

	/**
	 * Non-image handling fixed at construction; it decides whether a non-image limit is sent and
	 * is passed to the driver by configureDriver.
	 */
	private ClientProfile.NonImageAction nonImageAction;
	private String nonImageFormat;
	private int nonImageJpegQuality;
	private int nonImageDpi;

	public ImportBatchBuilder(ClientProfile.NonImageAction nonImageAction, String nonImageFormat,
			int nonImageJpegQuality, int nonImageDpi) {
		this.nonImageAction = nonImageAction;
		this.nonImageFormat = nonImageFormat;
		this.nonImageJpegQuality = nonImageJpegQuality;
		this.nonImageDpi = nonImageDpi;
	}

	@Override
	protected String getDriverId() {
		return IMPORT_DRIVER_ID;
	}

	@Override
	protected String getOperation() {
		return ResourceManager.getString("TXT_IMPORTING");
	}

	@Override
	public String getSourceId() {
		return "Import Source";
	}

	@Override
	protected boolean initAppendToBatchSettings() {
		// This path needs a current document, because its multi-page flag, title and type are read
		// without a null check.
		CaptureDocument document = this.getCurrentDocument();
		Component parentComponent = this.getGuiParent();
		Frame parentFrame = null;
		if (parentComponent instanceof Frame) {
			parentFrame = (Frame) parentComponent;
		}
		else {
			// When the GUI parent is not itself a Frame, the nearest enclosing Frame owns the
			// dialog.
			parentFrame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parentComponent);
		}

		AddPagesDialog dlg = new AddPagesDialog(parentFrame, true, true);
		dlg.setImportMode(true);
		// Appending to the current document is offered only when that document is not multi-page.
		dlg.setEnableAppendToCurrent(!document.isMultiPage());
		dlg.setCurrentDocument(document.getTitle());
		// The dialog starts from the profile's last choices, and the choices made are written back
		// at the end of this method, so the next import starts from them.
		dlg.setCreateNewDocument(!this.profileSettings.isAppendToExistingDocument());
		dlg.setImportSingleDocument(this.profileSettings.isCreateSingleDocument());
		dlg.setAttachmentsOperation(document instanceof CaptureAttachment);
		dlg.setVisible(true);
		if (dlg.isCanceled()) {
			return false;
		}

		// Stays -1 unless a limit is picked below; e.g. new documents with one page each keep -1,
		// a single new document gets 1, and appending gets 0.
		int maxNonImagesAllowed = -1;
		if (dlg.isCreateNewDocument() || dlg.isCreateNewAttachment()) {
			if (dlg.isCreateNewAttachment()) {
				if (document instanceof CaptureAttachment) {
					this.setAttachmentParent(((CaptureAttachment) document).getParentDocument());
				} else {
					this.setAttachmentParent(document);
				}
			}

			// New documents and new attachments both drop the current document; an attachment
			// parent is recorded first, and when the current item is an attachment its parent
			// document is used.
			this.setCurrentDocument(null);
			this.setPagesPerDoc(dlg.isImportSingleDocument() ? -1 : 1);
			if (this.nonImageAction == ClientProfile.NonImageAction.ALLOW && dlg.isImportSingleDocument()) {
				maxNonImagesAllowed = 1;
			}
		} else {
			this.setPagesPerDoc(-1);
			if (this.nonImageAction == ClientProfile.NonImageAction.ALLOW) {
				maxNonImagesAllowed = 0;
			}
		}

		// The limit goes to the driver only when non-images are allowed.
		if (this.nonImageAction == ClientProfile.NonImageAction.ALLOW) {
			this.setMaxNonImagesAllowed(maxNonImagesAllowed);
		}

		this.profileSettings.setAppendToExistingDocument(!dlg.isCreateNewDocument());
		this.profileSettings.setCreateSingleDocument(dlg.isImportSingleDocument());
		return true;
	}

	@Override
	protected boolean initCreateBatchSettings() {
		ClientSettings clientSettings = CaptureStateManager.getClientSettings();
		boolean isOneDoc = false;
		// An import default of "0" asks the user each time, "1" means one document, and any other
		// value means one page per document.
		if ("0".equals(clientSettings.getImportDefault())) {
			Frame parentFrame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this.getGuiParent());
			ImportOptionDialog dlg = new ImportOptionDialog(parentFrame, true);
			dlg.setOneDoc(this.profileSettings.isCreateSingleDocument());
			dlg.setVisible(true);
			if (dlg.isCanceled()) {
				//set focus to import button
				BatchEditForm b = (BatchEditForm) this.getGuiParent();
				Container con = b.getFocusCycleRootAncestor();
				Component c = con.getFocusTraversalPolicy().getDefaultComponent(con);
		        c.requestFocusInWindow();
				return false;
			}

			isOneDoc = dlg.isOneDoc();
		} else {
			isOneDoc = "1".equals(clientSettings.getImportDefault());
		}

		this.profileSettings.setCreateSingleDocument(isOneDoc);
		this.setPagesPerDoc(isOneDoc ? -1 : 1);
		if (this.nonImageAction == ClientProfile.NonImageAction.ALLOW) {
			int maxNonImagesAllowed = (isOneDoc) ? 1 : -1;
			this.setMaxNonImagesAllowed(maxNonImagesAllowed);
		}

		return true;
	}

	@Override
	protected boolean initInsertIntoBatchSettings() {
		// Insert uses the same values as append: pages per doc -1 and a non-image limit of 0 when
		// non-images are allowed.
		this.setPagesPerDoc(-1);
		if (this.nonImageAction == ClientProfile.NonImageAction.ALLOW) {
			this.setMaxNonImagesAllowed(0);
		}
		return true;
	}

	@Override
	protected boolean isIgnoreLogicalBreak() {
		// The single-document, append and insert paths all set -1, so only the
		// one-page-per-document path keeps logical breaks.
		return (this.getPagesPerDoc() == -1);
	}

	@Override
	protected void configureDriver () {
		// ordinal() sends the enum's position, so reordering the NonImageAction constants changes
		// the value the driver receives; the TIFF bit depth is always sent as 1.
		this.driver.setVendorSetting("NONIMAGE_ACTION", this.nonImageAction.ordinal());
		this.driver.setVendorSetting("NONIMAGE_FORMAT", this.nonImageFormat);
		this.driver.setVendorSetting("NONIMAGE_JPEGQUALITY", this.nonImageJpegQuality);
		this.driver.setVendorSetting("NONIMAGE_TIFF_BITDEPTH", 1);
		this.driver.setVendorSetting("NONIMAGE_DPI", this.nonImageDpi);
	}

    /**
     * Writes straight into the driver's vendor settings, so the driver must exist before any init
     * path calls this.
     */
    protected void setMaxNonImagesAllowed(int maxNonImagesAllowed) {
    	this.driver.setVendorSetting("MAX_NONIMAGES_ALLOWED", maxNonImagesAllowed);
    }
}
