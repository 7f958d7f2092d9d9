/*
 * Builds a CaptureBatch from hand-made session entities in the shape the server would send, for
 * tests that run without a server. Workspace W1 holds one document type with ID 0, and both field
 * definitions are registered on the workspace and on that type. Each argument to create adds one
 * document of that type to batch B1, with that many pages.
 */
package oracle.oddc.client.data;

import oracle.oddc.client.ResourceManager;
import oracle.oddc.session.BatchEntity;
import oracle.oddc.session.CaptureWorkspaceEntity;
import oracle.oddc.session.DocumentTypeEntity;
import oracle.oddc.session.IndexDefinitionEntity;

/** A batch built in memory as the server's entities would make it: fields NAME (text) and AMOUNT (numeric, required). */
public final class TestBatch {
    private TestBatch() {
    }

    /** One document per entry; each has that many pages. */
    public static CaptureBatch create(int... pagesPerDocument) {
        new ResourceManager();
        CaptureWorkspaceEntity wsEntity = new CaptureWorkspaceEntity();
        wsEntity.setWorkspaceID("W1");
        wsEntity.setStatusesWrapper(new CaptureWorkspaceEntity.StatusesWrapper());
        CaptureWorkspace workspace = new CaptureWorkspace(wsEntity);
        DocumentTypeEntity typeEntity = new DocumentTypeEntity();
        typeEntity.setDocTypeID("0");
        DocumentType type = new DocumentType(typeEntity);
        workspace.getDocumentTypes().put("0", type);
        for (FieldDefinition def : new FieldDefinition[] { field("NAME", CaptureDataType.ALPHANUMERIC, false),
                field("AMOUNT", CaptureDataType.NUMERIC, true) }) {
            workspace.getFieldDefinitions().put(def.getId(), def);
            type.getFieldDefinitions().put(def.getId(), def);
        }
        BatchEntity batchEntity = new BatchEntity();
        batchEntity.setId("B1");
        CaptureBatch batch = new CaptureBatch(batchEntity, workspace, null);
        for (int pages : pagesPerDocument) {
            CaptureDocument document = batch.getDocuments().add(null, type);
            for (int i = 0; i < pages; i++) {
                // Page names restart at item0 in every document, so they are unique only within
                // one document.
                document.getPages().add(new CaptureDocumentPage("item" + i, document));
            }
        }
        return batch;
    }

    private static FieldDefinition field(String id, CaptureDataType type, boolean required) {
        IndexDefinitionEntity entity = new IndexDefinitionEntity();
        entity.setIndexFieldID(id);
        entity.setFieldName(id);
        // The entity stores the data type as the enum's ordinal, so the order of the
        // CaptureDataType constants is what it carries.
        entity.setDataType(type.ordinal());
        entity.setRequired(required);
        entity.setAutoPopulate(0);
        return new FieldDefinition(entity);
    }
}
