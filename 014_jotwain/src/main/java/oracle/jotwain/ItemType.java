/*
 * Abstract base for single TWAIN values; each one holds an integer type code, and the static
 * getTypeRepresentation turns a code into its type name. Subclasses choose a code in their
 * constructors.
 */
package oracle.jotwain;

/**
 * Class to be extended for creating new Item Type
 */
public abstract class ItemType 
{  
	/**
	 * Subclasses that use the no-argument constructor keep 2, which getTypeRepresentation names
	 * "INT32".
	 */
	int typeCode = 2; // INT32

	/**
	 * <br> Create a ItemType instance. Invoked only by sub classes. <br>
	 * Since the Item Type Is essential for the TWAIN Operations this ItemType is an abstract class which got extended to provide access to Native Interface
	 *
	 */
	ItemType()
	{
	}
	
	/**
	 * 	Create a ItemType instance with a specific Type Code ,Since the Item Type
	 * is essential for the TWAIN Operations 
	 * this ItemType is an abstract class which got extended to provide access to Native Interface
	 * 
	 * @param value Type Code Value
	 */
	ItemType(int value)
	{
		typeCode = value;
	}

	/**
	 * <br>Gets the Item Type Description of the Current ItemType Instance</br>
	 * 
	 * @return Type Code 
	 */
	public int getItemTypeCode()
	{
		return typeCode;
	}
	
	/**
	 *  <br> Sets the Item Type Description for the Current ItemType Instance</br>
	 * Sub class may need to change the Item Type as per current Value Type
	 * 
	 * @param value Type Code Value
	 */
	public void setItemTypeCode(int value)
	{
		// There is no validation: a code outside 0 to 14 is stored, and it only fails later if
		// passed to getTypeRepresentation.
		typeCode = value;
	}
	
	/**
	 * <br>Returns Representation Value of the Constant</br>
	 * 
	 * @param value Item Type Code Values
	 * @return String Holder as per Type Code
	 */
	public static String getTypeRepresentation(int value)
	{
		String rep ;
	
		// Maps the 15 codes 0 to 14 to their names. Example: 7 gives "FIX32", the code that
		// ItemTypeFix32 sets.
		switch(value)
		{
		case 6:
			rep = "BOOL";
			break;
		case 7:
			rep = "FIX32";
			break;
		case 8:
			rep = "FRAME";
			break;
		case 1:
			rep = "INT16";
			break;
		case 2:
			rep = "INT32";
			break;
		case 0:
			rep = "INT8";
			break;
		case 13:
			rep = "STR1024";
			break;
		case 11:
			rep = "STR128";
			break;
		case 12:
			rep = "STR255";
			break;
		case 9:
			rep = "STR32";
			break;
		case 10:
			rep = "STR64";
			break;
		case 4:
			rep = "UINT16";
			break;
		case 5:
			rep = "UINT32";
			break;
		case 3:
			rep = "UINT8";
			break;
		case 14:
			rep = "UINT512";
			break;
	    default:
	    	// Example: 15 throws with the message "Undefined ItemType Code15", because no
	    	// separator is added.
	    	throw new IllegalArgumentException("Undefined ItemType Code"+ value);
		}
		return rep;
	}

}
