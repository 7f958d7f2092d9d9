// Stand-in for the server core's per-document indexer record: the key of its properties in the batch, its
// revision id, whether it is a delete or a metadata update, and the status the engine handler sets
// (0 indexed, 3 failed, 5 not done).
package zendatra.indexer;

public class IndexerInfo
{
	public static final int STATUS_INDEXED = 0;
	public static final int STATUS_FAILED = 3;
	public static final int STATUS_NOT_DONE = 5;

	public String m_indexKey;
	public String m_dID;
	public boolean m_isDelete;
	public boolean m_isUpdate;
	public int m_indexStatus = STATUS_NOT_DONE;
}
