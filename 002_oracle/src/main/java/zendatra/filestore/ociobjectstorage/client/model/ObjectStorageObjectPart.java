/*
 * Pairs an ObjectStorageObject with an optional ordered list of byte ranges that limit which
 * sections of it are read or written. A null or empty list means the whole object, and each Range
 * records a zero-based start and a length.
 */
package zendatra.filestore.ociobjectstorage.client.model;

import java.util.ArrayList;

/**
 * The ObjectStorageObjectPart class represents a part of an object that can 
 * be used to restrict which sections are returned/uploaded per an optional
 * list of ranges.
 */
public class ObjectStorageObjectPart
{
   /**
    * The object which bears the properties of this subpart.
    */
   private ObjectStorageObject m_object;
   
   /**
    * The ordered collection of ranges within this subpart, if any.
    */
   private ArrayList<ObjectStorageObjectPart.Range> m_orderedRanges = null;
   
   /**
    * Constructor for a <code>ObjectStorageObjectPart</code> instance.
    * @param object The non-null ObjectStorageObject instance.
    */
   public ObjectStorageObjectPart(ObjectStorageObject object)
   {
      // Delegates with a null range list, so the part covers the whole object.
      this(object, null);
   }
   
   /**
    * Constructor for a <code>ObjectStorageObjectPart</code> instance.
    * @param object The non-null ObjectStorageObject instance.
    * @param orderedRanges If non-null specified, the collection of
    * ranges for this subpart.  If null, the whole object is part of the subpart.
    */
   public ObjectStorageObjectPart(ObjectStorageObject object, ArrayList<Range> orderedRanges)
   {
      m_object = object;
      // The list is stored by reference, so the caller's later changes to it change this part's
      // ranges; nothing here checks the order or overlap of the ranges.
      m_orderedRanges = orderedRanges;
   }
   
   /*****************************************************************************************
    * Public methods
    *****************************************************************************************/
   /**
    * Indicates if this subpart is restricted to ranges or not.
    * @return
    */
   public boolean isRangeRestricted()
   {
      // An empty list counts the same as null, so both mean the whole object.
      return null != m_orderedRanges && !m_orderedRanges.isEmpty();
   }
   
   /**
    * Sets the ObjectStorageObject instance for this subpart.
    * @param object
    */
   public void setObject(ObjectStorageObject object)
   {
      m_object = object;
   }
   
   /**
    * Gets the ObjectStorageObject instance for this subpart, i.e. the
    * object instance that bears the subpart properties.
    * @return
    */
   public ObjectStorageObject getObject()
   {
      return m_object;
   }
   
   /**
    * Sets the ordered ranges for this subpart if any.
    * @param orderedRanges
    */
   public void setOrderedRanges(ArrayList<Range> orderedRanges)
   {
      // Passing null or an empty list removes the range restriction.
      m_orderedRanges = orderedRanges;
   }
   
   /**
    * Gets the ordered ranges for this subpart if any.
    * @return
    */
   public ArrayList<Range> getOrderedRanges()
   {
      // Returns the list itself, which may be null or empty; check isRangeRestricted first when
      // only the restriction matters.
      return m_orderedRanges;
   }

   /**
    * The Range class is a simple data class used to store the start index
    * and length of a range of an object.
    */
   public static class Range
   {
      /**
       * The declared start index of this range, zero-based and inclusive, or
       * -1 (the default) if it is unknown.
       */
      private long zeroBasedBeginIndexInclusive = -1;
      
      /**
       * The declared length of this range, or -1 (the default) if it is unknown.
       */
      private long length = -1;
      
      /**
       * Constructor for a Range instance.
       * @param zeroBasedBeginIndexInclusive The zero-based, inclusive index
       * at which this Range begins.
       * @param length The length in bytes of this range from the begin index.
       */
      public Range(long zeroBasedBeginIndexInclusive, long length)
      {
         // Values are stored without checks; Range(100, 50) covers bytes 100 through 149, because
         // the start is inclusive and the last byte is start plus length minus one.
         this.zeroBasedBeginIndexInclusive = zeroBasedBeginIndexInclusive;
         this.length = length;
      }

      /**
       * @return the zeroBasedBeginIndexInclusive
       */
      public long getZeroBasedBeginIndexInclusive()
      {
         return zeroBasedBeginIndexInclusive;
      }

      /**
       * @return the length
       */
      public long getLength()
      {
         return length;
      }

   }
   
	public static Object idcVersionInfo(Object o)
	{
		// Returns a fixed release-information string and ignores its argument.
		return "releaseInfo=dev,releaseRevision=$Rev: 160712 $";
	}
}
