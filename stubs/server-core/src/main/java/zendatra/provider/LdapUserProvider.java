// Stand-in for the server core's directory user provider; only its account-name decoding is called.
package zendatra.provider;

public class LdapUserProvider
{
	/**
	 * An account group name "NAME<delim>RIGHTS" (rights letters R, W, D, A) as "NAME,privilege" with the
	 * privilege as a number (R=1, W=2, D=4, A=8); a name without the delimiter gets all rights (15).
	 */
	public static String decodeAccountPrivileges(String group, String delim)
	{
		int at = group.lastIndexOf(delim);
		if (at < 0)
		{
			return group + ",15";
		}
		int privilege = 0;
		for (char right : group.substring(at + delim.length()).toUpperCase().toCharArray())
		{
			privilege |= 1 << Math.max(0, "RWDA".indexOf(right));
		}
		return group.substring(0, at) + "," + privilege;
	}
}
