// Stand-in for the server core's column description: name, type code and size.
package zendatra.data;

public class FieldInfo
{
	public static final int BOOLEAN = 1;
	public static final int CHAR = 2;
	public static final int INT = 3;
	public static final int FLOAT = 4;
	public static final int DATE = 5;
	public static final int STRING = 6;
	public static final int MEMO = 8;

	static final String[] TYPE_NAMES = {"", "boolean", "char", "int", "float", "date", "varchar", "", "memo"};

	public String m_name;
	public int m_type = STRING;
	public int m_index;
	public int m_maxLen;
	public boolean m_isFixedLen;
	public double m_scale;

	public void copy(FieldInfo fi)
	{
		m_name = fi.m_name;
		m_type = fi.m_type;
		m_index = fi.m_index;
		m_maxLen = fi.m_maxLen;
		m_isFixedLen = fi.m_isFixedLen;
	}

	public String getTypeName()
	{
		return TYPE_NAMES[m_type];
	}

	/** A field from a description such as "dName varchar(50)", "dOrder int" or "dName" (varchar). */
	public static FieldInfo parse(String desc)
	{
		String[] words = desc.trim().split("[\\s()]+");
		FieldInfo fi = new FieldInfo();
		fi.m_name = words[0];
		String type = words.length > 1 ? words[1].toLowerCase() : "varchar";
		for (int i = 1; i < TYPE_NAMES.length; i++)
		{
			if (TYPE_NAMES[i].equals(type))
			{
				fi.m_type = i;
			}
		}
		fi.m_maxLen = words.length > 2 ? Integer.parseInt(words[2]) : 0;
		return fi;
	}
}
