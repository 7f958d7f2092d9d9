/*
 * The MICR line a source read from the last acquired image.
 */
package oracle.jotwain;

/**
 * MICR information detected during an acquisition.
 */
public class MicrInfo
{
	private String string;

	public String getString()
	{
		return string;
	}

	public void setString(String _value)
	{
		string = _value;
	}
}
