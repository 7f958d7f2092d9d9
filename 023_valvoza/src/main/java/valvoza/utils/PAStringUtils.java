/*
 * String checks for service input, where blank means null or whitespace only, and a blank required
 * value raises a ServiceException.
 */
package valvoza.utils;

import zendatra.common.ServiceException;

public class PAStringUtils
{
	public static Object idcVersionInfo(Object info)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 172716 $";
	}

	public static boolean isEmpty(String stringToCheck)
	{
		return stringToCheck == null || stringToCheck.trim().isEmpty();
	}

	public static void validateNotEmpty(String name, String value)
			throws ServiceException
	{
		if (isEmpty(value))
		{
			// The field name is passed as the message argument.
			throw new ServiceException(null, "csPARequiredFieldNotFound",
					new Object[] { name });
		}
	}
}
