/*
 * Wraps a workspace entity from the server and builds client-side data from it. The constructor
 * copies the id and name and converts the entity's batch statuses and attachment types straight
 * away. Field definitions and document types are fetched later by loadFromServer, and the
 * childEntitiesLoaded flag makes that fetch run only once. Database lookup profiles are fetched
 * one at a time when asked for and cached by id.
 */
package oracle.oddc.client.data;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import oracle.oddc.client.services.CaptureException;
import oracle.oddc.client.services.ServerManager;
import oracle.oddc.session.BatchStatusEntity;
import oracle.oddc.session.CaptureWorkspaceEntity;
import oracle.oddc.session.DbSearchEntity;
import oracle.oddc.session.DocumentTypeEntity;

public class CaptureWorkspace {
	private DocumentTypes documentTypes;
	private AttachmentTypes attachmentTypes;
	private TreeMap<String, DBLookupProfile> dbLookupProfiles;
	private String id;
	private FieldDefinitions fieldDefinitions;
	private String name;	
	private List<CaptureBatchStatus> statuses;
	private CaptureWorkspaceEntity entity;
	
	// Set once the field definitions and document types have been loaded from the server
	private boolean childEntitiesLoaded;
	
	/**
	 * init must run first because loadStatuses and loadAttachmentTypes fill the collections it
	 * creates. The entity must not be null, since its id is read directly.
	 */
	public CaptureWorkspace(CaptureWorkspaceEntity workspaceEntity) {
		this.init();
		this.entity = workspaceEntity;
		this.id = this.entity.getWorkspaceID();
		this.name = this.entity.getWorkspaceName();
		this.loadStatuses();
		this.loadAttachmentTypes();
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public DocumentTypes getDocumentTypes() {
		// created on first use
		if (this.documentTypes == null) {
			this.documentTypes = new DocumentTypes();
		}
		return this.documentTypes;
	}
	
	/**
	 * Checks the cache first and then the server. Only found profiles are cached, so an unknown id
	 * goes to the server again on every call.
	 */
	public DBLookupProfile getDBLookupProfile(String profileId) throws CaptureException {
		DBLookupProfile profile = this.dbLookupProfiles.get(profileId);
		if (profile == null) {
			profile = this.loadDBSearchProfile(profileId);
			if (profile != null) {
				this.dbLookupProfiles.put(profileId, profile);
			}
		}		
		
		return profile;
	}
	
	public List<CaptureBatchStatus> getStatuses() {
		return this.statuses;		
	}		
	
	public Integer getBatchExpirationDays(){
		return this.entity.getBatchExpirationDays();
	}
	
	private void init() {
		this.childEntitiesLoaded = false;
		this.fieldDefinitions = new FieldDefinitions();
		this.statuses = new ArrayList<CaptureBatchStatus>();		
		this.dbLookupProfiles = new TreeMap<String, DBLookupProfile>();
		this.attachmentTypes = new AttachmentTypes();
	}

	/**
	 * Returns null without a server call for a null or empty id, and also when the server returns
	 * no entity. Search fields are loaded before the profile is returned.
	 */
	private DBLookupProfile loadDBSearchProfile(String dbSearchProfileId) throws CaptureException {
		DBLookupProfile profile = null;
		
		if ((dbSearchProfileId != null) && (dbSearchProfileId.length() > 0)) {
			DbSearchEntity searchEntity = ServerManager.getClientBeanPort().loadDBSearchProfile(dbSearchProfileId);
			if (searchEntity != null) {
				DBLookupProfile newProfile = new DBLookupProfile(searchEntity);
				newProfile.loadSearchFields();
				profile = newProfile;
			}
		}
		
		return profile;
	}

	/** Load the field definitions and document types of this workspace from the server.
	 * Does nothing if they have already been loaded.
	 * @throws CaptureException
	 */
	public void loadFromServer() throws CaptureException {
		
		// Skip if the child data is already loaded.
		if (this.childEntitiesLoaded) {
			return;
		}
		
		// Cleared so that a retry after a failed load, which leaves the flag false, does not add
		// to definitions left from the earlier attempt.
		this.fieldDefinitions.clear();
		
		this.fieldDefinitions.loadFromWorkspace(this.getId());
		this.loadDocumentTypes();
		
		this.childEntitiesLoaded = true;
	}

	/**
	 * Always clears the map first, so a second call replaces the entries rather than adding to
	 * them. It ignores childEntitiesLoaded, and with no entity the map stays empty.
	 */
	public DocumentTypes loadDocumentTypes() throws CaptureException {
		this.getDocumentTypes().clear();
		
		if (this.entity != null) {
			List<DocumentTypeEntity> docTypeEntities = ServerManager.getClientBeanPort().loadDocumentTypes(this.entity.getWorkspaceID());

			// create a document type and store in the data map
			for (DocumentTypeEntity docTypeEntity : docTypeEntities) {				
				DocumentType docType = new DocumentType(docTypeEntity);
				// The field is used directly because the getDocumentTypes call above has already
				// created it. Each type is put in the map and then handed this workspace to load
				// its attachment types and field definitions.
				documentTypes.put(docTypeEntity.getDocTypeID(), docType);				
				docType.loadAttachmentTypes(this);
				docType.loadFieldDefinitions(this);					
			}			
		}
		
		return this.documentTypes;
	}
	
	private void loadStatuses() {
		this.statuses.clear();
		
		if ((this.entity != null) && (this.entity.getStatusesWrapper().getStatuses() != null)) {
			List<BatchStatusEntity> statusEntities = this.entity.getStatusesWrapper().getStatuses();
			for (BatchStatusEntity bse : statusEntities) {
				this.statuses.add(new CaptureBatchStatus(bse));
			}
		}
	}	
	
	/**
	 * Searches the statuses in their server order and returns the first one with an equal id, or
	 * null when none matches.
	 */
	public CaptureBatchStatus findBatchStatusById(String batchStatusId) {
		CaptureBatchStatus returnStatus = null;
		
		if (batchStatusId == null || batchStatusId.isEmpty()) {
			// a null or empty id matches no status, so null is returned
			
		} else {
			for (CaptureBatchStatus status : this.statuses) {
				if (status.getId().equals(batchStatusId)) {
					returnStatus = status;
					break;
				}
			}
		}
		
		return returnStatus;
	}
	
	@Override
	public String toString() {
		return name;
	}

	public FieldDefinitions getFieldDefinitions() {
		return fieldDefinitions;
	}

	
	
	private void loadAttachmentTypes() {
		this.attachmentTypes.load(this.entity.getDocumentAttachmentTypes());
	}

	public AttachmentTypes getAttachmentTypes() {
		return this.attachmentTypes;
	}


	
}
