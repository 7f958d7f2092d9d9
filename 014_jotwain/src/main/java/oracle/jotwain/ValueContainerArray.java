/*
 * Array container whose container type is fixed at 3 by both constructors; it stores an item count
 * and an ItemType array separately, and nothing keeps the count equal to the array length.
 */
package oracle.jotwain;

/**
 * <i>ContainerArray</i> <br>
 * An array of ItemTypes.  <code>ValuesSupported</code> is a specific example.
 */
public class ValueContainerArray extends ValueContainer
{
    /**
     * Number of entries in this Value Container Array
     */
    long numItems;

    /**
     * Array of ItemTypes stored in the ValueContainer.
     */
    ItemType[] array;
    
    /**
     * Create a ValueContainerArray without
     * initializing it.  This will usually be called by the JNI function
     * to create a bare container, which will then be filled out by JNI.
     * @param itemtype Item Type for Array 
     */
    public ValueContainerArray(final int itemtype)
    {
    	// The count is 0 and the array null until filled; calling getItemAtIndex before then
    	// throws NullPointerException.
    	super(itemtype, 3);
    	numItems = 0;
    	array = null;
   }

    /**
     * Creates a new valueContainerArray
     * with initial values supplied and the container type
     * set to <code>TWON_ARRAY</code>
     * @param itemtype Item Type for Array
     * @param _numItems Number of items in the Value Container
     * @param _array   Array of Item Type
     */
    public ValueContainerArray(final int itemtype, final long _numItems, final ItemType[] _array)
    {
    	super(itemtype, 3);
    	numItems = _numItems;
    	// The array is kept by reference, and _numItems is not compared with its length.
    	array = _array;
    }

    /**
     * @return Gets the number of items in the Value container
     */
    public long getNumItems()
    {
        return numItems;
    }

    /**
     * Sets the number of items in the Value container.
     * @param _numItems Number of Items in this Value Container Array
     */
    public void setNumItems(final long _numItems)
    {
    	// Changes only the count and leaves the array untouched, so the two can disagree.
    	numItems = _numItems;
    }

    /**
     * Returns the ItemType at the specified index within this array.
     * @param _i index in the array whose object is to be returned.
     * @return the ItemType at the specified index within this array
     * @see ItemType
     */
    public ItemType getItemAtIndex(final int _i)
    {
    	// Indexes the array directly without consulting numItems; an index outside 0 to length
    	// minus 1 throws ArrayIndexOutOfBoundsException.
    	return array[_i];
    }
}
