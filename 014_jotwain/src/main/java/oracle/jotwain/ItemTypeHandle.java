/*
 * Holds a raw byte array under a type code the caller chooses, and can decode a slice of it as
 * UTF-8 text.
 */
package oracle.jotwain;

import java.io.UnsupportedEncodingException;

/**
 * Item Type Handle  
 */
public class ItemTypeHandle extends ItemType
{
	byte[] value;
	
	/**
	 * Initializes the value of data type 
	 */
	public ItemTypeHandle(int typecode)                            
	{
		super(typecode);
		// Uses an empty array, not null, so getValue and getAsStringValue(0, 0) work on a fresh
		// instance.
		value = new byte[0];
	}
	
	/**
	 * Initializes the value of data type
	 * @param typecode TypeCode 
	 * @param _value Value 
	 */
	public ItemTypeHandle(int typecode, byte[] _value)                            
	{
		super(typecode);
		value = _value;
	}

	/**
	 * Returns current byte array value for Item Type Handle
	 * @return value Byte Array
	 */
	public byte[] getValue() 
	{
		return value;
	}
	
	/**
	 * Sets value for Item Type Handle through Byte Array
	 * @param _value Byte Array Value
	 */
	public void setValue(byte[] _value) 
	{
		this.value = _value;
	}

	/**
	 * Returns the String equivalent of byte Array  
	 * @param beginIndex First index Value
	 * @param endIndex Ending Index Value of Byte Array
	 * @return String value 
	 * @throws UnsupportedEncodingException  
	 */
	public String getAsStringValue(int beginIndex,int endIndex) throws UnsupportedEncodingException
	{
		// endIndex is exclusive: beginIndex 2 and endIndex 6 decode the four bytes at positions 2
		// to 5, and indices outside the array throw IndexOutOfBoundsException.
		return new String(value,beginIndex,endIndex-beginIndex,"UTF-8");
	}
	
	/**
	 * @return String holder for current value of ItemTypeHandle 
	 */
	public String toString() 
	{
		// Concatenating the array prints its default identity string, not its bytes.
		return "ItemTypeHandle [Value=" + value + "]";
	}
	
}
