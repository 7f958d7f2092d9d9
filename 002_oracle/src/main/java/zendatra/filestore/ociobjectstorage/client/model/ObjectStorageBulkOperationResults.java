/*
 * Reports a bulk operation's outcome as two lists: one names each object that succeeded, and the
 * other names each failure with its message and exception. The lists are given whole at
 * construction and shown only as read-only views. The two nested classes are fixed records with no
 * setters.
 */
package zendatra.filestore.ociobjectstorage.client.model;

import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageException;

import java.util.Collections;
import java.util.List;

/**
 * The ObjectStorageBulkOperationResults class holds the objects that were
 * successfully and unsuccessfully processed by a bulk operation.
 */
public class ObjectStorageBulkOperationResults
{
	/**
	 * A collection of objects that were successfully processed.
	 */
	private List<ObjectStorageObjectSuccessfullyProcessed> successfullyProcessed;
	
	/**
	 * A collection of objects that were not successfully processed.
	 */
	private List<ObjectStorageObjectUnsuccessfullyProcessed> unsuccessfullyProcessed;

	/**
	 * Constructor for use by the ObjectStorageClient.
	 * @param successfullyProcessed A collection  of object instances that were
	 * successfully processed.
	 * @param unsuccessfullyProcessed A collection of object instances that
	 * could not be successfully processed.
	 */
	public ObjectStorageBulkOperationResults(List<ObjectStorageObjectSuccessfullyProcessed> successfullyProcessed, List<ObjectStorageObjectUnsuccessfullyProcessed> unsuccessfullyProcessed)
	{
		// Both lists are kept by reference, so entries the caller adds later still show through
		// the getters; neither may be null, because the getters wrap them with
		// Collections.unmodifiableList.
		this.successfullyProcessed = successfullyProcessed;
		this.unsuccessfullyProcessed = unsuccessfullyProcessed;
	}
	
	/**
	 * Get the list of objects successfully processed.
	 * @return
	 */
	public List<ObjectStorageObjectSuccessfullyProcessed> getObjectsSuccessfullyProcessed()
	{
		// Callers cannot add or remove entries through the returned view, but it follows the
		// backing list rather than being a snapshot.
		return Collections.unmodifiableList(this.successfullyProcessed);
	}
	
	/**
	 * Get the list of objects that could not be processed.
	 * @return
	 */
	public List<ObjectStorageObjectUnsuccessfullyProcessed> getObjectsUnsuccessfullyProcessed()
	{
		return Collections.unmodifiableList(this.unsuccessfullyProcessed);
	}

	/**
	 * The successfully processed object class, holding the bucket and object name.
	 */
	public static class ObjectStorageObjectSuccessfullyProcessed
	{
		/**
		 * The bucket name
		 */
		private String bucketName;
		
		/*
		 * The object name
		 */
		private String objectName;
		
		/**
		 * Basic constructor for a successfully processed object instance
		 * @param bucketName The bucket name
		 * @param objectName The object name
		 */
		public ObjectStorageObjectSuccessfullyProcessed(String bucketName, String objectName)
		{
			// Names are stored as given, with no check for null or empty values.
			this.bucketName = bucketName;
			this.objectName = objectName;
		}
		
		/**
		 * Gets the bucket name.
		 * @return
		 */
		public String getBucketName()
		{
			return this.bucketName;
		}
		
		/**
		 * Gets the object key.
		 * @return
		 */
		public String getObjectName()
		{
			return this.objectName;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString()
		{
			// Prints both names, for example Object [bucketName=b, objectName=o/x].
			return "Object [bucketName=" + bucketName + ", objectName=" + objectName + "]";
		}


		
	}
	
	/**
	 * The unsuccessfully processed object status class that provides details about the
	 * failure for this particular object key
	 */
	public static class ObjectStorageObjectUnsuccessfullyProcessed
	{
		/**
		 * The bucket name
		 */
		private String bucketName;
		
		/**
		 * The object key
		 */
		private String objectName;
		
		/**
		 * The message describing the failure.
		 */
		private String message;
		
		/**
		 * The ObjectStorageException instance that was catching the issue.
		 */
		private ObjectStorageException exception;
		
		/**
		 * Basic constructor for an unsuccessfully processed object instance
		 * @param bucketName The bucket name
		 * @param objectName The object name
		 * @param message The failure message
		 * @param exception The exception describing the failure
		 */
		public ObjectStorageObjectUnsuccessfullyProcessed(String bucketName, String objectName, String message, ObjectStorageException exception)
		{
			// The message and exception are stored separately, and either may be null, since
			// nothing here rejects it.
			this.bucketName = bucketName;
			this.objectName = objectName;
			this.message = message;
			this.exception = exception;
		}

		/**
		 * Gets the bucket name.
		 * @return
		 */
		public String getBucketName()
		{
			return this.bucketName;
		}
		
		/**
		 * Gets the object key.
		 * @return
		 */
		public String getObjectName()
		{
			return this.objectName;
		}

		/**
		 * @return the message
		 */
		public String getMessage()
		{
			return message;
		}

		/**
		 * @return the exception
		 */
		public ObjectStorageException getException()
		{
			return exception;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString()
		{
			// Prints the exception rather than the message, so the text ends with the exception's
			// toString output, or with "null" when no exception was given, as in Failed Object
			// [Bucket b] [Object o] null.
			return String.format("Failed Object [Bucket %s] [Object %s] %s", getBucketName(), getObjectName(), getException());
		}
	}
	
	public static Object idcVersionInfo(Object o)
	{
		// Returns a fixed release-information string and ignores its argument.
		return "releaseInfo=dev,releaseRevision=$Rev: 160712 $";
	}
}
