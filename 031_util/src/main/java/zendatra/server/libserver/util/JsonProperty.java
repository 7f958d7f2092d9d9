/*
 * A runtime-retained annotation for methods that carries one required key string, which code can
 * read back through reflection.
 */
package zendatra.server.libserver.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JsonProperty {
    String key();
}
