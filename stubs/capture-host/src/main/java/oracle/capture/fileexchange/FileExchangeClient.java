/*
 * Stand-in for the file-exchange library's client: processTasks runs the queued tasks in order,
 * telling the listeners before and after each, and empties the queue. A failed transfer stops the
 * run with an UncheckedIOException (after endProcessingQueue).
 */
package oracle.capture.fileexchange;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FileExchangeClient {
	private final ConcurrentLinkedQueue<ExchangeTask> workQueue = new ConcurrentLinkedQueue<ExchangeTask>();
	private final List<ExchangeProgressListener> listeners = new ArrayList<ExchangeProgressListener>();

	public void addFileExchangeListener(ExchangeProgressListener listener) {
		listeners.add(listener);
	}

	public ConcurrentLinkedQueue<ExchangeTask> getWorkQueue() {
		return workQueue;
	}

	public void processTasks(String processName) throws InterruptedException {
		List<ExchangeTask> tasks = new ArrayList<ExchangeTask>();
		for (ExchangeTask task; (task = workQueue.poll()) != null;) {
			tasks.add(task);
		}
		for (ExchangeProgressListener listener : listeners) {
			listener.beginProcessingQueue(processName);
		}
		try {
			for (int i = 0; i < tasks.size(); i++) {
				if (Thread.interrupted()) {
					throw new InterruptedException(processName);
				}
				ExchangeTask task = tasks.get(i);
				for (ExchangeProgressListener listener : listeners) {
					listener.preProcessTask(processName, task, i + 1, tasks.size());
				}
				task.process();
				for (ExchangeProgressListener listener : listeners) {
					listener.updateProgress(processName, task);
					listener.postProcessTask(processName, task);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			for (ExchangeProgressListener listener : listeners) {
				listener.endProcessingQueue(processName);
			}
		}
	}
}
