/*
 * Wraps one server-side document entity in a batch and keeps its index fields, pages and
 * attachments in step with that entity. Field values live in CaptureField objects. They are copied
 * into the entity only when persist or createEntity runs updateEntityAttributes, which also sets
 * the dirty flag that decides whether persist sends anything. Attachment and page operations
 * usually make one server call and then apply the same change to the local lists, and they keep
 * the one-based document and page numbers current. The parent batch supplies the workspace field
 * definitions, client profile, batch lock ID and batch items used throughout.
 */
package oracle.oddc.client.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import oracle.oddc.client.CaptureStateManager;
import oracle.oddc.client.Utility;
import oracle.oddc.client.services.BatchLockException;
import oracle.oddc.client.services.CaptureException;
import oracle.oddc.client.services.ServerManager;
import oracle.oddc.clientextension.AttachmentCreatedEvent;
import oracle.oddc.session.BatchItemEntity;
import oracle.oddc.session.DocumentCommitResultEntity;
import oracle.oddc.session.DocumentEntity;
import oracle.oddc.session.DocumentPageEntity;
import oracle.oddc.session.IndexValue;

/**
 * A document within a batch.
 */
public class CaptureDocument {
    
    //
    // Public
    //

    /**
     * Find the document page in this document with the given Page ID.
     * 
     * @param documentPageID The Page ID of the document page to return.
     * @return The first document page in this document that has the given Page ID or <code>null</code> if no document pages were found.
     */
    public CaptureDocumentPage findDocumentPage(String documentPageID) {
        
        // try to find page in document
        CaptureDocumentPage foundPage = null;
        // Document pages are searched first and attachment pages only if none match. When an ID
        // occurs in both, the document's own page wins.
        for (CaptureDocumentPage page : pages) {
            // Every page must have a non-null page ID, because equals is called on the page's ID
            // rather than on the argument.
            if (page.getPageID().equals(documentPageID)) {
                foundPage = page;
                break;
            }
        }
        
        // if not in document, try attachments
        if (foundPage == null) {
            // This can still return null when no attachment holds a page with this ID.
            foundPage = attachments.findPage(documentPageID);
        }
        
        return foundPage;
    }

    /**
     * Initializes fields within a document based upon the field definitions of the workspace.
     * 
     * @param preserveFields Existing field definitions to preserve existing field values for (may be <code>null</code>).
     */
    void initializeFields(FieldDefinitions preserveFields) {
        
        // add any new fields
        FieldDefinitions fieldDefs = parentBatch.getWorkspace().getFieldDefinitions();
        // The workspace definitions, not the document type, decide which fields exist, so every
        // document in a workspace gets the same field set.
        for (FieldDefinition fieldDef : fieldDefs.values()) {
            CaptureField field = fields.get(fieldDef.getId());
            // A field that is missing gets added with no value. An existing field keeps its value
            // only when preserveFields contains its definition. When preserveFields is null, every
            // existing field is blanked.
            if (field == null) {
                field = fields.add(fieldDef.getId());
            } else if (preserveFields == null || !preserveFields.containsValue(fieldDef)) {
                field.setDisplayValue("");
                field.setValue("");
            }
            
            if (field != null) {
                // Required and length are refreshed on every field, new or kept, so they always
                // match the current workspace definitions.
                field.setRequired(fieldDef.isRequired());
                field.setLength(fieldDef.getLength());
            }
        }
    }			
    
    /** 
     * Determines whether this document needs auto-populated.
     * 
     * @return <code>true</code> if this document needs auto-populated and <code>false</code> if not.
     */
    public boolean needsAutopopulate() {
        
        // ignore this for CaptureOnly clients
        ClientProfile clientProfile = parentBatch.getClientProfile();
        // Capture-only profiles never auto-populate, so every autoPopulate method that checks this
        // method returns false at once for them.
        if (clientProfile.getCaptureType() == ClientProfile.CaptureType.CAPTURE_ONLY) {
            return false;
        }
        
        // a value in any non-auto-populated field means the document was already populated
        boolean autoPopulated = false;
        // hasFields records whether at least one workspace field is present on the document at
        // all.
        boolean hasFields = false;
        FieldDefinitions fieldDefs = parentBatch.getWorkspace().getFieldDefinitions();
        for (FieldDefinition fieldDef : fieldDefs.values()) {
            CaptureField field = fields.get(fieldDef.getId());
            if (field == null) {
                continue;
            }
            hasFields = true;
            // Only fields with auto-populate type NONE count, because auto-populated fields may
            // have been filled by an earlier pass. For example, a filled BATCHNAME field alone
            // still leaves the document needing auto-populate, while a filled NONE field does not.
            if (fieldDef.getAutoPopulateType() == ClientProfile.AutoPopulateType.NONE && field.getValue().length() > 0) {
                autoPopulated = true;
                break;
            }
        }
        
        // A document with no loaded fields is treated as already populated, so it is reported as
        // not needing auto-populate.
        if (!hasFields) {
            autoPopulated = true;
        }
        
        return !autoPopulated;
    }
    
    /**
     * Get the unique Document ID for the document.
     * 
     * @return The unique Document ID for the document.
     */
    public String getId() {
        // A new document has no entity until persist or createEntity runs, so this must not be
        // called on one.
        return entity.getDocumentID();
    }

    /**
     * Get the value and display value for all index fields within this document.
     * 
     * @return The value and display value for all index fields within this document.
     */
    public CaptureFields getFields() {
        return fields;
    }
    
    /**
     * Get the number of pages in this document.
     * 
     * @return The number of pages in this document.
     */
    public int getPageCount() {
        // Attachment pages are left out of this count.
        return getPageCount(false);
    }
    
    /**
     * Get the number of pages in this document.
     * 
     * @param includeAttachments <code>true</code> to include pages in attachments of this document and <code>false</code> to exclude pages in attachments of this document.
     * @return The number of pages in this document.
     */
    public int getPageCount(boolean includeAttachments) {
        // Each attachment is counted with its own attachment pages excluded, so only one level of
        // nesting is added.
        int pageCount = pages.size();
        if (includeAttachments) {
            for (CaptureAttachment attachment : attachments) {
                pageCount += attachment.getPageCount(false);
            }
        }
        return pageCount;
    }
    
