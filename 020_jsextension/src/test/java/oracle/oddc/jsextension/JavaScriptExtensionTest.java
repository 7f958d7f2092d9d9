/*
 * Tests the JavaScript extension inside an embedded Felix framework that is started once for the
 * whole class. The extension manager's activator and the JavaScript activator run as system-bundle
 * activators. After the framework is up, one ExtensionManagerImpl is shared by all tests. The
 * tests look up factories by interface name, build a provider from script text and bindings, and
 * call it through a proxy for the Greeter interface.
 */
package oracle.oddc.jsextension;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.oddc.extension.ExtensionInvocationHandler;
import oracle.oddc.extension.ExtensionManagerBundleActivator;
import oracle.oddc.extension.ExtensionManagerImpl;
import oracle.oddc.extension.ExtensionProvider;
import oracle.oddc.extension.ExtensionServiceNotFoundException;

import org.apache.felix.framework.Felix;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs both activators in an embedded framework, as the client's launcher does. */
class JavaScriptExtensionTest {
    public interface Greeter { void greet(String name); }

    @TempDir static Path storage;
    static Felix felix;
    static ExtensionManagerImpl<Greeter> manager;

    @BeforeAll
    static void start() throws Exception {
        // The activators are handed over in the framework configuration, so they run inside
        // felix.start().
        felix = new Felix(Map.of("org.osgi.framework.storage", storage.toString(),
                "felix.systembundle.activators", List.of(new ExtensionManagerBundleActivator(), new JSBundleActivator())));
        felix.start();
        manager = new ExtensionManagerImpl<>();
    }

    @AfterAll
    static void stop() throws Exception {
        felix.stop();
        // Waits up to 10 seconds for the shutdown to finish before the temporary storage is
        // removed.
        felix.waitForStop(10000);
    }

    @Test
    void findsTheJavaScriptFactory() {
        assertEquals(List.of(JavaScriptExtensionFactory.class.getName()), manager.findProvidersForInterface(Greeter.class.getName()));
    }

    @Test
    void callThroughTheInterfaceRunsTheScript() throws Exception {
        List<String> out = new ArrayList<>();
        ExtensionProvider provider = manager.configureExtensionProvider(JavaScriptExtensionFactory.class.getName(),
                Greeter.class.getName(), "function greet(name) { out.add('hello ' + name); }", Map.of("out", out));
        Greeter greeter = manager.getExtensionInstance(Greeter.class, List.of(provider));
        greeter.greet("world");
        assertEquals(List.of("hello world"), out);
        // The greeter is a dynamic proxy, and its handler can say which providers define a method:
        // the one provider for greet, none for a method that does not exist.
        ExtensionInvocationHandler<?> handler = (ExtensionInvocationHandler<?>) Proxy.getInvocationHandler(greeter);
        assertEquals(List.of(provider), handler.getProvidersWhereMethodExists("greet"));
        assertEquals(List.of(), handler.getProvidersWhereMethodExists("missing"));
    }

    @Test
    void unknownOrEmptyProviderIsNotFound() {
        // Both an unknown class name and an empty name must throw the not-found exception.
        for (String name : new String[] {"no.such.Factory", ""}) {
            assertThrows(ExtensionServiceNotFoundException.class,
                    () -> manager.configureExtensionProvider(name, Greeter.class.getName(), "", Map.of()));
        }
    }
}
