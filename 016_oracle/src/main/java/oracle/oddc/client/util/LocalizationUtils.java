/*
 * Derives AWT component orientation from the JVM default locale and applies it to components; the
 * locale is read again on every call, so a changed default takes effect on the next call.
 */
package oracle.oddc.client.util;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.util.Locale;

public class LocalizationUtils {

    public static boolean isLeftToRight() {
        return getComponentOrientation().isLeftToRight();
    }

    public static ComponentOrientation getComponentOrientation() {
        return ComponentOrientation.getOrientation(Locale.getDefault());
    }

    /**
     * Applies appropriate component orientation to given component.
     * 
     * @param c
     */
    public static void applyComponentOrientation(Component c) {
        // Unlike setComponentOrientation below, this also sets the orientation on all of a
        // container's descendants.
        c.applyComponentOrientation(getComponentOrientation());
    }

    /**
     * Sets appropriate component orientation for given component.
     * 
     * @param c
     */
    public static void setComponentOrientation(Component c) {
        c.setComponentOrientation(getComponentOrientation());
    }
}
