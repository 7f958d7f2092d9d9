// Stand-in for the server core's vector type.
package zendatra.util;

import java.util.Vector;

public class IdcVector<T> extends Vector<T>
{
	// Members for the office component: the constructors with and without a first capacity
	public IdcVector()
	{
	}

	public IdcVector(int capacity)
	{
		super(capacity);
	}
}
