/*
 * Stand-in for the capture server's repository: the seeded configuration (see Seed), the batches
 * with their lock, documents (attachments inside their parent document), pages and items, and the
 * item files. Each batch is kept in memory and written to <data>/batches/<id>.xml after every
 * change, item files live in <data>/files/<item ID>; both are read back at start. The table the
 * database searches read is an H2 in-memory database filled by the seed's SQL.
 */
package stubs.captureserver;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import oracle.oddc.session.BatchEntity;
import oracle.oddc.session.BatchItemEntity;
import oracle.oddc.session.BatchLockEntity;
import oracle.oddc.session.CaptureWorkspaceEntity;
import oracle.oddc.session.DbSearchEntity;
import oracle.oddc.session.DocumentEntity;
import oracle.oddc.session.DocumentPageEntity;
import oracle.oddc.session.DocumentTypeEntity;
import oracle.oddc.session.ObjectFactory;
import oracle.oddc.session.PickListSourceEntity;
import oracle.oddc.session.Profile;

final class Store {

    /** Batch states as the client's batch search names them (bit flags). */
    static final int READY = 1, LOCKED = 2, ERROR = 16, PROCESSING = 32;

    /** One batch as kept and as written to its file. */
    @XmlRootElement(name = "storedBatch")
    @XmlAccessorType(XmlAccessType.FIELD)
    static class Batch {
        String workspaceID;
        BatchEntity batch;
        BatchLockEntity lock;
        @XmlElement(name = "document")
        List<DocumentEntity> documents = new ArrayList<>();
        @XmlElement(name = "item")
        List<BatchItemEntity> items = new ArrayList<>();

        /** The list that holds the document: the batch's own or the attachments of its parent. */
        List<DocumentEntity> holder(String documentID) {
            if (find(documents, documentID) != null) return documents;
            for (DocumentEntity parent : documents) {
                if (find(attachments(parent), documentID) != null) return attachments(parent);
            }
            throw fail(404, "Document " + documentID + " is not in batch " + batch.getId());
        }

        DocumentEntity document(String documentID) {
            return find(holder(documentID), documentID);
        }

        /** Every document of the batch, each followed by its attachments. */
        List<DocumentEntity> allDocuments() {
            List<DocumentEntity> all = new ArrayList<>();
            for (DocumentEntity doc : documents) {
                all.add(doc);
                all.addAll(attachments(doc));
            }
            return all;
        }

        /** The document (or attachment) that holds the page. */
        DocumentEntity pageOwner(String pageID) {
            for (DocumentEntity d : allDocuments()) {
                for (DocumentPageEntity page : pages(d)) if (page.getDocPageID().equals(pageID)) return d;
            }
            throw fail(404, "Page " + pageID + " is not in batch " + batch.getId());
        }

        BatchItemEntity item(String itemID) {
            for (BatchItemEntity item : items) if (item.getItemID().equals(itemID)) return item;
            throw fail(404, "Item " + itemID + " is not in batch " + batch.getId());
        }

        /**
         * Adds the item or replaces the one with the same ID; returns the kept one. Length and date
         * of its file are the server's (0 until an upload sets them): the client compares them with
         * its cached file. The batch's last item number stays at least the item's number (the
         * client numbers the items it captures from the next number it asked for).
         */
        BatchItemEntity putItem(BatchItemEntity item) {
            String number = item.getItemID().substring(item.getItemID().lastIndexOf('.') + 1);
            if (number.matches("\\d+")) batch.setLastItemNumber(Math.max(batch.getLastItemNumber(), Integer.parseInt(number)));
            item.setFileLength(0L);
            item.setLastModified(0L);
            for (BatchItemEntity old : items) {
                if (old.getItemID().equals(item.getItemID())) {
                    item.setFileLength(old.getFileLength());
                    item.setLastModified(old.getLastModified());
                }
            }
            items.removeIf(old -> old.getItemID().equals(item.getItemID()));
            items.add(item);
            batch.setItemCount(items.size());
            return item;
        }

        private static DocumentEntity find(List<DocumentEntity> docs, String documentID) {
            for (DocumentEntity doc : docs) if (doc.getDocumentID().equals(documentID)) return doc;
            return null;
        }
    }

    final Seed seed;
    final Map<String, Batch> batches = new LinkedHashMap<>();
    final Connection lookup;
    private final File batchDir;
    private final File fileDir;
    private final JAXBContext context;

    Store(File dataDir) throws Exception {
        context = JAXBContext.newInstance(Seed.class, Batch.class, ObjectFactory.class);
        try (InputStream in = Store.class.getResourceAsStream("/capture-seed.xml")) {
            seed = (Seed) context.createUnmarshaller().unmarshal(in);
        }
        batchDir = new File(dataDir, "batches");
        fileDir = new File(dataDir, "files");
        batchDir.mkdirs();
        fileDir.mkdirs();
        for (File file : batchDir.listFiles((dir, name) -> name.endsWith(".xml"))) {
            Batch b = (Batch) context.createUnmarshaller().unmarshal(file);
            if (b.lock != null) b.lock.setBatch(b.batch);
            batches.put(b.batch.getId(), b);
        }
        lookup = DriverManager.getConnection("jdbc:h2:mem:");
        try (Statement st = lookup.createStatement()) {
            for (String sql : seed.lookupTableSql.split(";")) if (!sql.isBlank()) st.execute(sql);
        }
    }

