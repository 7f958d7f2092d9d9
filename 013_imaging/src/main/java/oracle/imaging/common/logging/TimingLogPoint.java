/*
 * The point at which an operation was entered: its class, its name and the time it started.
 */
package oracle.imaging.common.logging;

public class TimingLogPoint
{
    final Class<?> sourceClass;
    final String methodName;
    private final long startNanos = System.nanoTime();

    TimingLogPoint(Class<?> sourceClass, String methodName)
    {
        this.sourceClass = sourceClass;
        this.methodName = methodName;
    }

    public long elapsedNanos()
    {
        return System.nanoTime() - startNanos;
    }
}
