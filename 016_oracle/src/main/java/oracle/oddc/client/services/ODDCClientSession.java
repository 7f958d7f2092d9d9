package oracle.oddc.client.services;

import java.util.HashMap;
import java.util.List;

import oracle.oddc.session.BatchEntity;
import oracle.oddc.session.BatchItemEntity;
import oracle.oddc.session.BatchLockEntity;
import oracle.oddc.session.BatchSearchConfiguration;
import oracle.oddc.session.CaptureWorkspaceEntity;
import oracle.oddc.session.DbReturnFieldEntity;
import oracle.oddc.session.DbSearchEntity;
import oracle.oddc.session.DbSearchFieldEntity;
import oracle.oddc.session.DbSearchResults;
import oracle.oddc.session.DocumentAttachmentTypeEntity;
import oracle.oddc.session.DocumentEntity;
import oracle.oddc.session.DocumentPageEntity;
import oracle.oddc.session.DocumentTypeEntity;
import oracle.oddc.session.ExtensionProfileEntityDTO;
import oracle.oddc.session.IndexDefinitionEntity;
import oracle.oddc.session.PickListEntity;
import oracle.oddc.session.PickListItemEntity;
import oracle.oddc.session.PickListLinkEntity;
import oracle.oddc.session.PickListLinkProfileEntity;
import oracle.oddc.session.PickListSourceEntity;
import oracle.oddc.session.Profile;
import oracle.oddc.session.SessionInfo;

public interface ODDCClientSession {
	
	public void addClientSessionListener(ClientSessionListener l);
	
	public void removeClientSessionListener(ClientSessionListener l);
		
	public BatchLockEntity createBatch(String workstation, String batchName, String batchType, String profileOptionValue) throws BatchLockException, CaptureException;
	
	public String createDocument(String batchID, int profileID, DocumentEntity document)throws BatchLockException, CaptureException;

	public BatchItemEntity createItem(String batchID) throws BatchLockException,CaptureException;

	public void updateLinkedItemToDocumentPage(String batchID, String documentPageID, BatchItemEntity item)throws BatchLockException,CaptureException;
	
	public void deleteBatch(String batchID) throws BatchLockException, CaptureException;
	
	public List<String> deleteBatches(String user,List<String> batchID) throws CaptureException;
	
	public void deleteBatchItem(String batchID,String fileID)throws BatchLockException,CaptureException;
	
	public void deleteDocument(String batchID, String documentID) throws BatchLockException, CaptureException;
	
	public BatchEntity findBatchByID(String id) throws CaptureException;
	
	public Profile findProfileByID(String id) throws CaptureException;
	
	public DocumentPageEntity linkItemToDocument(String batchID, String documentID, String itemID, Integer index)throws CaptureException;
	
	public List<BatchItemEntity> loadBatchItems(String uuid) throws CaptureException;
	
	public List<BatchEntity> loadBatches(String profileID,Integer firstRow, Integer maxRows) throws CaptureException;
	
	public List<BatchEntity> loadBatchesByUser(String userName,Integer firstRow, Integer maxRows) throws CaptureException;
	
	public List<BatchEntity> loadBatchesByUserAndWorkstation(String userName, String workstation,Integer firstRow, Integer maxRows) throws CaptureException;
	
	public List<DbSearchFieldEntity> loadDBSearchFields(String searchProfileID)throws CaptureException;
	
	public DbSearchEntity loadDBSearchProfile(String searchProfileName) throws CaptureException;
	
	public List<DbSearchEntity> loadDBSearchProfiles(String profileID) throws CaptureException;
	
	public List<DocumentPageEntity> loadDocumentPages(String documentID) throws CaptureException;
	
	public List<DocumentEntity> loadDocuments(String batchID) throws CaptureException;
	
	public List<IndexDefinitionEntity> loadIndexDefinitions(String profileID)throws CaptureException;
	
	public List<BatchLockEntity> loadLockedBatchesByComputerName(String email) throws CaptureException;
	
	public List<BatchLockEntity> loadLockedBatchesByUser() throws CaptureException;

	public List<BatchLockEntity> loadLockedBatchesByUserAndComputerName(String email)throws CaptureException;
	
	public List<PickListEntity> loadPickLists(String profileID) throws PickListDriverException,CaptureException;
	
	public List<PickListLinkProfileEntity> loadPickListLinkProfiles(String profileID) throws CaptureException;
	
