// Stand-in for the server core's base of script extensions: tables of the variables and functions an
// extension defines (names, and per name a definition row whose first cell is the extension's own id), and
// the evaluation the page merger calls for one of its functions.
package zendatra.common;

public class ScriptExtensionsAdaptor
{
	public String[] m_variableTable = new String[0];
	public int[][] m_variableDefinitionTable = new int[0][];
	public String[] m_functionTable = new String[0];
	public int[][] m_functionDefinitionTable = new int[0][];

	/** Evaluates the function of info; args holds its arguments and, last, the slot for its result. */
	public boolean evaluateFunction(ScriptInfo info, Object[] args, ExecutionContext context) throws ServiceException
	{
		return false;
	}
}
