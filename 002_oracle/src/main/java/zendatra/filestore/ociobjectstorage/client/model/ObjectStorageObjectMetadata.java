/*
 * Keeps an object's custom metadata map together with the size and base64 MD5 of its docs metadata
 * file, all as plain mutable fields. Unlike the bucket metadata class, it is not Serializable.
 */
package zendatra.filestore.ociobjectstorage.client.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The ObjectStorageObjectMetadata class holds the custom metadata of an object,
 * along with the size and MD5 of its docs metadata file.
 */
public class ObjectStorageObjectMetadata
{
	/**
	 * Custom (opc-metadata) headers for the object.
	 */
	private Map<String, String> customMetadata = new HashMap<String, String>();
	
	/**
	 * The length of the docs metadata file for the object.
	 */
	private long m_docsMetadataFileSize;
	
	/**
	 * The base-64 encoded MD5 digest of the docs metadata file.
	 */
	private String m_docsMetadataMd5;
	
	/***************************************************************************************
	 * Public methods
	 ***************************************************************************************/
	/**
	 * Set the size of the docs metadata file.
	 * @param length the length of the docs metadata file, in bytes.
	 */
	public void setDocsMetadataFileSize(long length)
	{
		// The size is 0 until set, so a 0 cannot tell an empty file from one never recorded.
		m_docsMetadataFileSize = length;
	}

	/**
	 * Gets the size of the docs metadata file.
	 * @return the length of the docs metadata file, in bytes.
	 */
	public long getDocsMetadataFileSize()
	{
		return m_docsMetadataFileSize;
	}

	/**
	 * Set the MD5 for the docs metadata file.
	 * @param md5 the base-64 encoded MD5 of the docs metadata file.
	 */
	public void setDocsMetadataMd5(String md5)
	{
		m_docsMetadataMd5 = md5;
	}

	/**
	 * Gets the MD5 base-64 encoded string for the docs metadata file.
	 * @return the md5
	 */
	public String getDocsMetadataMd5()
	{
		// Null until setDocsMetadataMd5 is called.
		return m_docsMetadataMd5;
	}

	/**
	 * Set the custom metadata
	 * @param customMetadata the customMetadata to set
	 */
	public void setCustomMetadata(Map<String, String> customMetadata)
	{
		// The map is stored by reference; it starts as an empty HashMap, so it is null only if
		// null is set here.
		this.customMetadata = customMetadata;
	}

	/**
	 * Get the custom metadata
	 * @return the customMetadata
	 */
	public Map<String, String> getCustomMetadata()
	{
		return customMetadata;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Only the custom metadata is printed; the docs file size and MD5 are left out.
		return "ObjectStorageObjectMetadata [customMetadata=" + customMetadata + "]";
	}
	
	public static Object idcVersionInfo(Object o)
	{
		// Returns a fixed release-information string and ignores its argument.
		return "releaseInfo=dev,releaseRevision=$Rev: 161062 $";
	}
}
