/*
 * Wraps a bucket's map of custom (opc-metadata) entries in a serializable holder; the map starts
 * empty rather than null, and ObjectStorageBucket.createFrom fills it.
 */
package zendatra.filestore.ociobjectstorage.client.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The ObjectStorageBucketMetadata class holds the custom metadata
 * on a bucket object.
 */
public class ObjectStorageBucketMetadata implements Serializable
{

	/**
	 * Serial version UID for this serializable class.
	 */
	private static final long serialVersionUID = -896251069933611349L;	
	
	/**
	 * Custom (opc-metadata) headers for the bucket.
	 */
	private Map<String, String> customMetadata = new HashMap<String, String>();

	/**
	 * Constructor for a <code>ObjectStorageBucketMetadata</code> instance.
	 */
	public ObjectStorageBucketMetadata()
	{
		// Do nothing (default)
	}
	
	/***************************************************************************************
	 * Public methods
	 ***************************************************************************************/
	/**
	 * Get the custom metadata
	 * @return the customMetadata
	 */
	public Map<String, String> getCustomMetadata()
	{
		// The live map is returned, so callers add entries by changing it directly, as createFrom
		// does with putAll.
		return customMetadata;
	}

	/**
	 * Set the custom metadata
	 * @param customMetadata the customMetadata to set
	 */
	public void setCustomMetadata(Map<String, String> customMetadata)
	{
		// The map is stored by reference, not copied; the holder stays serializable only if this
		// map is.
		this.customMetadata = customMetadata;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "ObjectStorageBucketMetadata [customMetadata=" + customMetadata + "]";
	}


	public static Object idcVersionInfo(Object o)
	{
		// Returns a fixed release-information string and ignores its argument.
		return "releaseInfo=dev,releaseRevision=$Rev: 160712 $";
	}

}
