/*
 * Reads a String loosely as a boolean, accepting true in any case or any non-zero integer.
 */
package oracle.oddc.client.util;

/**
 * Utility methods for handling Booleans
 *
 */
public class BooleanUtils {

    /**
     * Returns Boolean value of given String.
     * String supports any standard Boolean value (TRUE, true, false) or numeric value (1, 0)
     * 
     * @param stringValue
     * @return boolean value
     */
    public static final boolean valueOf(String stringValue) {
        
        // A null argument throws NullPointerException here.
        boolean value = stringValue.equalsIgnoreCase("true");
        try {
            // Text that is not a number is ignored, so "1" or "-3" give true and "0" or "yes" give
            // false.
            value |= Integer.valueOf(stringValue) != 0;
        } catch (NumberFormatException e) {}
        
        return value;
    }
}
