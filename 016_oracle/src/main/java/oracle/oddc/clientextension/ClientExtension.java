/*
 * Declares the handlers a client extension implements, one for each Capture event. Each handler
 * receives its event as Object, so an implementation must cast it to the class it expects.
 * ScriptedTool, for example, checks that an extension is registered before it calls
 * RegionSelected.
 */
package oracle.oddc.clientextension;

public interface ClientExtension
{	
	// Capture application-level events

	abstract public void ScriptStart();
	
	abstract public void BatchScanBegin(Object e);
	abstract public void BatchScanComplete(Object e);
	abstract public void BatchSelected(Object e);
	abstract public void CaptureInitialize(Object e);
	abstract public void PreBatchDelete(Object e);
	abstract public void DocumentCreated(Object e);  
	abstract public void DocumentSelected(Object e);
	abstract public void DocumentRemoved(Object e);
	abstract public void FieldGotFocus(Object e);
	abstract public void FieldLostFocus(Object e);

	abstract public void FieldProcessKey(Object e);

	abstract public void PreCaptureImage(Object e);
	abstract public void CaptureImage(Object e);

	abstract public void PostCaptureImage(Object e);
	abstract public void DBSearchComplete(Object e);
	
	abstract public void DBSearchResults(Object e);
	abstract public void DBSearchStart(Object e);
	
	abstract public void PreUploadItem(Object e);
	abstract public void PostUploadItem(Object e); 
	
	abstract public void PreDownloadItem(Object e);
	abstract public void PostDownloadItem(Object e);
	
	/**
	 * ScriptedTool calls this with a RegionSelectedEvent whose rectangle is already in document
	 * coordinates.
	 */
	abstract public void RegionSelected(Object e);
	
	abstract public void PreReleaseBatch(Object e); 
	
	abstract public void AttachmentCreated(Object e);
	abstract public void AttachmentSelected(Object e);
	abstract public void AttachmentRemoved(Object e); 
	
	//	Fired prior to batch scan
	abstract public void PreBatchScan(Object e); 	

	/**
	 * Triggered prior to adding fields to the UI.
	 */
	abstract public void InitializeFields(Object e);

	abstract public void PageCreated(Object e);
	abstract public void PrePageDelete(Object e); 

	abstract public void PreDocumentRemove(Object e);
	
	/**
	 * Triggered prior to a document type change.
	 */
	abstract public void PreDocumentProfileChange(Object e);

	/**
	 * Triggered after a document type change.
	 */
	abstract public void DocumentProfileChanged(Object e);
}
