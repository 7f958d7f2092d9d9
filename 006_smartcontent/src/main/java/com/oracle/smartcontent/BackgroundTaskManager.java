/*
 * Starts SmartContent background processing once per JVM: it builds the adapter manager and a
 * queue runner, then starts the runner under the name "AI". Construction and repeated initialize
 * calls share the static flag, so only the first successful call does the work.
 */
package com.oracle.smartcontent;

import com.oracle.smartcontent.adapter.AdapterManager;
import com.oracle.smartcontent.adapter.impl.AdapterManagerImpl;
import com.oracle.smartcontent.background.QueueRunnerManager;

import zendatra.common.Report;

import java.util.concurrent.TimeUnit;

/**
 * Background task manager that starts the periodic queue runner for SmartContent
 * 
 *
 */
public class BackgroundTaskManager {

	
	private static AdapterManager adapterManager;


	private static QueueRunnerManager queueRunnerManager;
	private static final Object lock = new Object();
	/**
	 * This flag is set only after the runner has started, so a failed start leaves it false and a
	 * later call tries again.
	 */
	private static boolean isInitialized = Boolean.FALSE;
	
	public BackgroundTaskManager() {

		initialize();
	}
	
	/**
	 * initialize TaskManager, adapters and the queue runner
	 */
	public static void initialize() {

		if(!isInitialized) {
			
			try {
	
				synchronized (lock) {
					adapterManager = new AdapterManagerImpl();
					queueRunnerManager = new QueueRunnerManager(null, null, null);	
					// The timing values are converted to milliseconds: 5 seconds becomes 5000 and
					// 60 minutes becomes 3600000.
					queueRunnerManager.startRunner("AI", TimeUnit.SECONDS.toMillis(5), TimeUnit.MINUTES.toMillis(60));
				}

	
			} catch (Throwable thr) {
	
				// Any Throwable, Errors included, is rethrown unchecked so that the caller sees
				// the failure before the flag is set.
				throw new IllegalArgumentException("Unexpected exception initializing TaskManager", thr);
	
			}
			isInitialized = Boolean.TRUE;
			
			Report.info(Constants.LOG_SMART_CONTENT, "Initialized bkg thread", null);
		}
	}
	
	
		public static Object idcVersionInfo(Object info) {
			info = "releaseInfo=dev,releaseRevision=$Rev: 172419 $";
			return info;
		}
}
