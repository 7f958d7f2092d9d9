/*
 * A named logger that opens a timing log point when an operation is entered and logs the time
 * taken, and the result when there is one, when it is left.
 */
package oracle.imaging.common.logging;

import java.util.logging.Logger;

public class IpmLogger
{
    private final Logger logger;

    private IpmLogger(Logger logger)
    {
        this.logger = logger;
    }

    public static IpmLogger getLogger(String name)
    {
        return new IpmLogger(Logger.getLogger(name));
    }

    public TimingLogPoint entering(Class<?> sourceClass, String methodName)
    {
        logger.entering(sourceClass.getName(), methodName);
        return new TimingLogPoint(sourceClass, methodName);
    }

    public void exiting(TimingLogPoint logPoint)
    {
        exiting(logPoint, null);
    }

    public void exiting(TimingLogPoint logPoint, Object result)
    {
        logger.exiting(logPoint.sourceClass.getName(), logPoint.methodName + " " + logPoint.elapsedNanos() / 1000000 + " ms", result);
    }
}
