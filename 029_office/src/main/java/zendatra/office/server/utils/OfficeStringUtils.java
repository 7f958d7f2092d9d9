/*
 * String helpers of the office component.
 */
package zendatra.office.server.utils;

public class OfficeStringUtils
{
	/** True for null and for "". */
	public static boolean isNullOrEmpty(String value)
	{
		return value == null || value.isEmpty();
	}
}
