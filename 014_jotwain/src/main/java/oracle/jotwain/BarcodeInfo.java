/*
 * One barcode a source detected on the last acquired image: its type, text, position,
 * confidence and rotation as the source reported them.
 */
package oracle.jotwain;

/**
 * Barcode information detected during an acquisition.
 */
public class BarcodeInfo
{
	private int type;
	private String text;
	private int x;
	private int y;
	private int confidence;
	private int rotation;

	public void setType(int _value)
	{
		type = _value;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String _value)
	{
		text = _value;
	}

	public void setX(int _value)
	{
		x = _value;
	}

	public void setY(int _value)
	{
		y = _value;
	}

	public void setConfidence(int _value)
	{
		confidence = _value;
	}

	public void setRotation(int _value)
	{
		rotation = _value;
	}
}
