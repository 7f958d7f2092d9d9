/*
 * Abstract base for the value containers attached to capability requests; it stores an item type
 * code and a container type code, and subclasses such as ValueContainerArray fix the container
 * type through the two-argument constructor. The item type can be changed later through
 * setItemType, but the container type has no setter and keeps its constructed value, which
 * DataTypeCapability copies at construction.
 */
package oracle.jotwain;

/**
 * This class provides abstraction for TWAIN value containers for capabilities.
 * It can be subclassed to get one Single Item Type from the Value Container,
 * to get the whole Array of Item Type from the Value Container or to get
 * particular value(s) as range,step, default and corresponding current value
 * from the Value Container.
 *  <p>The TWAIN DSM or DSC may pass one of several value containers,
 * which are represented in this package by implementations of this base class.
 */
public abstract class ValueContainer
{
    /**
     * The type of this value, expressed as a TWTY_* type.
     * One of:
     * <i>TWTY_INT8</i>
     * <i>TWTY_INT16</i>
     * <i>TWTY_INT32</i>
     * <i>TWTY_UINT8</i>
     * <i>TWTY_UINT16</i>
     * <i>TWTY_UINT32</i> 
     * <i>TWTY_BOOL</i>
     * <i>TWTY_FIX32</i>
     * <i>TWTY_FRAME</i>
     * <i>TWTY_STR32</i>
     * <i>TWTY_STR64</i>
     * <i>TWTY_STR128</i>
     * <i>TWT_STR255</i>
     * <i>TWT_STR1024</i>
     * <i>TWT_UNI512</i>
     * Default value set is 0
     */
    int itemType;

    /**
     * The type of this container, expressed as one of the TWON_* defines (see below).
     * The options are:
     * TWON_ARRAY        3
     * TWON_ENUMERATION  4
     * TWON_ONEVALUE     5
     * TWON_RANGE        6
     * The default value is 65535.
     */
    int containerType;

    /**
     * Returns a ValueContainer with no meaningful contents.
     * This is required to facilitate instantiation by JNI function,
     * which fills out the fields for you.
     */
    ValueContainer()
    {
    	// Item type 0 and container type 65535 mark a container whose fields have not yet been
    	// filled.
    	itemType = 0;
    	containerType = 65535;
    }

    /**
     * 
     * Returns a ValueContainer for itemType and containerType.
     * @param _itemtype Item Type which the current container has
     * @param _containertype Container Type for this ValueContainer
     * 
     */
    ValueContainer(final int _itemtype, final int _containertype)
    {
    	// No check is made that either code is one of the documented values.
    	itemType = _itemtype;
    	containerType = _containertype;
    }

    /**
     * Returns the TWTY_* identifier of the capability returned from the DSC.
     * Possible identifiers are listed in the ValueContainer documentation.
     * 
     * @return one of the TWTY_* identifiers defining the underlying value type
     * delivered in the value container.
     */
    public int getItemType()
    {
        // Returns 0 for a container built with the no-argument constructor until it is filled.
        return itemType;
    }

    /**
     * Sets the TWTY_* type of this value container.  Valid types
     * are listed in the ValueContainer documentation.
     * 
     * @param _itemType one of the TWTY_* identifiers defining this type of the
     * underlying value delivered via this container.
     */
    public void setItemType(final int _itemType)
    {
    	// Changes only the item type. Example: setItemType(7) on an array container leaves
    	// containerType at 3.
    	itemType = _itemType;
    }

    /**
	 * <br>
	 * Returns String Representation of the ValueContainer
	 * 
	 * @return String Value of the String representation of the instance
	 */
    public String toString()
    {
        // Example: a fresh ValueContainerArray for item type 4 prints "ValueContainer
        // [ContainerType=3, ItemType=4]", since that subclass does not override this method.
        return "ValueContainer [ContainerType=" + containerType +
            ", ItemType=" + itemType + "]";
    }

    /**
     * 
     * Returns the container type for the capability represented by this
     * Value Container
     * @return Container Type as integer value  
     */
    public int getContainerType()
    {
    	// Read by DataTypeCapability's constructor to set its containerType.
    	return containerType;
    }
}
