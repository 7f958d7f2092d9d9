/*
 * Records the phase events of operations: a phase opens at a log point under a metrics table and
 * an operation name, and closing it adds its time to that table's total for the operation.
 */
package oracle.imaging.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import oracle.imaging.common.logging.TimingLogPoint;

public final class DMSOperationRecorder
{
    private static final Logger LOGGER = Logger.getLogger(DMSOperationRecorder.class.getName());
    private static final Map<TimingLogPoint, String> OPEN = new ConcurrentHashMap<TimingLogPoint, String>();
    private static final Map<String, Long> TOTAL_NANOS = new ConcurrentHashMap<String, Long>();

    private DMSOperationRecorder()
    {
    }

    public static void startPhaseEvent(TimingLogPoint logPoint, String tableName, String operationName,
                                       boolean nested)
    {
        OPEN.put(logPoint, tableName + "/" + operationName);
    }

    public static void stopPhaseEvent(TimingLogPoint logPoint)
    {
        String phase = OPEN.remove(logPoint);
        if (phase != null) {
            long total = TOTAL_NANOS.merge(phase, logPoint.elapsedNanos(), Long::sum);
            LOGGER.fine(phase + " total " + total / 1000000 + " ms");
        }
    }
}
