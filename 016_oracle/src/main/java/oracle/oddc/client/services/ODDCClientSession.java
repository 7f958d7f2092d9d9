/*
 * Declares what a client session offers: creating, locking, searching, releasing and deleting
 * batches; editing their documents, pages, items and attachments; loading profiles, workspaces,
 * document types, index definitions, pick lists and database searches; and login, cookie handling
 * and listener registration. Most calls that change a batch take a batchLockID string and declare
 * BatchLockException alongside CaptureException, while lookups take plain IDs. ServerManager keeps
 * the single instance, built as ODDCClientSessionImpl from a service URL and a cookie list.
 */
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
	
	/**
	 * Listener registration declares no checked exceptions; the implementation decides when
	 * serviceRequest is called.
	 */
	public void addClientSessionListener(ClientSessionListener listener);
	
	public void removeClientSessionListener(ClientSessionListener listener);
		
	/**
	 * createBatch and lockBatch both return a BatchLockEntity and declare BatchLockException,
	 * though neither takes a batchLockID.
	 */
	public BatchLockEntity createBatch(String workstationID, String profileID, String workspaceID, String batchName) throws BatchLockException, CaptureException;
	
	/**
	 * insertionPoint is a primitive int and cannot be null, unlike the Integer positions taken by
	 * insertItemsIntoDocument, moveDocumentPages and copyDocumentPages.
	 */
	public String createDocument(String batchLockID, int insertionPoint, DocumentEntity document)throws BatchLockException, CaptureException;

	public BatchItemEntity createItem(String batchLockID) throws BatchLockException,CaptureException;

	public void updateLinkedItemToDocumentPage(String batchLockID, String documentPageID, BatchItemEntity item)throws BatchLockException,CaptureException;
	
	public void deleteBatch(String batchLockID) throws BatchLockException, CaptureException;
	
	/**
	 * deleteBatches works from a computer name and a list of batch IDs rather than a batchLockID,
	 * and it declares no BatchLockException.
	 */
	public List<String> deleteBatches(String computerName,List<String> batchIDs) throws CaptureException;
	
	public void deleteBatchItem(String batchLockID,String itemID)throws BatchLockException,CaptureException;
	
	public void deleteDocument(String batchLockID, String documentID) throws BatchLockException, CaptureException;
	
	public BatchEntity findBatchByID(String id) throws CaptureException;
	
	public Profile findProfileByID(String id) throws CaptureException;
	
	/**
	 * linkItemToDocument takes a batchLockID but declares only CaptureException; documentPage is a
	 * boxed Integer, so a caller can pass null.
	 */
	public DocumentPageEntity linkItemToDocument(String batchLockID, String itemID, String documentID, Integer documentPage)throws CaptureException;
	
	public List<BatchItemEntity> loadBatchItems(String batchID) throws CaptureException;
	
	/**
	 * maxBatches and stateFlag are boxed in all three batch loaders, so each can be null;
	 * loadBatches and loadBatchesByUser have identical parameters, and only the method chosen
	 * tells them apart.
	 */
	public List<BatchEntity> loadBatches(String workspaceID,Integer maxBatches, Integer stateFlag) throws CaptureException;
	
	public List<BatchEntity> loadBatchesByUser(String workspaceID,Integer maxBatches, Integer stateFlag) throws CaptureException;
	
	public List<BatchEntity> loadBatchesByUserAndWorkstation(String workspaceID, String workstationID,Integer maxBatches, Integer stateFlag) throws CaptureException;
	
	public List<DbSearchFieldEntity> loadDBSearchFields(String searchID)throws CaptureException;
	
	public DbSearchEntity loadDBSearchProfile(String searchID) throws CaptureException;
	
	public List<DbSearchEntity> loadDBSearchProfiles(String workspaceID) throws CaptureException;
	
	public List<DocumentPageEntity> loadDocumentPages(String documentID) throws CaptureException;
	
	public List<DocumentEntity> loadDocuments(String batchID) throws CaptureException;
	
	public List<IndexDefinitionEntity> loadIndexDefinitions(String workspaceID)throws CaptureException;
	
	/**
	 * The three locked-batch loaders differ only in whether a computerName is passed, and
	 * loadLockedBatchesByComputerName and loadLockedBatchesByUserAndComputerName share the same
	 * parameter list.
	 */
	public List<BatchLockEntity> loadLockedBatchesByComputerName(String computerName) throws CaptureException;
	
	public List<BatchLockEntity> loadLockedBatchesByUser() throws CaptureException;

	public List<BatchLockEntity> loadLockedBatchesByUserAndComputerName(String computerName)throws CaptureException;
	
	/**
	 * loadPickLists and loadPickListItems are the only methods here that also declare
	 * PickListDriverException.
	 */
	public List<PickListEntity> loadPickLists(String pickListSourceID) throws PickListDriverException,CaptureException;
	
	public List<PickListLinkProfileEntity> loadPickListLinkProfiles(String workspaceID) throws CaptureException;
	
	public List<PickListSourceEntity> loadPickListSources(String workspaceID) throws CaptureException;

	public List<PickListItemEntity> loadPickListItems(String sourceID, String pickListID)	throws PickListDriverException,	CaptureException;
	
	public List<PickListLinkEntity> loadPickListProfileLinks(String profileID) throws CaptureException;
	
	public List<String> loadProfileDescriptors() throws CaptureException;
	
	public List<Profile> loadProfiles() throws CaptureException;
	
	public BatchLockEntity lockBatch(String batchID, String computerName) throws BatchLockException, CaptureException;
	
	public void persistBatch(String batchLockID, BatchEntity be)throws BatchLockException, CaptureException;
	
	public Profile persistProfile(Profile profile)throws CaptureException;

	public BatchItemEntity persistBatchItem(String batchLockID, BatchItemEntity item) throws BatchLockException,CaptureException;
	
	public void unlinkDocumentPage(String batchLockID, String documentPageID) throws BatchLockException, CaptureException;
	
	/**
	 * persistDocument takes a batchLockID yet declares only CaptureException, unlike persistBatch
	 * and persistBatchItem.
	 */
	public void persistDocument(String batchLockID, DocumentEntity document) throws CaptureException;
	
	public List<DbReturnFieldEntity> loadDBReturnFields(String searchID, String searchFieldName) throws CaptureException;
	
	/**
	 * The sort, order and row-limit arguments and exactMatch are all boxed, so any of them can be
	 * null; the whole result comes back as one DbSearchResults.
	 */
	public DbSearchResults execDBSearch(String searchID, String fieldID, String value, Boolean exactMatch, String primarySortField,
			Integer primarySortOrder, String secondarySortField, Integer secondarySortOrder, Integer maxRows)throws CaptureException;

	/**
	 * testLock returns nothing, so its outcome is known only by whether it throws
	 * BatchLockException or CaptureException.
	 */
	public void testLock(String batchLockID)throws BatchLockException,CaptureException;
	
	public List<ExtensionProfileEntityDTO> loadExtensionProfiles(String profileID)throws CaptureException;
	
	public SessionInfo getUserSessionInfo() throws CaptureException;

	/**
	 * moveDocumentPages returns a list of strings, while copyDocumentPages returns
	 * DocumentPageEntity objects; both take a destinationID and a boxed pageIndex.
	 */
	public List<String>  moveDocumentPages(String batchLockID, String destinationID, Integer pageIndex, List<DocumentPageEntity> entities) throws BatchLockException, CaptureException;

	public List<DocumentPageEntity> copyDocumentPages(String batchLockID, String destinationID, Integer pageIndex,
			List<DocumentPageEntity> entities) throws BatchLockException, CaptureException;

	public void deleteDocumentPages(String batchLockID, List<DocumentPageEntity> entities) throws BatchLockException, CaptureException;
	
	/**
	 * createDocuments passes a list of documents and a list of batch items together, with an int
	 * insertion point and a boolean renumbering flag.
	 */
	public void createDocuments(String batchLockID, int insertionPoint, boolean reNumberFirstDocument, List<DocumentEntity> documents, List<BatchItemEntity> batchItems) throws BatchLockException, CaptureException;

	public void deleteDocuments(String batchLockID, List<String> documentIds) throws BatchLockException, CaptureException;

	public void insertItemsIntoDocument(String batchLockID, String docID, Integer insertionPoint, List<BatchItemEntity> items) throws BatchLockException, CaptureException;

	public DocumentEntity splitDocument(String batchLockID, String sourceDocID, Integer docBreakPoint, String newDocTitle) throws BatchLockException, CaptureException;

	/**
	 * The next item number comes back as a boxed Integer under a batchLockID, so the caller must
	 * handle a null result.
	 */
	public Integer getNextBatchItemNumber(String batchLockID) throws BatchLockException, CaptureException;

	public List<BatchEntity> batchSearch(BatchSearchConfiguration searchConfiguration) throws CaptureException;

	/**
	 * releaseBatch takes a batchLockID but declares only CaptureException; releaseFailedBatch
	 * works on plain batch IDs and returns a concrete HashMap keyed by String.
	 */
	public BatchEntity releaseBatch(String batchLockID, String batchProcessID, String batchProcessJobID) throws CaptureException;
	
	public HashMap<String,BatchEntity> releaseFailedBatch(List<String> failedBatchIDs, String processorID, String jobID, String computerName) throws CaptureException;

	public List<DocumentTypeEntity> loadDocumentTypes(String workspaceID) throws CaptureException;

	public CaptureWorkspaceEntity loadWorkspace(final String workspaceID) throws CaptureException;

	public List<CaptureWorkspaceEntity> loadWorkspaces()  throws CaptureException;
	
	public List<IndexDefinitionEntity> loadDocumentTypeIndexDefinitions(String workspaceID, String documentTypeID) throws CaptureException;

	/**
	 * getCookieList, login and clearCookies declare no checked exceptions, so login signals no
	 * checked failure through its signature.
	 */
	public List<String> getCookieList();
	
	public void login(String userID, String password);

	public void clearCookies();

	/**
	 * duplicateDocument returns a List, so one call can yield several DocumentEntity results;
	 * numberOfCopies and copyMetaData are primitives and cannot be null.
	 */
	public List<DocumentEntity> duplicateDocument(String batchLockID, String documentID, List<String> pageIDs, boolean copyMetaData, int numberOfCopies)
			throws BatchLockException, CaptureException;

	public List<DocumentAttachmentTypeEntity> loadDocumentTypeAttachmentTypes(String workspaceID, String documentTypeID) throws CaptureException;

	/**
	 * createDocumentAttachments differs from createDocuments only by the extra parentDocID and by
	 * naming its flag reNumberFirstAttachment.
	 */
	public void createDocumentAttachments(String batchLockID, int insertionPoint, boolean reNumberFirstAttachment, List<DocumentEntity> attachments,
			List<BatchItemEntity> batchItems, String parentDocID) throws BatchLockException, CaptureException;

	public List<BatchEntity> loadSelectBatches(List<String> ids) throws CaptureException;

	/**
	 * findBatchLock and unlockBatch take a batch ID, not a batchLockID, and declare only
	 * CaptureException.
	 */
	public BatchLockEntity findBatchLock(String batchId) throws CaptureException;

	public void unlockBatch(String batchID) throws CaptureException;
	
}
