/*
 * A named definition held in an export file: an application, an input or a search.
 */
package oracle.imaging;

public interface Definition
{
    String getName();
}
