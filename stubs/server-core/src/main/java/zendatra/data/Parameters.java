// Stand-in for the server core's named values that queries bind.
package zendatra.data;

public interface Parameters
{
	/** The value; a missing one is a DataException. */
	default String get(String key) throws DataException
	{
		String value = getSystem(key);
		if (value == null)
		{
			throw new DataException(zendatra.common.LocaleUtils.encodeMessage("csParameterNotFound", null, key));
		}
		return value;
	}

	/** The value, or null when it is missing. */
	String getSystem(String key) throws DataException;
}
