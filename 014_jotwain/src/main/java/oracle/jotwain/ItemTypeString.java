/*
 * Holds one TWAIN string value (STR32 ... STR1024) under the type code the caller passes.
 */
package oracle.jotwain;

/**
 * Item Type String
 */
public class ItemTypeString extends ItemType
{
	String value;

	/**
	 * Initializes the value of data type
	 * @param typecode Typecode for string instance
	 * @param _value Value to be held for string
	 */
	public ItemTypeString(int typecode, String _value)
	{
		super(typecode);
		value = _value;
	}

	/**
	 * Returns the String held in current instance
	 * @return String value
	 */
	public String getValue()
	{
		return value;
	}
}
