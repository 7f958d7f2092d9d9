/*
 * Holds an array of DataTypeInfo entries for extended image information; the array is set either
 * through the constructor or through setInfo, and getInfo returns the same reference.
 */
package oracle.jotwain;

/**
 * To hold extended image information.
 *
 */
public class DataTypeExtImageInfo extends DataType
{
    /**
     * An array of structures with ICAP_XFERMECH specific information. Each
     * structure has three fields: InfoID, NumItems, and ReturnCode. The InfoID
     * refers to the ICAP_XFERMECH. NumItems is the count of values for the
     * ICAP_XFERMECH, and ReturnCode refers to the data source's response
     * to this query.
     */
    private DataTypeInfo[] info;
    
    /**
     * Creates a new data type for extended image information with no info set.
     */
    public DataTypeExtImageInfo()
    {
    	
    }
    
    /**
     * Creates a new data type for extended image information. Initialize the
     * info with the supplied array.
     * @param _info DataTypeInfo array.
     */
    public DataTypeExtImageInfo(DataTypeInfo[] _info)
    {
    	// The caller's array is stored, not copied, so later changes to the array or its elements
    	// show up here.
    	info = _info;
    }
    
    /**
     * Set the extended image information for this data type from the supplied
     * array.
     * 
     * @param _info DataTypeInfo array.
     */
    public void setInfo(DataTypeInfo[] _info)
    {
    	// Replaces the whole array; passing null clears it.
    	info = _info;
    }
    
    /**
     * Return an array of structures with ICAP_XFERMECH specific information.
     * Each structure has three fields: InfoID, NumItems, and ReturnCode. The
     * InfoID refers to the ICAP_XFERMECH. NumItems is the count of values for
     * the ICAP_XFERMECH, and ReturnCode refers to the data source's response
     * to this query.

     * @return an array of structures with ICAP_XFERMECH specific information.
     */
    public DataTypeInfo[] getInfo()
    {
    	// Returns null when the no-argument constructor was used and setInfo was never called.
    	return info;
    }
}
