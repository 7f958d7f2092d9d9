/*
 * Stand-in for the file-exchange library's progress listener.
 */
package oracle.capture.fileexchange;

import java.util.EventListener;

public interface ExchangeProgressListener extends EventListener {
	void beginProcessingQueue(String processName);

	void endProcessingQueue(String processName);

	void updateProgress(String processName, ExchangeTask exchangeTask);

	void preProcessTask(String processName, ExchangeTask exchangeTask, int taskNumber, int totalTasks);

	void postProcessTask(String processName, ExchangeTask exchangeTask);
}
