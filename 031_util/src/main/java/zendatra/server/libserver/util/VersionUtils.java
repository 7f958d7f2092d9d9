/*
 * Compares dotted version strings by turning each into five non-negative integers and comparing
 * them segment by segment from the left. parseVersion does the splitting, relying on
 * parseNonNegativeInteger to turn any missing, non-numeric or negative segment into zero.
 * compareVersions settles null and empty strings before comparing the arrays, and
 * isExistingVersionOlderThanTargetVersion reduces its result to a boolean. A main method prints
 * parsed arrays and comparison results for sample strings.
 */
package zendatra.server.libserver.util;

import java.util.Arrays;

/**
 * Utility methods to assist with version management.  
 *
 */
public class VersionUtils
{
	/**
	 * This method determines if the existing version of a component is older than the target 
	 * version.  Examples of a component might be the database schema 
	 * or the product version number.  This method assumes by default that a version can consist 
	 * of at most five segments and each segment is separated by a dot (.).  Each segment consists 
	 * of non-negative integers with all negative values coerced to zero.
	 * @param existingVersion the version of the existing component to be compared.
	 * @param targetVersion the version of the expected or target component to compared.
	 * @return true if the existing component version is older than the target version and 
	 * false otherwise including errors.
	 */
	public static boolean isExistingVersionOlderThanTargetVersion(String existingVersion, String targetVersion)
	{
		// Only a result below zero counts as older; equal or newer versions, and two null or empty
		// strings, give false.
		int rc = compareVersions(existingVersion, targetVersion);
		return (rc < 0);
	}
	
	/**
	 * This method compares the existing versus target version of a component with the assumption 
	 * that the version segments are separated by dots.
	 * @param existingVersion the version of the existing component to be compared.
	 * @param targetVersion the version of the expected or target component to be compared.
	 * @return a value less than zero if the existing version is less than the target version, 
	 * zero if they are equivalent, and a value greater than zero if the target version is 
	 * less than the existing version.
	 */
	private static int compareVersions(String existingVersion, String targetVersion)
	{
		// A null or empty string ranks below any non-empty one before any parsing happens, so
		// existing "" against target "0" returns -1 even though "0" parses to all zeros.
		if (existingVersion == null || existingVersion.length() == 0)
		{
			if (targetVersion == null || targetVersion.length() == 0)
			{
				//if both existing and target version are null or empty they are treated as equivalent.
				return 0;
			}
			return -1;
		}
		else if (targetVersion == null || targetVersion.length() == 0)
		{
			return 1;
		}
		
		int[] existingVersionParts = parseVersion(existingVersion);
		int[] targetVersionParts = parseVersion(targetVersion);
		
		for (int i = 0; i < targetVersionParts.length; ++i)
		{
			if (existingVersionParts[i] < targetVersionParts[i])
			{
				return -1;
			}
			else if (existingVersionParts[i] > targetVersionParts[i])
			{
				return 1;
			}
		}
		
		return 0;
	}
	
	/**
	 * The method assumes each version segment is separated by a dot character.  It also assumes 
	 * that each version segment is a non-negative value with a maximum of five 
	 * segments.  For example, version 11 has only one segment with a value of 11.  Version 
	 * 11.1.0.2 has four segments with values of 11, 1, 0, and 2 respectively.
	 * @param versionString a string representing the version with the assumption that each 
	 * version segment is separated by a dot.
	 * @return an array view of each non-negative segment of the provided versionString.  For 
	 * example, version 11 will result in the array view (11, 0, 0, 0, 0).
	 */
	public static int[] parseVersion(String versionString)
	{
		// Starts from five zeros, so any position left unfilled reads as zero and a null string
		// yields all zeros.
		int[] versionParts = {0, 0, 0, 0, 0};
		if (versionString == null)
		{
			return versionParts;
		}
		
		// Exactly five segments are consumed and anything after the fifth dot is dropped, so
		// "1.2.3.4.5.6" parses as (1, 2, 3, 4, 5).
		for (int segmentIndex = 0; segmentIndex < versionParts.length; ++segmentIndex)
		{
			int index = versionString.indexOf(".");
			String value = null;
			// With no dot left, the rest becomes this segment and the string is emptied, so the
			// remaining passes store zero. An empty segment between two dots also becomes zero:
			// "1..2" gives (1, 0, 2, 0, 0).
			if (index == -1)
			{
				value = versionString;
				versionString = "";
			}
			else
			{
				value = versionString.substring(0, index);
				versionString = versionString.substring(index + 1);
			}
			versionParts[segmentIndex] = parseNonNegativeInteger(value);
		}
		
		return versionParts;
	}
	
	/**
	 * Any text that Integer.parseInt rejects, such as "a", " 1" or a number beyond int range,
	 * falls back to zero through the caught exception.
	 */
	private static int parseNonNegativeInteger(String str)
	{
		int result = 0;
		
		try
		{
			if (str != null && str.length() > 0)
			{
				result = Integer.parseInt(str);
			}
		}
		catch (Exception ignoreException)
		{
			// Default to a zero value
		}

		// Negative results are clamped to zero, so "1.2.-100.1" parses as (1, 2, 0, 1, 0).
		return (result < 0) ? 0 : result;
	}
	
	/**
	 * Prints the parsed array for each entry of strings, then tests every entry of strings as the
	 * existing version against every entry of strings2 as the target.
	 */
	public static void main(String[] args)
	{
		String[] strings = 
			{
					null, 
					"", 
					".0.1", 
					"0", 
					"1", 
					"1..2", 
					"1.2", 
					"1..2.3", 
					"1.2.3", 
					"1.2.3.", 
					"1.2.3.0", 
					"1.2.3.1", 
					"1.2.3.1.1", 
					"1.2.-100.1", 
					"1.2.-100.-100.100"
			};
		for (String s : strings)
		{
			System.out.println(
					String.format("Parsing string %s : resulting parts %s", s, 
							Arrays.toString(parseVersion(s))));
		}
		
		String[] strings2 = 
			{
					null, 
					"", 
					"1.2.0", 
					"1.2.0.0", 
					"1.2.0.1", 
					"1.2.3", 
					"1.2.3.1", 
					"1.2.4"
			};
		for (String s : strings)
		{
			for (String s2 : strings2)
			{
				System.out.println(
					String.format("Testing if existing version string %s less than target version string %s : %b", 
							s, s2, isExistingVersionOlderThanTargetVersion(s, s2)));
			}
		}
	}
}
