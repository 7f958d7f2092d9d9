/*
 * Holds one fix32 value as a Java float under type code 7, which getTypeRepresentation names
 * "FIX32"; no conversion to or from a fixed-point form happens here.
 */
package oracle.jotwain;

/**
 * Holds a TWAIN fix32 value as a float.
 */
public class ItemTypeFix32 extends ItemType
{
	float value;
	
	/**
	 * Initializes the value of data type 
	 */
	ItemTypeFix32()                            
	{
		super(7);
	    value = 0;
	}
	
	/**
	 * Initializes the value of data type 
	 * @param fix32 value of Fix 32 Type
	 */
	ItemTypeFix32(float  fix32)                            
	{
		super(7);
	    // The float is stored unchanged; the no-argument form uses 0.
	    value = fix32;
	}

	/**
	 * Gets the value for ItemTypeFix32 as float 
	 * @return Value as float
	 */
	public float getValue() 
	{
		return value;
	}

	/**
	 * Sets the value for ItemTypeFix32 as float
	 * @param fix32 Fix32 value to be set in ItemTypeFix32
	 */
	public void setValue(float fix32) 
	{
		this.value = fix32;
	}

	/**
	 * Represents the current value of Fix32 Type 
	 */
	public String toString()
    {
        return "ItemTypeFix32 [Value=" + value + "]";
    }

}
