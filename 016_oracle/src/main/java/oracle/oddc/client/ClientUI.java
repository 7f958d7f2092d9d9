/*
 * Forwards UI actions to a BatchEditForm: database search, choosing the active metadata field,
 * selecting or splitting a document, refreshing metadata fields and releasing batches. Every
 * action except the accessors needs batchEditForm to be set, either by the one-argument
 * constructor or by setBatchEditForm.
 */
package oracle.oddc.client;

import java.util.Iterator;
import java.util.List;

import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureDocument;

public class ClientUI {
  private BatchEditForm batchEditForm;

  /**
   * Leaves batchEditForm null until setBatchEditForm is called.
   */
  public ClientUI() {
  }

  /**
   * Constructor.
   * @param batchEditForm the batch edit form
   */
  public ClientUI(BatchEditForm batchEditForm) {
    this.batchEditForm = batchEditForm;
  }

  protected void setBatchEditForm(BatchEditForm batchEditForm) {
    this.batchEditForm = batchEditForm;
  }

  public BatchEditForm getBatchEditForm() {
    return batchEditForm;
  }

  public void execDBSearch(String metadataName, String metadataValue, Boolean alwaysDisplayHitList) {
    // The short form passes null for exactSearch and maximumRecords.
    execDBSearch(metadataName, metadataValue, alwaysDisplayHitList, null, null);
  }

  public void execDBSearch(String metadataName, String metadataValue, Boolean alwaysDisplayHitList, Boolean exactSearch,
                           Integer maximumRecords) {
    batchEditForm.execDBSearch(metadataName, metadataValue, alwaysDisplayHitList, exactSearch, maximumRecords);
  }

  /**
   * Set the active metadata field for a batch edit by metadata field name.
   *
   * @param fieldName The metadata field name
   */
  public void setActiveMetadataFieldByName(String fieldName) {
    batchEditForm.setActiveMetadataFieldByName(fieldName);
  }

  /**
   * Set the active metadata field for a batch edit by metadata field identifier.
   *
   * @param fieldID The metadata field identifier
   */
  public void setActiveMetadataFieldByID(String fieldID) {
    batchEditForm.setActiveMetadataFieldByID(fieldID);
  }

  /**
   * Selects a document by document object
   * @param document the document to select
   */
  public void selectDocument(CaptureDocument document) {
    batchEditForm.selectDocumentInTree(document);
  }

  /**
   * Refreshes the document metadata fields
   */
  public void refreshDocumentMetadata() {
    // The fields come from the active document held by CaptureStateManager, not from a document
    // passed in.
    batchEditForm.populateFieldEdit(CaptureStateManager.getActiveDocument().getFields());
  }

  /**
   * Splits the document through the batch edit form.
   */
  public void splitDocument() {
    batchEditForm.splitDocument();
  }


  public void releaseBatch(java.util.List<CaptureBatch> batches, String processorID,
                           String jobID) {
    // Every batch gets the same processor and job IDs before the whole list is handed to the form
    // in a single call.
    Iterator<CaptureBatch> it = batches.iterator();
    while (it.hasNext()) {
      CaptureBatch b = it.next();
      b.setProcessorID(processorID);
      b.setJobID(jobID);
    }
    batchEditForm.releaseBatches(batches);
  }
}
