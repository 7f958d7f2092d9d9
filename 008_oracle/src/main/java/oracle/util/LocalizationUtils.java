/*
 * Static helpers that derive AWT component orientation (left-to-right or right-to-left) from the
 * JVM default locale and apply it to components.
 */
package oracle.util;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.util.Locale;

public class LocalizationUtils {

    /** Returns true if the current Locale is Left-to-Right
     * @return true if the current Locale is left-to-right, false if right-to-left
     */
    public static boolean isLeftToRight() {
        return getComponentOrientation().isLeftToRight();
    }

    /**
     * Returns the ComponentOrientation for the current Locale.
     * @return the ComponentOrientation for the current Locale
     */
    public static ComponentOrientation getComponentOrientation() {
        return ComponentOrientation.getOrientation(Locale.getDefault());
    }

    /**
     * On a container this also sets the orientation on every child, so a whole panel can be
     * mirrored in one call.
     */
    public static void applyComponentOrientation(Component c) {
        c.applyComponentOrientation(getComponentOrientation());
    }

    /**
     * Sets the orientation on this component alone and leaves any children unchanged.
     */
    public static void setComponentOrientation(Component c) {
        c.setComponentOrientation(getComponentOrientation());
    }

}
