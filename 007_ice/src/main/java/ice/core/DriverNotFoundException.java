/*
 * A checked exception that has only the implicit no-argument constructor, so its instances carry
 * no message and no cause.
 */
package ice.core;

public class DriverNotFoundException extends Exception {
}
