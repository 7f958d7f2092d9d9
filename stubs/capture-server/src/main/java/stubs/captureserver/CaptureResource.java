/*
 * Stand-in for the capture server's HTTP side that the capture client (016_oracle) calls: the form
 * sign-in (dc-client/jersey/j_security_check), the REST operations of
 * oracle.oddc.client.services.ODDCClientSessionImpl (dc-client/jersey/oddcClient/<operation>, XML
 * bodies of the oracle.oddc.session types) and the FileExchange endpoint that moves item files.
 * One instance serves every request, one request at a time, on the data of a Store. Errors follow
 * what the client expects: 405 for a lock that is missing or held by another, 417 for an unknown
 * pick-list source, 404 for anything else, each with a plain-text message.
 */
package stubs.captureserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBElement;

import oracle.oddc.client.data.DBLookupProfile;
import oracle.oddc.session.BatchEntity;
import oracle.oddc.session.BatchItemEntity;
import oracle.oddc.session.BatchLockEntity;
import oracle.oddc.session.BatchSearchConfiguration;
import oracle.oddc.session.BatchStatusEntity;
import oracle.oddc.session.CaptureWorkspaceEntity;
import oracle.oddc.session.DbReturnFieldEntity;
import oracle.oddc.session.DbSearchEntity;
import oracle.oddc.session.DbSearchFieldEntity;
import oracle.oddc.session.DbSearchFieldInfo;
import oracle.oddc.session.DbSearchResultRow;
import oracle.oddc.session.DbSearchResults;
import oracle.oddc.session.DocumentAttachmentTypeEntity;
import oracle.oddc.session.DocumentDataWrapper;
import oracle.oddc.session.DocumentEntity;
import oracle.oddc.session.DocumentPageEntity;
import oracle.oddc.session.DocumentTypeEntity;
import oracle.oddc.session.ExtensionProfileEntityDTO;
import oracle.oddc.session.IndexDefinitionEntity;
import oracle.oddc.session.ObjectFactory;
import oracle.oddc.session.PickListEntity;
import oracle.oddc.session.PickListItemEntity;
import oracle.oddc.session.PickListLinkEntity;
import oracle.oddc.session.PickListLinkProfileEntity;
import oracle.oddc.session.Profile;
import oracle.oddc.session.SessionInfo;
import oracle.oddc.session.StringListWrapper;
import stubs.captureserver.Store.Batch;

@Path("dc-client")
@Produces(MediaType.TEXT_XML)
public class CaptureResource {

    static final String SESSION_COOKIE = "JSESSIONID";
    static final String ITEM_HANDLER = "oracle.oddc.handlerimpl.BatchItemExchangeHandler";

    private final Store store;
    private final ObjectFactory factory = new ObjectFactory();
    /** Session token to user name. */
    private final Map<String, String> sessions = new HashMap<>();

    @Context
    private HttpHeaders headers;

    CaptureResource(Store store) {
        this.store = store;
    }

    /** The signed-in user of this request, or 401. */
    private String user() {
        Cookie cookie = headers.getCookies().get(SESSION_COOKIE);
        String user = cookie == null ? null : sessions.get(cookie.getValue());
        if (user == null) throw Store.fail(401, "Not signed in");
        return user;
    }

    // ---- sign-in and session --------------------------------------------------------------