    /**
     * Get a specific page within the document.
     * 
     * @param pageIndex The zero-based index of the page requested. 
     * @return The requested page within the document.
     */
    public CaptureDocumentPage getPage(int pageIndex) {
        // pageIndex is zero-based, while page numbers stored on pages are one-based (see
        // renumberPages).
        return pages.get(pageIndex);
    }
    
    /**
     * Get all document pages within the document.
     * 
     * @return All document pages within the document.
     */
    public CaptureDocumentPages getPages() {
        return pages;
    }
    
    /**
     * Get the batch that contains this document.
     * 
     * @return The batch that contains this document.
     */
    public CaptureBatch getParentBatch() {
        return parentBatch;
    }
    
    /**
     * Get the title of the document.
     * 
     * @return The title of the document.
     */
    public String getTitle() {
        return title;
    }
    
    /**
     * The document type for this document.
     * 
     * @return The document type for this document.
     */
    public DocumentType getDocumentType() {
        return documentType;
    }
    
    /**
     * Determines whether this is a new document that has not yet been persisted to the server.
     *
     * @return <code>true</code> if this is a new document that has not yet been persisted to the server and <code>false</code> if not.
     */        
    public boolean isNewDocument() {
        // A null entity is the only marker of a new document. persist, createEntity and setEntity
        // each give the document an entity.
        return entity == null;
    }

    /**
     * Persist changes to the server.
     * 
     * @throws BatchLockException If an error occurred that requires the batch to be locked, cannot be locked, or would be unlocked.
     * @throws CaptureException An error occurred that requires the user's attention.
     */
    public void persist() throws BatchLockException, CaptureException {
        
        // create document if new
        boolean newEntity = (entity == null);
        // A new entity starts dirty, so the dirty reset at the end of persist is the only thing
        // that clears it after creation.
        if (newEntity) {
            entity = new DocumentEntity();
            this.setDirty(true);
        }
        
        // update entity attributes
        updateEntityAttributes();
        
        if (newEntity) {
            
            // create document
            try {
                // The server takes a one-based position. For example, the third document in the
                // batch (index 2) is created at position 3. If this document is not in the batch
                // list, indexOf gives -1 and the position becomes 0.
                int insertionPoint = parentBatch.getDocuments().indexOf(this) + 1;
                entity.setDocumentNumber(insertionPoint);
                String documentId = ServerManager.getClientBeanPort().createDocument(parentBatch.getBatchLockEntity().getId(), insertionPoint, entity);
                entity.setDocumentID(documentId);
            } catch (BatchLockException ex) {
                entity = null;
                throw ex;
            } catch (CaptureException ex) {
                entity = null;
                throw ex;
            }
            
        } else if (this.isDirty() || !Integer.valueOf(1).equals(entity.getState())) {
        	
        	// set state
        	if (entity.getDocumentPagesWrapper() != null &&
        			entity.getDocumentPagesWrapper().getDocumentPages() != null) {
        		// The page list in the entity is emptied, so persistDocument sends the document's
        		// attributes and index values without any page entries.
        		entity.getDocumentPagesWrapper().getDocumentPages().clear();
        	}
        	// State 1 is written on every update. The condition above also forces an update when
        	// the stored state is anything other than 1, even if nothing changed locally.
        	entity.setState(1);
        	
            // persist changes to server
            ServerManager.getClientBeanPort().persistDocument(parentBatch.getBatchLockEntityId(), entity);
        }
        
        // reset dirty flag
        this.setDirty(false);
    }
    
    //
    // Non Public
    //
    
    private DocumentEntity entity;

    /**
     * Keyed by field ID, which is also the value IndexValue.getFieldID carries in the entity.
     */
    private CaptureFields fields;  
    private CaptureDocumentPages pages;
    
    /**
     * Set once by a constructor. Workspace, client profile, batch items and batch lock ID are all
     * reached through it.
     */
    private CaptureBatch parentBatch;

    private String title;
    private DocumentType documentType;

    /**
     * Child documents of this document, numbered one-based through their own entity document
     * numbers.
     */
    private CaptureAttachments attachments;

    /**
     * Set by updateEntityAttributes when local values differ from the entity, and cleared only at
     * the end of persist.
     */
    private boolean dirty;

    /**
     * Creates a new document within a batch.
     * 
     * @param parentBatch The parent batch of the document.
     * @param documentType The type of this document.
     */
    CaptureDocument(CaptureBatch parentBatch, DocumentType documentType) {
        // No entity means the document counts as new until persist or createEntity assigns one.
        entity = null;
        this.parentBatch = parentBatch;
        this.documentType = documentType;
        this.init();
        // New documents start dirty so that persist always sends them.
        dirty = true;
    }
    
    /**
     * Creates a new document within a batch to wrap the specified entity.
     * 
     * @param entity The entity this document will wrap.
     * @param parentBatch The parent batch of the document.
     * @param documentType The type of this document.
     */
    CaptureDocument(DocumentEntity entity, CaptureBatch parentBatch, DocumentType documentType) {
        this.entity = entity;
        this.parentBatch = parentBatch;
        this.documentType = documentType;
        this.init();
        // The title is set after init because init resets it to an empty string. A null title in
        // the entity becomes an empty title.
        title = Utility.nonNullString(entity.getDocumentTitle());
        // Field values are copied out of the wrapped entity right away. Pages and attachments wait
        // until load is called.
        loadFields();
    }

    /**
     * fields must exist before initializeFields runs, since initializeFields adds to it.
     * Attachments are created last, after the document's own pages and fields.
     */
    private void init() {
        fields = new CaptureFields();
        pages = new CaptureDocumentPages(this);
        title = "";
        initializeFields(null);
        attachments = new CaptureAttachments(this);
    }

    /**
     * Loads data from the server for this document.
     * 
     * @throws CaptureException If a document's data could not be loaded properly.
     */
    void load() throws CaptureException {
        // Fields are rebuilt from the entity first, then pages and attachments are loaded; either
        // load may throw CaptureException.
        loadFields();
        pages.load();
        attachments.load();
    }

