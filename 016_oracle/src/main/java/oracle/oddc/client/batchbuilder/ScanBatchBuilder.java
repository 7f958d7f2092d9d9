/*
 * Acquires pages from a scanner through the image capture engine by supplying the scanner driver,
 * source and progress label to the base batch builder. Before a scan, each init method shows a
 * dialog and turns the answers into the builder's pages to scan, pages per document and separator
 * byte threshold. The answers are also written back to the user's profile settings. Which document
 * creation type applies comes from the client profile unless the profile says PROMPT_USER, in
 * which case the user's saved option or dialog choice is used. The default image format is picked
 * from the engine's default color type.
 */
package oracle.oddc.client.batchbuilder;

import ice.core.ICEDefaultSettings;
import ice.core.ICEException;
import ice.core.ImageCaptureEngine;
import ice.core.ImageCaptureEngine.ColorType;
import ice.core.ImageCaptureEngine.ImageFormat;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.SwingUtilities;

import oracle.oddc.client.CaptureStateManager;
import oracle.oddc.client.ResourceManager;
import oracle.oddc.client.data.CaptureAttachment;
import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.ClientProfile.DocumentCreationType;

/**
 * This class uses the Image Capture SDK to acquire documents from the scanner.
 *
 */
public class ScanBatchBuilder extends AbstractICEBatchBuilder {

  /**
   * {@inheritDoc}
   * @return The  scanner driver name
   */
  protected String getDriverId() {
    return CaptureStateManager.getClientSettings().getScannerDriver();
  }

  /**
   * {@inheritDoc}
   * @return The label to be displayed in the progress monitor
   */
  protected String getOperation() {
    return ResourceManager.getString("TXT_SCANNING");
  }

  /**
   * {@inheritDoc}
   * @return The name of the scanner source device
   */
  public String getSourceId() {
    return CaptureStateManager.getClientSettings().getScannerSource();
  }

  /**
   * Initializes the batch builder when appending pages to an existing document.
   * User will be prompted to select the document to append to.
   * 
   * @return <code>true</code> if successful
   */
  protected boolean initAppendToBatchSettings() {
    CaptureDocument document = getCurrentDocument();
    Component parentComponent = getGuiParent();
    Frame parentFrame = null;
    // The GUI parent may itself be the frame or a component inside one; the dialog needs a Frame
    // owner either way.
    if (parentComponent instanceof Frame) {
      parentFrame = (Frame) parentComponent;
    } else {
      parentFrame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class,
          parentComponent);
    }
    AddPagesDialog dlg = new AddPagesDialog(parentFrame, true, true);
    dlg.setImportMode(false);
    dlg.setEnableAppendToCurrent(true);
    dlg.setCurrentDocument(document.getTitle());
    dlg.setCreateNewDocument(!profileSettings.isAppendToExistingDocument());
    dlg.setImportSingleDocument(profileSettings.isCreateSingleDocument());
    dlg.setScanSinglePage(profileSettings.isCaptureOnePageOnly());
    dlg.setAttachmentsOperation(document instanceof CaptureAttachment);
    dlg.setVisible(true);
    if (dlg.isCanceled()) {
      return false;
    }

    // A new attachment always hangs off a top-level document: if the current item is already an
    // attachment, its parent document is used instead.
    if (dlg.isCreateNewAttachment()) {
      if (document instanceof CaptureAttachment) {
        setAttachmentParent(((CaptureAttachment) document).getParentDocument());
      } else {
        setAttachmentParent(document);
      }
    }
    // Clearing the current document means scanned pages go into a newly created document or
    // attachment rather than being appended.
    if (dlg.isCreateNewDocument() || dlg.isCreateNewAttachment()) {
      setCurrentDocument(null);
    }
    // 1 when the dialog asked for a single page, otherwise -1.
    setPagesToScan(dlg.isScanSinglePage() ? 1 : -1);
    profileSettings.setAppendToExistingDocument(!dlg.isCreateNewDocument());
    profileSettings.setCreateSingleDocument(dlg.isImportSingleDocument());
    profileSettings.setCaptureOnePageOnly(dlg.isScanSinglePage());
    DocumentCreationType docType = clientProfile.getDocumentCreationType();
    // Only a new multi-page document under a PROMPT_USER profile asks again for the creation type,
    // and that path returns without applying setCommonInsertAndAppendSettings.
    if (dlg.isCreateNewDocument() && !dlg.isScanSinglePage()
        && docType == DocumentCreationType.PROMPT_USER) {
      return showDocumentCreationOptions();
    }

    setCommonInsertAndAppendSettings(); 
    