    @POST
    @Path("jersey/j_security_check")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.TEXT_PLAIN)
    public synchronized Response signIn(@FormParam("j_username") String name, @FormParam("j_password") String password) {
        Seed.User u = store.user(name);
        if (u == null || !u.password.equals(password)) throw Store.fail(401, "Wrong user name or password");
        String token = UUID.randomUUID().toString();
        sessions.put(token, u.name);
        return Response.ok("Signed in as " + u.name).cookie(new NewCookie(SESSION_COOKIE, token, "/", null, null, -1, false)).build();
    }

    @GET
    @Path("jersey/oddcClient/getUserSessionInfo")
    public synchronized JAXBElement<SessionInfo> getUserSessionInfo() {
        Seed.User u = store.user(user());
        SessionInfo info = new SessionInfo();
        info.setPrincipalName(u.name);
        info.setSystemID(store.seed.systemID);
        info.setDaysToRetainBatches(store.seed.daysToRetainBatches);
        info.setSessionTimeout(store.seed.sessionTimeout);
        info.setCaptureAdmin(u.admin);
        return factory.createSessionInfo(info);
    }

    // ---- configuration ---------------------------------------------------------------------

    @GET
    @Path("jersey/oddcClient/loadWorkspaces")
    public synchronized List<JAXBElement<CaptureWorkspaceEntity>> loadWorkspaces() {
        user();
        return xml(store.seed.workspaces, factory::createCaptureWorkspaceEntity);
    }

    @GET
    @Path("jersey/oddcClient/loadWorkspace")
    public synchronized JAXBElement<CaptureWorkspaceEntity> loadWorkspace(@QueryParam("workspaceID") String workspaceID) {
        user();
        return factory.createCaptureWorkspaceEntity(store.workspace(workspaceID));
    }

    @GET
    @Path("jersey/oddcClient/loadProfiles")
    public synchronized List<JAXBElement<Profile>> loadProfiles() {
        user();
        return xml(store.seed.profiles, factory::createProfile);
    }

    @GET
    @Path("jersey/oddcClient/loadIndexDefinitions")
    public synchronized List<JAXBElement<IndexDefinitionEntity>> loadIndexDefinitions(@QueryParam("workspaceID") String workspaceID) {
        user();
        return xml(store.workspace(workspaceID).getIndexDefinitions(), factory::createIndexDefinitionEntity);
    }

    @GET
    @Path("jersey/oddcClient/loadDocumentTypes")
    public synchronized List<JAXBElement<DocumentTypeEntity>> loadDocumentTypes(@QueryParam("workspaceID") String workspaceID) {
        user();
        return xml(store.workspace(workspaceID).getDocumentTypes(), factory::createDocumentTypeEntity);
    }

    @GET
    @Path("jersey/oddcClient/loadDocumentTypeIndexDefinitions")
    public synchronized List<JAXBElement<IndexDefinitionEntity>> loadDocumentTypeIndexDefinitions(@QueryParam("workspaceID") String workspaceID,
            @QueryParam("documentTypeID") String documentTypeID) {
        user();
        DocumentTypeEntity type = store.documentType(workspaceID, documentTypeID);
        return xml(type.getFields() == null ? List.of() : references(type.getFields().getField(), IndexDefinitionEntity.class), factory::createIndexDefinitionEntity);
    }

    @GET
    @Path("jersey/oddcClient/loadDocumentTypeAttachmentTypes")
    public synchronized List<JAXBElement<DocumentAttachmentTypeEntity>> loadDocumentTypeAttachmentTypes(@QueryParam("workspaceID") String workspaceID,
            @QueryParam("documentTypeID") String documentTypeID) {
        user();
        DocumentTypeEntity type = store.documentType(workspaceID, documentTypeID);
        return xml(type.getAttachmentTypes() == null ? List.of()
                : references(type.getAttachmentTypes().getAttachmentType(), DocumentAttachmentTypeEntity.class), factory::createDocumentAttachmentTypeEntity);
    }

    /** A list as the client reads it: each entity as its element. */
    private static <T> List<JAXBElement<T>> xml(List<T> list, Function<T, JAXBElement<T>> element) {
        List<JAXBElement<T>> elements = new ArrayList<>();
        for (T entity : list) elements.add(element.apply(entity));
        return elements;
    }

    /** The objects that a document type's ID references point at (resolved when the seed was read). */
    private static <T> List<T> references(List<JAXBElement<Object>> refs, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (JAXBElement<Object> ref : refs) if (type.isInstance(ref.getValue())) list.add(type.cast(ref.getValue()));
        return list;
    }

    @GET
    @Path("jersey/oddcClient/loadExtensionProfiles")
    public synchronized List<JAXBElement<ExtensionProfileEntityDTO>> loadExtensionProfiles(@QueryParam("profileID") String profileID) {
        user();
        List<ExtensionProfileEntityDTO> list = new ArrayList<>();
        for (ExtensionProfileEntityDTO p : store.seed.extensionProfiles) if (p.getOnwerID().equals(profileID)) list.add(p);
        return xml(list, factory::createExtensionProfileEntityDTO);
    }

    // ---- batches -------------------------------------------------------------------------

    private List<BatchEntity> batches(Predicate<Batch> keep, Integer max, Integer stateFlag) {
        List<BatchEntity> list = new ArrayList<>();
        for (Batch b : store.batches.values()) {
            boolean stateOk = stateFlag == null || stateFlag == 0 || (b.batch.getState() & stateFlag) != 0;
            if (keep.test(b) && stateOk && (max == null || max <= 0 || list.size() < max)) list.add(b.batch);
        }
        return list;
    }

    @GET
    @Path("jersey/oddcClient/loadBatches")
    public synchronized List<JAXBElement<BatchEntity>> loadBatches(@QueryParam("workspaceID") String workspaceID, @QueryParam("maxBatches") Integer maxBatches,
            @QueryParam("stateFlag") Integer stateFlag) {
        user();
        return xml(batches(b -> b.workspaceID.equals(workspaceID), maxBatches, stateFlag), factory::createBatchEntity);
    }

    @GET
    @Path("jersey/oddcClient/loadBatchesByUser")
    public synchronized List<JAXBElement<BatchEntity>> loadBatchesByUser(@QueryParam("workspaceID") String workspaceID, @QueryParam("maxBatches") Integer maxBatches,
            @QueryParam("stateFlag") Integer stateFlag) {
        String user = user();
        return xml(batches(b -> b.workspaceID.equals(workspaceID) && b.batch.getUserID().equals(user), maxBatches, stateFlag), factory::createBatchEntity);
    }

    @GET
    @Path("jersey/oddcClient/loadBatchesByUserAndWorkstation")
    public synchronized List<JAXBElement<BatchEntity>> loadBatchesByUserAndWorkstation(@QueryParam("workspaceID") String workspaceID,
            @QueryParam("workstationID") String workstationID, @QueryParam("maxBatches") Integer maxBatches, @QueryParam("stateFlag") Integer stateFlag) {
        String user = user();
        return xml(batches(b -> b.workspaceID.equals(workspaceID) && b.batch.getUserID().equals(user)
                && Store.host(b.batch.getWorkstationID()).equals(Store.host(workstationID)), maxBatches, stateFlag), factory::createBatchEntity);
    }

    @GET
    @Path("jersey/oddcClient/loadLockedBatchesByUserAndComputerName")
    public synchronized List<JAXBElement<BatchLockEntity>> loadLockedBatchesByUserAndComputerName(@QueryParam("computerName") String computerName) {
        String user = user();
        List<BatchLockEntity> locks = new ArrayList<>();
        for (Batch b : store.batches.values()) {
            if (b.lock != null && b.lock.getUserID().equals(user) && Store.host(b.lock.getComputerName()).equals(Store.host(computerName))) locks.add(b.lock);
        }
        return xml(locks, factory::createBatchLockEntity);
    }

    @PUT
    @Path("jersey/oddcClient/loadSelectedBatches")
    public synchronized List<JAXBElement<BatchEntity>> loadSelectedBatches(JAXBElement<StringListWrapper> ids) {
        user();
        List<String> wanted = strings(ids);
        return xml(batches(b -> wanted.contains(b.batch.getId()), null, null), factory::createBatchEntity);
    }

    private static List<String> strings(JAXBElement<StringListWrapper> wrapper) {
        StringListWrapper w = wrapper.getValue();
        return w.getStringList() == null ? List.of() : w.getStringList().getStrings();
    }

    private static StringListWrapper stringList(List<String> strings) {
        StringListWrapper w = new StringListWrapper();
        w.setStringList(new StringListWrapper.StringList());
        w.getStringList().getStrings().addAll(strings);
        return w;
    }

    @POST
    @Path("jersey/oddcClient/batchSearch")
    public synchronized List<JAXBElement<BatchEntity>> batchSearch(JAXBElement<BatchSearchConfiguration> body) {
        String user = user();
        BatchSearchConfiguration c = body.getValue();
        Predicate<Batch> keep = b -> {
            BatchEntity e = b.batch;
            long time = e.getDateTime().toGregorianCalendar().getTimeInMillis();
            String note = e.getComment() == null ? "" : new String(e.getComment());
            return (c.getWorkspaceID() == null || c.getWorkspaceID().equals(b.workspaceID))
                    && (c.getBatchName() == null || e.getBatchName().toLowerCase().contains(c.getBatchName().toLowerCase()))
                    && (c.getPrefixes().isEmpty() || c.getPrefixes().stream().anyMatch(e.getBatchName()::startsWith))
                    && (c.getPriorities().isEmpty() || c.getPriorities().contains(e.getPriority()))
                    && (c.getStatuses().isEmpty() || (e.getStatus() != null && c.getStatuses().contains(e.getStatus().getStatusID())))
                    && (c.getUserID() == null || c.getUserID().equals(e.getUserID()))
                    && (c.getWorkStationID() == null || Store.host(c.getWorkStationID()).equals(Store.host(e.getWorkstationID())))
                    && (c.getFromDate() == null || time >= c.getFromDate().toGregorianCalendar().getTimeInMillis())
                    && (c.getToDate() == null || time <= c.getToDate().toGregorianCalendar().getTimeInMillis())
                    && (c.getNote() == null || note.contains(c.getNote()));
        };
        List<BatchEntity> found = batches(keep, null, c.getBatchState());
        Comparator<BatchEntity> order = (a, b) -> 0;
        order = order.thenComparing(sortOrder(c.getPrimarySortField(), c.getPrimarySortType()));
        order = order.thenComparing(sortOrder(c.getSecondarySortField(), c.getSecondarySortType()));
        found.sort(order);
        if (c.getResultLimit() != null && c.getResultLimit() > 0 && found.size() > c.getResultLimit()) found = found.subList(0, c.getResultLimit());
        Set<BatchEntity> result = new LinkedHashSet<>(found);
        if (c.isAlwaysShowLockedBatches()) {
            for (Batch b : store.batches.values()) {
                boolean mine = b.lock != null && b.lock.getUserID().equals(user);
                if (mine && (c.getWorkspaceID() == null || c.getWorkspaceID().equals(b.workspaceID))) result.add(b.batch);
            }
        }
        return xml(new ArrayList<>(result), factory::createBatchEntity);
    }

    /** Sort fields named like the batch list's columns: name, priority, status, date, user; "Desc" reverses. */
    private static Comparator<BatchEntity> sortOrder(String field, String type) {
        String f = field == null ? "" : field.toLowerCase();
        Function<BatchEntity, String> key = f.contains("prior") ? e -> String.format("%09d", e.getPriority())
                : f.contains("status") ? e -> e.getStatus() == null ? "" : e.getStatus().getValue()
                : f.contains("date") || f.contains("time") ? e -> e.getDateTime().toXMLFormat()
                : f.contains("user") ? BatchEntity::getUserID
                : f.contains("name") ? BatchEntity::getBatchName : e -> "";
        Comparator<BatchEntity> order = Comparator.comparing(key);
        return "desc".equalsIgnoreCase(type) ? order.reversed() : order;
    }

    @GET
    @Path("jersey/oddcClient/findBatchByID")
    public synchronized JAXBElement<BatchEntity> findBatchByID(@QueryParam("id") String id) {
        user();
        return factory.createBatchEntity(store.batch(id).batch);
    }

    @POST
    @Path("jersey/oddcClient/createBatch")
    public synchronized JAXBElement<BatchLockEntity> createBatch(@QueryParam("workstationID") String workstationID, @QueryParam("profileID") String profileID,
            @QueryParam("workspaceID") String workspaceID, @QueryParam("batchName") String batchName) {
        String user = user();
        Profile profile = store.profile(profileID);
        CaptureWorkspaceEntity ws = store.workspace(workspaceID);
        Batch b = new Batch();
        b.workspaceID = workspaceID;
        b.batch = new BatchEntity();
        b.batch.setId(store.nextBatchID());
        b.batch.setBatchName(batchName == null || batchName.isBlank()
                ? (profile.getBatchPrefix() == null ? "" : profile.getBatchPrefix()) + b.batch.getId() : batchName);
        b.batch.setLastItemNumber(0);
        b.batch.setPriority(profile.getDefaultPriority());
        for (BatchStatusEntity status : ws.getStatusesWrapper().getStatuses()) {
            if (status.getStatusID().equals(profile.getDefaultStatus())) b.batch.setStatus(status);
        }
        b.batch.setUserID(user);
        b.batch.setWorkstationID(workstationID);
        b.batch.setDateTime(Store.now());
        b.batch.setLastModifiedUserID(user);
        lock(b, user, workstationID);
        store.batches.put(b.batch.getId(), b);
        store.save(b);
        return factory.createBatchLockEntity(b.lock);
    }

    private void lock(Batch b, String user, String computerName) {
        b.lock = new BatchLockEntity();
        b.lock.setId(UUID.randomUUID().toString());
        b.lock.setBatch(b.batch);
        b.lock.setLockDate(Store.now());
        b.lock.setWorkspaceName(store.workspace(b.workspaceID).getWorkspaceName());
        b.lock.setBatchName(b.batch.getBatchName());
        b.lock.setUserID(user);
        b.lock.setComputerName(computerName);
        b.batch.setState(Store.LOCKED);
    }

    @PUT
    @Path("jersey/oddcClient/lockBatch")
    public synchronized JAXBElement<BatchLockEntity> lockBatch(@QueryParam("batchID") String batchID, @QueryParam("computerName") String computerName) {
        String user = user();
        Batch b = store.batch(batchID);
        if (b.lock != null) {
            if (!b.lock.getUserID().equals(user) || !Store.host(b.lock.getComputerName()).equals(Store.host(computerName)))
                throw Store.fail(405, "Batch " + b.batch.getBatchName() + " is locked by " + b.lock.getUserID() + " on " + Store.host(b.lock.getComputerName()));
        } else if (b.batch.getState() == Store.PROCESSING) {
            throw Store.fail(405, "Batch " + b.batch.getBatchName() + " has been released for processing");
        } else {
            lock(b, user, computerName);
            store.save(b);
        }
        return factory.createBatchLockEntity(b.lock);
    }

    /** No content when nobody holds the batch. */
    @GET
    @Path("jersey/oddcClient/findBatchLock")
    public synchronized JAXBElement<BatchLockEntity> findBatchLock(@QueryParam("batchID") String batchID) {
        user();
        Batch b = store.batch(batchID);
        return b.lock == null ? null : factory.createBatchLockEntity(b.lock);
    }

    @DELETE
    @Path("jersey/oddcClient/unlockBatch")
    public synchronized void unlockBatch(@QueryParam("batchID") String batchID) {
        String user = user();
        Batch b = store.batch(batchID);
        if (b.lock != null && !b.lock.getUserID().equals(user) && !store.user(user).admin)
            throw Store.fail(404, "Only a capture administrator may unlock a batch that another user holds");
        unlock(b, Store.READY);
    }

    private void unlock(Batch b, int state) {
        b.lock = null;
        b.batch.setState(state);
        store.save(b);
    }

    @PUT
    @Path("jersey/oddcClient/persistBatch")
    public synchronized void persistBatch(@QueryParam("batchLockID") String batchLockID, JAXBElement<BatchEntity> body) {
        String user = user();
        Batch b = store.locked(batchLockID);
        BatchEntity e = body.getValue();
        b.batch.setBatchName(e.getBatchName());
        b.lock.setBatchName(e.getBatchName());
        b.batch.setPriority(e.getPriority());
        b.batch.setStatus(e.getStatus());
        b.batch.setComment(e.getComment());
        b.batch.setLastModifiedUserID(user);
        store.save(b);
    }

    @DELETE
    @Path("jersey/oddcClient/deleteBatch")
    public synchronized void deleteBatch(@QueryParam("batchLockID") String batchLockID) {
        user();
        store.delete(store.locked(batchLockID));
    }

    /** Answers "<batch ID>-<reason>" for each batch that was not deleted. */
    @PUT
    @Path("jersey/oddcClient/deleteBatches")
    public synchronized JAXBElement<StringListWrapper> deleteBatches(@QueryParam("computerName") String computerName, JAXBElement<StringListWrapper> ids) {
        String user = user();
        List<String> refused = new ArrayList<>();
        for (String id : strings(ids)) {
            Batch b = store.batches.get(id);
            if (b == null) {
                refused.add(id + "-Batch " + id + " not found");
            } else if (b.lock != null && (!b.lock.getUserID().equals(user) || !Store.host(b.lock.getComputerName()).equals(Store.host(computerName)))) {
                refused.add(id + "-Batch " + b.batch.getBatchName() + " is locked by " + b.lock.getUserID());
            } else {
                store.delete(b);
            }
        }
        return factory.createStringListWrapper(stringList(refused));
    }

    /** Gives up the lock; with a batch processor the batch goes to processing, without one it is ready again. */
    @PUT
    @Path("jersey/oddcClient/releaseBatch")
    public synchronized JAXBElement<BatchEntity> releaseBatch(@QueryParam("batchLockID") String batchLockID, @QueryParam("batchProcessID") String batchProcessID,
            @QueryParam("batchProcessJobID") String batchProcessJobID) {
        user();
        Batch b = store.locked(batchLockID);
        b.batch.setErrorMessage(null);
        unlock(b, batchProcessID == null || batchProcessID.isEmpty() ? Store.READY : Store.PROCESSING);
        return factory.createBatchEntity(b.batch);
    }

    @PUT
    @Path("jersey/oddcClient/releaseFailedBatch")
    public synchronized List<JAXBElement<BatchEntity>> releaseFailedBatch(@QueryParam("computerName") String computerName, @QueryParam("processorID") String processorID,
            @QueryParam("jobID") String jobID, JAXBElement<StringListWrapper> ids) {
        user();
        List<BatchEntity> released = new ArrayList<>();
        for (String id : strings(ids)) {
            Batch b = store.batches.get(id);
            if (b != null && b.lock == null && b.batch.getState() == Store.ERROR) {
                b.batch.setErrorMessage(null);
                unlock(b, Store.PROCESSING);
                released.add(b.batch);
            }
        }
        return xml(released, factory::createBatchEntity);
    }

    // ---- items ----------------------------------------------------------------------------

    @GET
    @Path("jersey/oddcClient/getNextBatchItemNumber")
    @Produces(MediaType.TEXT_PLAIN)
    public synchronized String getNextBatchItemNumber(@QueryParam("batchLockID") String batchLockID) {
        user();
        Batch b = store.locked(batchLockID);
        b.batch.setLastItemNumber(b.batch.getLastItemNumber() + 1);
        store.save(b);
        return b.batch.getLastItemNumber().toString();
    }

    @GET
    @Path("jersey/oddcClient/loadBatchItems")
    public synchronized List<JAXBElement<BatchItemEntity>> loadBatchItems(@QueryParam("batchID") String batchID) {
        user();
        return xml(store.batch(batchID).items, factory::createBatchItemEntity);
    }

    @POST
    @Path("jersey/oddcClient/createItem")
    public synchronized JAXBElement<BatchItemEntity> createItem(@QueryParam("batchLockID") String batchLockID) {
        user();
        Batch b = store.locked(batchLockID);
        b.batch.setLastItemNumber(b.batch.getLastItemNumber() + 1);
        BatchItemEntity item = new BatchItemEntity();
        item.setItemID(b.batch.getId() + "." + b.batch.getLastItemNumber());
        b.putItem(item);
        store.save(b);
        return factory.createBatchItemEntity(item);
    }

    @PUT
    @Path("jersey/oddcClient/persistBatchItem")
    public synchronized JAXBElement<BatchItemEntity> persistBatchItem(@QueryParam("batchLockID") String batchLockID, JAXBElement<BatchItemEntity> body) {
        user();
        Batch b = store.locked(batchLockID);
        BatchItemEntity item = b.putItem(body.getValue());
        store.save(b);
        return factory.createBatchItemEntity(item);
    }

    @DELETE
    @Path("jersey/oddcClient/deleteBatchItem")
    public synchronized void deleteBatchItem(@QueryParam("batchLockID") String batchLockID, @QueryParam("itemID") String itemID) {
        user();
        Batch b = store.locked(batchLockID);
        b.items.remove(b.item(itemID));
        store.file(itemID).delete();
        store.save(b);
    }

    @PUT
    @Path("jersey/oddcClient/updateLinkedItemToDocumentPage")
    public synchronized void updateLinkedItemToDocumentPage(@QueryParam("batchLockID") String batchLockID, @QueryParam("documentPageID") String documentPageID,
            JAXBElement<BatchItemEntity> body) {
        user();
        Batch b = store.locked(batchLockID);
        for (DocumentPageEntity page : Store.pages(b.pageOwner(documentPageID))) {
            if (page.getDocPageID().equals(documentPageID)) page.setBatchItem(b.putItem(body.getValue()));
        }
        store.save(b);
    }

    // ---- documents ------------------------------------------------------------------------

    @GET
    @Path("jersey/oddcClient/loadDocuments")
    public synchronized List<JAXBElement<DocumentEntity>> loadDocuments(@QueryParam("batchID") String batchID) {
        user();
        return xml(store.batch(batchID).documents, factory::createDocumentEntity);
    }

    @POST
    @Path("jersey/oddcClient/createDocument")
    @Produces(MediaType.TEXT_PLAIN)
    public synchronized String createDocument(@QueryParam("batchLockID") String batchLockID, @QueryParam("insertionPoint") int insertionPoint,
            JAXBElement<DocumentEntity> body) {
        user();
        Batch b = store.locked(batchLockID);
        DocumentEntity doc = body.getValue();
        if (doc.getDocumentID() == null) doc.setDocumentID(UUID.randomUUID().toString());
        b.documents.add(position(insertionPoint, b.documents.size()), doc);
        store.save(b);
        return doc.getDocumentID();
    }

    /** A 1-based insertion point as a list index, kept inside the list. */
    private static int position(int insertionPoint, int size) {
        return Math.max(0, Math.min(insertionPoint - 1, size));
    }

    @POST
    @Path("jersey/oddcClient/createDocuments")
    public synchronized void createDocuments(@QueryParam("batchLockID") String batchLockID, @QueryParam("insertionPoint") int insertionPoint,
            @QueryParam("reNumberFirstDocument") boolean reNumberFirstDocument, JAXBElement<DocumentDataWrapper> body) {
        user();
        Batch b = store.locked(batchLockID);
        insertDocuments(b, b.documents, insertionPoint, body.getValue());
    }

    @POST
    @Path("jersey/oddcClient/createDocumentAttachments")
    public synchronized void createDocumentAttachments(@QueryParam("batchLockID") String batchLockID, @QueryParam("insertionPoint") int insertionPoint,
            @QueryParam("reNumberFirstAttachment") boolean reNumberFirstAttachment, @QueryParam("parentDocID") String parentDocID,
            JAXBElement<DocumentDataWrapper> body) {
        user();
        Batch b = store.locked(batchLockID);
        insertDocuments(b, Store.attachments(b.document(parentDocID)), insertionPoint, body.getValue());
    }

    /**
     * Keeps the wrapper's items; a document whose ID the list already holds gets the wrapper's
     * pages appended, the others are inserted in order from the insertion point.
     */
    private void insertDocuments(Batch b, List<DocumentEntity> docs, int insertionPoint, DocumentDataWrapper w) {
        if (w.getBatchItemsWrapper() != null) {
            for (BatchItemEntity item : w.getBatchItemsWrapper().getBatchItems()) b.putItem(item);
        }
        int at = position(insertionPoint, docs.size());
        for (DocumentEntity doc : w.getDocumentsWrapper() == null ? List.<DocumentEntity>of() : w.getDocumentsWrapper().getDocuments()) {
            DocumentEntity existing = docs.stream().filter(d -> d.getDocumentID().equals(doc.getDocumentID())).findFirst().orElse(null);
            if (existing != null) {
                Store.pages(existing).addAll(Store.pages(doc));
            } else {
                docs.add(Math.min(at++, docs.size()), doc);
            }
        }
        store.save(b);
    }

    @PUT
    @Path("jersey/oddcClient/persistDocument")
    public synchronized void persistDocument(@QueryParam("batchLockID") String batchLockID, JAXBElement<DocumentEntity> body) {
        String user = user();
        Batch b = store.locked(batchLockID);
        DocumentEntity e = body.getValue();
        DocumentEntity doc = b.document(e.getDocumentID());
        doc.setDocumentTitle(e.getDocumentTitle());
        doc.setDocumentType(e.getDocumentType());
        doc.setDocumentAttachmentType(e.getDocumentAttachmentType());
        doc.setIndexesWrapper(e.getIndexesWrapper());
        doc.setState(e.getState());
        doc.setComment(e.getComment());
        doc.setLastModifiedDateTime(Store.now());
        doc.setLastModifiedUserID(user);
        store.save(b);
    }

    @DELETE
    @Path("jersey/oddcClient/deleteDocument")
    public synchronized void deleteDocument(@QueryParam("batchLockID") String batchLockID, @QueryParam("documentID") String documentID) {
        user();
        Batch b = store.locked(batchLockID);
        b.holder(documentID).remove(b.document(documentID));
        store.save(b);
    }

    @PUT
    @Path("jersey/oddcClient/deleteDocuments")
    public synchronized void deleteDocuments(@QueryParam("batchLockID") String batchLockID, JAXBElement<StringListWrapper> ids) {
        user();
        Batch b = store.locked(batchLockID);
        for (String id : strings(ids)) b.holder(id).remove(b.document(id));
        store.save(b);
    }

    /** The pages from the 1-based break point on move to a new document right after the source. */
    @PUT
    @Path("jersey/oddcClient/splitDocument")
    public synchronized JAXBElement<DocumentEntity> splitDocument(@QueryParam("batchLockID") String batchLockID, @QueryParam("sourceDocID") String sourceDocID,
            @QueryParam("docBreakPoint") int docBreakPoint, @QueryParam("newDocTitle") String newDocTitle) {
        user();
        Batch b = store.locked(batchLockID);
        List<DocumentEntity> docs = b.holder(sourceDocID);
        DocumentEntity source = b.document(sourceDocID);
        DocumentEntity doc = newDocument(source, newDocTitle);
        List<DocumentPageEntity> moved = Store.pages(source).subList(position(docBreakPoint, Store.pages(source).size()), Store.pages(source).size());
        Store.pages(doc).addAll(moved);
        moved.clear();
        docs.add(docs.indexOf(source) + 1, doc);
        store.save(b);
        return factory.createDocumentEntity(doc);
    }

    private static DocumentEntity newDocument(DocumentEntity source, String title) {
        DocumentEntity doc = new DocumentEntity();
        doc.setDocumentID(UUID.randomUUID().toString());
        doc.setDocumentTitle(title);
        doc.setDocumentType(source.getDocumentType());
        doc.setDocumentAttachmentType(source.getDocumentAttachmentType());
        doc.setIndexesWrapper(new DocumentEntity.IndexesWrapper());
        doc.setState(source.getState());
        return doc;
    }

    /** Copies of the document right after it, each with new copies of the given pages (all when none are given). */
    @POST
    @Path("jersey/oddcClient/duplicateDocument")
    public synchronized List<JAXBElement<DocumentEntity>> duplicateDocument(@QueryParam("batchLockID") String batchLockID, @QueryParam("documentID") String documentID,
            @QueryParam("copyMetaData") boolean copyMetaData, @QueryParam("numberOfCopies") int numberOfCopies, JAXBElement<StringListWrapper> pageIDs) {
        user();
        Batch b = store.locked(batchLockID);
        List<DocumentEntity> docs = b.holder(documentID);
        DocumentEntity source = b.document(documentID);
        List<String> wanted = strings(pageIDs);
        List<DocumentEntity> copies = new ArrayList<>();
        for (int n = 1; n <= numberOfCopies; n++) {
            DocumentEntity copy = newDocument(source, source.getDocumentTitle() + " (" + n + ")");
            if (copyMetaData && source.getIndexesWrapper() != null) copy.getIndexesWrapper().getIndexes().addAll(source.getIndexesWrapper().getIndexes());
            for (DocumentPageEntity page : Store.pages(source)) {
                if (wanted.isEmpty() || wanted.contains(page.getDocPageID())) Store.pages(copy).add(copyPage(page));
            }
            docs.add(docs.indexOf(source) + n, copy);
            copies.add(copy);
        }
        store.save(b);
        return xml(copies, factory::createDocumentEntity);
    }

    private static DocumentPageEntity copyPage(DocumentPageEntity page) {
        DocumentPageEntity copy = new DocumentPageEntity();
        copy.setDocPageID(UUID.randomUUID().toString());
        copy.setBatchItem(page.getBatchItem());
        return copy;
    }

    // ---- pages ----------------------------------------------------------------------------

    @GET
    @Path("jersey/oddcClient/loadDocumentPages")
    public synchronized List<JAXBElement<DocumentPageEntity>> loadDocumentPages(@QueryParam("documentID") String documentID) {
        user();
        for (Batch b : store.batches.values()) {
            for (DocumentEntity doc : b.allDocuments()) if (doc.getDocumentID().equals(documentID)) return xml(Store.pages(doc), factory::createDocumentPageEntity);
        }
        throw Store.fail(404, "Document " + documentID + " not found");
    }

    @PUT
    @Path("jersey/oddcClient/linkItemToDocument")
    public synchronized JAXBElement<DocumentPageEntity> linkItemToDocument(@QueryParam("batchLockID") String batchLockID, @QueryParam("itemID") String itemID,
            @QueryParam("documentID") String documentID, @QueryParam("documentPage") int documentPage) {
        user();
        Batch b = store.locked(batchLockID);
        List<DocumentPageEntity> pages = Store.pages(b.document(documentID));
        DocumentPageEntity page = new DocumentPageEntity();
        page.setDocPageID(UUID.randomUUID().toString());
        page.setBatchItem(b.item(itemID));
        pages.add(position(documentPage, pages.size()), page);
        store.save(b);
        return factory.createDocumentPageEntity(page);
    }

    @PUT
    @Path("jersey/oddcClient/unlinkDocumentPage")
    public synchronized void unlinkDocumentPage(@QueryParam("batchLockID") String batchLockID, @QueryParam("documentPageID") String documentPageID) {
        user();
        Batch b = store.locked(batchLockID);
        removePage(b, documentPageID);
        store.save(b);
    }

    private static DocumentPageEntity removePage(Batch b, String pageID) {
        List<DocumentPageEntity> pages = Store.pages(b.pageOwner(pageID));
        DocumentPageEntity page = pages.stream().filter(p -> p.getDocPageID().equals(pageID)).findFirst().get();
        pages.remove(page);
        return page;
    }

    @PUT
    @Path("jersey/oddcClient/moveDocumentPages")
    public synchronized JAXBElement<StringListWrapper> moveDocumentPages(@QueryParam("batchLockID") String batchLockID, @QueryParam("destDocID") String destDocID,
            @QueryParam("insertionPoint") int insertionPoint, List<DocumentPageEntity> pages) {
        user();
        Batch b = store.locked(batchLockID);
        List<DocumentPageEntity> dest = Store.pages(b.document(destDocID));
        List<DocumentPageEntity> moved = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (DocumentPageEntity page : pages) {
            moved.add(removePage(b, page.getDocPageID()));
            ids.add(page.getDocPageID());
        }
        dest.addAll(position(insertionPoint, dest.size()), moved);
        store.save(b);
        return factory.createStringListWrapper(stringList(ids));
    }

    @PUT
    @Path("jersey/oddcClient/copyDocumentPages")
    public synchronized List<JAXBElement<DocumentPageEntity>> copyDocumentPages(@QueryParam("batchLockID") String batchLockID, @QueryParam("destDocID") String destDocID,
            @QueryParam("insertionPoint") int insertionPoint, List<DocumentPageEntity> pages) {
        user();
        Batch b = store.locked(batchLockID);
        List<DocumentPageEntity> dest = Store.pages(b.document(destDocID));
        List<DocumentPageEntity> copies = new ArrayList<>();
        for (DocumentPageEntity page : pages) {
            b.pageOwner(page.getDocPageID());
            copies.add(copyPage(page));
        }
        dest.addAll(position(insertionPoint, dest.size()), copies);
        store.save(b);
        return xml(copies, factory::createDocumentPageEntity);
    }

    @PUT
    @Path("jersey/oddcClient/deleteDocumentPages")
    public synchronized void deleteDocumentPages(@QueryParam("batchLockID") String batchLockID, List<DocumentPageEntity> pages) {
        user();
        Batch b = store.locked(batchLockID);
        for (DocumentPageEntity page : pages) removePage(b, page.getDocPageID());
        store.save(b);
    }

    // ---- pick lists and database lookup ---------------------------------------------------

    @GET
    @Path("jersey/oddcClient/loadPickListItems")
    public synchronized List<JAXBElement<PickListItemEntity>> loadPickListItems(@QueryParam("sourceID") String sourceID, @QueryParam("pickListID") String pickListID) {
        user();
        for (PickListEntity list : store.pickListSource(sourceID).getPickListEntities()) {
            if (list.getId().equals(pickListID)) {
                List<PickListItemEntity> items = new ArrayList<>(list.getPickListItemEntities());
                items.sort(Comparator.comparingInt(PickListItemEntity::getSequence));
                return xml(items, factory::createPickListItemEntity);
            }
        }
        throw Store.fail(404, "Pick list " + pickListID + " not found in source " + sourceID);
    }

    @GET
    @Path("jersey/oddcClient/loadPickListProfileLinks")
    public synchronized List<JAXBElement<PickListLinkEntity>> loadPickListProfileLinks(@QueryParam("profileID") String profileID) {
        user();
        for (CaptureWorkspaceEntity ws : store.seed.workspaces) {
            for (PickListLinkProfileEntity p : ws.getPicklistLinkProfiles()) if (p.getId().equals(profileID)) return xml(p.getPickListLinkEntities(), factory::createPickListLinkEntity);
        }
        throw Store.fail(404, "Pick list relationship profile " + profileID + " not found");
    }

    @GET
    @Path("jersey/oddcClient/loadDBSearchProfile")
    public synchronized JAXBElement<DbSearchEntity> loadDBSearchProfile(@QueryParam("searchID") String searchID) {
        user();
        return factory.createDbSearchEntity(store.search(searchID));
    }

    @GET
    @Path("jersey/oddcClient/loadDBSearchFields")
    public synchronized List<JAXBElement<DbSearchFieldEntity>> loadDBSearchFields(@QueryParam("searchID") String searchID) {
        user();
        return xml(store.search(searchID).getSearchFields(), factory::createDbSearchFieldEntity);
    }

    @GET
    @Path("jersey/oddcClient/loadDBReturnFields")
    public synchronized List<JAXBElement<DbReturnFieldEntity>> loadDBReturnFields(@QueryParam("searchID") String searchID, @QueryParam("searchFieldName") String searchFieldName) {
        user();
        return xml(returnFields(searchField(store.search(searchID), searchFieldName)), factory::createDbReturnFieldEntity);
    }

    /** The search field by its own ID or by the index field it searches on. */
    private static DbSearchFieldEntity searchField(DbSearchEntity search, String id) {
        for (DbSearchFieldEntity f : search.getSearchFields()) {
            if (f.getDbSearchFieldID().equals(id) || id.equals(f.getIndexFieldID())) return f;
        }
        throw Store.fail(404, "Search field " + id + " not found in database search " + search.getSearchID());
    }

    private static List<DbReturnFieldEntity> returnFields(DbSearchFieldEntity field) {
        List<DbReturnFieldEntity> fields = new ArrayList<>(field.getReturnFields());
        fields.sort(Comparator.comparingInt(DbReturnFieldEntity::getFieldOrder));
        return fields;
    }

    /**
     * Reads the search field's table: the rows whose column equals the value (exact match) or
     * starts with it ignoring case ('*' matches anything), the return fields as columns, sorted
     * and limited as asked or as the search field says.
     */
    @GET
    @Path("jersey/oddcClient/execDBSearch")
    public synchronized JAXBElement<DbSearchResults> execDBSearch(@QueryParam("searchID") String searchID, @QueryParam("fieldID") String fieldID,
            @QueryParam("value") String value, @QueryParam("exactMatch") boolean exactMatch, @QueryParam("primarySortField") String primarySortField,
            @QueryParam("primarySortOrder") Integer primarySortOrder, @QueryParam("secondarySortField") String secondarySortField,
            @QueryParam("secondarySortOrder") Integer secondarySortOrder, @QueryParam("maxResults") Integer maxResults) {
        user();
        DbSearchFieldEntity field = searchField(store.search(searchID), fieldID);
        List<DbReturnFieldEntity> returned = returnFields(field);
        List<String> columns = new ArrayList<>();
        for (DbReturnFieldEntity r : returned) columns.add(r.getDbFieldName());
        StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", columns)).append(" FROM ").append(field.getTable())
                .append(exactMatch ? " WHERE " + field.getDatabaseField() + " = ?" : " WHERE UPPER(" + field.getDatabaseField() + ") LIKE UPPER(?)");
        String first = primarySortField != null ? primarySortField : field.getPrimarySortField();
        String second = secondarySortField != null ? secondarySortField : field.getSecondarySortField();
        String sep = " ORDER BY ";
        for (String[] sort : new String[][] {{first, order(primarySortOrder, field.getPrimarySortOrder())}, {second, order(secondarySortOrder, field.getSecondarySortOrder())}}) {
            if (sort[0] == null || sort[0].isEmpty()) continue;
            if (!columns.contains(sort[0]) && !sort[0].equals(field.getDatabaseField())) throw Store.fail(404, "Cannot sort on " + sort[0]);
            sql.append(sep).append(sort[0]).append(sort[1]);
            sep = ", ";
        }
        int max = maxResults != null && maxResults > 0 ? maxResults : field.getMaxResults() > 0 ? field.getMaxResults() : Integer.MAX_VALUE;
        DbSearchResults results = new DbSearchResults();
        results.setFieldInfoListWrapper(new DbSearchResults.FieldInfoListWrapper());
        results.setResultsListWrapper(new DbSearchResults.ResultsListWrapper());
        try (PreparedStatement st = store.lookup.prepareStatement(sql.toString())) {
            st.setString(1, exactMatch ? value : value.replace('*', '%') + "%");
            st.setMaxRows(max);
            try (ResultSet rs = st.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                for (int i = 0; i < returned.size(); i++) {
                    DbSearchFieldInfo info = new DbSearchFieldInfo();
                    info.setCaptureIndexDefID(returned.get(i).getDbReturnIndexDefID());
                    info.setDbColumnName(columns.get(i));
                    info.setDbColumnType(meta.getColumnType(i + 1));
                    info.setCaptureFieldType(returned.get(i).getFieldType());
                    results.getFieldInfoListWrapper().getFieldInfoList().add(info);
                }
                while (rs.next()) {
                    DbSearchResultRow row = new DbSearchResultRow();
                    for (int i = 1; i <= returned.size(); i++) row.getResults().add(rs.getString(i) == null ? "" : rs.getString(i));
                    results.getResultsListWrapper().getResultsList().add(row);
                }
            }
        } catch (SQLException e) {
            throw Store.fail(404, "Database search " + searchID + " failed: " + e.getMessage());
        }
        return factory.createDbSearchResults(results);
    }

    /** Sort order 1 is descending (DBLookupProfile.SORT_DESC). */
    private static String order(Integer asked, Integer configured) {
        Integer o = asked != null ? asked : configured;
        return DBLookupProfile.SORT_DESC.equals(o) ? " DESC" : " ASC";
    }

    // ---- file exchange --------------------------------------------------------------------

    /** Stores the request body as the item's file. */
    @POST
    @Path("FileExchange")
    @Consumes(MediaType.WILDCARD)
    @Produces(MediaType.TEXT_PLAIN)
    public synchronized String upload(@QueryParam("handler") String handler, @QueryParam("exop") String exop, @QueryParam("batchLockID") String batchLockID,
            @QueryParam("batchItemID") String batchItemID, @QueryParam("fileDate") Long fileDate, @QueryParam("fileLength") Long fileLength,
            InputStream body) throws IOException {
        user();
        if (!ITEM_HANDLER.equals(handler) || !"u".equals(exop)) throw Store.fail(404, "No upload handler " + handler);
        Batch b = store.locked(batchLockID);
        BatchItemEntity item = b.item(batchItemID);
        File target = store.file(batchItemID);
        File part = new File(target.getPath() + ".part");
        long length = Files.copy(body, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
        if (fileLength != null && fileLength != length) {
            part.delete();
            throw Store.fail(400, "Received " + length + " bytes of " + fileLength);
        }
        Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        item.setFileLength(length);
        if (fileDate != null) item.setLastModified(fileDate);
        store.save(b);
        return "ok";
    }

    @GET
    @Path("FileExchange")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    public synchronized Response download(@QueryParam("handler") String handler, @QueryParam("exop") String exop, @QueryParam("batchItemID") String batchItemID) {
        user();
        if (!ITEM_HANDLER.equals(handler) || !"d".equals(exop)) throw Store.fail(404, "No download handler " + handler);
        File file = store.file(batchItemID);
        if (!file.isFile()) throw Store.fail(404, "No file for item " + batchItemID);
        return Response.ok(file).header("Content-Length", file.length()).build();
    }
}
