/*
 * Holds one integer value widened to a long, so unsigned 32-bit values fit, under whatever type
 * code the caller passes.
 */
package oracle.jotwain;

public class ItemTypeInteger extends ItemType
{
	long value;
	
	/**
	 * Initializes the value of data type 
	 */
	public ItemTypeInteger(int typecode)                            
	{
		// The code is not checked against the integer codes, so any value accepted by ItemType is
		// taken.
		super(typecode);
		value = 0;
	}
	
	/**
	 * Initializes the value of data type 
	 * @param typecode Typecode for integer instance
	 * @param _value Value to be held for integer
	 */
	public ItemTypeInteger(int typecode, long _value)                            
	{
		super(typecode);
		// The value is not range-checked against the type code. Example: 300 is stored even with
		// code 0.
		value = _value;
	}

	/**
	 * Returns the Value of Integer in Long Type 
	 * @return long Value as held in current instance
	 */
	public long getValue() 
	{
		return value;
	}
	
	/**
	 * Sets the Value of Integer in Long Type 
	 * @param _value long value of ItemTypeInteger
	 */
	public void setValue(long _value) 
	{
		this.value = _value;
	}

	/**
	 * Returns String representation of value held in ItemTypeInteger
	 * @return Item Type Integer Value String Representation
	 */
	public String toString() 
	{
		return "ItemTypeInteger [Value=" + value + "]";
	}
	
}