    /**
     * Loads field data stored in the entity into <code>CaptureField</code> objects.
     */
    void loadFields() {

        // A new document has nothing to load, so its blank fields from init are kept.
        if (entity == null) {
            return;
        }
        
        // All fields are discarded before the rebuild, so any values not stored in the entity are
        // lost.
        fields.clear();
        
        // Passing null blanks any reused fields. The loop below then supplies values only for
        // fields that have a matching index entry in the entity.
        initializeFields(null);
        
        // Index entries whose field ID is not a workspace field are skipped. Fields without an
        // entry stay blank.
        for (IndexValue indexValueEntity : entity.getIndexesWrapper().getIndexes()) {
            CaptureField field = fields.get(indexValueEntity.getFieldID());
            if (field != null) {
                field.setEntity(indexValueEntity);
            }
        }
    }
    
    /**
     * Linear search by field ID over the entity's index list. It returns the zero-based position
     * of the first match or -1, and it needs an entity with an indexes wrapper.
     */
    protected int lookupEntityIndex(String fieldName) {
        List<IndexValue> indicies = entity.getIndexesWrapper().getIndexes();
        
        int numIndexes = indicies.size();
        for (int index = 0; index < numIndexes; index++) {
            IndexValue indexValue = indicies.get(index);
            if (fieldName.equals(indexValue.getFieldID())) {
                return index;
            }
        }
        
        return -1;
    }    
    
    /**
     * The dirty flag is only raised here, never cleared. Once dirty, the comparison is skipped.
     */
    protected void updateDocumentTitle() {
        // stringsEqual treats two nulls as equal, so a null entity title and a null local title do
        // not mark the document dirty.
        if (!this.isDirty() && !stringsEqual(entity.getDocumentTitle(), this.getTitle())) {
            this.setDirty(true);
        }
        entity.setDocumentTitle(this.getTitle());        
    }
    
    /**
     * Type ID "0" and a missing type are treated alike. For example, an entity type "0" and a
     * local document type of null compare as equal (both null), so nothing changes.
     */
    protected void updateDocumentType() {
        
        String oldDocTypeID = null;
        if (entity.getDocumentType() != null) {
            oldDocTypeID = entity.getDocumentType().getDocTypeID();
            if (oldDocTypeID != null && oldDocTypeID.equals("0")) {
                oldDocTypeID = null;
            }
        }
        
        String newDocTypeID = null;
        if (this.getDocumentType() != null) {
            newDocTypeID = this.getDocumentType().getId();
            if (newDocTypeID != null && newDocTypeID.equals("0")) {
                newDocTypeID = null;
            }        
        }
        
        // The entity's type is replaced only when the normalized IDs differ; otherwise it is left
        // as it was.
        if (!stringsEqual(oldDocTypeID, newDocTypeID)) {
            this.setDirty(true);
            entity.setDocumentType(this.getDocumentType() == null ? null : this.getDocumentType().getEntity());
        }
    }
    
    /**
     * Copies every local field value into the entity's index list. It adds entries that are
     * missing and marks the document dirty when anything differs.
     */
    protected void updateIndexFields() {
        
        // make sure the indexed wrapper exists
        DocumentEntity.IndexesWrapper indexesWrapper = entity.getIndexesWrapper();
        // The wrapper is created on demand, because an entity built by persist starts without one.
        if (indexesWrapper == null) {
            indexesWrapper = new DocumentEntity.IndexesWrapper();
            entity.setIndexesWrapper(indexesWrapper);
        }
        List<IndexValue> indicies = indexesWrapper.getIndexes();
              
        for (CaptureField field : fields.values()) {
            
            int idx; 
            IndexValue indexValueEntity = null;
             
            // lookup existing index or create new one as needed
            idx = lookupEntityIndex(field.getFieldName());
            if (idx > -1) {
                indexValueEntity = indicies.get(idx);
                
                // determine if document is dirty
                if (!this.isDirty() && (
                        !stringsEqual(indexValueEntity.getDisplayValue(), field.getDisplayValue()) ||
                        !stringsEqual(indexValueEntity.getFieldValue(), field.getValue()))) {
                    this.setDirty(true);
                }
            
            } else {
                // A field with no entry in the entity always makes the document dirty. For
                // example, this happens for every field of a brand-new entity.
                indexValueEntity = new IndexValue();
                indexValueEntity.setFieldID(field.getFieldName());
                indicies.add(indexValueEntity);
                this.setDirty(true);
            }
            
            // update values
            indexValueEntity.setDisplayValue(field.getDisplayValue());
            indexValueEntity.setFieldValue(field.getValue());
        }                
    }
    
    /**
     * Null-aware equality. For example, (null, null) gives true, (null, "") gives false and ("a",
     * "a") gives true.
     */
    protected boolean stringsEqual(String string1, String string2) {    
        return string1 == string2 || (string1 != null && string2 != null && string1.equals(string2));
    }
    
    /**
     * Title, then type, then index fields. Any of them can set the dirty flag, and none can clear
     * it, so the result reflects all three.
     */
    protected void updateEntityAttributes() {
        updateDocumentTitle();
        updateDocumentType();
        updateIndexFields();
    }

    /**
     * Only the local title changes. The entity picks it up in updateDocumentTitle during the next
     * persist or createEntity.
     */
    public void setTitle(String title) {       
        this.title = title;
    }
    
    @Override
    public String toString() {
        return getTitle();
    }
    
    /**
     * A page that is not in this document's own page list is ignored, so attachment pages are not
     * removed here.
     */
    protected void removePage(CaptureDocumentPage page, boolean deleteFromServer) throws BatchLockException, CaptureException {
        
        if (pages.contains(page)) {
            // When deleteFromServer is true, unlink runs before the local removal. If it throws,
            // the page stays in the list.
            if (deleteFromServer) {
                page.unlink();
            }
            pages.removePage(page);
        }
    }

    /**
     * Auto-populate date fields of a given type within the document.
     * 
     * @param dateType The type of date fields to auto-populate.
     * @return <code>true</code> if any fields were changed, <code>false</code> if not.
     */
    public boolean autoPopulateDateFields(ClientProfile.AutoPopulateType dateType) {
        // The current date and time are captured once here and shared by every matching field in
        // this call.
        return autoPopulateDateFields(dateType, new Date());
    }