    return true;
  }

  /**
   * Derives pages per document from the effective creation type without showing a dialog. For
   * example, PROMPT_USER with a saved VARIABLE_PAGES option and separator sheets disabled gives
   * pages per doc -1 and a threshold of 0. A saved TWO_PAGES option gives 2 and leaves the
   * threshold unchanged.
   */
  private void setCommonInsertAndAppendSettings() {
    DocumentCreationType docType = clientProfile.getDocumentCreationType();
    int sepBytes = clientProfile.getSepByteThreshold();
    if (docType == DocumentCreationType.PROMPT_USER) {
      docType = profileSettings.getDocumentCreationOption();
      if (docType == DocumentCreationType.VARIABLE_PAGES) {
        if (profileSettings.isEnableSeparatorSheets()) {
          sepBytes = profileSettings.getSeparatorSheetByteThreshold();
        } else {
          sepBytes = 0;
        }
      }
    }    
    if (docType == DocumentCreationType.ONE_PAGE) {
      setPagesPerDoc(1);
    } else if (docType == DocumentCreationType.TWO_PAGES) {
      setPagesPerDoc(2);
    } else {
      setPagesPerDoc(-1);
      // Only the variable-page branch sets a separator threshold; the fixed one- and two-page
      // cases keep whatever the builder already holds.
      setSeparatorByteThreshold(sepBytes);
    }
  }

  /**
   * Shows a dialog to prompt the user to specify the document creation option.
   * 
   * @return <code>true</code> if the user does not cancel the dialog
   */
  protected boolean showDocumentCreationOptions() {
    // For ONE_PAGE or TWO_PAGES no dialog is shown and only pages per document is set, so this
    // returns false only when the user cancels.
    DocumentCreationType docType = clientProfile.getDocumentCreationType();
    if (docType == DocumentCreationType.VARIABLE_PAGES) {
      setSeparatorByteThreshold(clientProfile.getSepByteThreshold());
    } else if (docType == DocumentCreationType.PROMPT_USER) {
      Frame parentFrame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class,
          getGuiParent());
      ScanBatchDialog dlg = new ScanBatchDialog(parentFrame, true);
      dlg.setDocumentCreationType(profileSettings.getDocumentCreationOption());
      // pass user preference first, then the default from the profile
      int sepSheetByteThreshold = 0;
      // The saved threshold wins when positive. For example, saved 0 and profile 5000 start the
      // dialog at 5000.
      if (profileSettings.getSeparatorSheetByteThreshold() > 0) {
        sepSheetByteThreshold = profileSettings.getSeparatorSheetByteThreshold();
      } else {
        sepSheetByteThreshold = clientProfile.getSepByteThreshold();
      }
      dlg.setSepSheetByteThreshold(sepSheetByteThreshold);
      dlg.setSeparatorSheetsEnabled(profileSettings.isEnableSeparatorSheets());
      dlg.setVisible(true);
      if (dlg.isCanceled()) {
        return false;
      }
      docType = dlg.getDocumentCreationType();
      profileSettings.setDocumentCreationOption(docType);
      profileSettings.setEnableSeparatorSheets(dlg.isSeparatorSheetsEnabled());
      // If separator sheets are off, a threshold of 0 is applied here and nothing is saved.
      if (docType == DocumentCreationType.VARIABLE_PAGES) {
        if (dlg.isSeparatorSheetsEnabled()) {
          profileSettings.setSeparatorSheetByteThreshold(dlg
              .getSepSheetByteThreshold());
          sepSheetByteThreshold = dlg.getSepSheetByteThreshold();
        } else {
          sepSheetByteThreshold = 0;
        }
        setSeparatorByteThreshold(sepSheetByteThreshold);
      }
    }
    if (docType == DocumentCreationType.ONE_PAGE) {
      setPagesPerDoc(1);
    } else if (docType == DocumentCreationType.TWO_PAGES) {
      setPagesPerDoc(2);
    } else {
      setPagesPerDoc(-1);
    }
    return true;
  }
  
  /**
   * {@inheritDoc}
   * @return <code>true</code> if successful
   */
  protected boolean initCreateBatchSettings() {
    return showDocumentCreationOptions();
  }

  /**
   * {@inheritDoc}
   * @return <code>true</code> if successful
   */
  protected boolean initInsertIntoBatchSettings() {
    // Inserting offers only the single-page choice, since append and add options are disabled on
    // the dialog.
    Component parentComponent = getGuiParent();
    Frame parentFrame = null;
    if (parentComponent instanceof Frame) {
      parentFrame = (Frame) parentComponent;
    } else {
      parentFrame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class,
          parentComponent);
    }
    AddPagesDialog dlg = new AddPagesDialog(parentFrame, true, false);
    dlg.setImportMode(false);
    dlg.setEnableAppendToCurrent(false);
    dlg.setEnableAddOption(false);
    dlg.setScanSinglePage(profileSettings.isCaptureOnePageOnly());
    dlg.setVisible(true);
    if (dlg.isCanceled()) {
      return false;
    }
    // Applied from saved settings before pages to scan, which comes from this dialog.
    setCommonInsertAndAppendSettings();
    setPagesToScan(dlg.isScanSinglePage() ? 1 : -1);
    profileSettings.setCaptureOnePageOnly(dlg.isScanSinglePage());
    return true;
  }
  
  /**
   * {@inheritDoc}
   */
  protected ImageCaptureEngine.ImageFormat
    getDefaultIceImageFormat(ICEDefaultSettings defaultSettings)
      throws ICEException {

    ImageFormat iceImageFormat = null;
    
    // if allow device setting is selected, do not specify a type of image
    
    ColorType colorType = defaultSettings.getColorType();
    // A null result means no image format is specified.
    if ((colorType != null) && !isAllowConfiguration()) {
      // Color types other than these three also leave the format null.
      switch (defaultSettings.getColorType()) {
        case BlackAndWhite:
          iceImageFormat = ImageFormat.tiffG4;
          break;
        case Gray:
          iceImageFormat = ImageFormat.tiffJpegGray;
          break;
        case Color:
          iceImageFormat = ImageFormat.jpegColor;
          break;
      }
    }    
    return iceImageFormat;
  }

}
