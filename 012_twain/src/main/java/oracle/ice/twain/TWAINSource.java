/*
 * Wraps a TWAIN device Source as an ImageCaptureSource, taking both its name and id from the
 * wrapped source's name.
 */
package oracle.ice.twain;

import ice.core.ImageCaptureSource;

import oracle.jotwain.Source;

public class TWAINSource extends ImageCaptureSource
{
	private Source source;
	
	public TWAINSource(Source src)
	{
		this.source = src;
	}
	
	public Source getDeviceSource()
	{
		return source; 
	}
	
	@Override
	public String getSourceDesc()
	{
		return "";
	}

	@Override
	public String getSourceName() 
	{
		return source.getName();
	}

	/**
	 * Id and name return the same value, so two sources with equal names also share an id.
	 */
	@Override
	public String getSourceId() 
	{
		return source.getName();
	}

}
