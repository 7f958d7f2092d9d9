/*
 * Stand-in for the engine link's OITVersion: the version text of the engine in use.
 */
package net.solbero.oilink;

public class OITVersion {
    @Override
    public String toString() {
        return "conversion stand-in (ImageIO and Java2D)";
    }
}
