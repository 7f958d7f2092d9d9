// Stand-in for the server core's marker of a service action method (a public no-argument method that a
// service definition names).
package zendatra.server;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface IdcServiceAction
{
}
