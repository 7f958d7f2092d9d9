/*
 * The class and method names of the frame that made a logging call, as found by
 * Logger.inferCaller. JdkLogger passes both names on as the source of each record.
 */
package zendatra.server.libserver.util.log;

public class ClassMethodInfo {
    private final String className;
    private final String methodName;

    public ClassMethodInfo(String className, String methodName) {
        this.className = className;
        this.methodName = methodName;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }
}
