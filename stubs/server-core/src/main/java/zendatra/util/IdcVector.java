// Stand-in for the server core's vector type.
package zendatra.util;

import java.util.Vector;

public class IdcVector<T> extends Vector<T>
{
}
