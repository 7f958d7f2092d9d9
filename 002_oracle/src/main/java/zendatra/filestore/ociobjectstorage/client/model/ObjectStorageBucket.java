/*
 * Holds the properties of an OCI bucket in serializable form. createFrom copies the name,
 * compartment, creator, ETag, tier, access type, counts and creation time from the API Bucket
 * bean, and puts all of its metadata into the custom metadata map. The bean itself is kept only in
 * a transient field, so it is gone after deserialization while the copied fields remain.
 */
package zendatra.filestore.ociobjectstorage.client.model;

import zendatra.filestore.ociobjectstorage.client.util.ObjectStorageGenericUtilities;

import java.io.Serializable;
import java.util.Date;

import oracle.objectstorage.api.beans.Bucket;

/**
 * The ObjectStorageBucket class represents a named OCI Object Storage Bucket.
 */
public class ObjectStorageBucket implements Serializable
{
	/**
	 * Serial version UID for this serializable class.
	 */
	private static final long serialVersionUID = -4076602860266450505L;

	/**
	 * The bucket name of this bucket
	 */
	private String name;

	/**
	 * The parsed OCI bucket creation time.
	 */
	private Date timeCreated;
	
	/**
	 * The storage tier of the bucket.
	 */
	private String storageTier;
	
	/**
	 * The metadata associated with the bucket.
	 */
	private ObjectStorageBucketMetadata metadata = new ObjectStorageBucketMetadata();
	
	/**
	 * The compartment id of the bucket.
	 */
	private String compartmentId;
	
	/**
	 * The creator of the bucket object in OCI.  This field is not related
	 * to a specific metadata value.
	 */
	private String createdBy;
	
	/**
	 * The ETag value of the bucket.
	 */
	private String etag;
	
	/**
	 * The type of public access for the bucket.
	 */
	private String publicAccessType;
	
	/**
	 * The approximate number of objects in the bucket.  Note that this can also be null.
	 */
	private Long approximateCount;
	
	/**
	 * The approximate size of the bucket in bytes.  Note that this can also be null.
	 */
	private Long approximateSize;

	/**
	 * The transient Bucket class that was used to create this ObjectStorageBucket instance.
	 */
	private transient Bucket bucket;
	
	/*****************************************************************************************
	 * Public methods
	 *****************************************************************************************/
	/**
	 * Factory method to create an ObjectStorageBucket from an OCI bucket instance.
	 */
	public static ObjectStorageBucket createFrom(Bucket bucket)
	{
		// A null bean returns null rather than an empty bucket, so callers must check for it.
		if (null == bucket)
		{
			return null;
		}
		
		ObjectStorageBucket b = new ObjectStorageBucket();
		// The bean is stored first, so getBucket gives access to bean fields this class does not
		// copy.
		b.setBucket(bucket);
		b.setName(bucket.getName());
		b.setCompartmentId(bucket.getCompartmentId());
		b.setCreatedBy(bucket.getCreatedBy());
		b.setEtag(bucket.getEtag());
		b.setStorageTier(bucket.getStorageTier());
		b.setPublicAccessType(bucket.getPublicAccessType());
		// The bean's creation time is parsed by HttpDateUtils; what an unparsable value yields
		// depends on that parser.
		b.setTimeCreated(ObjectStorageGenericUtilities.HttpDateUtils.parse(bucket.getTimeCreated()));
		// Count and size are held as boxed Longs, so a missing value can stay null instead of
		// becoming 0.
		b.setApproximateCount(bucket.getApproximateCount());
		b.setApproximateSize(bucket.getApproximateSize());
		// Entries are merged into the map made by the field initializer rather than replacing it;
		// a null bean map leaves it empty.
		if (bucket.getMetadata() != null)
		{
			// OCI Bucket puts everything as custom metadata
			b.getMetadata().getCustomMetadata().putAll(bucket.getMetadata());
		}
		return b;
	}
	
	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @return the storageTier
	 */
	public String getStorageTier()
	{
		return storageTier;
	}

