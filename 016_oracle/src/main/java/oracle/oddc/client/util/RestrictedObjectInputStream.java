/*
 * Reads serialized objects and admits only listed classes. A JDK filter limits graph size and
 * packages, and resolveClass further allows only primitives, arrays of allowed types, the expected
 * root type, java.lang value classes and the caller's types. The first non-value class it resolves
 * must be the root type.
 */
package oracle.oddc.client.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import java.io.ObjectInputFilter;

public final class RestrictedObjectInputStream extends ObjectInputStream {
    /**
     * Includes Number and Enum, which a stream names as serializable superclasses of the allowed
     * value types.
     */
    private static final Set<String> JDK_VALUE_CLASSES = new HashSet<String>(Arrays.asList(new String[] { "java.lang.Boolean", "java.lang.Byte", "java.lang.Character", "java.lang.Double", "java.lang.Enum", "java.lang.Float", "java.lang.Integer", "java.lang.Long", "java.lang.Number", "java.lang.Short", "java.lang.String" }));
    /**
     * Rejects graphs deeper than 10, arrays longer than 100000 or more than 100000 references, and
     * permits only classes under oracle.oddc or directly in java.lang, refusing everything else.
     */
    private static final ObjectInputFilter BACKSTOP_FILTER = ObjectInputFilter.Config.createFilter("maxdepth=10;maxarray=100000;maxrefs=100000;oracle.oddc.**;java.lang.*;!*");
    private final Class<?> expectedRootType;
    private final Set<String> allowedApplicationClasses;
    /**
     * Becomes true at the first resolved class that is either the root type or any other non-value
     * class; after that, only isAllowedClass applies.
     */
    private boolean rootTypeResolved;

    public RestrictedObjectInputStream(InputStream input, Class<?> expectedRootType, Class<?> ... allowedTypes) throws IOException {
        super(input);
        setObjectInputFilter(BACKSTOP_FILTER);
        this.expectedRootType = expectedRootType;
        this.allowedApplicationClasses = new HashSet<String>();
        for (Class<?> allowedType : allowedTypes) {
            this.allowedApplicationClasses.add(allowedType.getName());
        }
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        Class<?> resolvedClass = super.resolveClass(desc);
        if (!this.isAllowedClass(resolvedClass)) {
            throw new InvalidClassException(desc.getName(), "Unauthorized deserialization type");
        }
        // For example, when a ProfileSettings root is resolved first, the root is marked as found;
        // if an allowed but different application class came first, reading fails.
        if (!this.rootTypeResolved && this.expectedRootType.equals(resolvedClass)) {
            this.rootTypeResolved = true;
        } else if (!this.rootTypeResolved && this.isApplicationClass(resolvedClass)) {
            this.rootTypeResolved = true;
            throw new InvalidClassException(desc.getName(), "Unexpected root deserialization type");
        }
        return resolvedClass;
    }

    private boolean isAllowedClass(Class<?> resolvedClass) {
        if (resolvedClass.isPrimitive()) {
            return true;
        }
        // Arrays are judged by their component type, recursively, so String[][] passes and
        // Object[] fails.
        if (resolvedClass.isArray()) {
            return this.isAllowedClass(resolvedClass.getComponentType());
        }
        if (this.expectedRootType.equals(resolvedClass) || JDK_VALUE_CLASSES.contains(resolvedClass.getName())) {
            return true;
        }
        return this.allowedApplicationClasses.contains(resolvedClass.getName());
    }

    private boolean isApplicationClass(Class<?> resolvedClass) {
        return !resolvedClass.isPrimitive() && !resolvedClass.isArray() && !JDK_VALUE_CLASSES.contains(resolvedClass.getName());
    }
}
