// Stand-in for the server core's exception for a text (such as a date format) that can't be parsed.
package zendatra.common;

public class ParseStringException extends Exception
{
	public ParseStringException(String msg)
	{
		super(msg);
	}
}
