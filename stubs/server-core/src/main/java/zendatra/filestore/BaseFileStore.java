// Stand-in for the server core's file store base: storage keys of a rendition type under a storage rule.
package zendatra.filestore;

public abstract class BaseFileStore
{
	/** The key of a rendition type ("web", "vault") under a storage rule, e.g. "default:web". */
	public String computeStorageKey(String type, String storageRule)
	{
		return (storageRule == null || storageRule.isEmpty() ? "default" : storageRule) + ":" + type;
	}
}
