/*
 * Gives static access to the client's localized strings in one shared bundle. The bundle is only
 * loaded by the constructor, so an instance must exist before any static lookup; each new instance
 * reloads and replaces the bundle.
 */
package oracle.oddc.client;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class ResourceManager {
    public ResourceManager() {
        resourceBundle = ResourceBundle.getBundle("oracle.oddc.client.ClientBundle");
    }

    public static String getFormattedString(String sKey, Object... args) {
        // A missing key throws MissingResourceException. Every single quote is doubled before
        // MessageFormat runs, so quotes stay literal: Can't open {0} with the argument a.txt gives
        // Can't open a.txt. Quotes therefore cannot escape braces.
        String sValue = resourceBundle.getString(sKey);

        // Single quotes need to replaced with 2 single quotes or else it will
        // cause an exception in the format function.
        sValue = sValue.replaceAll("'", "''");

        // Substitute parameter placeholders (ex. {0}) with the values passed
        sValue = MessageFormat.format(sValue, args);

        return sValue;
    }

    public static String getString(String sKey) {
        return resourceBundle.getString(sKey);
    }

    private static ResourceBundle resourceBundle;

}