    static List<DocumentPageEntity> pages(DocumentEntity doc) {
        if (doc.getDocumentPagesWrapper() == null) doc.setDocumentPagesWrapper(new DocumentEntity.DocumentPagesWrapper());
        return doc.getDocumentPagesWrapper().getDocumentPages();
    }

    static List<DocumentEntity> attachments(DocumentEntity doc) {
        if (doc.getAttachmentsWrapper() == null) doc.setAttachmentsWrapper(new DocumentEntity.AttachmentsWrapper());
        return doc.getAttachmentsWrapper().getAttachments();
    }

    /** Documents and pages are numbered from 1 in list order. */
    static void renumber(List<DocumentEntity> docs) {
        for (int i = 0; i < docs.size(); i++) {
            docs.get(i).setDocumentNumber(i + 1);
            List<DocumentPageEntity> pages = pages(docs.get(i));
            for (int p = 0; p < pages.size(); p++) pages.get(p).setPageNumber(p + 1);
        }
    }

    static WebApplicationException fail(int status, String message) {
        return new WebApplicationException(Response.status(status).entity(message).type(MediaType.TEXT_PLAIN).build());
    }

    static XMLGregorianCalendar now() {
        try {
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(new GregorianCalendar());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The host part of a computer name sent as "name\tnicName" or as "name". */
    static String host(String computerName) {
        return computerName == null ? "" : computerName.split("\t")[0];
    }

    Seed.User user(String name) {
        for (Seed.User u : seed.users) if (u.name.equals(name)) return u;
        return null;
    }

    CaptureWorkspaceEntity workspace(String id) {
        for (CaptureWorkspaceEntity ws : seed.workspaces) if (ws.getWorkspaceID().equals(id)) return ws;
        throw fail(404, "Workspace " + id + " not found");
    }

    Profile profile(String id) {
        for (Profile p : seed.profiles) if (p.getProfileID().equals(id)) return p;
        throw fail(404, "Client profile " + id + " not found");
    }

    DocumentTypeEntity documentType(String workspaceID, String documentTypeID) {
        for (DocumentTypeEntity dt : workspace(workspaceID).getDocumentTypes()) if (dt.getDocTypeID().equals(documentTypeID)) return dt;
        throw fail(404, "Document type " + documentTypeID + " not found");
    }

    DbSearchEntity search(String searchID) {
        for (CaptureWorkspaceEntity ws : seed.workspaces) {
            for (DbSearchEntity s : ws.getDbSearches()) if (s.getSearchID().equals(searchID)) return s;
        }
        throw fail(404, "Database search " + searchID + " not found");
    }

    PickListSourceEntity pickListSource(String sourceID) {
        for (CaptureWorkspaceEntity ws : seed.workspaces) {
            for (PickListSourceEntity s : ws.getPicklistSources()) if (s.getId().equals(sourceID)) return s;
        }
        throw fail(417, "Pick list source " + sourceID + " not found");
    }

    Batch batch(String id) {
        Batch b = batches.get(id);
        if (b == null) throw fail(404, "Batch " + id + " not found");
        return b;
    }

    /** The batch that the lock ID holds, or 405 when no batch holds it any more. */
    Batch locked(String batchLockID) {
        for (Batch b : batches.values()) if (b.lock != null && b.lock.getId().equals(batchLockID)) return b;
        throw fail(405, "The batch lock " + batchLockID + " is not held");
    }

    String nextBatchID() {
        int max = 0;
        for (String id : batches.keySet()) max = Math.max(max, Integer.parseInt(id));
        return Integer.toString(max + 1);
    }

    /** The file of an item; item IDs are "<batch ID>.<number>". */
    File file(String itemID) {
        File f = new File(fileDir, itemID);
        if (!f.getName().equals(itemID) || itemID.startsWith(".")) throw fail(404, "Bad item ID " + itemID);
        return f;
    }

    /** Renumbers, counts the pages that show each item, and writes the batch file. */
    void save(Batch b) {
        Map<String, Integer> links = new LinkedHashMap<>();
        renumber(b.documents);
        for (DocumentEntity doc : b.documents) renumber(attachments(doc));
        for (DocumentEntity d : b.allDocuments()) {
            for (DocumentPageEntity page : pages(d))
                if (page.getBatchItem() != null) links.merge(page.getBatchItem().getItemID(), 1, Integer::sum);
        }
        for (BatchItemEntity item : b.items) item.setLinkCount(links.getOrDefault(item.getItemID(), 0));
        b.batch.setItemCount(b.items.size());
        b.batch.setLastModifiedDateTime(now());
        try {
            Marshaller m = context.createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            m.marshal(b, new File(batchDir, b.batch.getId() + ".xml"));
        } catch (JAXBException e) {
            throw new IllegalStateException("Cannot write batch " + b.batch.getId(), e);
        }
    }

    void delete(Batch b) {
        batches.remove(b.batch.getId());
        new File(batchDir, b.batch.getId() + ".xml").delete();
        for (BatchItemEntity item : b.items) file(item.getItemID()).delete();
    }
}
