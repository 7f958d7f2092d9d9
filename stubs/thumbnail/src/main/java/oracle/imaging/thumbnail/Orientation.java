/*
 * Stand-in for the thumbnail library's strip orientation.
 */
package oracle.imaging.thumbnail;

public enum Orientation {
	Horizontal, Vertical
}
