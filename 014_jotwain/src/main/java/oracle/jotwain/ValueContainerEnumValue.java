/*
 * Holds a fixed list of ItemType values for a property, choosing one as current and one as default
 * by their index into the array. The index getters and setters only store numbers; getCurrent and
 * getDefault turn those numbers into items by looking them up in the array.
 */
package oracle.jotwain;

/*An AtomicProperty's ValueContainer defines the possible values for the property.
//This is the case where there are a specified number of mutually exclusive values.
//I'm not sure what a good name would have been.
*/

public class ValueContainerEnumValue extends ValueContainer {

	/**
	 * Kept apart from array.length; setNumItems never resizes or checks the array.
	 */
	long numItems;
	long currentIndex;
	long defaultIndex;

	/**
	 * Left null by the one-argument constructor, so every lookup throws NullPointerException until
	 * a filled array is given.
	 */
	ItemType[] array;

	public ValueContainerEnumValue(int itemType) {
		super(itemType, 4);
		numItems = 0;
		currentIndex = 0;
		defaultIndex = 0;
		array = null;
	}

	public ValueContainerEnumValue(int _ItemType, long _numitems, long _currentindex, long _defaultindex, ItemType[] _array) {
		super(_ItemType, 4);
		numItems = _numitems;
		currentIndex = _currentindex;
		defaultIndex = _defaultindex;
		array = _array;
	}

	public long getNumItems() {
		return numItems;
	}

	public void setNumItems(long _numItems) {
		numItems = _numItems;
	}

	public long getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(long _currentIndex) {
		currentIndex = _currentIndex;
	}

	public long getDefaultIndex() {
		return defaultIndex;
	}

	public void setDefaultIndex(long _defaultIndex) {
		defaultIndex = _defaultIndex;
	}	
	
	/**
	 * The long index is cast to int before the lookup, and the array access checks its bounds.
	 */
	public ItemType getCurrent() {
		return array[(int) currentIndex];
	}

	public ItemType getDefault() {
		return array[(int) defaultIndex];
	}	
	
	public ItemType getItemAtIndex(int index) {
		ItemType item=null;
		// Only the upper bound is tested here; a negative index such as -1 still fails, through
		// the array access itself.
		if (index < array.length) {
			item=array[index];
			
		} else {
			throw new ArrayIndexOutOfBoundsException();
		}
		return item;
		
	}
	
	public void setItemAtIndex(int index, ItemType item) {
		if (index<array.length) {
			array[index]=item;
		} else {
			throw new ArrayIndexOutOfBoundsException();
		}
	}

}
