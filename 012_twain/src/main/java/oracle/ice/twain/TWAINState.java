/*
 * Holds a serializable snapshot of TWAIN settings: driver settings as a Properties table and
 * device settings as raw bytes.
 */
package oracle.ice.twain;

import java.io.Serializable;
import java.util.Properties;

public class TWAINState implements Serializable
{
	private static final long serialVersionUID = 1L;
	Properties driverProperties;
	byte[] deviceProperties;
	
	/**
	 * Leaves both fields null until the setters run.
	 */
	public TWAINState(){};
	
	public TWAINState(Properties driverProperties,byte[] deviceProperties)
	{
		setDriverProperties(driverProperties);
		setDeviceProperties(deviceProperties);
	}
	
	public void setDriverProperties(Properties driverProperties)
	{
		this.driverProperties=driverProperties;
	}
	public Properties getDriverProperties()
	{
		return driverProperties;
	}
	/**
	 * Stores the given array reference as passed; no copy is made here.
	 */
	public void setDeviceProperties(byte[] deviceProperties)
	{
		this.deviceProperties=deviceProperties;
	}
	public byte[] getDeviceProperties()
	{
		return deviceProperties;
	}
	
}