    /**
     * Auto-populate date fields of a given type within the document.
     * 
     * @param dateType The type of date fields to auto-populate.
     * @param date Override for the populated date value (rather than use the current date/time)
     * @return <code>true</code> if any fields were changed, <code>false</code> if not.
     */
    public boolean autoPopulateDateFields(ClientProfile.AutoPopulateType dateType, Date date) {

        // false is returned both when nothing was blank and when the document does not need
        // auto-populate.
        boolean fieldsUpdated = false;

        // make sure we need to do auto-populate
        if (!needsAutopopulate()) {
            return fieldsUpdated;
        }
        
        // only populate fields with blank values
        FieldDefinitions fieldDefs = parentBatch.getWorkspace().getFieldDefinitions();
        for (FieldDefinition fieldDef : fieldDefs.values()) {
            
            // ignore fields which haven't been loaded
            CaptureField field = fields.get(fieldDef.getId());
            if (field == null) {
                continue;
            }
            
            // check to see if the field needs populated with the given date type
            if (field.getValue().length() == 0
                    && fieldDef.getAutoPopulateType() == dateType) {
                field.setDate(date);
                fieldsUpdated = true;
            }
        }
        
        return fieldsUpdated;        
    }

    /**
     * Auto-populates non-date fields within the document.
     * 
     * @return <code>true</code> if any auto-populated fields were changed, <code>false</code> if not.
     */
    public boolean autoPopulateNonDateFields() {

        // Same gate as the date variant. A document that already has a value in a NONE-type field
        // is left untouched.
        boolean fieldsUpdated = false;

        // make sure we need to do auto-populate
        if (!needsAutopopulate()) {
            return fieldsUpdated;
        }
                
        // get client profile and field definitions
        ClientProfile clientProfile = parentBatch.getClientProfile();
        FieldDefinitions fieldDefs = parentBatch.getWorkspace().getFieldDefinitions();
        
        // iterate through all fields
        for (FieldDefinition fieldDef : fieldDefs.values()) {
            
            // ignore fields which haven't been loaded
            CaptureField field = fields.get(fieldDef.getId());
            if (field == null) {
                continue;
            }

            // only populate fields with blank values
            if (field.getValue().length() == 0) {
                
                // Types not listed here, such as the date types, are ignored.
                // autoPopulateDateFields handles those.
                switch (fieldDef.getAutoPopulateType()) {
                    case BATCHNAME:
                        field.setValue(parentBatch.getBatchName());
                        fieldsUpdated = true;
                        break;
                        
                    case DEFAULTVALUE:
                        // The default value is trimmed. For example, a default of "  ABC " is
                        // stored as "ABC".
                        field.setValue(fieldDef.getAutoPopulateDefault().trim());
                        fieldsUpdated = true;
                        break;
                        
                    case USERID:
                        field.setValue(CaptureStateManager.getCurrentUser());
                        fieldsUpdated = true;
                        break;
                        
                    case COMPUTERNAME:
                        field.setValue(CaptureStateManager.getComputerName());
                        fieldsUpdated = true;
                        break;
                        
                    case CLIENTPROFILENAME:
                        field.setValue(clientProfile.getName());
                        fieldsUpdated = true;
                        break;
                        
                    case BATCHSTATUS:
                        // A batch without a current status fills the field with an empty string,
                        // which still counts as an update.
                        String status = "";
                        if (parentBatch.getCurrentStatus() != null) {
                    		status = Utility.nonNullString(parentBatch.getCurrentStatus().getValue());
                    	}
                        
                        field.setValue(status);
                        fieldsUpdated = true;
                        break;
                        
                    case BATCHPRIORITY:
                        // Priority is stored as its decimal text. For example, priority 5 becomes
                        // "5".
                        field.setValue(String.valueOf(parentBatch.getCurrentPriority()));
                        fieldsUpdated = true;
                        break;
                        
                    case DOCUMENTPROFILE:
                        // With no document type the field stays blank and is not counted as
                        // updated.
                        if (getDocumentType() != null) {
                            field.setValue(getDocumentType().getName());
                            fieldsUpdated = true;
                        }
                        break;
                        
                }
            }
        }
        
        return fieldsUpdated;
    }
    
    /**
     * Only the server copy is deleted. Callers remove the document from local lists themselves, as
     * deleteAttachment does.
     */
    protected void deleteFromServer() throws BatchLockException, CaptureException {
        ServerManager.getClientBeanPort().deleteDocument(parentBatch.getBatchLockEntity().getId(), getId());
    }
    
    /**
     * Appends to the document's own page list; attachments are not affected.
     */
    protected void addPage(CaptureDocumentPage page) {
        getPages().addPage(page);
    }
    
    /**
     * Replaces the entity without copying any values or touching the dirty flag. For example,
     * splitAttachment uses it to attach the server-created entity.
     */
    protected void setEntity(DocumentEntity entity) {
    	this.entity = entity;
    }
    
    /**
     * Builds an entity locally, without a server call, so it can be sent in a batched request such
     * as createDocumentAttachments.
     */
    DocumentEntity createEntity() {
        entity = new DocumentEntity();
        // The document ID is a random UUID generated here instead of one assigned by the server.
        entity.setDocumentID(UUID.randomUUID().toString());
        entity.setIndexesWrapper(new DocumentEntity.IndexesWrapper());
        entity.setDocumentPagesWrapper(new DocumentEntity.DocumentPagesWrapper());
        // Marked dirty first. updateEntityAttributes then fills title, type and every field into
        // the empty index wrapper.
        this.setDirty(true);
        updateEntityAttributes();
        return entity;    	
    }
    
    protected DocumentEntity getEntity() {
    	return entity;
    }
    
    public void setDocumentType(DocumentType documentType, boolean preserveMatchingFields) {
        
        // get fields to preserve
        FieldDefinitions preserveFields = null;
        if (preserveMatchingFields && this.documentType != null) {
            // Preserved definitions are those the old and new types have in common, computed
            // before this.documentType is replaced. Matching values survive; other fields are
            // blanked.
            preserveFields = this.documentType.getFieldDefinitions().matchingDefinitions(documentType.getFieldDefinitions());
        }
        
        this.documentType = documentType;
        initializeFields(preserveFields);
    }       
    
    /**
     * Get the commit results of the document.
     *
     * @return The commit results of the document, or an empty list if there are none.
     */
    public List<DocumentCommitResultEntity> getCommitResults() {
    	// The server list itself is returned when present. Otherwise a new empty list is returned,
    	// so the result is never null.
    	List<DocumentCommitResultEntity> commitResults = null;
    	if (entity != null && entity.getDocumentCommitResultsWrapper() != null) {
    		commitResults = entity.getDocumentCommitResultsWrapper().getDocumentCommitResults();
    	}
    	
    	if (commitResults == null) {
    		commitResults = new ArrayList<DocumentCommitResultEntity>();
    	}
    	
    	return commitResults;
    }
    
