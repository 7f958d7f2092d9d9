// Stand-in for the server core's user helpers (only those the components call).
package zendatra.shared;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import zendatra.data.DataBinder;

public class UserUtils
{
	/** Reads a user's packed extended info (a binder as DataBinder.send wrote it) into the binder. */
	public static void unpackageExtendedInfo(String extendedInfo, DataBinder binder)
	{
		if (extendedInfo != null)
		{
			try
			{
				binder.receive(new BufferedReader(new StringReader(extendedInfo)));
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}
}