	/**
	 * @param storageTier the storageTier to set
	 */
	public void setStorageTier(String storageTier)
	{
		this.storageTier = storageTier;
	}

	/**
	 * @return the timeCreated
	 */
	public Date getTimeCreated()
	{
		// Returns a copy so callers cannot change the stored date; setTimeCreated copies on the
		// way in for the same reason, and null passes through both ways.
		return timeCreated == null ? null : (Date)timeCreated.clone();
	}

	/**
	 * @param timeCreated the timeCreated to set
	 */
	public void setTimeCreated(Date timeCreated)
	{
		if (null == timeCreated)
		{
			this.timeCreated = null;
		}
		else
		{
			this.timeCreated = (Date)timeCreated.clone();
		}
	}

	/**
	 * Get the bucket's metadata
	 * @return metadata
	 */
	public ObjectStorageBucketMetadata getMetadata()
	{
		// Unlike the date, the metadata object is returned live, so changes to its map change this
		// bucket.
		return metadata;
	}

	/**
	 * Set the bucket's metadata
	 *
	 * @param metadata bucket metadata
	 */
	public void setMetadata(ObjectStorageBucketMetadata metadata)
	{
		this.metadata = metadata;
	}

	/**
	 * Sets the compartmentId of the bucket.
	 *
	 * @param compartmentId The compartmentId to set.
	 */
	public void setCompartmentId(String compartmentId)
	{
		this.compartmentId = compartmentId;
	}

	/**
	 * Gets the compartmentId of the bucket.
	 *
	 * @return
	 */
	public String getCompartmentId()
	{
		return this.compartmentId;
	}

	/**
	 * Sets the creator of the bucket.
	 *
	 * @param createdBy
	 */
	public void setCreatedBy(String createdBy)
	{
		this.createdBy = createdBy;
	}

	/**
	 * Returns the creator of the bucket.
	 *
	 * @return
	 */
	public String getCreatedBy()
	{
		return this.createdBy;
	}

	/**
	 * Sets the etag for the bucket object.
	 *
	 * @param etag
	 */
	public void setEtag(String etag)
	{
		this.etag = etag;
	}

	/**
	 * Returns the etag for the bucket object.
	 *
	 * @return
	 */
	public String getEtag()
	{
		return this.etag;
	}

	/**
	 * Sets the public access type against the bucket.
	 *
	 * @param publicAccessType
	 */
	public void setPublicAccessType(String publicAccessType)
	{
		this.publicAccessType = publicAccessType;
	}

	/**
	 * Returns the public access against the bucket.
	 *
	 * @return
	 */
	public String getPublicAccessType()
	{
		return this.publicAccessType;
	}

	/**
	 * Sets the approximate count of objects on this bucket object.
	 * @param approximateCount
	 */
	public void setApproximateCount(Long approximateCount)
	{
		this.approximateCount = approximateCount;
	}

	/**
	 * Returns the approximate count of the bucket object, or null if unset.
	 * @return
	 */
	public Long getApproximateCount()
	{
		return this.approximateCount;
	}

	/**
	 * Sets the approximate size of this bucket object
	 *
	 * @param approximateSize
	 */
	public void setApproximateSize(Long approximateSize)
	{
		this.approximateSize = approximateSize;
	}

	/**
	 * Returns the approximate size of the bucket object.
	 * @return
	 */
	public Long getApproximateSize()
	{
		return this.approximateSize;
	}

	/**
	 * Set the bucket instance from which this object was created.
	 * @param bucket the bucket to set
	 */
	private void setBucket(Bucket bucket)
	{
		this.bucket = bucket;
	}

	/**
	 * Get the bucket instance from which this object was created.
	 * @return the bucket
	 */
	public Bucket getBucket()
	{
		// Returns null on an instance made with the default constructor or restored from
		// serialization, because only createFrom sets the transient bean.
		return bucket;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Only the name, tier, creation time and metadata appear; the compartment, creator, ETag,
		// access type and counts are left out.
		return "ObjectStorageBucket [name=" + name + ", storageTier=" + storageTier + ", timeCreated=" + timeCreated + ", metadata=" + metadata + "]";
	}
}
