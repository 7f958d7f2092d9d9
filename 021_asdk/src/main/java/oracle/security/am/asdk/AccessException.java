/*
 * The SDK's checked exception. It carries a message key of the SDK's LoggingResourceBundle and an
 * optional parameter; its message is the key followed by the bundle's text for it.
 */
package oracle.security.am.asdk;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class AccessException extends Exception {

    private static final long serialVersionUID = 1L;

    static final String BUNDLE = "oracle.security.am.asdk.resource.LoggingResourceBundle";

    public AccessException(String key) {
        this(null, key, null);
    }

    public AccessException(String key, String param) {
        this(null, key, param);
    }

    public AccessException(String key, Throwable cause) {
        this(cause, key, null);
    }

    public AccessException(Throwable cause, String key, String param) {
        super(text(key, param), cause);
    }

    private static String text(String key, String param) {
        try {
            return key + ": " + MessageFormat.format(ResourceBundle.getBundle(BUNDLE).getString(key), param);
        } catch (MissingResourceException | NullPointerException e) {
            return param == null ? key : key + ": " + param;
        }
    }
}