    /**
     * Gets a value that determines whether there are any commit errors.
     * 
     * @return <code>true</code> if there is one or more commit errors and <code>false</code> if not.
     */
    public boolean hasCommitErrors() {
        
        // check commit results for errors
        boolean hasErrors = false;
        List<DocumentCommitResultEntity> resultEntities = getCommitResults();
        // A single result whose isResult is false is enough. An empty list means no errors.
        for (DocumentCommitResultEntity resultEntity : resultEntities) {
            if (!resultEntity.isResult()) {
                hasErrors = true;
                break;
            }
        }
        
        return hasErrors;        
    }    
    
    /**
     * A document is treated as multi-page when the batch item behind its first page has a
     * non-empty source format.
     */
    public boolean isMultiPage() {
    	
    	// blank documents
	    if (pages.size() == 0) {
	    	// Documents without pages are never multi-page.
	    	return false;
	    }
	    
	    // check source format setting
	    CaptureDocumentPage firstPage = getPage(0);
	    // Only the first page is consulted. Its image filename key must be present in the batch
	    // items.
	    String sourceFormat = parentBatch.getItems().get(firstPage.getImageFilenameKey()).getSourceFormat();
	    return !sourceFormat.isEmpty();
    }
    
    /**
     * The one-based document number from the entity, or null when the document is new.
     */
    public Integer getOrdinalPosition() {
    	
    	Integer position = null;
    	if (entity != null) {
    		position = entity.getDocumentNumber();
    	}
    	
    	return position;
    }

    /**
     * Get the attachments of the document.
     * 
     * @return The attachments of the document.
     */
    public CaptureAttachments getAttachments() {
        return attachments;
    }

    /**
     * Get the number of attachments within this document.
     * 
     * @return The number of attachments within this document.
     */
    public int getAttachmentsCount() {
        // Counts attachments only, not their pages.
        return attachments.size();
    }
    
    /**
     * Create one or more attachments from existing pages.
     * 
     * @param documentPages The existing pages to turn into attachments.
     * @throws BatchLockException If an error occurred that requires the batch to be locked, cannot be locked, or would be unlocked.
     * @throws CaptureException An error occurred that requires the user's attention.
     */
    public void createAttachments(List<CaptureDocumentPage> documentPages) throws BatchLockException, CaptureException {
        
        // These three values come only from the first page in the list. The loop below breaks
        // after one iteration.
        int firstAttachmentIndex = -1;
        boolean reNumberFirstAttachment = true;
        CaptureDocument attachmentToAppendPages = null;
        
        // determine insertion point from the attachment of the first page
        for (CaptureDocumentPage page : documentPages) {
            CaptureDocument attachment = page.getParentDocument();
            // The server insertion point is based on the index of the first page's current
            // attachment within this document. For example, the third attachment (index 2) gives
            // server position 3.
            firstAttachmentIndex = this.getAttachments().indexOf(attachment);
            // A new first attachment asks the server to renumber from that position. An existing
            // one instead has the pages appended to it, without renumbering the first attachment.
            if (attachment.isNewDocument()) {
                attachmentToAppendPages = null;
                reNumberFirstAttachment = true;
            } else {
                reNumberFirstAttachment = false;
                attachmentToAppendPages = attachment;
            }
            break;
        }        
              
        // prepare lists to update
        List<CaptureDocument> newAttachments = new ArrayList<CaptureDocument>();
        List<DocumentEntity> newAttachmentEntities = new ArrayList<DocumentEntity>();
        List<BatchItemEntity> newItemEntities = new ArrayList<BatchItemEntity>();
        
        // collect attachment, page and item entities
        DocumentEntity docEntityToAppend = null;
        // Each distinct attachment is collected once, in order of first appearance, and every page
        // gets an entity tied to its batch item.
        for (CaptureDocumentPage page : documentPages) {

            // add new attachment
            CaptureDocument attachment = page.getParentDocument();
            if (!newAttachments.contains(attachment)) {
                
                // new attachment
                if (attachment.isNewDocument()) {
                    // New attachments get a locally generated entity with a UUID and their field
                    // values before their pages are added.
                    attachment.createEntity();
                }
                newAttachments.add(attachment);
                
                // get attachment entity
                if (attachment == attachmentToAppendPages) {
                    
                    // create new entity for pages to be appended
                    docEntityToAppend = new DocumentEntity();
                    docEntityToAppend.setDocumentPagesWrapper(new DocumentEntity.DocumentPagesWrapper());
                    docEntityToAppend.setDocumentID(attachment.getId());
                    newAttachmentEntities.add(docEntityToAppend);
                    
                } else {
                    newAttachmentEntities.add(attachment.getEntity());
                }
            }
            
            // make sure the page has an entity
            if (page.getEntity() == null) {
                page.createEntity();
            }
            
            // get document entity
            DocumentEntity docEntity;
            // Pages of the appended attachment go into the separate entity; all other pages go
            // into their attachment's own entity.
            if (attachment == attachmentToAppendPages) {
                docEntity = docEntityToAppend;
            } else {
                docEntity = attachment.getEntity();
            }
            
            // add page to document
            docEntity.getDocumentPagesWrapper().getDocumentPages().add(page.getEntity());

            // add batch item
            String imageFilenameKey = page.getImageFilenameKey();
            CaptureItem item = parentBatch.getItems().get(imageFilenameKey);
            BatchItemEntity itemEntity = item.getEntity();
            // A batch item that has no entity yet gets one with a link count of 1. Items that
            // already have an entity keep their link count.
            if (itemEntity == null) {
                itemEntity = item.createEntity();
                itemEntity.setLinkCount(1);
            }
            // One item entity is added per page, so an item shared by two pages appears twice.
            newItemEntities.add(itemEntity);
            page.getEntity().setBatchItem(itemEntity);
        }
        
        // persist changes to server
        if (firstAttachmentIndex > -1) {
            // Local numbers are refreshed from the insertion position onward before the server
            // call.
            this.renumberAttachments(firstAttachmentIndex + 1);
            ServerManager.getClientBeanPort().createDocumentAttachments(parentBatch.getBatchLockEntityId(), firstAttachmentIndex + 1, reNumberFirstAttachment, newAttachmentEntities, newItemEntities, this.getId());
        }        
    }
    
