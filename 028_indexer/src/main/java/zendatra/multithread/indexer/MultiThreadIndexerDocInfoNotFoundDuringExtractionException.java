/*
 * A ServiceException subtype carrying only a message, letting callers catch this extraction case
 * apart from other service failures.
 */
package zendatra.multithread.indexer;

import zendatra.common.ServiceException;

public class MultiThreadIndexerDocInfoNotFoundDuringExtractionException extends ServiceException {
	public MultiThreadIndexerDocInfoNotFoundDuringExtractionException(
			String errMsg) {
		super(errMsg);
	}

	public static Object idcVersionInfo(Object obj){
		return "releaseInfo=dev,releaseRevision=$Rev: 172822 $";

	}
}
