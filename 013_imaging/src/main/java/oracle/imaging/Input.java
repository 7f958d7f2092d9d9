/*
 * An input definition of an export file, found by its name.
 */
package oracle.imaging;

public class Input implements Definition
{
    private String name;

    public String getName()
    {
        return name;
    }
}