    /**
     * Delete one or more attachments.
     * 
     * @param attachments The attachments to delete.
     * @throws BatchLockException If an error occurred that requires the batch to be locked, cannot be locked, or would be unlocked.
     * @throws CaptureException An error occurred that requires the user's attention.
     */
    public void deleteAttachments(List<? extends CaptureDocument> attachments) throws BatchLockException, CaptureException {
        
        // do nothing if no documents to delete
        if (attachments.size() == 0) {
            return;
        }
        
        // find the lowest attachment number
        List<String> attachmentIDs = new ArrayList<String>();
        // The lowest one-based number among the deleted attachments is where renumbering starts.
        // Every attachment must already have an entity.
        int minAttachmentNumber = Integer.MAX_VALUE;
        for (CaptureDocument doc : attachments) {
            if (doc.getEntity().getDocumentNumber() < minAttachmentNumber) {
                minAttachmentNumber = doc.getEntity().getDocumentNumber();
            }
            
            // delete local and store IDs for batch delete on server
            attachmentIDs.add(doc.getId());
            // Deletion is local only here. All IDs are sent to the server together in one call at
            // the end.
            deleteAttachment(doc, false);
        }
        
        // renumber attachments after deleted range
        renumberAttachments(minAttachmentNumber);
        
        // delete the attachments on the server
        ServerManager.getClientBeanPort().deleteDocuments(this.getParentBatch().getBatchLockEntityId(), attachmentIDs);
    }

    // Deletes an attachment locally and, optionally, on the server.
    protected void deleteAttachment(CaptureDocument attachment, boolean deleteFromServer) throws BatchLockException, CaptureException {
        
        // get pages to delete
        CaptureDocumentPages pages = attachment.getPages();
        
        // unlink any pages within the document or attachment
        for (int idx = pages.size() - 1; idx >= 0; idx--) {
            CaptureDocumentPage page = pages.get(idx);
            
            // delete from batch
            parentBatch.deleteDocumentPage(page, deleteFromServer, true);
        }
        
        // unlink the attachment
        if (deleteFromServer) {
            attachment.deleteFromServer();
        }
        // The attachment is removed whether or not the server copy was deleted.
        attachments.remove(attachment);
        
        // renumber remaining documents
        if (deleteFromServer) {
            // The removed attachment's own number is the starting point. For example, removing
            // number 3 gives the next attachment, now at index 2, the number 3.
            this.renumberAttachments(attachment.getEntity().getDocumentNumber());
        }

        // reset active attachment if necessary
        if (CaptureStateManager.getActiveAttachment() == attachment) {
            CaptureStateManager.setActiveAttachment(null);
        }
    }
    
    // Re-numbers attachments.
    private void renumberAttachments(int startingAttachmentNumber) {
        
        int numberOfAttachments = attachments.size();
        
        if (startingAttachmentNumber > 0) {
            for (int attachmentIndex = startingAttachmentNumber - 1; attachmentIndex < numberOfAttachments; attachmentIndex++) {
                // Each attachment in the range must already have an entity.
                attachments.get(attachmentIndex).getEntity().setDocumentNumber(attachmentIndex + 1);
            }
        }
    }

    /**
     * Delete one or more document pages and return any indexes of document attachments that are now empty.
     * 
     * @param attachmentPages The attachment pages to delete.
     * @param deleteEmptyAttachments <code>true</code> to delete empty attachments after removing the pages and <code>false</code> to leave them.
     * @return An array of indexes within the current document of attachments that are now empty.
     * @throws BatchLockException If an error occurred that requires the batch to be locked, cannot be locked, or would be unlocked.
     * @throws CaptureException An error occurred that requires the user's attention.
     */
    public int[] deleteAttachmentPages(List<CaptureDocumentPage> attachmentPages, boolean deleteEmptyAttachments) throws BatchLockException, CaptureException {
        
        // get empty attachments
        List<DocumentPageEntity> pageEntities = new ArrayList<DocumentPageEntity>(attachmentPages.size());
        List<CaptureDocument> emptyAttachments = new ArrayList<CaptureDocument>();
        Map<CaptureDocument, Integer> deletedPagesFromDocuments = new HashMap<CaptureDocument, Integer>();
        for (CaptureDocumentPage page : attachmentPages) {
            
            pageEntities.add(page.getEntity());
            
            CaptureDocument parentDocument = page.getParentDocument();
            // The page's index is read before deletion, because afterwards the page is no longer
            // in the list.
            int fromIndex = parentDocument.getPages().indexOf(page);
            parentBatch.deleteDocumentPage(page, false, true);            
            // An attachment that loses its last page is collected as empty and is not renumbered.
            if (parentDocument.getPageCount() == 0) {
                emptyAttachments.add(parentDocument);
            
            // save the earliest index of the pages deleted
            } else {
                // Only the index of the first page met for each document in list order is kept,
                // and renumbering starts there.
                if (!deletedPagesFromDocuments.containsKey(parentDocument)) {
                    deletedPagesFromDocuments.put(parentDocument, fromIndex);
                }
            }
        }
        
        // re-number remaining pages
        for (Map.Entry<CaptureDocument, Integer> entry : deletedPagesFromDocuments.entrySet()) {
            // Renumbering from the recorded index gives later pages one-based numbers again.
            entry.getKey().renumberPages(entry.getValue());
        }
        
        // delete the document pages on the server
        ServerManager.getClientBeanPort().deleteDocumentPages(parentBatch.getBatchLockEntityId(), pageEntities);

        // get indexes of empty attachment indexes
        int emptyAttachmentIndicies[] = new int[emptyAttachments.size()];
        int docIdx = 0;
        for (CaptureDocument doc : emptyAttachments) {
            // Every page's parent must be a CaptureAttachment, otherwise this cast fails.
            CaptureDocument parentDoc = ((CaptureAttachment)doc).getParentDocument();
            emptyAttachmentIndicies[docIdx++] = parentDoc.getAttachments().indexOf(doc);
        }
        // Indices are returned in ascending order, whatever order the pages were given in.
        Arrays.sort(emptyAttachmentIndicies);
        
        // remove any empty attachments if appropriate
        if (deleteEmptyAttachments) {
            // These indices still point at the attachments' positions from before
            // deleteAttachments removed them.
            deleteAttachments(emptyAttachments);
        }
        
        return emptyAttachmentIndicies;
    }
    
