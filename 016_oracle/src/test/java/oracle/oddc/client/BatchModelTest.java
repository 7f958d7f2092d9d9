/*
 * Exercises two views over one in-memory batch built by TestBatch, with no server. The thumbnail
 * model maps document and page positions to a running page index and moves or removes pages. The
 * tree model reports inserted rows to its listeners after the data has changed. Each test builds
 * its own batch and model.
 */
package oracle.oddc.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.junit.jupiter.api.Test;

import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureBatches;
import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.TestBatch;

/** Batch, document and page model operations that need no server. */
class BatchModelTest {

    @Test
    void thumbnailModelMovesAndRemovesPagesAcrossDocuments() {
        CaptureBatch batch = TestBatch.create(2, 3, 1);
        BatchThumbnailModel model = new BatchThumbnailModel(new ThumbnailManager(ClientThumbnailModel.smallThumbSize),
                ClientThumbnailModel.smallThumbSize, batch);
        // the view reads every document's count first; the model keeps them
        assertEquals(3, model.getNumDocuments());
        assertArrayEquals(new int[] { 2, 3, 1 }, new int[] { model.getNumItems(0), model.getNumItems(1), model.getNumItems(2) });
        // toLinearIndex counts pages across documents in order: with 2, 3 and 1 pages, document 2
        // page 0 comes after 2 + 3 pages, so its index is 5.
        assertEquals(5, model.toLinearIndex(2, 0));
        assertEquals(batch.getDocuments().get(1).getTitle(), model.getDocTitle(1));

        // both pages of document 0 go to the front of document 2, which empties document 0
        int[] moved = model.moveThumbnails(new int[] { 0, 1 }, 2, 0, new int[] { 0 });
        assertEquals(2, model.getNumDocuments());
        assertEquals(3, model.getNumItems(1));
        // The emptied document 0 is dropped, so the target is now document 1, with 1 + 2 = 3
        // pages; the moved pages sit at linear 3 and 4, after the 3 pages of the new document 0.
        assertArrayEquals(new int[] { 3, 4 }, moved);

        // the middle page of the first document goes
        model.removeThumbnails(new int[] { 1 }, new int[0]);
        // Linear page 1 is the middle of document 0's three pages, so removing it leaves two, and
        // document 1 now starts at linear index 2.
        assertEquals(2, model.getNumItems(0));
        assertEquals(2, model.toLinearIndex(1, 0));
    }

    @Test
    void batchesTreeListsBatchesDocumentsAndReportsChanges() {
        CaptureBatch batch = TestBatch.create(1, 1);
        CaptureBatches batches = new CaptureBatches();
        BatchesTreeModel tree = new BatchesTreeModel(batches);
        List<TreeModelEvent> inserted = new ArrayList<TreeModelEvent>();
        tree.addTreeModelListener(new TreeModelListener() {
            public void treeNodesInserted(TreeModelEvent e) {
                inserted.add(e);
            }
            public void treeNodesChanged(TreeModelEvent e) {
            }
            public void treeNodesRemoved(TreeModelEvent e) {
            }
            public void treeStructureChanged(TreeModelEvent e) {
            }
        });
        tree.insertBatch(batch);
        assertSame(batch, tree.getChild(tree.getRoot(), 0));
        assertEquals(2, tree.getChildCount(batch));

        CaptureDocument added = batch.getDocuments().add(null, batch.getDocuments().get(0).getDocumentType());
        List<CaptureDocument> newDocuments = new ArrayList<CaptureDocument>();
        newDocuments.add(added);
        // The document was appended through the batch's list, not through the tree, so
        // insertDocuments only reports it; the second event (the first came from insertBatch)
        // carries index 2, after the two existing documents.
        tree.insertDocuments(newDocuments);
        assertEquals(2, inserted.get(1).getChildIndices()[0]);
        assertSame(batch, inserted.get(1).getTreePath().getLastPathComponent());
        assertEquals(2, tree.getIndexOfChild(batch, added));
        // A document is no leaf even without attachments, because its child list is empty rather
        // than null.
        assertEquals(true, tree.isLeaf(added) == false && tree.getChildCount(added) == 0);
    }
}
