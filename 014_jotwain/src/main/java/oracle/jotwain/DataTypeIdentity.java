/*
 * Describes one party in TWAIN communication: version, protocol numbers, supported group flags and
 * three name strings. TWAINWrapper passes two of these, origin and destination, to its native
 * calls. The three name setters share one rule: a name longer than 32 characters is rejected with
 * an OperationException, and the old value is kept.
 */
package oracle.jotwain;

/**
 * Holds the Product identity for the Data Source/Application for TWAIN communication
 */
public class DataTypeIdentity extends DataType
{
	/**
	 * The constructor does not set this, so it starts at 0.
	 */
	long id; //identification number of the entity.
	DataTypeVersion version; //version data for this entity.
	char protocolMajor;// major version number of TWAIN protocol.
	char protocolMinor;//minor version number of TWAIN protocol
	long supportedGroups;// combined bit flags indicating the data groups supported by this entity
	String manufacturer;//name of manufacturer of this entity.
	String productFamily;//name of product family of which this entity is a member.
	String productName;//name of this entity.
	
	/**
	 * Creates an identity with default protocol Major/Minor, 
	 * Supported Groups, Manufacturer, Product Family & Name as 0 or empty
	 */
	DataTypeIdentity()
	{
		protocolMajor = 0;
		protocolMinor = 0;
		supportedGroups = 0;
		// Each instance gets its own DataTypeVersion and empty strings, so the name getters return
		// empty strings, not null, on a new instance.
		version = new DataTypeVersion();
		manufacturer = new String();
		productFamily = new String();
		productName = new String();
	}

	/**
	 * Get the name of this entity's manufacturer.
	 * @return the name of this entity's manufacturer.
	 */
	public String getManufacturer()
    {
        return manufacturer;
    }

    /**
     * Set the name of this entity's manufacturer.
     * @param _value SetManufacturer Name
     * @throws OperationException if the name is longer than 32 characters
     */
    public void setManufacturer(String _value) throws OperationException
    {
        // Example: a 32-character name is stored, but a 33-character name throws with no message;
        // a null argument throws NullPointerException from length().
        if(_value.length() <= 32)
        	manufacturer = _value;
        else
        {
              throw new OperationException();
        }
    }
    
    /**
     * Get the name of the product family of this entity.
     * @return the name of the product family of this entity.
     */
    public String getProductFamily()
    {
        return productFamily;
    }

    /**
     * Set the name of the product family of this entity.
     * @param _value ProductFamily Name
     * @throws OperationException if the name is longer than 32 characters
     */
    public void setProductFamily(String _value) throws OperationException
    {
        // Same 32-character limit as setManufacturer; the field is unchanged when the check fails.
        if(_value.length() <= 32)
        	productFamily = _value;
        else
        {
              throw new OperationException();
        }
    }

    /**
     * Get the name of this entity.
     * @return the name of this entity.
     */
    public String getProductName()
    {
        return productName;
    }

    /**
     * Set the name of this entity.
     * @param _value Product Name
     * @throws OperationException if the name is longer than 32 characters
     */
    public void setProductName(String _value) throws OperationException
    {
        // Same 32-character limit; the field is unchanged when the check fails.
        if(_value.length() <= 32)
        	productName = _value;
        else
        {
              throw new OperationException();
        }
    }
}
