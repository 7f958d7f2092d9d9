/*
 * An application definition of an export file, found by its name.
 */
package oracle.imaging;

public class Application implements Definition
{
    private String name;

    public String getName()
    {
        return name;
    }

    /** Who may do what with the documents of an application. */
    public static class DocumentSecurity
    {
    }
}
