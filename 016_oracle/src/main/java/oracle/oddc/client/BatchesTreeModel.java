/*
 * Tree model behind the batch outline: the root is the CaptureBatches list, its children are the
 * batches, a batch's children are its documents and a document's children are its attachments.
 * The insert, remove and refresh methods are called after the data has changed and tell the
 * listeners about it.
 */
package oracle.oddc.client;

import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import oracle.oddc.client.data.CaptureAttachment;
import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureBatches;
import oracle.oddc.client.data.CaptureDocument;

public class BatchesTreeModel implements TreeModel {
    private CaptureBatches root;
    private final EventListenerList listeners = new EventListenerList();

    public BatchesTreeModel(CaptureBatches root) {
        this.root = root;
    }

    public CaptureBatches getRoot() {
        return root;
    }

    public void setRoot(CaptureBatches root) {
        this.root = root;
        fire(new TreeModelEvent(this, new Object[] { root }), 3);
    }

    private List<?> children(Object parent) {
        if (parent == root) {
            return root;
        }
        if (parent instanceof CaptureBatch) {
            return ((CaptureBatch) parent).getDocuments();
        }
        if (parent instanceof CaptureDocument && !(parent instanceof CaptureAttachment)) {
            return ((CaptureDocument) parent).getAttachments();
        }
        return null;
    }

    public Object getChild(Object parent, int index) {
        return children(parent).get(index);
    }

    public int getChildCount(Object parent) {
        List<?> children = children(parent);
        return children == null ? 0 : children.size();
    }

    public boolean isLeaf(Object node) {
        return children(node) == null;
    }

    public int getIndexOfChild(Object parent, Object child) {
        List<?> children = children(parent);
        return children == null ? -1 : children.indexOf(child);
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public void addTreeModelListener(TreeModelListener l) {
        listeners.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listeners.remove(TreeModelListener.class, l);
    }

    /** Adds the batch to the root when it is not there yet and reports its row. */
    public void insertBatch(CaptureBatch batch) {
        int index = root.indexOf(batch);
        if (index < 0) {
            root.add(batch);
            index = root.size() - 1;
        }
        fire(new TreeModelEvent(this, new Object[] { root }, new int[] { index }, new Object[] { batch }), 1);
    }

    /** Reports documents (or attachments) that are already in their batch (or document). */
    public void insertDocuments(List<CaptureDocument> documents) {
        for (CaptureDocument document : documents) {
            Object[] path = pathOfParent(document);
            int index = getIndexOfChild(path[path.length - 1], document);
            if (index > -1) {
                fire(new TreeModelEvent(this, path, new int[] { index }, new Object[] { document }), 1);
            }
        }
    }

    /** Reports batches removed from the root at the given former indexes. */
    public void removeBatches(List<CaptureBatch> batches, int[] indexes) {
        fire(new TreeModelEvent(this, new Object[] { root }, indexes, batches.toArray()), 2);
    }

    /** Reports documents (or attachments) of the batch removed at the given former indexes. */
    public void removeDocuments(CaptureBatch batch, List<CaptureDocument> documents, int[] indexes) {
        Object[] path = documents.isEmpty() ? new Object[] { root, batch } : pathOfParent(documents.get(0));
        fire(new TreeModelEvent(this, path, indexes, documents.toArray()), 2);
    }

    /** Reports that the batch's documents have been reloaded. */
    public void refreshBatch(CaptureBatch batch) {
        fire(new TreeModelEvent(this, new Object[] { root, batch }), 3);
    }

    private Object[] pathOfParent(CaptureDocument document) {
        if (document instanceof CaptureAttachment) {
            CaptureDocument parent = ((CaptureAttachment) document).getParentDocument();
            return new Object[] { root, parent.getParentBatch(), parent };
        }
        return new Object[] { root, document.getParentBatch() };
    }

    /** kind: 1 inserted, 2 removed, 3 structure changed. */
    private void fire(TreeModelEvent event, int kind) {
        for (TreeModelListener l : listeners.getListeners(TreeModelListener.class)) {
            if (kind == 1) {
                l.treeNodesInserted(event);
            } else if (kind == 2) {
                l.treeNodesRemoved(event);
            } else {
                l.treeStructureChanged(event);
            }
        }
    }
}
