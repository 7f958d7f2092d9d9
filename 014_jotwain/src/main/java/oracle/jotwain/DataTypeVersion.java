/*
 * Holds version numbers, language and country as chars, plus an info string limited to 32
 * characters; all start at zero or empty.
 */
package oracle.jotwain;

/**
 * Version numbers, language, country and information fields for version struct
 */
public class DataTypeVersion extends DataType
{
	char majorNum; //major version number of the software.
	char minorNum; // minor version number of the software.
	char language;// language of the software.
	char country; //country of the software.
	String info;//version information string.
	
    /**
     * Default Initialisation for the version data type 
     */
    DataTypeVersion()
	{
		majorNum = 0;
		minorNum = 0;
		language = 0;
		country  = 0;
		// Starting with an empty string means getInfo never returns null on a new instance.
		info = new String();
	}

    /**
     * Get the version information string from this version.
     * @return info version information string from this version 
     */
    public String getInfo()
    {
        return info;
    }

    /**
     * Setting up information string in Data Type Version 
     * @param _value Information for Version information
     * @throws OperationException if the value is longer than 32 characters
     */
    public void setInfo(String _value) throws OperationException
    {
        // Example: a 40-character string throws OperationException and info keeps its old value; a
        // null argument throws NullPointerException.
        if(_value.length() <= 32)
              info = _value;
        else
        {
              throw new OperationException();
        }
    }
}