    /**
     * Splits an attachment at the given page index and returns the newly created attachment.
     * 
     * @param attachment The attachment to split.
     * @param splitAtIndex The attachment page index to split the attachment at.
     * @return The newly created attachment.
     * @throws BatchLockException If an error occurred that requires the batch to be locked, cannot be locked, or would be unlocked.
     * @throws CaptureException An error occurred that requires the user's attention.
     */
    public CaptureAttachment splitAttachment(CaptureAttachment attachment, int splitAtIndex) throws BatchLockException, CaptureException {
        
        // add attachment
        CaptureAttachment newAttachment = this.getAttachments().addAfterAttachment(attachment, null);
        DocumentEntity newAttachmentEntity = null;

        // split on server
        try {
            // The split point is one-based on the server. For example, splitAtIndex 2 splits
            // starting at the third page.
            newAttachmentEntity = ServerManager.getClientBeanPort().splitDocument(parentBatch.getBatchLockEntityId(), attachment.getId(), splitAtIndex + 1, newAttachment.getTitle());
        } catch (BatchLockException ex) {
            // On failure, the placeholder attachment is removed again so the local list matches
            // the server.
            this.getAttachments().remove(newAttachment);
            throw ex;
        } catch (CaptureException ex) {
            this.getAttachments().remove(newAttachment);
            throw ex;
        }
        
        // set entity
        newAttachment.setEntity(newAttachmentEntity);
        
        // update attachment numbering
        renumberAttachments(newAttachmentEntity.getDocumentNumber());
        
        // move pages from existing attachment to new attachment
        int pagesInAttachment = attachment.getPageCount();
        int pageIdx = 0;
        for (int idx = splitAtIndex; idx < pagesInAttachment; idx++) {
            // The page at splitAtIndex is always taken, because each removal shifts the rest down.
            // For example, 5 pages split at 2 moves the pages at indices 2, 3 and 4 across in
            // three passes.
            CaptureDocumentPage page = attachment.getPage(splitAtIndex);
            newAttachment.addPage(page);
            attachment.removePage(page, false);
            
            // New page IDs are taken in order from the server's entity, so page order must match
            // between the two.
            String pageID = newAttachmentEntity.getDocumentPagesWrapper().getDocumentPages().get(pageIdx).getDocPageID();
            page.setPageID(pageID);
            pageIdx++;
        }
        
        // raise created event
        if (CaptureStateManager.getClientExtension() != null) {
            AttachmentCreatedEvent event = new AttachmentCreatedEvent(newAttachment);
            CaptureStateManager.getClientExtension().AttachmentCreated(event);
        }

        return newAttachment;
    }

    /**
     * Move one or more Document Pages from one Attachment to another.
     * 
     * @param toAttachment The Attachment to move the pages to.
     * @param insertionPoint The zero-based page index within the target Attachment at which the pages are inserted.
     * @param pages The pages to move.
     * @param deleteEmptyAttachments <code>true</code> to delete Attachments that are empty after the move and <code>false</code> to leave them.
     * @return The collection of indexes of Attachments that are now empty.
     * @throws BatchLockException If an error occurred that requires the batch to be locked, cannot be locked, or would be unlocked.
     * @throws CaptureException An error occurred that requires the user's attention.
     */
    public int[] moveAttachmentPages(CaptureAttachment toAttachment, int insertionPoint, List<CaptureDocumentPage> pages, boolean deleteEmptyAttachments) throws BatchLockException, CaptureException {

        // create list of entities for pages
        List<DocumentPageEntity> pageEntities = new ArrayList<DocumentPageEntity>(pages.size());
        // The server moves pages first. The local state is changed only after that call succeeds.
        for (CaptureDocumentPage page : pages) {
            pageEntities.add(page.getEntity());
        }
        
        // move pages on server
        List<String> newPageIDs = ServerManager.getClientBeanPort().moveDocumentPages(parentBatch.getBatchLockEntityId(), toAttachment.getId(), insertionPoint + 1, pageEntities);
        
        // create list of attachments that are now empty
        List<CaptureAttachment> emptyAttachments = new ArrayList<CaptureAttachment>();
        Map<CaptureDocument, Integer> deletedPagesFromDocuments = new HashMap<CaptureDocument, Integer>();
        
        // remove pages on client
        int pageIdx = 0;
        for (CaptureDocumentPage page : pages) {

            // get attachment
            CaptureAttachment fromAttachment = (CaptureAttachment)page.getParentDocument();
            // The index is read before removal so that renumbering can start there.
            int fromIndex = fromAttachment.getPages().indexOf(page);
            
            // remove pages
            fromAttachment.getPages().removeElement(page);
            if (fromAttachment.getPageCount() == 0) {
                emptyAttachments.add(fromAttachment);
            }
            
            // update page ID
            page.setPageID(newPageIDs.get(pageIdx++));
            
            // adjust insertion point
            if (fromAttachment == toAttachment && fromIndex < insertionPoint) {
                insertionPoint--;
            }
            
            // insert page on client
            toAttachment.getPages().insertPageAt(page, insertionPoint++);
            
            // save the earliest index of the pages deleted
            if (!deletedPagesFromDocuments.containsKey(fromAttachment) && !emptyAttachments.contains(fromAttachment)) {
                deletedPagesFromDocuments.put(fromAttachment, fromIndex);
            }
        }
        
        // re-number remaining pages
        for (Map.Entry<CaptureDocument, Integer> entry : deletedPagesFromDocuments.entrySet()) {
            // Only source attachments are renumbered here; the pages of the target attachment keep
            // their existing numbers.
            entry.getKey().renumberPages(entry.getValue());
        }
        
        // get indexes of empty attachment indexes
        int emptyAttachmentIndicies[] = new int[emptyAttachments.size()];
        int attachmentIdx = 0;
        for (CaptureAttachment attachment : emptyAttachments) {
            // Indices are looked up among this document's attachments, so the source attachments
            // must belong to this document.
            emptyAttachmentIndicies[attachmentIdx++] = this.getAttachments().indexOf(attachment);
        }
        Arrays.sort(emptyAttachmentIndicies);
        
        // remove any empty attachments if appropriate
        if (deleteEmptyAttachments) {
            deleteAttachments(emptyAttachments);
        }
        
        return emptyAttachmentIndicies;
    }
    
