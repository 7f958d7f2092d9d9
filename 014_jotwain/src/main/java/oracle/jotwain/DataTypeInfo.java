/*
 * Holds one information entry: an id, a type code, an item count, the source's return code and the
 * items themselves. It is a plain value holder whose fields are set and read independently, so
 * nothing keeps numItems equal to the length of items.
 */
package oracle.jotwain;

/**
 * Describes the capabilities of the DSC.
 */
public class DataTypeInfo
{
	 /**
     * InfoId refers to a data source's current value for it.
     */
    private int infoId;
    /**
     * Type code for the items contained in Items field.
     */
    private int typeCode;
    /**
     * Number of items in this capability
     */
    private int numItems;
    /**
     * 	Code describing the data source's status in providing the information
     *  requested. Refer the TWAIN Specification for valid return codes.
     */
    private int returnCode;
    /**
     * Series of ItemTypes containing information.
     */
    private ItemType[] items;
    /**
     * Creates a default DataTypeInfo.  Calls
     * <code>DataTypeInfo(0)</code>.
     */
    public DataTypeInfo() 
    {
		// Delegates so that the id constructor is the only one that sets a field; typeCode,
		// numItems and returnCode stay at 0, and items stays null.
		this(0);
	}   
    /**
     * Creates a DataTypeInfo with the given information id.
     * @param infoId Information Id
     */
    public DataTypeInfo(int infoId) 
	{
    	this.infoId = infoId;
	}  
	/**
	 * Sets Information Item Id  
	 * @param infoId Information Item Id
	 */
    public void setInfoID(int infoId)
	{
		// Overwrites the id given at construction.
		this.infoId = infoId;
	}
    /**
     * Get the information item id.
     * @return Information Item Id
     */
    public int getInfoId() 
	{
		return infoId;
	}
    /**
     * Set the supplied returnCode in this DataTypeInfo
     * @param returnCode Code describing the data source's status in providing the information requested
     */
    public void setReturnCode(int returnCode) 
	{
		this.returnCode = returnCode;
	}
    /**
     * Get the return code.
     * @return Code describing the data source's status in providing the information requested
     */
    public int getReturnCode() 
	{
		return returnCode;
	}
    /**
     * Set the ItemTypes for this capability
     * @param items Items in this Capability as Item Type 
     */
    public void setItems(ItemType[] items) 
	{
		// The array is stored by reference, so the caller's later edits show through getItems.
		this.items = items;
	}
    /**
     * Get the ItemTypes for this capability
     * @return Items in this Capability as Item Type
     */
    public ItemType[] getItems() 
	{
		// Null if setItems was never called.
		return items;
	}
    /**
     * Set the typecode for this capability
     * @param typeCode Typecode for the items contained in Items field.
     */
    public void setTypeCode(int typeCode) 
	{
		this.typeCode = typeCode;
	}
    /**
     * Get the typecode for this info
     * @return Typecode for the items contained in Items field.
     */
    public int getTypeCode() 
	{
		return typeCode;
	}
	/**
	 * Get the number of items in this capability
	 * @return Number of items in this capability
	 */
    public int getNumItems()
	{
		return numItems;
	}
    /**
     * Set number of items supported by this capability  
     * @param numItems Number Of Items
     */
    public void setNumItems(int numItems)
	{
		// Not derived from items. Example: after setItems with three entries, getNumItems still
		// returns 0 until this is called.
		this.numItems = numItems;
	} 
}