	public List<PickListSourceEntity> loadPickListSources(String profileID) throws CaptureException;

	public List<PickListItemEntity> loadPickListItems(String requestID, String pickListID)	throws PickListDriverException,	CaptureException;
	
	public List<PickListLinkEntity> loadPickListProfileLinks(String profileID) throws CaptureException;
	
	public List<String> loadProfileDescriptors() throws CaptureException;
	
	public List<Profile> loadProfiles() throws CaptureException;
	
	public BatchLockEntity lockBatch(String batchID, String user) throws BatchLockException, CaptureException;
	
	public void persistBatch(String uuid, BatchEntity e)throws BatchLockException, CaptureException;
	
	public Profile persistProfile(Profile p)throws CaptureException;

	public BatchItemEntity persistBatchItem(String batchID, BatchItemEntity item) throws BatchLockException,CaptureException;
	
	public void unlinkDocumentPage(String batchID, String documentPageID) throws BatchLockException, CaptureException;
	
	public void persistDocument(String batchID, DocumentEntity document) throws CaptureException;
	
	public List<DbReturnFieldEntity> loadDBReturnFields(String id, String searchID) throws CaptureException;
	
	public DbSearchResults execDBSearch(String profileID, String searchProfileID, String searchValue, Boolean useExactSearch, String fldValue,
			Integer startNum, String sortBy, Integer sortOrder, Integer rowsReturned)throws CaptureException;

	public void testLock(String batchID)throws BatchLockException,CaptureException;
	
	public List<ExtensionProfileEntityDTO> loadExtensionProfiles(String id)throws CaptureException;
	
	public SessionInfo getUserSessionInfo() throws CaptureException;

	public List<String>  moveDocumentPages(String documentID, String destinationID, Integer pageIndex, List<DocumentPageEntity> entities) throws BatchLockException, CaptureException;

	public List<DocumentPageEntity> copyDocumentPages(String documentID, String destinationID, Integer pageIndex,
			List<DocumentPageEntity> entities) throws BatchLockException, CaptureException;

	public void deleteDocumentPages(String documentID, List<DocumentPageEntity> entities) throws BatchLockException, CaptureException;
	
	public void createDocuments(String batchId, int profileId, boolean groupOption, List<DocumentEntity> documents, List<BatchItemEntity> batchItems) throws BatchLockException, CaptureException;

	public void deleteDocuments(String batchId, List<String> documentIds) throws BatchLockException, CaptureException;

	public void insertItemsIntoDocument(String documentID, String new_batchID, Integer pageIndex, List<BatchItemEntity> items) throws BatchLockException, CaptureException;

	public DocumentEntity splitDocument(String batchID, String documentID, Integer startIndex, String newID) throws BatchLockException, CaptureException;

	public Integer getNextBatchItemNumber(String batchID) throws BatchLockException, CaptureException;

	public List<BatchEntity> batchSearch(BatchSearchConfiguration searchConfiguration) throws CaptureException;

	public BatchEntity releaseBatch(String batchID, String attributes, String user) throws CaptureException;
	
	public HashMap<String,BatchEntity> releaseFailedBatch(List<String> batches, String user, String released_by, String reason) throws CaptureException;

	public List<DocumentTypeEntity> loadDocumentTypes(String profileID) throws CaptureException;

	public CaptureWorkspaceEntity loadWorkspace(final String workspaceID) throws CaptureException;

	public List<CaptureWorkspaceEntity> loadWorkspaces()  throws CaptureException;
	
	public List<IndexDefinitionEntity> loadDocumentTypeIndexDefinitions(String profileID, String id) throws CaptureException;

	public List<String> getCookieList();
	
	public void login(String url, String pass);

	public void clearCookies();

	public List<DocumentEntity> duplicateDocument(String batchId, String documentID, List<String> items, boolean indicies, int copies)
			throws BatchLockException, CaptureException;

	public List<DocumentAttachmentTypeEntity> loadDocumentTypeAttachmentTypes(String profileID, String id) throws CaptureException;

	public void createDocumentAttachments(String batchId, int profileId, boolean groupOption, List<DocumentEntity> documents,
			List<BatchItemEntity> batchItems, String attachmentId) throws BatchLockException, CaptureException;

	public List<BatchEntity> loadSelectBatches(List<String> ids) throws CaptureException;

	public BatchLockEntity findBatchLock(String batchId) throws CaptureException;

	public void unlockBatch(String batchID) throws CaptureException;
	
}
