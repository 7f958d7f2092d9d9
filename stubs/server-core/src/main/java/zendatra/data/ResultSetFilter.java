// Stand-in for the server core's row filter used when copying result sets.
package zendatra.data;

import java.util.Vector;

public interface ResultSetFilter
{
	/** 1 keeps the row, 0 leaves it out, -1 ends the copy; val is the row's value of the copy's key field. */
	int checkRow(String val, int curNumRows, Vector row);
}