    /**
     * Creates new attachment pages by copying one or more pages from another attachment.
     * 
     * @param toAttachment The Attachment to add the copied pages to.
     * @param insertionPoint The zero-based page index within the target Attachment at which the copied pages are inserted.
     * @param pages The pages to copy.
     * @return The newly created and inserted pages.
     * @throws BatchLockException If an error occurred that requires the batch to be locked, cannot be locked, or would be unlocked.
     * @throws CaptureException An error occurred that requires the user's attention.
     */
    public List<CaptureDocumentPage> copyAttachmentPages(CaptureAttachment toAttachment, int insertionPoint, List<CaptureDocumentPage> pages) throws BatchLockException, CaptureException {

        // create list of new pages
        List<CaptureDocumentPage> newDocumentPages = new ArrayList<CaptureDocumentPage>();
        
        // create list of entities for pages
        List<DocumentPageEntity> pageEntities = new ArrayList<DocumentPageEntity>(pages.size());
        // Source pages are left as they are; the server returns new page entities for the copies.
        for (CaptureDocumentPage page : pages) {
            pageEntities.add(page.getEntity());
        }
        
        // copy pages on server
        List<DocumentPageEntity> newPageEntites = ServerManager.getClientBeanPort().copyDocumentPages(parentBatch.getBatchLockEntityId(), toAttachment.getId(), insertionPoint + 1, pageEntities);
        
        // copy pages on client
        for (DocumentPageEntity pageEntity : newPageEntites) {
            // Each copy is inserted consecutively from insertionPoint, which is zero-based here
            // but one-based in the server call.
            CaptureDocumentPage page = new CaptureDocumentPage(pageEntity, toAttachment);
            toAttachment.getPages().copyPageAt(page, insertionPoint);
            newDocumentPages.add(page);
            insertionPoint++;
        }
        
        return newDocumentPages;
    }
    
    // Renumbers pages.
    void renumberPages(int startIndex) {
        
        for (int index = startIndex; index < pages.size(); index++) {
            pages.get(index).setPageNumber(index + 1);
        }
    }
    
    protected void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
    
    protected boolean isDirty() {
        return dirty;
    }
    
    /**
     * Unlike the other auto-populate methods, this one does not check needsAutopopulate, so it
     * fills blank fields even when a NONE-type field has a value.
     */
    public boolean autoPopulateCaptureTimeFields() {
        
        // get client profile and field definitions
        boolean fieldsUpdated = false;
        ClientProfile clientProfile = parentBatch.getClientProfile();
        FieldDefinitions fieldDefs = parentBatch.getWorkspace().getFieldDefinitions();
        
        // iterate through all field definitions
        for (FieldDefinition fieldDef : fieldDefs.values()) {
            
            // ignore fields which haven't been loaded
            CaptureField field = fields.get(fieldDef.getId());
            if (field == null) {
                continue;
            }

            // only populate fields with blank values
            if (field.getValue().length() == 0) {
                
                switch (fieldDef.getAutoPopulateType()) {

                    case SCANDATE:
                        // SCANDATE takes the time of this call.
                        field.setDate(new Date());
                        fieldsUpdated = true;
                        break;
                        
                    case DEFAULTVALUE:
                        field.setValue(fieldDef.getAutoPopulateDefault().trim());
                        fieldsUpdated = true;
                        break;
                        
                    case USERID:
                        field.setValue(CaptureStateManager.getCurrentUser());
                        fieldsUpdated = true;
                        break;
                                                
                    case COMPUTERNAME:
                        field.setValue(CaptureStateManager.getComputerName());
                        fieldsUpdated = true;
                        break;
                        
                    case CLIENTPROFILENAME:
                        field.setValue(clientProfile.getName());
                        fieldsUpdated = true;
                        break;
                }
            }
        }
        
        return fieldsUpdated;
    }
    
    /**
     * Batch-derived values are rewritten even when the field already has a value, but only when
     * the new value differs, so the result reflects real changes.
     */
    public boolean autoPopulateReleaseTimeFields() {

        boolean fieldsUpdated = false;
        String newValue = null;

        FieldDefinitions fieldDefs = parentBatch.getWorkspace().getFieldDefinitions();
        for (FieldDefinition fieldDef : fieldDefs.values()) {
            
            // ignore fields which haven't been loaded
            CaptureField field = fields.get(fieldDef.getId());
            if (field == null) {
                continue;
            }

            // newValue is assigned again in every case before it is compared, so nothing carries
            // over from an earlier field.
            switch (fieldDef.getAutoPopulateType()) {
            
                case BATCHNAME:
                    newValue = parentBatch.getBatchName();
                    if (!stringsEqual(field.getValue(), newValue)) {   
                        field.setValue(newValue);
                        fieldsUpdated = true;
                    }
                    break;
                    
                case BATCHSTATUS:
                	newValue = "";
                	if (parentBatch.getCurrentStatus() != null) {
                		newValue = Utility.nonNullString(parentBatch.getCurrentStatus().getValue());
                	}
                	
                	if (!stringsEqual(field.getValue(), newValue)) {
                		field.setValue(newValue);
                		fieldsUpdated = true;
                	}
                    break;
                    
                case BATCHPRIORITY:
                    newValue = String.valueOf(parentBatch.getCurrentPriority());
                    if (!stringsEqual(field.getValue(), newValue)) {
                        field.setValue(newValue);
                        fieldsUpdated = true;
                    }
                    break;
                    
                case DOCUMENTPROFILE:
                    // A missing document type gives an empty string, so an existing name is
                    // cleared.
                    newValue = "";
                    if (getDocumentType() != null) {
                        newValue = getDocumentType().getName();
                    }
                    if (!stringsEqual(field.getValue(), newValue)) {
                    	field.setValue(newValue);
                    	fieldsUpdated = true;
                    }
                    break;
                                        
                case INDEXDATE:
                    // INDEXDATE is the only type here that fills a field only when it is blank.
                    if (field.getValue().length() == 0) {
                        field.setDate(new Date());
                        fieldsUpdated = true;
                    }
                    break;
            }
        }
        
        return fieldsUpdated;
    }     
}
