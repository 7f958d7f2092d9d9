/*
 * Holds a bucket name and an object name as one serializable value. It is built either from the
 * two names or by splitting a "bucket/object" string, and its matching equals and hashCode let it
 * serve as a map key. toString gives back the "bucket/object" form.
 */
package zendatra.filestore.ociobjectstorage.client.model;

import java.io.Serializable;

/**
 * The BucketObjectPair class captures the name of a bucket in OCI,
 * and an object within that bucket.
 */
public class BucketObjectPair implements Serializable
{
	/**
	 * The Serial version UID for this class
	 */
	private static final long serialVersionUID = -1052689782509452229L;

	/**
	 * The bucket name.
	 */
	private String bucketName;
	
	/**
	 * The object name.
	 */
	private String objectName;
	
	/**
	 * @return the bucketName
	 */
	public String getBucketName()
	{
		return bucketName;
	}
		
	/**
	 * @return the objectName
	 */
	public String getObjectName()
	{
		return objectName;
	}

	/**
	 * The constructor to create an instance of an object bucket pair.
	 * @param bucketName The non-null, non-empty bucket name of the bucket to
	 * which this pair refers.
	 * @param objectName The object name for this pair.
	 */
	public BucketObjectPair(String bucketName, String objectName)
	{
		this.bucketName = bucketName;
		this.objectName = objectName;
	}
	
	/**
	 * The constructor to create an instance of an object bucket pair given the 
	 * bucket-qualified object name, i.e. a string such as
	 * mybucket/folder/file.csv. The bucket name ends at the first / after the
	 * first character; the object name itself may contain embedded /
	 * characters.
	 * @param bucketQualifedObjectName The non-null, non-empty object name
	 * prefixed by its bucket name.
	 */
	public BucketObjectPair(String bucketQualifedObjectName)
	{
		if (null == bucketQualifedObjectName)
		{
			// Nothing to parse
			throw new IllegalArgumentException("Bucket Qualified Object Name invalid - it cannot be null");
		}
		// The search starts at index 1, so a leading "/" never gives an empty bucket:
		// "mybucket/folder/file.csv" splits at 8 into "mybucket" and "folder/file.csv", while
		// "/a/b" gives bucket "/a" and object "b".
		int index = bucketQualifedObjectName.indexOf("/", 1);
		if (-1 == index)
		{
			// Cannot parse the location
			throw new IllegalArgumentException("Bucket Qualified Object Name invalid: " + bucketQualifedObjectName);
		}
		
		bucketName = bucketQualifedObjectName.substring(0, index);
		// A trailing slash, as in "mybucket/", gives an empty object name rather than an error.
		objectName = bucketQualifedObjectName.substring(index + 1);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return bucketName + "/" + objectName;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// The multiplier by 13 mixes the two fields; the object name may be null, but the bucket
		// name must not be, as the constructors require.
		return bucketName.hashCode() * 13 + (objectName == null ? 0 : objectName.hashCode());
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj instanceof BucketObjectPair)
		{
			BucketObjectPair bopObj = (BucketObjectPair)obj;
			// Each field is compared null-safely, so two pairs with null object names are equal,
			// which fits hashCode treating a null object name as 0.
			if (this.bucketName != null ? !this.bucketName.equals(bopObj.bucketName) : bopObj.bucketName != null)
			{
				return false;
			}
			if (this.objectName != null ? !this.objectName.equals(bopObj.objectName) : bopObj.objectName != null)
			{
				return false;
			}
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * A helper method to return versioning information for this (or a related)
	 * class.
	 * @param obj Helper object to identify a sub class
	 * @return the version information
	 */
	public static Object idcVersionInfo(Object obj)
	{
		// Returns a fixed release-information string and ignores its argument.
		return "releaseInfo=dev,releaseRevision=$Rev: 165068 $";
	}	
}
