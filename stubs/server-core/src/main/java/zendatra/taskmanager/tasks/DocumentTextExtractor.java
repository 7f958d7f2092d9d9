// Stand-in for the server core's text extractor: sets up text-export tasks for the document-conversion
// engine's text-export executable, which is run with the input file, the output file and the output
// character set. The stand-in executable has no batch mode and no bidirectional text support.
package zendatra.taskmanager.tasks;

import java.util.Vector;

import zendatra.shared.SharedObjects;
import zendatra.taskmanager.TaskInfo;

public class DocumentTextExtractor
{
	protected String m_fallbackFormat;
	protected String m_outputCharacterSet;
	protected String m_exePath;
	protected String[] m_environment;

	public void init(String fallbackFormat, String outputCharacterSet, String exePath, String[] environment)
	{
		m_fallbackFormat = fallbackFormat;
		m_outputCharacterSet = outputCharacterSet;
		m_exePath = exePath;
		m_environment = environment;
	}

	/** A task that exports the text of input to output (manifestDir and format are not needed here). */
	public TaskInfo doTextExport(String input, String output, String manifestDir, String format, Object args)
	{
		Vector<String> options = new Vector<>();
		options.add(input);
		options.add(output);
		options.add(m_outputCharacterSet);
		TaskInfo info = new TaskInfo("textexport", options, null);
		info.m_environment = m_environment;
		info.m_timeout = SharedObjects.getEnvironmentInt("TextExportTimeout", 60);
		return info;
	}

	/** "batchMode", "bidi": none of them. */
	public static boolean checkTextExportCapability(String capability)
	{
		return false;
	}
}
