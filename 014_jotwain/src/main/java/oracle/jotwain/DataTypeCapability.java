/*
 * Pairs a capability id with a value container and copies the container's type at construction;
 * TWAINWrapper.TWAINOperation casts the request data back to this type to read the container.
 */
package oracle.jotwain;

/**
 * TWAIN Capability class. Operation Result provides the Capability/ValueContainer Class which varies in nature as per container type 
 */
class DataTypeCapability extends DataType
{
	int capId;
	int containerType;
	ValueContainer container;
	
	/**
	 * Creates a TWAIN capability Data Type with Capability Id & Corresponding Value Container 
	 * @param _capid Capability Id
	 * @param _cont Value Container
	 */
	DataTypeCapability(int _capid, ValueContainer _cont)
	{
		capId = _capid;
		containerType = _cont.getContainerType();
		container = _cont;
		
	}
}
