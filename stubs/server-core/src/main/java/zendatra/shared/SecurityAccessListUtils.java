// Stand-in for the server core's privilege notation: bits R=1, W=2, D=4, A=8 and their letters "RWDA".
package zendatra.shared;

public class SecurityAccessListUtils
{
	static final String LETTERS = "RWDA";

	public static String makePrivilegeStr(int privilege)
	{
		StringBuilder str = new StringBuilder();
		for (int i = 0; i < LETTERS.length(); i++)
		{
			if ((privilege & (1 << i)) != 0)
			{
				str.append(LETTERS.charAt(i));
			}
		}
		return str.toString();
	}

	public static int parsePrivilegeRights(String rights)
	{
		int privilege = 0;
		for (char ch : rights.toUpperCase().toCharArray())
		{
			privilege |= LETTERS.indexOf(ch) < 0 ? 0 : 1 << LETTERS.indexOf(ch);
		}
		return privilege;
	}
}
